/*
 * Taps the launcher's music-player button and follows the intent it starts into PlaylistActivity,
 * then checks the tabs there. Robolectric only records started activities, so the test reads the
 * next started intent and builds the activity from it.
 */
package com.galnetor.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void musicPlayerButtonOpensTheThreeTabs() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View button = search.findViewById(R.id.searchGoToMusicPlayer);
        long now = SystemClock.uptimeMillis();
        // A real touch sequence is used instead of performClick, so the button's touch handling
        // runs.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), next.getComponent().getClassName());

        PlaylistActivity playlists = Robolectric.buildActivity(PlaylistActivity.class, next).setup().get();
        // Runs work posted on the main looper during setup before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = playlists.findViewById(R.id.playlists_songs_tab);
        assertEquals(3, tabs.getTabCount());
        // Tab order: Device, then Spotify Music, then My Music.
        assertEquals("Device", tabs.getTabAt(0).getText());
        assertEquals("Spotify Music", tabs.getTabAt(1).getText());
        assertEquals("My Music", tabs.getTabAt(2).getText());
    }
}
