// Stand-in for the Spotify player SDK's ConnectionStateCallback, which no registry serves.
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Throwable error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
