/*
 * Base class for the Robolectric tests that stand in for the device. freshProcess clears the
 * LocalBroadcastManager singleton and MusicService's static fields, and registers an in-memory
 * media store under MediaStore.AUTHORITY; closeMediaStore closes its database after each test.
 * Tests add songs with addSong and drive screens with tap and row. They then call runServices or
 * waitFor, so that started service intents and work posted on the main looper actually run.
 */
package com.galnetor.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnetor.myapplication.services.MusicService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/**
 * Plays the device's part for the tests: songs in its media store and MediaPlayer, the services the
 * app starts, and a finger on the screen. MusicService keeps its state in static fields, so each test
 * starts from the state of a fresh process.
 */
public abstract class DeviceHost {

    /**
     * The current test's application, read in freshProcess.
     */
    protected Application app;
    /**
     * Stays null until runServices sees the first start intent. A test that destroys the service
     * sets it back to null, so the next start builds a new one.
     */
    protected ServiceController<MusicService> service;
    private MediaStoreProvider mediaStore;

    /** The device's media store: one table of audio files. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Created with create(null) as an in-memory database, so each provider starts with an
         * empty table; it stays open until closeMediaStore.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore.Audio.Media constants that addSong fills
            // (TITLE, ARTIST, DURATION, DATA), plus the _id key.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT,"
                    + " duration INTEGER, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every query reads the one table with the caller's projection,
            // selection and sort. No grouping or having is applied.
            return db.query("audio", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 on failure, and that value is appended to
            // uri unchanged.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // update and delete change nothing and always report zero rows.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // The support library keeps one LocalBroadcastManager a process, with every receiver in it.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Registering under MediaStore.AUTHORITY routes MediaStore URIs, such as
        // EXTERNAL_CONTENT_URI in addSong, to this provider.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Each MusicService static that the tests read is reset here. A static field left out
        // keeps the previous test's value whenever tests share the loaded class.
        service = null;
        MusicService.mediaPlayer = null;
        MusicService.spotifyPlayer = null;
        MusicService.filePath = null;
        MusicService.filePosition = 0;
        MusicService.shuffle = false;
        MusicService.repeat = false;
        MusicService.isUsingSpotifyPlayer = false;
        MusicService.songOrder = new ArrayList<>();
        MusicService.playlistOfSpotify = new ArrayList<>();
        MusicService.TRACKNAME = "";
        MusicService.ARTISTNAME = "";
        MusicService.ALBUMBITMAP = null;
        MusicService.backgroundBitmap = null;
        MusicService.pendingIntentNext = null;
        MusicService.pendingIntentBack = null;
    }

    @After
    public void closeMediaStore() {
        // This closes only this test's database; the next freshProcess creates a new provider with
        // its own.
        mediaStore.db.close();
    }

    /** Puts a song into the device's media store, playable by its MediaPlayer. */
    protected void addSong(String title, String artist, int durationMs) {
        // The path is built from the title with spaces turned into underscores, so "Blue Train"
        // becomes /sdcard/Music/Blue_Train.mp3. Two titles that differ only by a space versus an
        // underscore get the same path.
        String path = "/sdcard/Music/" + title.replace(' ', '_') + ".mp3";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.DATA, path);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The same path is registered with ShadowMediaPlayer, so using it as a data source reports
        // durationMs; the 0 is the preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Runs the services the app asked the system to start, then the main looper. */
    protected void runServices() {
        Intent intent;
        // The loop drains the queue, so an intent started while an earlier one is handled is
        // picked up in the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Only the first intent creates the service, and later intents reuse it.
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            // Every intent is delivered with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
            idle();
        }
        // The final idle runs posted work even when no intent was queued.
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the device's clock run, and playing songs with it. */
    protected void waitFor(Duration duration) {
        // idleFor advances the main looper's clock and runs whatever becomes due in that time.
        // runServices follows because those events may have asked to start the service.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        runServices();
    }

    protected static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at (1,1) with the same timestamps make a click through the view's own
        // touch handling, which performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The row of a list of playlist cells, laid out. */
    protected static View row(RecyclerView list, int position) {
        // The list is laid out at 1080 x 1920 so that its rows get bound.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // call chain then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
