package com.galnetor.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galnetor.myapplication.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest extends DeviceHost {

    private PlaylistActivity playlists;

    /** From the launcher to the Device tab, then a tap on one of its rows opens the player. */
    private PlayerActivity playFromDeviceTab(int row) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(search.findViewById(R.id.searchGoToMusicPlayer));
        playlists = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        idle();
        tap(row(deviceList(), row).findViewById(R.id.playlist_cell_button));
        Intent player = shadowOf(playlists).getNextStartedActivity();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        runServices();
        return activity;
    }

    private RecyclerView deviceList() {
        ViewPager pager = playlists.findViewById(R.id.playlists_songs_viewpager);
        return (RecyclerView) pager.getChildAt(0);
    }

    @Test
    public void aTappedDeviceSongPlaysWithItsTitleProgressAndNotification() {
        addSong("So What", "Miles Davis", 240000);
        addSong("Blue Train", "John Coltrane", 200000);
        addSong("Autumn Leaves", "Cannonball Adderley", 180000);
        addSong("Ringtone", "Phone", 5000);

        PlayerActivity player = playFromDeviceTab(1);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("Blue Train", text(player.getWindow().getDecorView(), R.id.musicPlayerSongTitle));
        assertEquals("John Coltrane", text(player.getWindow().getDecorView(), R.id.musicPlayerSongArtist));

        waitFor(Duration.ofMillis(65500));
        assertEquals("1:05", text(player.getWindow().getDecorView(), R.id.musicplayerProgresText));

        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        View widget = note.contentView.apply(app, new FrameLayout(app));
        assertEquals("Blue Train", text(widget, R.id.not_song));
        assertEquals("John Coltrane", text(widget, R.id.not_artis));

        assertEquals(3, deviceList().getAdapter().getItemCount());
        TextView playing = row(deviceList(), 1).findViewById(R.id.playlist_cell_textView1);
        TextView other = row(deviceList(), 0).findViewById(R.id.playlist_cell_textView1);
        assertEquals("Blue Train", playing.getText().toString());
        assertEquals("Autumn Leaves", other.getText().toString());
        assertEquals(app.getColor(R.color.colorMain), playing.getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorWhite), other.getCurrentTextColor());
    }
}
