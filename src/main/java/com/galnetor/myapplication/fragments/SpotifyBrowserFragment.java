/*
 * Shows the user's Spotify playlists in a grid after a Spotify login succeeds, and a login button
 * until then. onViewCreated sizes the grid, wires the button and registers a local receiver. An
 * "OK" broadcast on LOGIN_NOTIFICATION, or an existing MusicService.spotifyPlayer, hides the login
 * view and starts loadPlaylistFromSpotify. That method fetches data through GetUserPlaylists on a
 * background thread, turns it into PlaylistConstructor items and sets the grid adapter on the UI
 * thread. The button launches Spotify's authentication activity with a token request.
 */
package com.galnetor.myapplication.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galnetor.myapplication.EndPoints.GetUserPlaylists;
import com.galnetor.myapplication.EndPoints.PlaylistConstructor;
import com.galnetor.myapplication.PlaylistActivity;
import com.galnetor.myapplication.R;
import com.galnetor.myapplication.fragments.Adapters.PlaylistListGridViewAdapter;
import com.galnetor.myapplication.services.MusicService;
import com.galnetor.myapplication.utils.AppUtils;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.PlayerNotificationCallback;
import com.spotify.sdk.android.player.PlayerState;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class SpotifyBrowserFragment extends Fragment implements PlayerNotificationCallback, ConnectionStateCallback {

    // TODO: Replace with your client ID
    public static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    /**
     * Action the receiver listens on; its MESSAGE extra is expected to be "OK" or "FAIL".
     */
    public static final String LOGIN_NOTIFICATION = "login-notification";
    // TODO: Replace with your redirect URI
    public static final String REDIRECT_URI = "com.sublime.spotlight://callback";

    // Request code passed to the Spotify login activity
    public static final int REQUEST_CODE = 1337;
    /**
     * Visible until a login succeeds; a "FAIL" message shows it again.
     */
    private View spotify_login_view;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spotify_browser, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        spotify_login_view = view.findViewById(R.id.fragment_spotify_browser_loginview);
        gridView =  view.findViewById(R.id.fragment_spotify_browser_grid_view);
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int width = 200;
        // Integer division by a 200 px column width, so a 1080 px wide screen gets 5 columns and a
        // 720 px screen gets 3.
        int numColumns = screenWidth / width;
        if(numColumns < 0){
            numColumns = 1;
        }
        gridView.setNumColumns(numColumns);
        String TOKEN = AppUtils.readFromFile("token.txt",getActivity());
        Log.d("TOKEN","READ");
        configureLoginButton(view);
        // Registered here, after the views are found, because the receiver touches
        // spotify_login_view and gridView; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter(LOGIN_NOTIFICATION));
        // An automatic sign-in in the activity's onCreate sends its "OK" before this view exists.
        if(MusicService.spotifyPlayer != null) {
            spotify_login_view.setVisibility(View.GONE);
            loadPlaylistFromSpotify();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("MESSAGE");
            // The two checks are independent, so any other message leaves the screen unchanged.
            if(message.equals("OK")) {
                Log.d("SPOTIFY","LOGIN SUCCESFULL BROADCAST");
                spotify_login_view.setVisibility(View.GONE);
                loadPlaylistFromSpotify();
            }
            if(message.equals("FAIL")) {
                Log.d("SPOTIFY","LOGIN FAIL BROADCAST");
                spotify_login_view.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Sends MESSAGE "FAIL" on PlaylistActivity.CLIENT_STATUS, which happens when the playlist data
     * cannot be fetched or parsed as JSON.
     */
    private void sendErrorMessageLogin(Context context){
        Intent intent = new Intent(PlaylistActivity.CLIENT_STATUS);
        intent.putExtra("MESSAGE","FAIL");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The fetch runs on a new thread rather than the main thread. It keeps the activity it started
     * from, since the fragment may be detached before the reply comes.
     */
    private void loadPlaylistFromSpotify(){
        // Read on the UI thread before the worker starts, so the callbacks below use this activity
        // even if the fragment is detached by then.
        final Activity activity = getActivity();
        Thread task = new Thread(){
            @Override
            public void run() {
                try {
                    GetUserPlaylists.getData(new GetUserPlaylists.ProgressAction() {
                        @Override
                        public void finished(String data) {
                            try {
                                // Parses the raw reply into playlist items for the "spotify"
                                // source; a JSONException jumps to the FAIL broadcast.
                                final ArrayList<PlaylistConstructor> list = GetUserPlaylists.buildConstructorBasedOnData(data,"spotify");
                                Log.d("PLAYLIST LIST", list.toString());
                                // The adapter must be set on the UI thread, because views may only
                                // be changed there.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity is passed as the adapter's context, and
                                        // cells use it to start PlaylistSongsSpotify.
                                        gridView.setAdapter(new PlaylistListGridViewAdapter(activity,list));
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                sendErrorMessageLogin(activity);
                            }
                        }
                    },activity,"spotify");
                } catch (IOException e) {
                    e.printStackTrace();
                    sendErrorMessageLogin(activity);
                }
            }
        };
        task.start();
    }


    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private void configureLoginButton(View view) {
        // One drawable serves both touch states, and recolouring it repaints the button; the
        // corner radius of 50 px rounds the ends.
        final GradientDrawable shape =  new GradientDrawable();
        shape.setCornerRadius( 50 );
        shape.setColor(Color.parseColor("#1ED760"));
        View v = view.findViewById(R.id.fragment_spotify_browser_loginButton);

        v.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // On release the button returns to its base green and the login flow starts.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    shape.setCornerRadius( 50 );
                    shape.setColor(Color.parseColor("#1ED760"));
                    Log.d("TOUCH","ACTION UP");
                    callSpotifyLogin();
                }
                // While pressed, the button shows a lighter green.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    shape.setCornerRadius( 50 );
                    shape.setColor(Color.parseColor("#3CF57E"));
                    Log.d("TOUCH","ACTION DOWN");
                }
                // Consuming every event means the button reacts only through this listener.
                return true;
            }
        });
        // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(shape);
        } else {
            v.setBackground(shape);
        }
    }
    void callSpotifyLogin(){
        // The TOKEN response type asks Spotify to return an access token directly, with scopes for
        // the private profile and for streaming playback.
        AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI);
        builder.setScopes(new String[]{"user-read-private", "streaming"});
        AuthenticationRequest request = builder.build();
        // Opened from the hosting activity, so the result comes back to that activity under
        // REQUEST_CODE 1337.
        AuthenticationClient.openLoginActivity(getActivity(), REQUEST_CODE, request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only logs the call; the login outcome reaches this fragment through the
        // LOGIN_NOTIFICATION broadcast.
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("FRAGMENT","SPOTIFY");
    }

    /**
     * These player and connection callbacks have empty bodies, so login state arrives only through
     * the broadcast and the spotifyPlayer check in onViewCreated.
     */
    @Override
    public void onLoggedIn() {

    }

    @Override
    public void onLoggedOut() {

    }

    @Override
    public void onLoginFailed(Throwable throwable) {

    }

    @Override
    public void onTemporaryError() {

    }

    @Override
    public void onConnectionMessage(String s) {

    }

    @Override
    public void onPlaybackEvent(EventType eventType, PlayerState playerState) {

    }

    @Override
    public void onPlaybackError(ErrorType errorType, String s) {

    }
}
