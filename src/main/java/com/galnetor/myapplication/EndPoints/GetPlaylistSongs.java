/*
 * Fetches a playlist's tracks from the Web API and turns the JSON into SongItemConstructor
 * objects. getData first looks in a per-URL cache file and, on a miss, makes a blocking GET,
 * stores the body in that file and hands it to the ProgressAction callback.
 * buildConstructorBasedOnData is then called on that string to parse it. getData does network I/O
 * on the calling thread, so callers run it off the main thread.
 */
package com.galnetor.myapplication.EndPoints;

import android.content.Context;
import android.util.Log;

import com.galnetor.myapplication.SongSearch;
import com.galnetor.myapplication.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPlaylistSongs {

    public static String token;
    public static String userIdSearch;

    /**
     * The Web API's address; the system property spotify.api.url, when set, points it elsewhere.
     */
    private static String API_URL = "https://api.spotify.com";
    /**
     * Template whose user_id and playlist_id parts getData replaces with real ids.
     */
    private static String ENDPOINT = "/v1/users/user_id/playlists/playlist_id/tracks";
    private static String REPLACE_ID = "user_id";

    /**
     * Callback that receives the raw JSON body, or an empty string when the request did not return
     * 200.
     */
    public interface ProgressAction  {
        void finished(String data);
    }


    /**
     * Calls finished once, on the caller's thread, unless an IOException escapes first.
     */
    public static void getData(ProgressAction progressAction,Context context,String user_id,String playlist_id) throws IOException {
        String playlistURL = (System.getProperty("spotify.api.url", API_URL) + ENDPOINT).replaceAll("user_id",user_id);
        playlistURL = playlistURL.replaceAll("playlist_id",playlist_id);
        // Stripping slashes makes a flat file name, e.g.
        // "https:api.spotify.comv1usersu1playlistsp9tracks".
        String cacheName = playlistURL.replaceAll("/","");
        String cacheFile = AppUtils.readFromFile(cacheName,context);
        Boolean dontSendDataAgain = false;
        // An empty cached body counts as a miss, so a stored failure leads to a fresh request.
        if(cacheFile != null && !cacheFile.isEmpty()) {
            Log.d("CACHE","USING CACHE");
            progressAction.finished(cacheFile);
            dontSendDataAgain = true;
        }
        else {
            Log.d("SPOTIFY URL",playlistURL);
            Log.d("PLAYLIST","GETTING PLAYLIST");

            // The bearer token is read from token.txt on every uncached request.
            String AuthToken = AppUtils.readFromFile("token.txt",context);
            String result = "";
            URL url = new URL(playlistURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", "Bearer " + AuthToken);
            urlConnection.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request and blocks until the status arrives.
            int code = urlConnection.getResponseCode();
            if (code == 200) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                try {
                    if(in != null) {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // Lines are joined without separators, which the JSON parser accepts
                        // because line breaks are only whitespace.
                        while ((line = bufferedReader.readLine()) != null) {
                            result += line;
                        }
                    }
                } finally {
                    in.close();
                }
            } else {
                Log.d("SPOTIFY ERROR CODE", String.valueOf(code));
            }
            // The body is cached even when empty; the check above then ignores that empty file on
            // the next call.
            AppUtils.writeToFile(result,cacheName,context);
            if(!dontSendDataAgain)
                progressAction.finished(result);
        }
    }

    /**
     * Throws JSONException if "items", "track" or any required track, album or artist field is
     * missing, so one bad item loses the whole list.
     */
    public static ArrayList<SongItemConstructor> buildConstructorBasedOnData(String data) throws JSONException {
        Log.d("JSON",data);
        JSONObject obj = new JSONObject(data);
        JSONArray items = obj.getJSONArray("items");
        ArrayList<SongItemConstructor> songItems = new ArrayList<>();
        for(int index = 0;index < items.length();++index) {
            SongItemConstructor itemConstructor = new SongItemConstructor();
            JSONObject item = items.getJSONObject(index);
            JSONObject track = item.getJSONObject("track");
            itemConstructor.songName = track.getString("name");
            itemConstructor.songURI = track.getString("uri");
            itemConstructor.songId = track.getString("id");

            // duration_ms is turned into display text by the SongSearch helper.
            itemConstructor.songLength = SongSearch.convertMillisecondsToMmSs(track.getLong("duration_ms"));
            JSONObject album = track.getJSONObject("album");
            itemConstructor.albumName = album.getString("name");
            // Starts as "" so the += below does not begin with "null".
            itemConstructor.artistName = "";
            JSONArray albumImages = album.getJSONArray("images");
            // Only index 0 is taken; an empty images array leaves albumImageUrl null.
            for(int imageIndex = 0;imageIndex < albumImages.length();++imageIndex) {
                if(imageIndex == 0) {
                    itemConstructor.albumImageUrl = albumImages.getJSONObject(imageIndex).getString("url");
                }
            }
            JSONArray artistList = track.getJSONArray("artists");
            for(int artistIndex = 0;artistIndex < artistList.length();++artistIndex) {
                JSONObject artist = artistList.getJSONObject(artistIndex);
                // Each name gets a trailing space, e.g. artists X and Y give "X Y ".
                itemConstructor.artistName +=  artist.getString("name") + " ";
            }
            songItems.add(itemConstructor);
        }
        return songItems;
    }
}
