/*
 * Runs music playback as a foreground service that drives either a local MediaPlayer or the
 * Spotify SDK Player, chosen by the static isUsingSpotifyPlayer flag. Commands arrive in two ways:
 * as start intents for init, the two play toggles, next and back, sent by the notification's
 * buttons and by other classes, and as local broadcasts that change song or ask for a refresh.
 * Playback state lives in public static fields shared with the screens: songOrder maps slots to
 * song indices, filePosition holds the current slot, and filePath holds the file or URI to load.
 * After each change, sendMessage reloads track text and artwork into static fields, rebuilds the
 * notification and broadcasts MUSICPLAYERUPDATE.
 */
package com.galnetor.myapplication.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galnetor.myapplication.EndPoints.SongItemConstructor;
import com.galnetor.myapplication.Mp3DataSet;
import com.galnetor.myapplication.PlaylistActivity;
import com.galnetor.myapplication.R;
import com.galnetor.myapplication.SamoUtils;
import com.galnetor.myapplication.SongSearch;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerNotificationCallback;
import com.spotify.sdk.android.player.PlayerState;
import com.spotify.sdk.android.player.PlayerStateCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

public class MusicService extends Service {
    /**
     * Activity opened through resultPendingIntent, on top of the parent stack built in onCreate.
     */
    final Class<? extends Activity> MY_ACTIVITY_ON_CLICK = PlaylistActivity.class;
    /**
     * Public and static so other classes reach the same local player; onDestroy releases it and
     * sets it back to null.
     */
    public static MediaPlayer mediaPlayer;
    /**
     * Used whenever isUsingSpotifyPlayer is true; it is not assigned in this class, so it has to
     * be set elsewhere before a Spotify song is started.
     */
    public static Player spotifyPlayer;
    /**
     * Extra keys read from an ACTION_INIT intent: a boolean that keeps the current song, and the
     * song index to start.
     */
    public static String DontChangeParameter = "DontChange";
    public static String FilePositionParameter = "FilePosition";
    /**
     * Local file path or Spotify track URI of the current song, depending on isUsingSpotifyPlayer.
     */
    public static String filePath = null;
    /**
     * Holds a song index when a new song is chosen; createPlaylistOrder turns it into a slot of
     * songOrder, and next, back and the info refresh read it as a slot that they map through
     * songOrder.
     */
    public static int filePosition = 0;
    public static Boolean shuffle = false;
    public static Boolean repeat = false;
    public static Boolean isUsingSpotifyPlayer = false;
    /**
     * Play order: slot i holds the index of the song played i-th, into SongSearch's files or into
     * playlistOfSpotify.
     */
    public static ArrayList<Integer> songOrder = new ArrayList<Integer>();
    public static ArrayList<SongItemConstructor> playlistOfSpotify = new ArrayList<SongItemConstructor>();
    /**
     * Track text and cover art of the current song, filled by updatePlayerInfo and drawn into the
     * notification.
     */
    public static String TRACKNAME = "";
    public static String ARTISTNAME = "";
    public static Bitmap ALBUMBITMAP = null;
    /**
     * Blurred copy of the cover art, cached on disk per song, or the concert drawable when a song
     * has no art.
     */
    public static Bitmap backgroundBitmap = null;
    /**
     * Local broadcast action sent by sendMessage with a "message" extra; this service listens for
     * it too.
     */
    public static String MUSICPLAYERUPDATE = "MUSICPLAYERUPDATE";
    /**
     * Local broadcast action that asks the service to jump to a song index.
     */
    public static String MUSICPLAYER_CHANGESONG = "MUSICPLAYER_CHANGESONG";
    /**
     * Value put on the notification's tap intent under "NotificationMessage".
     */
    public static String MUSICPLAYER_GOTOPLAYER_MESSAGE = "MUSICPLAYER_GOTOPLAYER_MESSAGE";
    static final String MESSAGE_MUSIC_SERVICE = "MESSAGE_MUSIC_SERVICE";
    // playback commands
    final int ICON_ID = R.mipmap.ic_launcher;
    /**
     * Actions of the service's own start commands; each PendingIntent made in onCreate carries
     * one, and onStartCommand dispatches on them.
     */
    final String ACTION_PLAY = "com.example.david.servicesample.action.PLAY";
    final String ACTION_STOP = "com.example.david.servicesample.action.STOP";
    /**
     * Public so other classes can start the service with it plus the DontChange and FilePosition
     * extras.
     */
    public static final String ACTION_INIT = "com.example.david.servicesample.action.INIT";
    final String ACTION_NEXT = "com.example.david.servicesample.action.NEXT";
    final String ACTION_BACK = "com.example.david.servicesample.action.BACK";
    Notification foregroundNote;
    PendingIntent pendingIntentPlay;
    PendingIntent pendingIntentStop;
    public static PendingIntent pendingIntentNext;
    public static PendingIntent pendingIntentBack;
    PendingIntent resultPendingIntent;
    /**
     * Serves as the foreground notification ID, as the ID cancelled in update_song, and as the
     * request code of the notification's tap intent.
     */
    final int NOTIFICATION_ID = 123123;
    ImageButton widgetPlayButton;
    /**
     * Shared across calls: set by ACTION_INIT and by the song-change broadcast, then read by
     * prepareMediaPlayer to decide whether a new source is loaded.
     */
    private boolean dontChangeSong = false;
    private Handler handler;
    /**
     * Spotify event listener of the current song, kept so it can be removed before a new one is
     * added and again in onDestroy.
     */
    private PlayerNotificationCallback trackEndCallback;
    private final int playerScale = 10000;
    /**
     * Notification layout, built anew on every createNotification call.
     */
    RemoteViews bigView;

    /**
     * Rebuilds the notification with the given art and text after reading the play state: directly
     * from MediaPlayer, or through Spotify's asynchronous getPlayerState, where the notification
     * appears only once the callback runs. mNotifyManager is set only in createNotification, so a
     * notification must have been created once, as ACTION_INIT does, before this runs.
     */
    void update_song(Bitmap bitmap, String artistvalue, String songvalue) {
        // updated image, artist, song and playstate
        mNotifyManager.cancel(NOTIFICATION_ID);
        if (!MusicService.isUsingSpotifyPlayer) {
            createNotification(bitmap, artistvalue, songvalue, mediaPlayer.isPlaying());
        } else {
            if (MusicService.spotifyPlayer != null) {
                // With a null spotifyPlayer nothing is rebuilt, though the notification has
                // already been cancelled above.
                MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                    @Override
                    public void onPlayerState(PlayerState playerState) {
                        createNotification(bitmap, artistvalue, songvalue, playerState.playing);
                    }
                });
            }
        }

    }

    /**
     * Handles ACTION_PLAY, which is bound to the button while music plays, so it pauses. The local
     * branch broadcasts "stop" right away; the Spotify branch broadcasts it only once the reported
     * state confirms playback has stopped.
     */
    void action_play() {
        Log.d("ACTION", "PLAY");
        if (!MusicService.isUsingSpotifyPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            sendMessage("stop");
        } else {
            if (spotifyPlayer != null) {
                spotifyPlayer.pause();

                spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                    @Override
                    public void onPlayerState(PlayerState playerState) {
                        if (!playerState.playing) {
                            sendMessage("stop");
                        }
                    }
                });
            }

        }
    }

    /**
     * Handles ACTION_STOP, which is bound to the button while paused, so it resumes. The Spotify
     * branch broadcasts "play" only once the reported state confirms playback.
     */
    void action_pause() {
        Log.d("ACTION", "PAUSE");
        if (!MusicService.isUsingSpotifyPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
            sendMessage("play");
        } else {
            spotifyPlayer.resume();
            spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                @Override
                public void onPlayerState(PlayerState playerState) {
                    if (playerState.playing) {
                        sendMessage("play");
                    }
                }
            });
        }
    }

    /**
     * An IOException from loading the next source is printed and not passed on, so the command
     * ends without a new song.
     */
    void action_next() {
        try {
            nextSong();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * For Spotify the step back finishes in a player-state callback, so this returns before that
     * song loads.
     */
    void action_back() {
        try {
            previousSong();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts up a placeholder notification so the service is in the foreground, and mNotifyManager
     * is set, before real track info is loaded.
     */
    void action_init() {
        Bitmap icon = BitmapFactory.decodeResource(getBaseContext().getResources(),
                R.drawable.cool);
        createNotification(icon, "Init artist", "Init song", true);
    }

    void createNotification(Bitmap bitmap, String artistvalue, String songvalue, boolean PLAY) {

        // SINGLE_TOP with CLEAR_TOP brings an existing PlaylistActivity to the front instead of
        // stacking a new one, and the extra tells it to show the player.
        Intent notificationIntent = new Intent(getApplicationContext(), PlaylistActivity.class);
        notificationIntent.putExtra("NotificationMessage", MUSICPLAYER_GOTOPLAYER_MESSAGE);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(),
                NOTIFICATION_ID, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The back and next buttons reuse the static PendingIntents made in onCreate; a null
        // bitmap falls back to the vinyl drawable.
        bigView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.widget);
        bigView.setOnClickPendingIntent(R.id.not_skip_back, MusicService.pendingIntentBack);
        bigView.setOnClickPendingIntent(R.id.not_skip_next, MusicService.pendingIntentNext);
        if (bitmap != null) {
            bigView.setImageViewBitmap(R.id.not_image, bitmap);
        } else {
            bigView.setImageViewBitmap(R.id.not_image, BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.vinyl));
        }

        // PLAY means music is playing: show the pause icon and bind ACTION_PLAY, which action_play
        // handles by pausing; otherwise show the play icon and bind ACTION_STOP, which resumes.
        if (PLAY) {
            bigView.setImageViewResource(R.id.not_play, R.drawable.pause_selector);
            bigView.setOnClickPendingIntent(R.id.not_play, pendingIntentPlay);
        } else {
            bigView.setImageViewResource(R.id.not_play, R.drawable.playselector);
            bigView.setOnClickPendingIntent(R.id.not_play, pendingIntentStop);
        }

        bigView.setTextViewText(R.id.not_song, songvalue);
        bigView.setTextViewText(R.id.not_artis, artistvalue);

        // setContentIntent is called twice; the later pendingNotificationIntent replaces
        // resultPendingIntent, so a tap opens PlaylistActivity with the player message.
        mNotifyBuilder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            foregroundNote = mNotifyBuilder.setContentTitle("Media Player")
                    .setContentText("Go to player")
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(new Notification.BigPictureStyle())
                    .setContent(bigView)
                    .setContentIntent(pendingNotificationIntent)
                    .build();

        }
        // bigContentView supplies the expanded layout, so the controls show when the notification
        // is expanded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            foregroundNote.bigContentView = bigView;
        }
        mNotifyManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Reusing NOTIFICATION_ID makes each call replace the shown notification rather than add
        // another, and keeps the service in the foreground.
        startForeground(NOTIFICATION_ID, foregroundNote);

    }

    /**
     * Returning START_STICKY lets the system restart the service with a null intent. ACTION
     * then stays empty and no branch runs.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String ACTION = "";
        if (intent != null) {
            ACTION = intent.getAction();
        }
        Log.i("DATA", "ACTION " + ACTION);
        // Both toggle commands first redraw the notification from the current static track fields,
        // then change playback, which redraws it again through sendMessage.
        if (ACTION.equals(ACTION_PLAY)) {
            update_song(ALBUMBITMAP, ARTISTNAME, TRACKNAME);
            action_play();
        } else if (ACTION.equals(ACTION_STOP)) {
            update_song(ALBUMBITMAP, ARTISTNAME, TRACKNAME);
            action_pause();
        } else if (ACTION.equals(ACTION_INIT)) {
            Log.d("SERVICE", "INIT");
            // Bundle defaults apply when a key is absent: DontChange reads false and FilePosition
            // reads 0, so the first song is loaded. Without any extras, filePath and filePosition
            // keep their earlier values.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                action_init();
                dontChangeSong = extras.getBoolean(MusicService.DontChangeParameter);
                filePosition = extras.getInt(MusicService.FilePositionParameter);
                // The position is a song index here, used directly on the file list or on
                // playlistOfSpotify, before createPlaylistOrder turns it into a slot.
                if (!dontChangeSong) {
                    if (!MusicService.isUsingSpotifyPlayer) {
                        filePath = SongSearch.getFileForPosition(filePosition, this).fileUrl;
                    } else {
                        filePath = MusicService.playlistOfSpotify.get(filePosition).songURI;
                    }
                }
            }
            Log.d("FilePath Service ", filePath);
            Log.d("Position Service", Integer.toString(filePosition));
            // Runs even when the intent had no extras; whether a new source loads or the
            // notification is only refreshed follows dontChangeSong.
            prepareMediaPlayer();

        } else if (ACTION.equals(ACTION_NEXT)) {
            action_next();
        } else if (ACTION.equals(ACTION_BACK)) {
            action_back();
        }
        return START_STICKY;
    }

    private NotificationManager mNotifyManager;
    private Notification.Builder mNotifyBuilder;

    @Override
    public void onCreate() {
        super.onCreate();

        // ImageLoader has to be initialised here, before updatePlayerInfo loads Spotify cover art
        // with it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
        Intent intentPlay = new Intent(getBaseContext(), MusicService.class);
        intentPlay.setAction(ACTION_PLAY);
        // All four PendingIntents share request code 0 but differ in action, so the system keeps
        // them apart; FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
        pendingIntentPlay = PendingIntent.getService(getBaseContext(), 0, intentPlay,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentStop = new Intent(getBaseContext(), MusicService.class);
        intentStop.setAction(ACTION_STOP);
        pendingIntentStop = PendingIntent.getService(getBaseContext(), 0, intentStop,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentNext = new Intent(getBaseContext(), MusicService.class);
        intentNext.setAction(ACTION_NEXT);
        pendingIntentNext = PendingIntent.getService(getBaseContext(), 0, intentNext,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentBack = new Intent(getBaseContext(), MusicService.class);
        intentBack.setAction(ACTION_BACK);
        pendingIntentBack = PendingIntent.getService(getBaseContext(), 0, intentBack,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // launch ui when user clicks on notification
        Intent resultIntent = new Intent(this, MY_ACTIVITY_ON_CLICK);
        // A tap through resultPendingIntent opens the activity on top of its declared parent
        // activities, so Back leads to the parent rather than out of the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent, but not the Intent itself
        stackBuilder.addParentStack(MY_ACTIVITY_ON_CLICK);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // Both receivers stay registered for the service's life and are removed in onDestroy. The
        // service's own MUSICPLAYERUPDATE broadcasts reach mMessageReceiver as well.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter(MUSICPLAYERUPDATE));

        LocalBroadcastManager.getInstance(this).registerReceiver(mChangeSongTo,
                new IntentFilter(MUSICPLAYER_CHANGESONG));

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused by returning null.
        return null;
    }

    /**
     * Reacts to every MUSICPLAYERUPDATE, this service's own included, by redrawing the
     * notification and reloading track info. The "null" message is skipped, which stops the
     * broadcast sent after Spotify art loads from starting another load in a loop.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("MUSICSERVICE", "Got message: " + message);
            if (message != null) {
                if (!message.equals("null")) {
                    updatePlayerIcons();
                    try {
                        updatePlayerInfo();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Jumps to the song index in the "message" extra, 0 if absent. The "changesong" extra defaults
     * to true and is stored in dontChangeSong, so only an explicit false changes song, and the
     * stored value also steers later prepareMediaPlayer calls.
     */
    private BroadcastReceiver mChangeSongTo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int songPosition = intent.getIntExtra("message", 0);
            dontChangeSong = intent.getBooleanExtra("changesong", true);
            Log.d("MUSICSERVICE", "Change Song: " + songPosition);
            if (!dontChangeSong) {
                changeSongToFilePosition(songPosition);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangeSongTo);
        // The Spotify listener is removed so no playback event after destruction advances to
        // another song.
        if (spotifyPlayer != null && trackEndCallback != null) {
            spotifyPlayer.removePlayerNotificationCallback(trackEndCallback);
        }
        // A null mediaPlayer tells the screens that the service has to be started again.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Starts the current filePath on the active backend or, when dontChangeSong is set, only
     * refreshes the notification. Both branches end with sendMessage("play"), which reloads track
     * info and informs the screens.
     */
    private void prepareMediaPlayer() {

        if (!MusicService.isUsingSpotifyPlayer) {
            Log.d("Player", MusicService.filePath);
            Log.d("SHUFFLE", String.valueOf(MusicService.filePosition));
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            } else {
                // stop and reset return the player to its idle state, which setDataSource requires
                // before a new source is set.
                if (!dontChangeSong) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            }
            if (!dontChangeSong) {
                // Runs before loading so that filePosition is already a slot of the new songOrder
                // when next, back and the info refresh read it.
                createPlaylistOrder();
                try {
                    mediaPlayer.setDataSource(filePath);
                    // prepare blocks until the source is ready; setPlayPause then toggles, and a
                    // freshly prepared player is not playing, so it starts.
                    mediaPlayer.prepare();
                    setPlayPause();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                updatePlayerIcons();
            }
            // Set on every call, each listener replacing the last; when a track ends, nextSong
            // loads the next slot.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.d("MEDIA PLAYER", "COMPLETITION");
                    try {
                        nextSong();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            sendMessage("play");
        } else {
            Log.d("Player", MusicService.filePath);
            Log.d("SHUFFLE", String.valueOf(MusicService.filePosition));
            // When changing song, the Spotify track that is playing is paused before the new URI
            // is played.
            if (MusicService.spotifyPlayer != null) {
                if (!dontChangeSong) {
                    MusicService.spotifyPlayer.pause();
                }
            }
            if (!dontChangeSong) {
                createPlaylistOrder();
                Log.d("SPOTIFY PLAY", filePath);
                MusicService.spotifyPlayer.play(filePath);
            } else {
                updatePlayerIcons();
            }
            // The SDK does not report the end of a track here. A TRACK_CHANGED event while not
            // playing is taken to mean the track ended, so playback moves on. The callback set for
            // an earlier song is removed first, so the end of a track moves on once.
            if (trackEndCallback != null) {
                MusicService.spotifyPlayer.removePlayerNotificationCallback(trackEndCallback);
            }
            trackEndCallback = new PlayerNotificationCallback() {
                @Override
                public void onPlaybackEvent(EventType eventType, PlayerState playerState) {
                    if (eventType == EventType.TRACK_CHANGED) {
                        try {
                            if (spotifyPlayer.isLoggedIn()) {
                                if (!playerState.playing) {
                                    Log.d("SPOTIFY EVENT", "TRACK CHANGED");
                                    nextSong();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPlaybackError(ErrorType errorType, String s) {

                }
            };
            MusicService.spotifyPlayer.addPlayerNotificationCallback(trackEndCallback);
            sendMessage("play");
        }
    }

    /**
     * Rebuilds songOrder for the current source size. With shuffle, filePosition is read as a song
     * index: all indices are shuffled with a time seed, that song is moved to slot 0 and
     * filePosition becomes 0. Example with 4 songs and filePosition 2: [1,3,2,0], remove 2 gives
     * [1,3,0], insert at front gives [2,1,3,0], filePosition 0.
     */
    public void createPlaylistOrder() {
        Log.d("CREATING PLAYLIST", "ORDER");
        int folderLength;
        if (!MusicService.isUsingSpotifyPlayer) {
            folderLength = SongSearch.numberOfFiles(this);
        } else {
            folderLength = MusicService.playlistOfSpotify.size();
        }
        if (MusicService.shuffle) {
            Log.d("SHUFFLE", "RESTART");
            MusicService.songOrder = new ArrayList<Integer>();
            Integer currentSong = null;
            for (int i = 0; i < folderLength; i++) {
                if (i == MusicService.filePosition) {
                    currentSong = i;
                }
                MusicService.songOrder.add(i);
            }
            Collections.shuffle(MusicService.songOrder, new Random(new Date().getTime()));
            // currentSong is an Integer, so remove looks it up as a value to find, not as an
            // index.
            MusicService.songOrder.remove(currentSong);
            MusicService.songOrder.add(0, currentSong);
            MusicService.filePosition = 0;
        } else {
            // Without shuffle, filePosition is read as a slot of the previous order and turned
            // into that slot's song index; the new order is then identity, so slot and song index
            // match. Example: old order [3,0,2,1] and filePosition 1 give song 0, new order
            // [0,1,2,3]. A position past the old order's end is kept as it is.
            if (MusicService.songOrder.size() > MusicService.filePosition) {
                MusicService.filePosition = MusicService.songOrder.get(MusicService.filePosition);
            }
            MusicService.songOrder = new ArrayList<Integer>();
            for (int i = 0; i < folderLength; i++) {
                MusicService.songOrder.add(i);
            }
        }
        Log.d("Playlist", MusicService.songOrder.toString());
        Log.d("Playlist", String.valueOf(MusicService.filePosition));
    }

    /**
     * Toggles the active backend, pausing if playing and starting otherwise; for Spotify the
     * choice waits for the asynchronous state.
     */
    private void setPlayPause() {
        Log.d("SERVICE ", "SET PLAY/PAUSE");

        if (!MusicService.isUsingSpotifyPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                mediaPlayer.start();
            }
        } else {
            Log.d("PlayPause", "Spotify");
            MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                @Override
                public void onPlayerState(PlayerState playerState) {
                    if (playerState.playing) {
                        MusicService.spotifyPlayer.pause();
                    } else {
                        MusicService.spotifyPlayer.resume();
                    }
                }
            });
        }
    }

    /**
     * Redraws the notification from the static track fields without reloading them.
     */
    private void updatePlayerIcons() {
        update_song(MusicService.ALBUMBITMAP, MusicService.ARTISTNAME, MusicService.TRACKNAME);
    }

    /**
     * With repeat on, the last slot wraps to -1 so the increment lands on 0. Example: 5 songs,
     * slot 4 → -1 → 0. Without repeat, the last slot does nothing, so playback ends there.
     */
    private void nextSong() throws IOException {
        // Recomputed on each call from songOrder, so it follows a rebuilt order.
        int lastSlot = MusicService.songOrder.size() - 1;
        Log.d("ACTION", "NEXT SONG");
        Log.d("SHUFFLE", String.valueOf(MusicService.songOrder));
        Log.d("SHUFFLE", String.valueOf(MusicService.filePosition));
        if (MusicService.repeat) {
            if (MusicService.filePosition == lastSlot) {
                MusicService.filePosition = -1;
            }
        }
        // Se aun no se ha acabado la playlist
        if (MusicService.filePosition < lastSlot) {
            // Advances one slot; a slot set to -1 above becomes 0 here, which gives the wrap for
            // repeat.
            handleNextSong();

            if (MusicService.filePosition <= lastSlot) {
                if (!isUsingSpotifyPlayer) {
                    // The slot is mapped through songOrder to a song index, and from there to a
                    // file path or Spotify URI.
                    MusicService.filePath = SongSearch.getFileForPosition
                            (MusicService.songOrder.get(MusicService.filePosition), this).fileUrl;
                } else {
                    MusicService.filePath = MusicService.playlistOfSpotify.get(MusicService.songOrder.get(MusicService.filePosition)).songURI;
                }
                Log.d("New Song", MusicService.filePath);
                prepareNextSong();
            }
        }
    }

    /**
     * Moves filePosition forward one slot. With repeat, going past the last slot wraps to 0;
     * without it, the position stays on the last slot and the local player stops.
     */
    private void handleNextSong() {
        int lastSlot = MusicService.songOrder.size() - 1;
        if (MusicService.repeat) {
            MusicService.filePosition++;
            if (MusicService.filePosition > lastSlot) {
                MusicService.filePosition = 0;
            }
        } else {
            MusicService.filePosition++;
            if (MusicService.filePosition > lastSlot) {
                MusicService.filePosition = lastSlot;
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Loads filePath from scratch: the local player is stopped and reset to idle, given the
     * source, prepared synchronously and started; Spotify plays the URI. Either way
     * sendMessage("play") then refreshes info and screens.
     */
    private void prepareNextSong() throws IOException {
        if (!isUsingSpotifyPlayer) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(MusicService.filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } else {
            Log.d("NEXT SONG ", MusicService.filePath);
            MusicService.spotifyPlayer.play(MusicService.filePath);
        }
        sendMessage("play");
    }

    /**
     * Fills ARTISTNAME, TRACKNAME, ALBUMBITMAP and backgroundBitmap for the song at the current
     * slot, then redraws the notification. Local songs use art embedded in the file; Spotify art
     * is downloaded asynchronously from albumImageUrl, so there the art fields change later, in
     * the callback.
     */
    private void updatePlayerInfo() throws IOException {
        if (!isUsingSpotifyPlayer) {
            if (MusicService.filePath != null) {
                Log.d("UPDATE PLAYER", filePath);
                // filePosition is a slot, so it goes through songOrder to get the song index.
                Mp3DataSet dataSet = SongSearch.getFileForPosition(MusicService.songOrder.get(MusicService.filePosition), this);
                if (dataSet != null) {
                    MusicService.ARTISTNAME = dataSet.artist;
                    MusicService.TRACKNAME = dataSet.title;
                    if (dataSet.fileUrl != null) {
                        // Art embedded in the audio file is read out as bytes; release frees the
                        // retriever right after reading.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(dataSet.fileUrl);
                        byte[] art = mmr.getEmbeddedPicture();
                        mmr.release();
                        if (art != null) {
                            dataSet.fileBitmap = BitmapFactory.decodeByteArray(art, 0, art.length);
                            MusicService.ALBUMBITMAP = dataSet.fileBitmap;
                        }
                    }
                    if (dataSet.fileBitmap != null) {
                        String FILENAME = dataSet.videoId;
                        Log.d("Blur", FILENAME);
                        // The blurred background is cached as a file named after the song's
                        // videoId: a file that decodes is reused, otherwise three fastblur passes
                        // run over a mutable copy of the art and the result is stored for next
                        // time.
                        File f = SamoUtils.getOutputMediaFile(this, FILENAME);
                        Bitmap bmp = BitmapFactory.decodeFile(String.valueOf(f));
                        if (bmp == null) {
                            Bitmap backgroundBMP = ALBUMBITMAP.copy(
                                    ALBUMBITMAP.getConfig(), true);
                            backgroundBMP = SamoUtils.fastblur(
                                    backgroundBMP, 1f, 25, this);
                            backgroundBMP = SamoUtils.fastblur(
                                    backgroundBMP, 1f, 25, this);
                            backgroundBMP = SamoUtils.fastblur(
                                    backgroundBMP, 1f, 25, this);
                            SamoUtils.storeImage(backgroundBMP, FILENAME, this);
                            Log.d("Blur", "Created");
                            backgroundBitmap = backgroundBMP;
                        } else {
                            backgroundBitmap = bmp;
                            Log.d("Blur", "Loaded");
                        }

                        update_song(dataSet.fileBitmap, MusicService.ARTISTNAME, MusicService.TRACKNAME);
                    } else {
                        // With no art, createNotification falls back to the vinyl drawable, and
                        // the background becomes the concert drawable.
                        ALBUMBITMAP = null;
                        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                                R.drawable.concert);
                        update_song(null, MusicService.ARTISTNAME, MusicService.TRACKNAME);
                    }
                }
            }
        } else {
            Log.d("UPDATE PLAYER", MusicService.filePath);
            // Spotify songs are found the same way, slot through songOrder into playlistOfSpotify.
            final SongItemConstructor itemsong = MusicService.playlistOfSpotify.get(MusicService.songOrder.get(MusicService.filePosition));
            MusicService.ARTISTNAME = itemsong.artistName;
            MusicService.TRACKNAME = itemsong.songName;
            Log.d("IMAGE URL", String.valueOf(itemsong.albumImageUrl));
            if (itemsong.albumImageUrl != null) {
                ImageLoader mImageLoader = ImageLoader.getInstance();
                // Runs in the loader's callback once the download ends; until then the fields hold
                // the new names with the previous art.
                mImageLoader.loadImage(itemsong.albumImageUrl, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        Log.d("IMAGE LOADED", "COMPLETE");
                        MusicService.ALBUMBITMAP = loadedImage;
                        // Reuse the cached blurred background or create and cache it
                        String FILENAME = itemsong.songId;
                        Log.d("Blur", FILENAME);
                        File f = SamoUtils.getOutputMediaFile(MusicService.this, FILENAME);
                        Bitmap bmp = BitmapFactory.decodeFile(String.valueOf(f));
                        if (bmp == null) {
                            Bitmap backgroundBMP = ALBUMBITMAP.copy(
                                    ALBUMBITMAP.getConfig(), true);
                            backgroundBMP = SamoUtils.fastblur(
                                    backgroundBMP, 1f, 25, MusicService.this);
                            backgroundBMP = SamoUtils.fastblur(
                                    backgroundBMP, 1f, 25, MusicService.this);
                            backgroundBMP = SamoUtils.fastblur(
                                    backgroundBMP, 1f, 25, MusicService.this);
                            SamoUtils.storeImage(backgroundBMP, FILENAME, MusicService.this);
                            Log.d("Blur", "Created");
                            backgroundBitmap = backgroundBMP;
                        } else {
                            backgroundBitmap = bmp;
                            Log.d("Blur", "Loaded");
                        }
                        update_song(MusicService.ALBUMBITMAP, MusicService.ARTISTNAME, MusicService.TRACKNAME);
                        // "null" tells the screens the art is ready without calling
                        // updatePlayerInfo again, which would start another download.
                        sendMessage("null");
                    }
                });
            } else {
                ALBUMBITMAP = null;
                backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.concert);
                update_song(null, MusicService.ARTISTNAME, MusicService.TRACKNAME);
            }
        }
    }

    /**
     * Every message except "null" first reloads track info and the notification; all messages then
     * go out as MUSICPLAYERUPDATE with the text under "message".
     */
    private void sendMessage(String message) {
        if (!message.equals("null")) {
            Log.d("SEND MESSAGE", "UPDATE PLAYER INFO");
            try {
                updatePlayerInfo();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("message", message);
        Intent intent = new Intent(MUSICPLAYERUPDATE);
        // add data
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * When handlePreviousSong only rewound, filePosition is unchanged, so the same song is loaded
     * again from the start. A Spotify song is loaded by handlePreviousSong's callback.
     */
    private void previousSong() throws IOException {
        handlePreviousSong();

        // A negative slot is skipped, as when repeat wraps an empty songOrder to a lastSlot of -1.
        // Spotify needs nothing here, since handlePreviousSong loads its song.
        if (MusicService.filePosition >= 0) {
            Log.d("FilePosition", String.valueOf(MusicService.filePosition));
            if (!MusicService.isUsingSpotifyPlayer) {
                MusicService.filePath = SongSearch.getFileForPosition
                        (MusicService.songOrder.get(MusicService.filePosition), this).fileUrl;
                Log.d("New Song", MusicService.filePath);
                prepareNextSong();
            }

        }
    }

    /**
     * Chooses between going back a slot and restarting the song by how much of it has played.
     * Under 5% moves back: with repeat, slot 0 wraps to lastSlot; without it, the slot stays at 0
     * and the first song restarts. Example: a 200000 ms track at 8000 ms gives 0.04 and goes back;
     * at 30000 ms it gives 0.15 and rewinds.
     */
    private void handlePreviousSong() {
        int lastSlot = MusicService.songOrder.size() - 1;
        if (!MusicService.isUsingSpotifyPlayer) {
            // A duration of 0 makes this NaN or infinite; neither is below 0.05, so the song
            // rewinds.
            float trackProgress = (float) mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
            if (trackProgress < 0.05f) {
                if (MusicService.repeat) {
                    MusicService.filePosition--;
                    if (MusicService.filePosition < 0) {
                        MusicService.filePosition = lastSlot;
                    }
                } else {
                    Log.d("SHUFFLE", String.valueOf(MusicService.filePosition));
                    Log.d("SHUFFLE", String.valueOf(MusicService.songOrder));
                    MusicService.filePosition--;
                    if (MusicService.filePosition < 0) {
                        MusicService.filePosition = 0;
                    }
                }
            } else {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        } else {

            // The Spotify position arrives in a callback, so the song is loaded there, once
            // filePosition has moved.
            MusicService.spotifyPlayer.getPlayerState(new PlayerStateCallback() {
                @Override
                public void onPlayerState(PlayerState playerState) {
                    float trackProgress = 0;
                    // A zero duration leaves progress at 0, so, unlike the local branch, this
                    // moves back a slot.
                    if (playerState.durationInMs != 0) {
                        trackProgress = ((float) playerState.positionInMs / playerState.durationInMs);
                    }
                    if (trackProgress < 0.05f) {
                        if (MusicService.repeat) {
                            MusicService.filePosition--;
                            if (MusicService.filePosition < 0) {
                                MusicService.filePosition = lastSlot;
                            }
                        } else {
                            Log.d("SHUFFLE", String.valueOf(MusicService.filePosition));
                            Log.d("SHUFFLE", String.valueOf(MusicService.songOrder));
                            MusicService.filePosition--;
                            if (MusicService.filePosition < 0) {
                                MusicService.filePosition = 0;
                            }
                        }
                    } else {

                        MusicService.spotifyPlayer.pause();
                        MusicService.spotifyPlayer.seekToPosition(0);
                        MusicService.spotifyPlayer.resume();

                    }
                    // Runs after both paths, so a rewind also reloads the same URI, starting it
                    // from the beginning again.
                    MusicService.filePath = MusicService.playlistOfSpotify.get(MusicService.songOrder.get(MusicService.filePosition)).songURI;
                    try {
                        prepareNextSong();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });


        }
    }

    /**
     * position is a song index used directly on the file list or on playlistOfSpotify;
     * prepareMediaPlayer then rebuilds songOrder and, since dontChangeSong is false on this path,
     * loads the song.
     */
    private void changeSongToFilePosition(int position) {
        Log.d("SHUFFLE", "CHANGE SONG TO POSITION");
        MusicService.filePosition = position;
        if (!MusicService.isUsingSpotifyPlayer) {
            MusicService.filePath = SongSearch.getFileForPosition
                    (MusicService.filePosition, this).fileUrl;
        } else {
            MusicService.filePath = MusicService.playlistOfSpotify.get(MusicService.filePosition).songURI;
        }
        prepareMediaPlayer();
    }
}
