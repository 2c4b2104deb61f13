// Stand-in for the Spotify sign-in screen: there is no sign-in service here, so it grants nothing
// and closes at once with RESULT_CANCELED. A test hands a token back through the activity result.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
