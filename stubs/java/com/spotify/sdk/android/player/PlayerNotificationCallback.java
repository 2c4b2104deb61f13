// Stand-in for the Spotify player SDK's PlayerNotificationCallback, which no registry serves.
package com.spotify.sdk.android.player;

public interface PlayerNotificationCallback {

    enum EventType { PLAY, PAUSE, TRACK_CHANGED }

    enum ErrorType { ERROR_PLAYBACK }

    void onPlaybackEvent(EventType eventType, PlayerState playerState);

    void onPlaybackError(ErrorType errorType, String message);
}
