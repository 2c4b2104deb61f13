/*
 * Tests the app's Spotify path under Robolectric against a local WebApiServer that each test
 * starts, with the app pointed at it through the spotify.api.url system property. signIn builds
 * PlaylistActivity, taps the login button on the Spotify tab, checks the sign-in request and feeds
 * a chosen result back. waitUntil pumps the main looper while the app's own threads fetch. The
 * tests cover the stored token files, the playlist grid, the track list and its cache, playback
 * through MusicService.spotifyPlayer, failed logins and replies that arrive after the screen is
 * destroyed.
 */
package com.galnetor.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.myapplication.PlaylistSongsSpotify.PlaylistSongsSpotify;
import com.galnetor.myapplication.services.MusicService;
import com.galnetor.myapplication.utils.AppUtils;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.LoginActivity;
import com.spotify.sdk.android.player.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import spotifyapi.WebApiServer;

@RunWith(RobolectricTestRunner.class)
public class SpotifyTest extends DeviceHost {

    private WebApiServer api;
    /**
     * Set by signIn or by a test. JUnit makes a new instance per test, so it is null at the start
     * of each one.
     */
    private PlaylistActivity playlists;

    @Before
    public void startWebApi() throws IOException {
        api = WebApiServer.start();
        // Set before any activity is built, so the app's requests reach this server.
        System.setProperty("spotify.api.url", api.url);
    }

    @After
    public void stopWebApi() {
        // Cleared in every case, so a test that pointed the property elsewhere does not carry that
        // into the next test.
        System.clearProperty("spotify.api.url");
        api.stop();
    }

    /** Runs the main looper until the condition holds, while the app's threads fetch. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s: idleFor advances the paused main looper and runs
        // its posted work, while sleep gives the app's background threads real time.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        idle();
        // Fails the test if the condition is still false after the last round.
        assertTrue(condition.getAsBoolean());
    }

    private View spotifyTab() {
        ViewPager pager = playlists.findViewById(R.id.playlists_songs_viewpager);
        // Position 1, the pager's second page, is taken as the Spotify tab.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        return tab.getView();
    }

    private GridView grid() {
        return spotifyTab().findViewById(R.id.fragment_spotify_browser_grid_view);
    }

    /** Opens the Spotify tab, taps the login button and hands back what the sign-in screen gave. */
    private void signIn(int resultCode, Intent result) {
        playlists = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        idle();
        tap(spotifyTab().findViewById(R.id.fragment_spotify_browser_loginButton));
        ShadowActivity.IntentForResult login = shadowOf(playlists).getNextStartedActivityForResult();
        // Robolectric records the request instead of opening the sign-in screen, so the test
        // checks the target and request code and then delivers the result itself.
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1337, login.requestCode);
        shadowOf(playlists).receiveResult(login.intent, resultCode, result);
        idle();
    }

    private void signIn() throws InterruptedException {
        Intent granted = new Intent();
        granted.putExtra(AuthenticationClient.EXTRA_ACCESS_TOKEN, "token-for-tests");
        // With RESULT_OK, these two extras are what AuthenticationClient.getResponse needs to give
        // a TOKEN response.
        granted.putExtra(AuthenticationClient.EXTRA_EXPIRES_IN, 3600);
        signIn(Activity.RESULT_OK, granted);
        // The grid's adapter is set only after the app's fetch, so this waits rather than reading
        // it at once.
        waitUntil(() -> grid().getAdapter() != null);
    }

    @Test
    public void signingInHidesTheLoginAndShowsTheUsersPlaylists() throws InterruptedException {
        signIn();
        assertNotNull(MusicService.spotifyPlayer);
        assertEquals("token-for-tests", AppUtils.readFromFile("token.txt", app));
        // The expiry is stored as the text "3600".
        assertEquals("3600", AppUtils.readFromFile("expires.txt", app));
        assertEquals(View.GONE, spotifyTab().findViewById(R.id.fragment_spotify_browser_loginview).getVisibility());

        GridView grid = grid();
        assertEquals(3, grid.getAdapter().getCount());
        // A null convertView makes the adapter build a fresh cell; position 1 is the second
        // playlist.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Night Drive", text(cell, R.id.layout_grid_view_playlist_item_textview));
        ImageView cover = cell.findViewById(R.id.layout_grid_view_playlist_item_imageview);
        // The cover is loaded separately from the image URL in the reply, so it is awaited.
        waitUntil(() -> cover.getDrawable() != null);
    }

    @Test
    public void aCancelledSignInChangesNothing() {
        // getResponse turns a null intent into an EMPTY response, so nothing is stored and no
        // player starts.
        signIn(Activity.RESULT_CANCELED, null);
        assertNull(MusicService.spotifyPlayer);
        // The test expects an empty string for a token file that was never written.
        assertEquals("", AppUtils.readFromFile("token.txt", app));
        assertEquals(View.VISIBLE, spotifyTab().findViewById(R.id.fragment_spotify_browser_loginview).getVisibility());
    }

    @Test
    public void aLaterStartSignsInAgainFromTheStoredToken() throws InterruptedException {
        AppUtils.writeToFile("token-for-tests", "token.txt", app);
        AppUtils.writeToFile("3600", "expires.txt", app);
        // Writing the files before the activity is built stands for an earlier run. The player is
        // asserted before any idle, so it must exist right after setup.
        playlists = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        assertNotNull(MusicService.spotifyPlayer);
        idle();
        assertEquals(View.GONE, spotifyTab().findViewById(R.id.fragment_spotify_browser_loginview).getVisibility());
        waitUntil(() -> grid().getAdapter() != null);
    }

    @Test
    public void playlistsThatArriveAfterTheScreenClosedAreTakenWithoutACrash() throws Exception {
        // Port 0 gets a free port. This socket accepts the app's request but answers only when the
        // test chooses, which keeps the fetch open while the screen closes.
        try (ServerSocket slowApi = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            System.setProperty("spotify.api.url", "http://localhost:" + slowApi.getLocalPort());
            AppUtils.writeToFile("token-for-tests", "token.txt", app);
            AppUtils.writeToFile("3600", "expires.txt", app);
            ActivityController<PlaylistActivity> screen = Robolectric.buildActivity(PlaylistActivity.class).setup();
            playlists = screen.get();
            idle();
            GridView grid = grid();
            // The screen is destroyed while its playlists request is still unanswered.
            screen.pause().stop().destroy();
            try (Socket request = slowApi.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
                // The request is read up to the blank line that ends its headers before the reply
                // is written.
                while (!in.readLine().isEmpty()) {
                }
                String body = "{\"items\":[]}";
                // Content-Length lets the client know where the empty playlist list ends.
                request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                        + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
            }
            // The grid was taken before destroy; the test passes if the late reply still sets its
            // adapter without throwing.
            waitUntil(() -> grid.getAdapter() != null);
        }
    }

    @Test
    public void aReplyThatIsNotJsonFailsTheLoginAndClosesTheSpotifyScreens() throws InterruptedException {
        // The prefix is a path the server does not route, so the app's requests get an error
        // status back.
        System.setProperty("spotify.api.url", api.url + "/offline");
        Activity player = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // These screens are opened first, so the test can see the failed login finish both of
        // them.
        Activity tracks = Robolectric.buildActivity(PlaylistSongsSpotify.class).setup().get();
        Intent granted = new Intent();
        granted.putExtra(AuthenticationClient.EXTRA_ACCESS_TOKEN, "token-for-tests");
        granted.putExtra(AuthenticationClient.EXTRA_EXPIRES_IN, 3600);
        signIn(Activity.RESULT_OK, granted);
        // The login view showing again marks the failed login.
        waitUntil(() -> spotifyTab().findViewById(R.id.fragment_spotify_browser_loginview).getVisibility() == View.VISIBLE);
        assertTrue(player.isFinishing());
        assertTrue(tracks.isFinishing());
    }

    /** Signed in, a tap on the first playlist cell opens its tracks. */
    private PlaylistSongsSpotify openFirstPlaylist() throws InterruptedException {
        // A second call within the same test reuses the signed-in screen instead of signing in
        // again.
        if (playlists == null) {
            signIn();
        }
        tap(grid().getAdapter().getView(0, null, grid()));
        PlaylistSongsSpotify tracks = Robolectric.buildActivity(PlaylistSongsSpotify.class,
                shadowOf(playlists).getNextStartedActivity()).setup().get();
        // This waits for rows as well as an adapter, because an adapter with no items would pass
        // too early.
        waitUntil(() -> trackList(tracks).getAdapter() != null && trackList(tracks).getAdapter().getItemCount() > 0);
        return tracks;
    }

    private static RecyclerView trackList(PlaylistSongsSpotify tracks) {
        return tracks.findViewById(R.id.playlistsongsspotify_recyclerview);
    }

    @Test
    public void aPlaylistListsItsTracksOnceFetchedThenFromTheCache() throws InterruptedException {
        PlaylistSongsSpotify tracks = openFirstPlaylist();
        assertEquals(3, trackList(tracks).getAdapter().getItemCount());
        View second = row(trackList(tracks), 1);
        assertEquals("Coffee Steam", text(second, R.id.playlist_cell_textView1));
        // Each artist name is followed by a space, so the text ends with a space.
        assertEquals("Lena Hart Omar Vale ", text(second, R.id.playlist_cell_textView2));
        assertEquals("03:21", text(second, R.id.playlist_cell_textTime));

        // With the server stopped, the second opening can only get its three rows from a cache.
        api.stop();
        assertEquals(3, trackList(openFirstPlaylist()).getAdapter().getItemCount());
    }

    private PlayerState playerState() {
        // A one-element array because the lambda cannot assign a local variable. The Player
        // answers through a post to the main looper rather than during the call, so the array is
        // read only after idle().
        PlayerState[] state = new PlayerState[1];
        MusicService.spotifyPlayer.getPlayerState(playerState -> state[0] = playerState);
        idle();
        return state[0];
    }

    @Test
    public void aTappedTrackPlaysThroughTheSpotifyPlayerWithItsArt() throws InterruptedException {
        PlaylistSongsSpotify tracks = openFirstPlaylist();
        tap(row(trackList(tracks), 1).findViewById(R.id.playlist_cell_button));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(tracks).getNextStartedActivity()).setup().get();
        runServices();
        assertTrue(playerState().playing);
        // The URI is the "uri" field of the track in the Web API reply, built as spotify:track:
        // followed by the id.
        assertEquals("spotify:track:4hTrack02", playerState().trackUri);
        assertEquals("Coffee Steam", text(player.getWindow().getDecorView(), R.id.musicPlayerSongTitle));
        assertEquals("Lena Hart Omar Vale ", MusicService.ARTISTNAME);
        waitUntil(() -> MusicService.ALBUMBITMAP != null);
        // The server's images are 64 pixels wide.
        assertEquals(64, MusicService.backgroundBitmap.getWidth());
        assertTrue(SamoUtils.getOutputMediaFile(app, "4hTrack02").exists());
        TextView playing = row(trackList(tracks), 1).findViewById(R.id.playlist_cell_textView1);
        // The row of the playing track is shown in colorMain.
        assertEquals(app.getColor(R.color.colorMain), playing.getCurrentTextColor());

        // The same button pauses and then resumes.
        tap(player.findViewById(R.id.musicplayerPlayButton));
        assertTrue(!playerState().playing);
        tap(player.findViewById(R.id.musicplayerPlayButton));
        assertTrue(playerState().playing);

        tap(player.findViewById(R.id.musicplayerNextButton));
        // Changing tracks goes through the service, so services are run before the new state is
        // read.
        runServices();
        assertEquals("spotify:track:4hTrack03", playerState().trackUri);
        assertEquals("Slow Road", MusicService.TRACKNAME);
        tap(player.findViewById(R.id.musicplayerPreviousButton));
        runServices();
        assertEquals("spotify:track:4hTrack02", playerState().trackUri);
    }
}
