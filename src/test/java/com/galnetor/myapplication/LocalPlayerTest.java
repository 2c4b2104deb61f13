/*
 * Drives device-music playback end to end. Songs go into DeviceHost's media store, and each test
 * walks from the launcher to PlaylistActivity, taps a Device-tab row, builds the started
 * PlayerActivity and lets runServices hand the intents to MusicService. Assertions read the
 * screens, MusicService's static fields and the foreground notification, whose RemoteViews are
 * applied into a FrameLayout. Time moves only through waitFor.
 */
package com.galnetor.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galnetor.myapplication.services.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest extends DeviceHost {

    /**
     * Set by playFromDeviceTab; deviceList and later assertions read the list screen through it.
     */
    private PlaylistActivity playlists;

    /** From the launcher to the Device tab, then a tap on one of its rows opens the player. */
    private PlayerActivity playFromDeviceTab(int row) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        tap(search.findViewById(R.id.searchGoToMusicPlayer));
        playlists = Robolectric.buildActivity(PlaylistActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        idle();
        // The tap goes to the row's button, not the whole row.
        tap(row(deviceList(), row).findViewById(R.id.playlist_cell_button));
        Intent player = shadowOf(playlists).getNextStartedActivity();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, player).setup().get();
        // Building the player screen only queues the service start; runServices makes the song
        // play.
        runServices();
        return activity;
    }

    private RecyclerView deviceList() {
        ViewPager pager = playlists.findViewById(R.id.playlists_songs_viewpager);
        // The Device tab's list is taken as the pager's first child, which assumes page 0 was
        // added first.
        return (RecyclerView) pager.getChildAt(0);
    }

    @Test
    public void aTappedDeviceSongPlaysWithItsTitleProgressAndNotification() {
        addSong("So What", "Miles Davis", 240000);
        addSong("Blue Train", "John Coltrane", 200000);
        addSong("Autumn Leaves", "Cannonball Adderley", 180000);
        // The assertions below expect three rows from these four songs, so the 5000 ms Ringtone is
        // not listed. The rows are sorted by title: 0 Autumn Leaves, 1 Blue Train, 2 So What.
        addSong("Ringtone", "Phone", 5000);

        PlayerActivity player = playFromDeviceTab(1);
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertEquals("Blue Train", text(player.getWindow().getDecorView(), R.id.musicPlayerSongTitle));
        assertEquals("John Coltrane", text(player.getWindow().getDecorView(), R.id.musicPlayerSongArtist));

        // After 65500 ms the display shows "1:05": 65 whole seconds in m:ss form, with the half
        // second dropped.
        waitFor(Duration.ofMillis(65500));
        assertEquals("1:05", text(player.getWindow().getDecorView(), R.id.musicplayerProgresText));

        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        // The RemoteViews are applied into a throwaway FrameLayout so the notification's texts can
        // be read as real views.
        View widget = note.contentView.apply(app, new FrameLayout(app));
        assertEquals("Blue Train", text(widget, R.id.not_song));
        assertEquals("John Coltrane", text(widget, R.id.not_artis));

        assertEquals(3, deviceList().getAdapter().getItemCount());
        TextView playing = row(deviceList(), 1).findViewById(R.id.playlist_cell_textView1);
        TextView other = row(deviceList(), 0).findViewById(R.id.playlist_cell_textView1);
        assertEquals("Blue Train", playing.getText().toString());
        assertEquals("Autumn Leaves", other.getText().toString());
        // The playing row's title uses colorMain and the other rows use colorWhite.
        assertEquals(app.getColor(R.color.colorMain), playing.getCurrentTextColor());
        assertEquals(app.getColor(R.color.colorWhite), other.getCurrentTextColor());
    }

    /** Three songs, sorted by title: 0 Autumn Leaves, 1 Blue Train, 2 So What; one of them playing. */
    private PlayerActivity playAlbum(int row) {
        // The songs are inserted out of order; the list shows them by title.
        addSong("Blue Train", "John Coltrane", 200000);
        addSong("So What", "Miles Davis", 240000);
        addSong("Autumn Leaves", "Cannonball Adderley", 180000);
        return playFromDeviceTab(row);
    }

    private void press(PlayerActivity player, int button) {
        tap(player.findViewById(button));
        // A tap only queues service intents; runServices processes them before any assertion.
        runServices();
    }

    @Test
    public void nextAndBackFollowThePlayOrderAndStopOrWrapAtItsEnds() {
        PlayerActivity player = playAlbum(1);
        // Row 1 is Blue Train, so next gives So What, the last song.
        press(player, R.id.musicplayerNextButton);
        assertEquals("So What", MusicService.TRACKNAME);
        assertEquals("So What", text(player.getWindow().getDecorView(), R.id.musicPlayerSongTitle));
        press(player, R.id.musicplayerNextButton);
        assertEquals("without repeat the last song stays", "So What", MusicService.TRACKNAME);

        // The first press turns repeat on.
        press(player, R.id.musicplayerRepeatButton);
        press(player, R.id.musicplayerNextButton);
        assertEquals("repeat wraps to the first", "Autumn Leaves", MusicService.TRACKNAME);
        press(player, R.id.musicplayerPreviousButton);
        assertEquals("repeat wraps back to the last", "So What", MusicService.TRACKNAME);

        // As the message says, a back press in the first 5% moves to the previous song. For Blue
        // Train, 5% of 200000 ms is 10000 ms. It was just left near zero, and after 20 s it is at
        // 10%, so the next back press restarts it.
        press(player, R.id.musicplayerPreviousButton);
        assertEquals("back in the first 5% goes to the previous song", "Blue Train", MusicService.TRACKNAME);
        waitFor(Duration.ofSeconds(20));
        press(player, R.id.musicplayerPreviousButton);
        assertEquals("later, back restarts the song", "Blue Train", MusicService.TRACKNAME);
        assertTrue(MusicService.mediaPlayer.getCurrentPosition() < 1000);

        // The second press turns repeat off. The first back press then goes from Blue Train, still
        // near zero, to Autumn Leaves, and the second one stays on Autumn Leaves.
        press(player, R.id.musicplayerRepeatButton);
        press(player, R.id.musicplayerPreviousButton);
        press(player, R.id.musicplayerPreviousButton);
        assertEquals("without repeat back stops at the first", "Autumn Leaves", MusicService.TRACKNAME);
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void theEndOfATrackMovesOnToTheNext() {
        playAlbum(0);
        // 181 s is one second past the 180000 ms of Autumn Leaves, so completion fires and the
        // next song plays.
        waitFor(Duration.ofSeconds(181));
        assertEquals("Blue Train", MusicService.TRACKNAME);
        assertTrue(MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void shuffleKeepsTheCurrentSongFirstAndTurnsBackToTheAlbumOrder() {
        PlayerActivity player = playAlbum(2);
        press(player, R.id.musicplayerRandomButton);
        // Shuffling puts the current song (album index 2, So What) first in songOrder and sets
        // filePosition to 0, an index into songOrder. A set of size 3 shows that each song appears
        // once.
        assertEquals(Integer.valueOf(2), MusicService.songOrder.get(0));
        assertEquals(0, MusicService.filePosition);
        assertEquals(3, new java.util.HashSet<>(MusicService.songOrder).size());
        press(player, R.id.musicplayerNextButton);
        // The album index of the song that next moved to.
        int shuffled = MusicService.songOrder.get(1);

        // Turning shuffle off restores 0, 1, 2 and sets filePosition back to the current song's
        // album index.
        press(player, R.id.musicplayerRandomButton);
        assertEquals(java.util.Arrays.asList(0, 1, 2), MusicService.songOrder);
        assertEquals(shuffled, MusicService.filePosition);
    }

    @Test
    public void playPauseWorksFromTheScreenAndTheNotification() {
        PlayerActivity player = playAlbum(1);
        // While a song plays, the play button pauses it.
        press(player, R.id.musicplayerPlayButton);
        assertTrue(!MusicService.mediaPlayer.isPlaying());

        // The notification is fetched again after each click, because its play button follows the
        // current state. The click only sends an intent, so runServices delivers it.
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        note.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.not_play).performClick();
        runServices();
        assertTrue(MusicService.mediaPlayer.isPlaying());

        note = shadowOf(service.get()).getLastForegroundNotification();
        note.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.not_play).performClick();
        runServices();
        assertTrue(!MusicService.mediaPlayer.isPlaying());
    }

    @Test
    public void theSeekBarMovesThroughTheSongOutOf10000() {
        PlayerActivity player = playAlbum(1);
        SeekBar seekbar = player.findViewById(R.id.musicplayer_seekbar);
        // The track between the paddings is 1000 px wide, and x = paddingLeft + 250 is a quarter
        // of the way along. On a scale of 10000 that is 2500, and 2500/10000 of 200000 ms is 50000
        // ms.
        seekbar.layout(0, 0, seekbar.getPaddingLeft() + 1000 + seekbar.getPaddingRight(), 40);
        float quarter = seekbar.getPaddingLeft() + 250;
        long now = SystemClock.uptimeMillis();
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, quarter, 20, 0));
        seekbar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, quarter, 20, 0));
        idle();
        assertEquals(50000, MusicService.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void tappingTheNotificationOpensThePlayerOnTheCurrentSong() {
        playAlbum(1);
        // After 30 s, the player reopened from the notification must keep the position at 30000 ms
        // or later instead of restarting the song.
        waitFor(Duration.ofSeconds(30));
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        // The notification's content intent opens PlaylistActivity, which immediately starts
        // PlayerActivity.
        Intent tapped = shadowOf(note.contentIntent).getSavedIntent();
        PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class, tapped).setup().get();
        Intent toPlayer = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), toPlayer.getComponent().getClassName());

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, toPlayer).setup().get();
        runServices();
        assertEquals("Blue Train", text(player.getWindow().getDecorView(), R.id.musicPlayerSongTitle));
        assertTrue(MusicService.mediaPlayer.isPlaying());
        assertTrue(MusicService.mediaPlayer.getCurrentPosition() >= 30000);
    }

    @Test
    public void thePlayerBarIsHiddenUntilASongPlaysThenShowsIt() {
        addSong("Blue Train", "John Coltrane", 200000);
        PlaylistActivity list = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        View bar = list.findViewById(R.id.playlistsongs_barplayer);
        // With no song played since the statics were reset, the bar has height 0.
        assertEquals(0, bar.getLayoutParams().height);

        playFromDeviceTab(0);
        bar = playlists.findViewById(R.id.playlistsongs_barplayer);
        // Once a song plays, the bar takes the musicplayer_bar_height dimension.
        assertEquals((int) app.getResources().getDimension(R.dimen.musicplayer_bar_height),
                bar.getLayoutParams().height);
        assertEquals("Blue Train", text(bar, R.id.musicplayer_bar_title));
        assertEquals("John Coltrane", text(bar, R.id.musicplayer_bar_artist));

        bar.performClick();
        Intent toPlayer = shadowOf(playlists).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), toPlayer.getComponent().getClassName());
        // The bar reopens the player with DontChange set to true.
        assertTrue(toPlayer.getBooleanExtra("DontChange", false));
    }

    private static Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void closedScreensAndAStoppedServiceLetGoOfTheSong() throws PendingIntent.CanceledException {
        playAlbum(1);
        // A player on the current song with DontChange set, as the bar would open it, plus a list
        // screen and a launcher screen; all three are destroyed below.
        Intent current = new Intent(app, PlayerActivity.class).putExtra("DontChange", true).putExtra("FilePosition", 1);
        ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, current).setup();
        ActivityController<PlaylistActivity> list = Robolectric.buildActivity(PlaylistActivity.class).setup();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        runServices();
        View playerScreen = player.get().getWindow().getDecorView();
        String progress = text(playerScreen, R.id.musicplayerProgresText);
        // playerScreen and list.get() keep references to the destroyed screens, so their views can
        // still be read afterwards.
        player.pause().stop().destroy();
        list.pause().stop().destroy();
        search.pause().stop().destroy();

        // The notification's next action is sent with no screen alive. The service moves to So
        // What, while the destroyed player keeps its old title and progress. assertNotSame checks
        // that neither destroyed screen's image view holds the service's current background
        // bitmap.
        MusicService.pendingIntentNext.send();
        waitFor(Duration.ofSeconds(5));
        assertEquals("So What", MusicService.TRACKNAME);
        assertEquals("Blue Train", text(playerScreen, R.id.musicPlayerSongTitle));
        assertEquals(progress, text(playerScreen, R.id.musicplayerProgresText));
        assertNotSame(MusicService.backgroundBitmap, shown(list.get(), R.id.playlistsongs_background_image));
        assertNotSame(MusicService.backgroundBitmap, shown(search.get(), R.id.searchImg));

        // service is cleared so that runServices builds a new MusicService for the next start.
        service.destroy();
        service = null;
        // Without DontChange, a new player on position 0 starts Autumn Leaves in the new service.
        Robolectric.buildActivity(PlayerActivity.class, new Intent().putExtra("FilePosition", 0)).setup();
        runServices();
        assertTrue(MusicService.mediaPlayer.isPlaying());
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Autumn Leaves", text(note.contentView.apply(app, new FrameLayout(app)), R.id.not_song));
    }

    /** The device's metadata reader, for songs whose files carry a 16 x 16 cover. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowCoverRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Every call returns a new 16 x 16 PNG with one red pixel in the corner, whatever the data
         * source. It is encoded with javax ImageIO because the test runs on the JVM.
         */
        @Implementation
        protected byte[] getEmbeddedPicture() {
            BufferedImage cover = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            cover.setRGB(0, 0, 0xff0000);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(cover, "png", png);
            } catch (IOException e) {
                // Encoding goes into memory; a failure fails the test.
                throw new AssertionError(e);
            }
            return png.toByteArray();
        }
    }

    @Test
    @Config(shadows = ShadowCoverRetriever.class)
    public void aSongsCoverIsShownAndItsBlurredBackgroundIsMadeOnceThenReadBack() {
        PlayerActivity player = playAlbum(1);
        ImageView cover = player.findViewById(R.id.musicPlayerImage);
        // The cover is shown at its own 16 px width.
        assertEquals(16, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());
        // The file name is the title with its space turned into an underscore.
        File stored = SamoUtils.getOutputMediaFile(app, "Blue_Train");
        assertTrue(stored.exists());
        assertEquals(16, MusicService.backgroundBitmap.getWidth());

        // This overwrites the stored file with a 4 x 4 image. Going next and back to Blue Train
        // loads the background again, and a width of 4 shows it was read from the file rather than
        // blurred anew.
        SamoUtils.storeImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Blue_Train", app);
        press(player, R.id.musicplayerNextButton);
        press(player, R.id.musicplayerPreviousButton);
        assertEquals("Blue Train", MusicService.TRACKNAME);
        assertEquals("read from its file", 4, MusicService.backgroundBitmap.getWidth());
    }

    @Test
    public void aSongWithoutCoverGetsTheVinylAndConcertImages() {
        playAlbum(1);
        // Without the cover shadow there is no cover: ALBUMBITMAP is null, the background matches
        // the concert drawable pixel for pixel, and the notification shows the vinyl drawable.
        assertEquals(null, MusicService.ALBUMBITMAP);
        Bitmap concert = BitmapFactory.decodeResource(app.getResources(), R.drawable.concert);
        assertTrue(concert.sameAs(MusicService.backgroundBitmap));
        Notification note = shadowOf(service.get()).getLastForegroundNotification();
        ImageView art = note.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.not_image);
        Bitmap vinyl = BitmapFactory.decodeResource(app.getResources(), R.drawable.vinyl);
        assertTrue(vinyl.sameAs(((BitmapDrawable) art.getDrawable()).getBitmap()));
    }

    @Test
    public void theBlurAveragesEachPixelOverItsRadiusOnACopy() {
        // A 20 x 1 row: pixels 0 to 9 are black and 10 to 19 are white.
        Bitmap picture = Bitmap.createBitmap(20, 1, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 20; x++) {
            picture.setPixel(x, 0, x < 10 ? Color.BLACK : Color.WHITE);
        }
        Bitmap blurred = SamoUtils.fastblur(picture, 1f, 2, app);
        assertEquals(Color.BLACK, blurred.getPixel(0, 0));
        // Radius 2 averages 5 pixels. For pixel 10 the window is x 8 to 12: two black and three
        // white, so each colour channel is 3*255/5 = 153 and alpha stays 255. The vertical pass
        // over a height of 1 clamps all five samples to the same pixel, so nothing changes. Pixel
        // 0 clamps to 0,0,0,1,2, all black; pixel 19 uses 17,18,19,19,19, all white.
        assertEquals(Color.rgb(153, 153, 153), blurred.getPixel(10, 0));
        assertEquals(Color.WHITE, blurred.getPixel(19, 0));
        // The source stays unchanged because fastblur writes into a scaled copy.
        assertEquals(Color.WHITE, picture.getPixel(10, 0));
        // Scale 0.5 gives round(20*0.5) = 10 for the width.
        assertEquals(10, SamoUtils.fastblur(picture, 0.5f, 2, app).getWidth());
    }
}
