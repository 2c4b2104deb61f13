/*
 * Runs the full-screen music player: it reads from the launching intent which backend plays (the
 * local MediaPlayer or the Spotify player) and pauses the other. All playback state is shared
 * through static fields of MusicService, and this activity owns no player itself. onCreate wires
 * touch handlers for play, previous, next, shuffle and repeat, starts or notifies the service, and
 * begins a 100 ms polling loop that moves the seekbar and time text. Commands go out as local
 * broadcasts on MUSICPLAYERUPDATE and MUSICPLAYER_CHANGESONG. Broadcasts on MUSICPLAYERUPDATE,
 * including this activity's own, come back through mMessageReceiver to refresh icons and track
 * info.
 */
package com.galnetor.myapplication;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallazo.AdClass;
import com.google.android.gms.ads.AdView;
import com.galnetor.myapplication.services.MusicService;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.PlayerStateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PlayerActivity extends AppCompatActivity {

    /**
     * Read from the DontChange extra and passed to the service both on init and on song change;
     * this activity does not act on it otherwise.
     */
    private boolean dontChangeSong = false;
    /**
     * Created in setupProgressHandler on the main thread; onDestroy removes its queued callbacks,
     * which is what stops the polling loop.
     */
    private Handler handler = null;
    private ImageView imageView,backgrondImage;
    private TextView textViewSong,textViewArtist,textViewProgress;
    private  ImageButton playbutton;
    private DiscreteSeekBar seekbar;
    /**
     * Seekbar scale: progress runs from 0 to this value, the seek bar's max in the layout.
     */
    private final int playerScale = 10000;
    private ImageButton randomButton,repeatButton;
    private AdView mAdView;
    /**
     * Incremented by checkAdvertising on each release of the previous or next button.
     */
    private int adCounter =0;

    @Override
    public void onBackPressed()
    {
        // Sends an empty message on MUSICPLAYERUPDATE before finishing, so other receivers of that
        // action get an update as this screen closes.
        sendMessage("");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.musicplayer);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // The extras pick the backend and the song index and write them into MusicService
            // statics, which the service and the rest of this class read.
            MusicService.isUsingSpotifyPlayer = extras.getBoolean("UseSpotify");
            dontChangeSong = extras.getBoolean("DontChange");
            MusicService.filePosition = extras.getInt("FilePosition");

            // Local files: resolve the path of the indexed file, and pause the Spotify player if
            // it is playing so the two backends do not play at once.
            if(!MusicService.isUsingSpotifyPlayer)
            {
                MusicService.filePath = SongSearch.getFileForPosition(MusicService.filePosition,this).fileUrl;

                if(MusicService.spotifyPlayer != null)
                {
                    MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                        @Override
                        public void onPlayerState(PlayerState playerState) {

                            if(playerState.playing)
                            {
                                MusicService.spotifyPlayer.pause();
                            }
                        }
                    });
                }

            }else
            {
                // Spotify: the path is the URI of the indexed playlist entry, and the local
                // MediaPlayer is paused instead.
                MusicService.filePath = MusicService.playlistOfSpotify.get(MusicService.filePosition).songURI;

                if(MusicService.mediaPlayer != null)
                {
                    MusicService.mediaPlayer.pause();
                }
            }
        }

		if(MusicService.mediaPlayer != null) {
            Log.d("FilePath ", MusicService.filePath);
            Log.d("Position", Integer.toString(MusicService.filePosition));
        }

        /*Instantiate player UI elements*/
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-UltraLight.otf");

        textViewProgress = findViewById(R.id.musicplayerProgresText);
        textViewProgress.setTypeface(type);

        seekbar = findViewById(R.id.musicplayer_seekbar);
        // Every event also reaches the seekbar's own handling, so the thumb follows the finger.
        // The player seeks only when the finger is lifted.
        seekbar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // Returning false leaves the event unconsumed; the seek itself is issued only on
                // ACTION_UP through setPlayerPlayback.
                boolean returnValue = false;
                int action = ev.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;

                    case MotionEvent.ACTION_UP:
                        setPlayerPlayback();
                        break;
                }
                return returnValue;
            }
        });

        textViewArtist = findViewById(R.id.musicPlayerSongArtist);
        textViewArtist.setTypeface(type);

        textViewSong = findViewById(R.id.musicPlayerSongTitle);
        textViewSong.setTypeface(type);

        imageView=findViewById(R.id.musicPlayerImage);

        backgrondImage = findViewById(R.id.musicPlayerBackground);

        /*Play and pause button*/
        playbutton = findViewById(R.id.musicplayerPlayButton);
        // Each button listener follows one pattern: tint on ACTION_DOWN, act and clear the tint on
        // ACTION_UP, and return true for both so the button keeps receiving the gesture; any other
        // action returns false.
        playbutton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent evt)
                    {
                        boolean returnValue = true;
                        switch (evt.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                playbutton.setColorFilter(Color.argb(200, 255, 255, 255));
                                break;
                            case MotionEvent.ACTION_UP:
                                // For the local player setPlayPause sets the icon itself; for
                                // Spotify the icon follows the play or stop broadcast it sends.
                                setPlayPause();
                                playbutton.clearColorFilter();
                                break;
                            default:
                                returnValue = false;
                        }
                        return returnValue;
                    }
                });

        randomButton = findViewById(R.id.musicplayerRandomButton);
        randomButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent evt)
                    {
                        boolean returnValue = true;
                        switch (evt.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                randomButton.setColorFilter(Color.argb(255,245, 77 ,77));
                                break;
                            case MotionEvent.ACTION_UP:
                                // The press tint is cleared before changeShuffleColor, which puts
                                // the same red back when shuffle is now on, so the button ends up
                                // showing the mode rather than the press.
                                randomButton.clearColorFilter();
                                MusicService.shuffle = !MusicService.shuffle;
                                changeShuffleColor();
                                // Rebuilds MusicService.songOrder and remaps filePosition at once,
                                // so both match the new mode before the next song change.
                                createPlaylistOrder();
                                break;
                            default:
                                returnValue = false;
                        }
                        return returnValue;
                    }
                });
        // Shows the current static shuffle state when the screen opens.
        changeShuffleColor();

        final ImageButton previousButton = findViewById(R.id.musicplayerPreviousButton);
        previousButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent evt) {
                        boolean returnValue = true;
                        switch (evt.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                previousButton.setColorFilter(Color.argb(255,245, 77 ,77));
                                break;
                            case MotionEvent.ACTION_UP:
                                checkAdvertising();
                                previousButton.clearColorFilter();
                                // Skipping is delegated to the service's PendingIntent; with none
                                // set the press only counts toward checkAdvertising, and a
                                // cancelled intent is only logged.
                                if(MusicService.pendingIntentBack != null) {
                                    try {
                                        MusicService.pendingIntentBack.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                returnValue = false;
                        }
                        return returnValue;
                    }
                });

        final ImageButton nextButton = findViewById(R.id.musicplayerNextButton);
        nextButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent evt)
                    {
                        boolean returnValue = true;
                        switch (evt.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                nextButton.setColorFilter(Color.argb(255,245, 77 ,77));
                                break;
                            case MotionEvent.ACTION_UP:
                                checkAdvertising();
                                // Same delegation as the previous button, through the next
                                // PendingIntent.
                                if(MusicService.pendingIntentNext != null) {
                                    try {
                                        MusicService.pendingIntentNext.send();
                                    } catch (PendingIntent.CanceledException e) {
                                        e.printStackTrace();
                                    }
                                }
                                nextButton.clearColorFilter();
                                break;
                            default:
                                returnValue = false;
                        }
                        return returnValue;
                    }
                });

        repeatButton = findViewById(R.id.musicplayerRepeatButton);
        repeatButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent evt)
                    {
                        boolean returnValue = true;
                        switch (evt.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                repeatButton.setColorFilter(Color.argb(255,245, 77 ,77));
                                break;
                            case MotionEvent.ACTION_UP:
                                // Same order as shuffle: clear the press tint, then
                                // changeRepeatColor restores red when repeat is on.
                                MusicService.repeat = !MusicService.repeat;
                                repeatButton.clearColorFilter();
                                changeRepeatColor();
                                break;
                            default:
                                returnValue = false;

                        }
                        return returnValue;
                    }
                });
        changeRepeatColor();

        /*Set player bitmaps*/
        updatePlayerInfo();
        // Starts the service or sends it the song to play, then starts the 100 ms progress loop.
        prepareMediaPlayer();
        setupProgressHandler();

        // Registered after the views are bound, since the receiver writes to them.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(MusicService.MUSICPLAYERUPDATE));

        mAdView = findViewById(R.id.musicplayer_adview);
        AdClass.loadBannerWithAdview(mAdView);

        // Login broadcasts close this screen when the message is FAIL.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter("login-notification"));

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mAdView.setAdListener(null);
        mAdView.removeAllViews();
        mAdView.destroy();
        // A null token removes every pending callback, ending the self-reposting progress
        // runnable; without it trackProgress would keep updating this activity's views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }

    /*Create playlist order based on shuffle */
    public void createPlaylistOrder()
    {
        int folderLength;
        if(!MusicService.isUsingSpotifyPlayer)
        {
            folderLength = SongSearch.numberOfFiles(this);
        }else
        {
            folderLength = MusicService.playlistOfSpotify.size();
        }

        // Shuffle on: build 0..n-1, shuffle it with a time-seeded Random, move the current song to
        // the front and set filePosition to 0, so filePosition becomes an index into songOrder.
        // Example: n = 4, filePosition = 2, shuffled [3,0,2,1] becomes [2,3,0,1] with filePosition
        // 0.
        if(MusicService.shuffle)
        {
            Log.d("SHUFFLE", "RESTART");
            MusicService.songOrder = new ArrayList<>();
            Integer firstItem = null;

            for (int i = 0; i < folderLength; i++)
            {
                if(i == MusicService.filePosition)
                    firstItem = i;
                MusicService.songOrder.add(i);
            }

            Collections.shuffle(MusicService.songOrder, new Random(new Date().getTime()));
            // firstItem is an Integer, so this calls remove(Object) and removes that value, not
            // the element at that index.
            MusicService.songOrder.remove(firstItem);
            MusicService.songOrder.add(0, firstItem);
            MusicService.filePosition = 0;
        }
        else{

            // Shuffle off: filePosition still indexes the old shuffled order, so it is mapped back
            // to the song it points at before songOrder is reset to identity. Example: songOrder
            // [2,3,0,1] with filePosition 1 gives filePosition 3. When the old order is not longer
            // than the index, no mapping is done.
            if(MusicService.songOrder.size() > MusicService.filePosition)
                MusicService.filePosition = MusicService.songOrder.get(MusicService.filePosition);

            MusicService.songOrder = new ArrayList<>();
            for (int i = 0; i < folderLength; i++)
            {
                MusicService.songOrder.add(i);
            }
        }

        Log.d("Playlist", MusicService.songOrder.toString());
        Log.d("Playlist", String.valueOf(MusicService.filePosition));
    }

    /*Change repeat icon color */
    private void changeRepeatColor()
    {
        if(MusicService.repeat)
        {
            repeatButton.setColorFilter(Color.argb(255, 245, 77, 77));
        }else
        {
            repeatButton.clearColorFilter();
        }
    }

    /*Change shuffle icon color */
    private void changeShuffleColor()
    {
        if(MusicService.shuffle)
        {
            randomButton.setColorFilter(Color.argb(255, 245, 77, 77));

        }else
        {
            randomButton.clearColorFilter();
        }
    }

    /*Start the service, or tell the running service which song to play*/
    private void prepareService()
    {
        // A null MediaPlayer is taken to mean the service is not running: it is started with
        // ACTION_INIT, the position and the DontChange flag. Otherwise the position is sent by
        // broadcast through changeSongMessage.
        if(MusicService.mediaPlayer == null) {
            //Service not running yet, send intent

            Intent intent = new Intent(this, MusicService.class);
            intent.setAction(MusicService.ACTION_INIT);
            intent.putExtra(MusicService.DontChangeParameter,dontChangeSong);
            intent.putExtra(MusicService.FilePositionParameter,MusicService.filePosition);
            startService(intent);

        }else
        {
            //Service exists, send message
            changeSongMessage(MusicService.filePosition);
        }
    }

    /*Service receiver, updates icons and song info; song changes are handled with prepareService*/
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent)
        {
            // runOnUiThread keeps the view updates on the main thread, whichever thread delivers
            // the broadcast.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    String message = intent.getStringExtra("message");
                    Log.d("PLAYER ACT", "Got message: " + message);

                    // play shows the pause icon, while stop or a missing message shows the play
                    // icon; any other text, such as pause, changes no icon. For the local player
                    // updatePlayerIcons ignores this flag and reads isPlaying. Track info is
                    // refreshed on every message.
                    if (message != null)
                    {
                        if (message.equals("play"))
                        {
                            updatePlayerIcons(true);
                        }
                        if(message.equals("stop"))
                        {
                            updatePlayerIcons(false);
                        }
                    }else
                    {
                        updatePlayerIcons(false);
                    }
                    updatePlayerInfo();
                }
            });
        }
    };

    private void prepareMediaPlayer()
    {
        prepareService();
        Log.d("Player",MusicService.filePath);
        Log.d("SHUFFLE",String.valueOf(MusicService.filePosition));
        // true makes the Spotify branch show the pause icon at once; for the local player the icon
        // follows isPlaying.
        updatePlayerIcons(true);
    }

    /*Seek player to the seekbar position*/
    private void setPlayerPlayback()
    {
        if(!MusicService.isUsingSpotifyPlayer)
        {
            // Example: progress 2500 of 10000 is 0.25, so a 200000 ms track seeks to 50000 ms.
            float progress = seekbar.getProgress() / (float)playerScale;
            int mediaPlayerPosition = (int) (MusicService.mediaPlayer.getDuration() * progress);
            MusicService.mediaPlayer.seekTo(mediaPlayerPosition);
            Log.d("Progress", Float.toString(progress));
        }else
        {
            final float progress = seekbar.getProgress() / (float)playerScale;

            // Spotify's duration is only available in the player state callback, so the seek is
            // issued there.
            MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                @Override
                public void onPlayerState(PlayerState playerState) {
                    int mediaPlayerPosition = (int) (playerState.durationInMs * progress);
                MusicService.spotifyPlayer.seekToPosition(mediaPlayerPosition);
                Log.d("Progress", Float.toString(progress));
                }
            });
        }
    }

    /*Set play on pause function */
    private void setPlayPause()
    {
        Log.d("PLAYER " ,"PLAY AND PAUSE");

        if(!MusicService.isUsingSpotifyPlayer)
        {
            Resources res = getResources();

            // The icon shows the next action: the play icon after pausing, the pause icon after
            // starting. The local branch sets it before broadcasting, and mMessageReceiver ignores
            // the pause message for icons.
            if (MusicService.mediaPlayer.isPlaying())
            {
                Bitmap pause_icon = BitmapFactory.decodeResource(res, R.drawable.ic_play_song);
                playbutton.setImageBitmap(pause_icon);
                MusicService.mediaPlayer.pause();

                sendMessage("pause");
            } else
            {
                Bitmap play_icon = BitmapFactory.decodeResource(res, R.drawable.ic_pause);
                playbutton.setImageBitmap(play_icon);
                MusicService.mediaPlayer.start();

                sendMessage("play");
            }
        }else
        {
            MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                @Override
                public void onPlayerState(PlayerState playerState) {

                    if (playerState.playing)
                    {
                        // Spotify pause and resume exceptions are only logged, and the stop or
                        // play broadcast is still sent, which updates the icon through
                        // mMessageReceiver.
                        try {
                            MusicService.spotifyPlayer.pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        PlayerActivity.this.sendMessage("stop");
                    } else {
                        try {
                            MusicService.spotifyPlayer.resume();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        PlayerActivity.this.sendMessage("play");
                    }
                }
            });
        }
    }

    /*Update play button icon from the player state*/
    private void updatePlayerIcons(Boolean iconStatus)
    {
        Log.d("PLAYER","UPDATE ICONS");
        Resources res = getResources();

        if(!MusicService.isUsingSpotifyPlayer)
        {
            // With no MediaPlayer yet, the icon is left as it is.
            if (MusicService.mediaPlayer != null)
            {
                if (MusicService.mediaPlayer.isPlaying())
                {
                    Bitmap play_icon = BitmapFactory.decodeResource(res, R.drawable.ic_pause);
                    playbutton.setImageBitmap(play_icon);
                }else
                {
                    Bitmap pause_icon = BitmapFactory.decodeResource(res, R.drawable.ic_play_song);
                    playbutton.setImageBitmap(pause_icon);
                }
            }
        }else
        {

            if(iconStatus)
            {
                Log.d("SERVICE","PLAY");
                Bitmap play_icon = BitmapFactory.decodeResource(res, R.drawable.ic_pause);
                playbutton.setImageBitmap(play_icon);
            }else
            {
                Log.d("SERVICE","PAUSE");
                Bitmap pause_icon = BitmapFactory.decodeResource(res, R.drawable.ic_play_song);
                playbutton.setImageBitmap(pause_icon);
            }
        }
    }

    /*Set update of progress*/
    void setupProgressHandler(){
        handler = new Handler();
        // The runnable reposts itself 100 ms after each trackProgress, so polling runs until
        // onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                trackProgress();
                handler.postDelayed(this, 100);
            }
        }, 100);
    }

    void trackProgress()
    {
        if(!MusicService.isUsingSpotifyPlayer)
        {
            if (MusicService.mediaPlayer != null)
            {

                final float totalDuration = MusicService.mediaPlayer.getDuration();
                float currentDuration = MusicService.mediaPlayer.getCurrentPosition();

                // Position over duration, scaled to playerScale; example: 30000 of 120000 ms gives
                // 2500.
                final float progress = currentDuration / totalDuration * playerScale;

                // Whole minutes elapsed plus the remaining seconds, zero-padded to two digits:
                // 65000 ms gives 1 and 5, shown as 1:05.
                final long minutes = TimeUnit.MILLISECONDS.toMinutes(MusicService.mediaPlayer.getCurrentPosition());
                String number_seconds =
                        Long.toString(TimeUnit.MILLISECONDS.toSeconds(MusicService.mediaPlayer.getCurrentPosition()) % 60);
                final String Seconds = number_seconds.length() < 2 ? "0" + number_seconds : number_seconds;

                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {

                        seekbar.setProgress((int) progress);
                        textViewProgress.setText(Long.toString(minutes) + ":" + Seconds);
                    }
                });
            }
        }else
        {
            // The Spotify position comes from the player state callback, and the view update is
            // posted to the UI thread from there.
            MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                @Override
                public void onPlayerState(PlayerState playerState)
                {

                    final float totalDuration = playerState.durationInMs;
                    float currentDuration = playerState.positionInMs;

                    final float progress = currentDuration / totalDuration * playerScale;

                    final long minutes = TimeUnit.MILLISECONDS.toMinutes(playerState.positionInMs);
                    String number_seconds =
                            Long.toString(TimeUnit.MILLISECONDS.toSeconds(playerState.positionInMs) % 60);
                    final String Seconds = number_seconds.length() < 2 ? "0" + number_seconds : number_seconds;

                    PlayerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {

                            seekbar.setProgress((int) progress);
                            textViewProgress.setText(Long.toString(minutes) + ":" + Seconds);
                        }
                    });
                }
            });
        }
    }

    /*Update player info:picture,background,artist,song*/
    private void updatePlayerInfo()
    {
        // Reads the artist, title and bitmaps that MusicService keeps in static fields; called on
        // create and on every MUSICPLAYERUPDATE broadcast.
        textViewArtist.setText(MusicService.ARTISTNAME);
        textViewSong.setText(MusicService.TRACKNAME);
        imageView.setImageBitmap(MusicService.ALBUMBITMAP);

        backgrondImage.setImageBitmap(MusicService.backgroundBitmap);
    }

    /*Spotify login receiver, closes the player when login failed*/
    private BroadcastReceiver loginReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String message = intent.getStringExtra("MESSAGE");

            // OK is only logged; FAIL closes the player screen.
            if(message.equals("OK"))
            {
                Log.d("SPOTIFY","LOGIN SUCCESFULL BROADCAST");
            }
            if(message.equals("FAIL"))
            {
                PlayerActivity.this.finish();
            }
        }
    };

    /*Send message to service*/
    private void sendMessage(String message)
    {
        Log.d("sender", "Broadcasting message");
        // mMessageReceiver is registered for this same action, so each message sent here also
        // comes back to this activity.
        Intent intent = new Intent(MusicService.MUSICPLAYERUPDATE);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void changeSongMessage(int changeToPosition)
    {
        Log.d("sender", "Broadcasting message");
        // The position goes under the message key as an int, with dontChangeSong under changesong;
        // this is the running-service counterpart of the ACTION_INIT intent in prepareService.
        Intent intent = new Intent(MusicService.MUSICPLAYER_CHANGESONG);
        intent.putExtra("message", changeToPosition);
        intent.putExtra("changesong",dontChangeSong);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    void checkAdvertising()
    {
        adCounter++;
        if(adCounter % 4 == 0 )
        {
        }
    }

}
