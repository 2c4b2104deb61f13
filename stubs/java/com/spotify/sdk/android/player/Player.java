// Stand-in for the Spotify player SDK's Player, which no registry serves. It streams nothing: it
// keeps the play state (track URI, playing, position, counted on the clock while playing) and
// answers getPlayerState from it on the main thread after the call returns, as the SDK answers such
// a query later. Durations are unknown to it, so durationInMs stays 0.
package com.spotify.sdk.android.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class Player {

    public interface InitializationObserver {
        void onInitialized(Player player);

        void onError(Throwable error);
    }

    private String trackUri;
    private boolean playing;
    private long positionMs;
    private long startedAt;

    public void play(String uri) {
        trackUri = uri;
        positionMs = 0;
        playing = false;
        resume();
    }

    public void pause() {
        if (playing) {
            positionMs = currentPosition();
            playing = false;
        }
    }

    public void resume() {
        if (!playing && trackUri != null) {
            startedAt = SystemClock.uptimeMillis();
            playing = true;
        }
    }

    public void seekToPosition(int positionInMs) {
        positionMs = positionInMs;
        startedAt = SystemClock.uptimeMillis();
    }

    public void getPlayerState(final PlayerStateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlayerState state = new PlayerState();
                state.playing = playing;
                state.trackUri = trackUri;
                state.positionInMs = (int) currentPosition();
                callback.onPlayerState(state);
            }
        });
    }

    public boolean isLoggedIn() {
        return true;
    }

    /** Nothing streams, so there are no playback or connection events to report. */
    public void addPlayerNotificationCallback(PlayerNotificationCallback callback) {
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
    }

    public void removePlayerNotificationCallback(PlayerNotificationCallback callback) {
    }

    public void removeConnectionStateCallback(ConnectionStateCallback callback) {
    }

    private long currentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - startedAt : positionMs;
    }
}
