/*
 * Checks that GetPlaylistSongs and GetUserPlaylists throw JSONException, rather than returning a
 * shorter list, when one item lacks a required key or when the reply is empty.
 */
package com.galnetor.myapplication.EndPoints;

import static org.junit.Assert.fail;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    /**
     * One complete track item. org.json accepts single quotes, which keeps these strings readable.
     */
    private static final String TRACK = "{'track':{'name':'Neon Mile','uri':'spotify:track:5k',"
            + "'id':'5k','duration_ms':224000,'album':{'name':'City Glow','images':[]},"
            + "'artists':[{'name':'Kite Engine'},{'name':'Mara Sol'}]}}";
    private static final String PLAYLIST = "{'href':'h','id':'p1','images':[],'name':'Night Drive',"
            + "'tracks':{'href':'h/tracks'},'owner':{'id':'spotify'}}";

    @Test
    public void aMissingKeyOrAnEmptyReplyDropsTheWholeList() {
        // The second item renames 'uri' to 'link'; the first item stays complete, so the exception
        // must come from the second one.
        String[] replies = {
                "{'items':[" + TRACK + "," + TRACK.replace("'uri'", "'link'") + "]}",
                "",
        };
        for (String reply : replies) {
            try {
                GetPlaylistSongs.buildConstructorBasedOnData(reply);
                fail("parsed: " + reply);
            } catch (JSONException expected) {
            }
        }
        // The only playlist item loses its 'owner' key. The "spotify" argument matches the owner
        // id that PLAYLIST carries.
        for (String reply : new String[] {"{'items':[" + PLAYLIST.replace("'owner'", "'by'") + "]}", ""}) {
            try {
                GetUserPlaylists.buildConstructorBasedOnData(reply, "spotify");
                fail("parsed: " + reply);
            } catch (JSONException expected) {
            }
        }
    }
}
