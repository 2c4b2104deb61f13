/*
 * Screen that lists one playlist's tracks. onCreate reads USER_ID and PLAYLIST_ID from the launch
 * extras, builds the views and starts a worker thread. That thread fetches and parses the tracks
 * through GetPlaylistSongs, then sets a PlaylistSongsAdapter on the UI thread. Local broadcasts
 * about player updates refresh the background image and player bar, and a login "FAIL" broadcast
 * closes the screen. A notification intent carrying the go-to-player message opens PlayerActivity.
 */
package com.galnetor.myapplication.PlaylistSongsSpotify;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jallazo.AdClass;
import com.google.android.gms.ads.AdView;
import com.galnetor.myapplication.EndPoints.GetPlaylistSongs;
import com.galnetor.myapplication.EndPoints.SongItemConstructor;
import com.galnetor.myapplication.Mp3Adapter;
import com.galnetor.myapplication.PlayerActivity;
import com.galnetor.myapplication.R;
import com.galnetor.myapplication.SamoUtils;
import com.galnetor.myapplication.services.MusicService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PlaylistSongsSpotify extends AppCompatActivity {

    private Mp3Adapter mAdapter;

    public static String CLIENT_STATUS = "CLIENT_STATUS";

    private RecyclerView list;
    private LinearLayoutManager mLayoutManager;

    private ViewPager viewPager;

    private AdView mAdView;
    private ImageView background_image;
    private Fragment player_fragment;

    private ImageButton searchSong;

    /**
     * Keeps "" if the launch intent has no extras at all.
     */
    private String USER_ID = "";
    private String PLAYLIST_ID = "";

    /**
     * Replaced by the download thread and read on the UI thread in updateSountrackImage. It starts
     * empty so an adapter built before the download finishes shows no rows.
     */
    private ArrayList<SongItemConstructor> itemsList = new ArrayList<SongItemConstructor>();

    /**
     * Only "FAIL" has an effect, closing the screen; "OK" is just logged.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("MESSAGE");
            if (message.equals("OK")) {
                Log.d("SPOTIFY", "LOGIN SUCCESFULL BROADCAST");
            }
            if (message.equals("FAIL")) {
                finish();
            }
        }
    };

    /**
     * Fires on MusicService.MUSICPLAYERUPDATE; the message is only logged and the display is
     * refreshed.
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
     * Also called from onCreate with the launch intent, so a start from the notification goes
     * straight to the player.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        } else {
            if (extras.containsKey("NotificationMessage")) {
                String msg = extras.getString("NotificationMessage");
                Log.d("NOTIFICATION",msg);
                if(msg.equals(MusicService.MUSICPLAYER_GOTOPLAYER_MESSAGE)) {
                    notificationSendToPlayer();
                }
            }
        }
    }

    /**
     * The fetch runs on its own thread because getData blocks on the network, which Android does
     * not allow on the main thread.
     */
    private void downloadListOfSongsOfPlaylist() {
        Thread task = new Thread() {
            @Override
            public void run() {
                try {
                    GetPlaylistSongs.getData(new GetPlaylistSongs.ProgressAction() {
                        @Override
                        public void finished(String data) {
                            Log.d("TRACKS",data);
                            try {
                                // Parsing happens on the worker thread; only the adapter swap is
                                // posted to the UI thread, since views may only be changed there.
                                itemsList = GetPlaylistSongs.buildConstructorBasedOnData(data);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("SONG LIST",itemsList.toString());
                                        PlaylistSongsAdapter adapter = new PlaylistSongsAdapter(PlaylistSongsSpotify.this,itemsList);
                                        list.setAdapter(adapter);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },PlaylistSongsSpotify.this,USER_ID,PLAYLIST_ID);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        task.start();
    }

    /**
     * DontChange tells PlayerActivity to keep the current song at MusicService.filePosition, and
     * an interstitial is shown after the start.
     */
    private void notificationSendToPlayer() {
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("DontChange", true);
        playerIntent.putExtra("SongURL", MusicService.filePath);
        playerIntent.putExtra("FilePosition", MusicService.filePosition);
        startActivity(playerIntent);
        AdClass.showIntersitial(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ids must be read before downloadListOfSongsOfPlaylist runs at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            USER_ID = extras.getString("USER_ID");
            PLAYLIST_ID = extras.getString("PLAYLIST_ID");
        }
        // Runs before setContentView, which works because the notification path only starts
        // another activity.
        onNewIntent(getIntent());
        setContentView(R.layout.playlistsongsspotify);
        AdClass.initializeAd(this);
        list = findViewById(R.id.playlistsongsspotify_recyclerview);
        mLayoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(mLayoutManager);

        background_image = findViewById(R.id.playlistsongsspotify_background_image);
        // Uses the framework fragment manager, matching the android.app.Fragment field type.
        player_fragment = getFragmentManager().findFragmentById(R.id.playlistsongsspotify_barplayer);

        // Needs list, background_image and player_fragment to be set first.
        updateSountrackImage();

        // Both receivers are paired with the unregister calls in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(MusicService.MUSICPLAYERUPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,new IntentFilter("login-notification"));
        mAdView = findViewById(R.id.playlistsongsspotify_list_adview);
        AdClass.loadBannerWithAdview(mAdView);

        //Download list of songs
        downloadListOfSongsOfPlaylist();
    }

    /**
     * Unregisters the receivers and releases the banner ad view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        mAdView.setAdListener(null);
        mAdView.removeAllViews();
        mAdView.destroy();
    }

    private void sendToSearch() {

    }

    /**
     * Refreshes because the player may have started or stopped while this screen was hidden.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("Playlist","Resume");
        updateSountrackImage();
    }

    /**
     * With no media player and no streaming player, the player bar is shrunk to height 0.
     * Otherwise it is sized to musicplayer_bar_height and, once a list has been handed to the
     * service, the adapter is rebuilt so rows rebind and the playing track's highlight updates.
     */
    private void updateSountrackImage() {
        Log.d("PLAYLIST SPOTIFY","UPDATE");
        if (MusicService.backgroundBitmap != null) {
            background_image.setImageBitmap(MusicService.backgroundBitmap);
        }
        if(MusicService.mediaPlayer == null && MusicService.spotifyPlayer == null) {
            Log.d("Player","Resizing");
            SamoUtils.resizeFragment(player_fragment,FrameLayout.LayoutParams.MATCH_PARENT,0);
        }
        else {
            // playlistOfSpotify is set by the adapter's touch listener, so the rebuild happens
            // only after a row has been pressed.
            if(MusicService.playlistOfSpotify != null) {
                PlaylistSongsAdapter adapter = new PlaylistSongsAdapter(this,itemsList);
                list.setAdapter(adapter);
            }
            SamoUtils.resizeFragment(player_fragment,FrameLayout.LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.musicplayer_bar_height));
        }
    }

    /**
     * Keeps fragments and titles in two lists aligned by index through addFragment; a position
     * outside them throws IndexOutOfBoundsException.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<android.support.v4.app.Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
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
}
