/*
 * Runs as a Robolectric test that fills the media store from a text file, starts WebApiServer and
 * puts its URL in the spotify.api.url system property before building SearchActivity. Each print
 * lays the decor view out at a fixed 1080 x 1920 size and walks its tree. The screenshot is drawn
 * from that same laid-out view after the search.
 */
package com.galnetor.myapplication.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galnetor.myapplication.DeviceHost;
import com.galnetor.myapplication.R;
import com.galnetor.myapplication.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import spotifyapi.WebApiServer;

/**
 * The launcher screen with the songs of src/start/songs.txt in the device's media store and the Web
 * API stand-in running: prints what the screen shows, before and after a search with the empty box,
 * and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherScreen extends DeviceHost {

    @Test
    public void start() throws IOException {
        // Each line has the form "title | artist | m:ss". Lines starting with # and lines without
        // exactly three fields are skipped. For example, "Blue Train | John Coltrane | 3:20" gives
        // (3*60+20)*1000 = 200000 ms.
        for (String line : Files.readAllLines(Paths.get("src/start/songs.txt"), StandardCharsets.UTF_8)) {
            String[] song = line.split("\\|");
            if (!line.startsWith("#") && song.length == 3) {
                String[] length = song[2].trim().split(":");
                addSong(song[0].trim(), song[1].trim(),
                        (Integer.parseInt(length[0]) * 60 + Integer.parseInt(length[1])) * 1000);
            }
        }
        WebApiServer api = WebApiServer.start();
        // The property is set after the server has its URL and before the activity is built.
        System.setProperty("spotify.api.url", api.url);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View screen = search.getWindow().getDecorView();
        System.out.println("== The launcher screen ==");
        print(layout(screen));
        ((EditText) search.findViewById(R.id.searchEditText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        System.out.println("== After a search with the empty box ==");
        print(layout(screen));

        // The bitmap takes the size from the last layout call, 1080 x 1920.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        api.stop();
    }

    /**
     * idle() runs work posted on the main looper first. The exact measure specs then fix the size
     * at 1080 x 1920 instead of the default display's size.
     */
    private static View layout(View screen) {
        idle();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        return screen;
    }

    /**
     * Prints depth first, in child order, and skips an invisible view together with its whole
     * subtree. A TextView with text prints that text. An empty one prints its hint in brackets,
     * and an empty one without a hint prints nothing.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
