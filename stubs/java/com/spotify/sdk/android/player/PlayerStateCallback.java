// Stand-in for the Spotify player SDK's PlayerStateCallback, which no registry serves.
package com.spotify.sdk.android.player;

public interface PlayerStateCallback {
    void onPlayerState(PlayerState playerState);
}
