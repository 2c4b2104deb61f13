/*
 * Hosts a three-tab pager of music lists above a player bar and a banner ad, and logs in the
 * Spotify player held in MusicService. A token comes either from files saved by an earlier login
 * (automaticAuthentication) or from the Spotify login result in onActivityResult, and both paths
 * end in authenticateWithToken. On success that stores the player in MusicService, saves the token
 * files and broadcasts "login-notification" with OK; on error it sends FAIL. Local broadcasts from
 * MusicService refresh the background image and player-bar height, and a CLIENT_STATUS broadcast
 * of FAIL is passed on as a failed login.
 */
package com.galnetor.myapplication;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jallazo.AdClass;
import com.google.android.gms.ads.AdView;
import com.galnetor.myapplication.fragments.LocalMusicListFragment;
import com.galnetor.myapplication.fragments.MyMusicFragment;
import com.galnetor.myapplication.fragments.SpotifyBrowserFragment;
import com.galnetor.myapplication.services.MusicService;
import com.galnetor.myapplication.utils.AppUtils;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerNotificationCallback;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.Spotify;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlaylistActivity extends AppCompatActivity implements PlayerNotificationCallback, ConnectionStateCallback {

    private Mp3Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ImageButton searchSong;
    /**
     * Set in onCreate and torn down in onDestroy.
     */
    private AdView mAdView;
    private ViewPager viewPager;
    /**
     * A framework android.app.Fragment, not a support one; updateSountrackImage sets its height to
     * 0 or to the player bar height.
     */
    private Fragment player_fragment;
    private ImageView background_image;

    /**
     * Action name for the local broadcasts that clientStatusReceiver listens to; senders put the
     * outcome in the "MESSAGE" extra.
     */
    public static String CLIENT_STATUS = "CLIENT_STATUS";

    /**
     * Also called from onCreate with the launching intent, so a notification tap is handled both
     * on first launch and on later intents. Intents without extras or without a
     * "NotificationMessage" key are ignored.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {

            if(extras.containsKey("NotificationMessage")) {
                String msg = extras.getString("NotificationMessage");
                Log.d("NOTIFICATION", msg);

                if(msg.equals(MusicService.MUSICPLAYER_GOTOPLAYER_MESSAGE)) {
                    notificationSendToPlayer();
                }

            }
        }
    }

    /**
     * Opens PlayerActivity on MusicService's current file path, position and Spotify flag, with
     * DontChange set to true, then asks AdClass for an interstitial.
     */
    private void notificationSendToPlayer() {
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("DontChange", true);
        playerIntent.putExtra("SongURL", MusicService.filePath);
        playerIntent.putExtra("FilePosition", MusicService.filePosition);
        playerIntent.putExtra("UseSpotify", MusicService.isUsingSpotifyPlayer);
        startActivity(playerIntent);
        AdClass.showIntersitial(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before setContentView; the notification path only starts an activity and
        // touches no views.
        onNewIntent(getIntent());
        setContentView(R.layout.playlistsongs);
        AdClass.initializeAd(this);

        configureTabHost();

        background_image = findViewById(R.id.playlistsongs_background_image);
        // Looked up through the framework fragment manager to match the field type, while the tab
        // fragments live in the support manager.
        player_fragment = getFragmentManager().findFragmentById(R.id.playlistsongs_barplayer);

        // Sized right away so the bar matches the current MusicService state before any broadcast
        // arrives.
        updateSountrackImage();
        // Both receivers registered here are unregistered in onDestroy, so the two must stay
        // paired.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mMessageReceiver,new IntentFilter(MusicService.MUSICPLAYERUPDATE));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(clientStatusReceiver,new IntentFilter(CLIENT_STATUS));

        mAdView = findViewById(R.id.playlistsongs_list_adview);
        AdClass.loadBannerWithAdview(mAdView);
        // Tries a saved token without user action; a manual login result arrives later through
        // onActivityResult.
        automaticAuthentication();

    }

    /**
     * Reads token.txt and expires.txt, parses the expiry as a millisecond time and calls
     * authenticateWithToken only when that time is less than now and the token is longer than 5
     * characters. An empty or missing expiry does nothing, and a non-numeric one makes
     * Long.parseLong throw NumberFormatException.
     */
    void automaticAuthentication(){
        String tokenText = AppUtils.readFromFile("token.txt",this);
        String tokenExpiresIn = AppUtils.readFromFile("expires.txt",this);
        Log.d("EXPIRES IN",tokenExpiresIn);
        if(tokenExpiresIn != null && !tokenExpiresIn.isEmpty()) {
            Date date = new Date( Long.parseLong(tokenExpiresIn));
            Date todayDate = new Date();
           if(date.getTime() < todayDate.getTime() && tokenText != null){
               if(tokenText.length() > 5) {
                   Log.d("TOKEN", "SUCCESSFULL TO GET TOKEN");
                   authenticateWithToken(tokenText, tokenExpiresIn);
               }
               else{
                   Log.d("TOKEN", "FAILED TO GET TOKEN");
               }
        }
        }
    }

    /**
     * The pager is filled before setupWithViewPager, because that call builds one tab per page
     * from the adapter's titles.
     */
    void configureTabHost(){
        TabLayout tabLayout = findViewById(R.id.playlists_songs_tab);
        // Tabs share the full width of the layout.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.playlists_songs_viewpager);


        setupViewPager(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        // Colours come from a colour state list, which picks a text colour for each tab state.
        tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));



    }
    /**
     * Insertion order is tab order: 0 Device, 1 Spotify Music, 2 My Music.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LocalMusicListFragment(), "Device");
        adapter.addFragment(new SpotifyBrowserFragment(), "Spotify Music");
        adapter.addFragment(new MyMusicFragment(), "My Music");
        viewPager.setAdapter(adapter);
    }
    /**
     * Keeps fragments and titles in two parallel lists; addFragment appends to both, so index i in
     * each refers to the same page. FragmentPagerAdapter calls getItem only for pages it has not
     * created yet.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Valid positions run from 0 to getCount() - 1; a larger one throws
            // IndexOutOfBoundsException.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(android.support.v4.app.Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Undoes onCreate: the ad is torn down, both receivers are unregistered, and this activity's
     * callbacks are removed from the Spotify player. That player stays referenced from
     * MusicService after the activity ends, so without the removal it would keep calling into this
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        mAdView.setAdListener(null);
        mAdView.removeAllViews();
        mAdView.destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clientStatusReceiver);
        if (MusicService.spotifyPlayer != null) {
            MusicService.spotifyPlayer.removeConnectionStateCallback(this);
            MusicService.spotifyPlayer.removePlayerNotificationCallback(this);
        }
    }
    /**
     * Any MUSICPLAYERUPDATE broadcast refreshes the image and the bar; the message extra is only
     * logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);

            updateSountrackImage();
        }
    };

    /**
     * Only the value "FAIL" acts: it goes out again as a failed login on "login-notification".
     * Other values are only logged.
     */
    private BroadcastReceiver clientStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("MESSAGE");
            Log.d("receiver", "Got message: " + message);

            if(message.equals("FAIL")){
                Log.d("SPOTIFY","ERROR ON API");
                sendLoginMessageFail();
            }


        }
    };
    private void sendToSearch() {
    }

    /**
     * Refreshes on return, because MusicService state can change while the activity is hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("Playlist", "Resume");
        updateSountrackImage();
    }

    /**
     * Shows MusicService's background bitmap when it has one and keeps the previous image
     * otherwise. It collapses the player bar to height 0 while MusicService.mediaPlayer is null
     * and otherwise sets it to musicplayer_bar_height.
     */
    private void updateSountrackImage(){
        if(MusicService.backgroundBitmap != null) {
            background_image.setImageBitmap(MusicService.backgroundBitmap);
        }
        if(MusicService.mediaPlayer == null){
            Log.d("Player", "Resizing");
            SamoUtils.resizeFragment(player_fragment,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0);
        }
        else{
            SamoUtils.resizeFragment(player_fragment,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.musicplayer_bar_height));
        }

    }

    /**
     * The connection and playback callbacks below only log or do nothing; authenticateWithToken
     * registers them on the player.
     */
    @Override
    public void onLoggedIn() {
        Log.d("Spotify","Logged In");
    }

    @Override
    public void onLoggedOut() {
        Log.d("Spotify","Logged Out");

    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        Log.d("Spotify","Failed");

    }

    @Override
    public void onTemporaryError() {
        Log.d("Spotify","Temporary Error");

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

    /**
     * Only a result carrying SpotifyBrowserFragment.REQUEST_CODE and a TOKEN response goes on to
     * authenticate; any other response type is dropped without a broadcast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("ACTIVITY","SPOTIFY");
        // Check if result comes from the correct activity
        if (requestCode == SpotifyBrowserFragment.REQUEST_CODE) {
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
            if (response.getType() == AuthenticationResponse.Type.TOKEN) {
               // The value goes on as text and is saved to expires.txt on success, where
               // automaticAuthentication later parses it as a millisecond time.
               int expires = response.getExpiresIn();
                authenticateWithToken(response.getAccessToken(),String.valueOf(expires));

            }
        }
    }

    /**
     * Builds a player Config from the token and asks Spotify.getPlayer for a player, whose outcome
     * arrives in the observer. On success the new player replaces MusicService.spotifyPlayer and
     * this activity registers for its callbacks. The token and expiry are then written for the
     * next automaticAuthentication and an OK login broadcast follows. On error a FAIL broadcast is
     * sent and the message logged.
     */
    private void authenticateWithToken(final String token, final String expiresIn){

        Config playerConfig = new Config(this, token, "YOUR_SPOTIFY_CLIENT_ID");
        Spotify.getPlayer(playerConfig, this, new Player.InitializationObserver() {
            @Override
            public void onInitialized(Player player) {
                Log.d("SPOTIFY","VALID TOKEN");
                MusicService.spotifyPlayer = player;
                // Removed again in onDestroy.
                MusicService.spotifyPlayer.addConnectionStateCallback(PlaylistActivity.this);
                MusicService.spotifyPlayer.addPlayerNotificationCallback(PlaylistActivity.this);

                AppUtils.writeToFile(token, "token.txt",PlaylistActivity.this);
                AppUtils.writeToFile(expiresIn, "expires.txt",PlaylistActivity.this);
                sendLoginMessageSucessfull();
            }

            @Override
            public void onError(Throwable throwable) {
                sendLoginMessageFail();
                Log.e("MainActivity", "Could not initialize player: " + throwable.getMessage());
            }
        });
    }

    /**
     * Listeners on "login-notification" read the outcome from the MESSAGE extra, either OK or
     * FAIL.
     */
    private void sendLoginMessageSucessfull(){
        Intent intent = new Intent("login-notification");
        intent.putExtra("MESSAGE","OK");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendLoginMessageFail(){
        Intent intent = new Intent("login-notification");
        intent.putExtra("MESSAGE","FAIL");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
