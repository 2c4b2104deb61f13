/*
 * Tests the search screen under Robolectric with three songs put on the device before
 * SearchActivity is built. searchFor types a query, fires the keyboard's search action and returns
 * the results list. The tests check which titles match and in what order, and that tapping a
 * result's button starts PlayerActivity, which makes MusicService report that track once services
 * run.
 */
package com.galnetor.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.galnetor.myapplication.services.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends DeviceHost {

    private SearchActivity search;

    @Before
    public void songsOnTheDevice() {
        addSong("So What", "Miles Davis", 240000);
        addSong("Blue in Green", "Miles Davis", 330000);
        addSong("Blue Train", "John Coltrane", 200000);
        // The songs are added before the activity is built, so they are already present when it is
        // created.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private RecyclerView searchFor(String text) {
        EditText box = search.findViewById(R.id.searchEditText);
        box.setText(text);
        // This acts like the keyboard's search key, and the list is looked up only afterwards so
        // it holds this query's results.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search.findViewById(R.id.searchRecyclerView);
    }

    @Test
    public void theTypedTextListsTheMatchingTitlesAndATapPlaysOne() {
        // Only "Blue Train" contains "train" if letter case is ignored, so this count of 1 expects
        // a case-insensitive match.
        RecyclerView results = searchFor("train");
        assertEquals(1, results.getAdapter().getItemCount());
        results = searchFor("Blue");
        assertEquals(2, results.getAdapter().getItemCount());
        // The expected order differs from the order the songs were added in.
        assertEquals("Blue Train", text(row(results, 0), R.id.playlist_cell_textView1));
        assertEquals("Blue in Green", text(row(results, 1), R.id.playlist_cell_textView1));

        tap(row(results, 0).findViewById(R.id.playlist_cell_button));
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // real PlayerActivity.
        Robolectric.buildActivity(PlayerActivity.class, shadowOf(search).getNextStartedActivity()).setup();
        runServices();
        assertEquals("Blue Train", MusicService.TRACKNAME);
    }

    @Test
    public void aTextThatMatchesNoTitleListsNothing() {
        // getItemCount is called on the adapter directly, so an adapter is expected even when
        // nothing matches.
        assertEquals(0, searchFor("Bolero").getAdapter().getItemCount());
    }
}
