// Stand-in for the Spotify sign-in SDK's AuthenticationClient, which no registry serves: it opens the
// sign-in stand-in (LoginActivity) for a result and reads the token it hands back.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

public class AuthenticationClient {

    /** Result extras that carry a granted token and its lifetime in seconds. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";

    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("client_id", request.clientId);
        intent.putExtra("redirect_uri", request.redirectUri);
        intent.putExtra("scopes", request.scopes);
        activity.startActivityForResult(intent, requestCode);
    }

    /** A returned token and expiry give a TOKEN response; anything else an ERROR or EMPTY one. */
    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (intent == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, 0);
        }
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK || token == null || !intent.hasExtra(EXTRA_EXPIRES_IN)) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, 0);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, token,
                intent.getIntExtra(EXTRA_EXPIRES_IN, 0));
    }
}
