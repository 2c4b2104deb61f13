// Stand-in for the Spotify player SDK's PlayerState, which no registry serves.
package com.spotify.sdk.android.player;

public class PlayerState {
    public boolean playing;
    public String trackUri;
    public int positionInMs;
    public int durationInMs;
}
