// Stand-in for the Spotify player SDK's entry point, which no registry serves: a player starts for
// any non-empty token; there is no streaming service behind it.
package com.spotify.sdk.android.player;

public class Spotify {

    public static Player getPlayer(Config config, Object owner, Player.InitializationObserver observer) {
        if (config.oauthToken == null || config.oauthToken.isEmpty()) {
            observer.onError(new IllegalArgumentException("No access token"));
            return null;
        }
        Player player = new Player();
        observer.onInitialized(player);
        return player;
    }
}
