// Stand-in for the Spotify player SDK's Config, which no registry serves.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    public final Context context;
    public final String oauthToken;
    public final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.context = context;
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
