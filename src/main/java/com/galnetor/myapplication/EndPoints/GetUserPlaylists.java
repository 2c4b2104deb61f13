/*
 * Fetches one user's playlists from the Web API and parses them into PlaylistConstructor objects.
 * getData always makes a blocking GET with the token from token.txt and passes the body, or "" on
 * a non-200 status, to the ProgressAction callback. buildConstructorBasedOnData then turns that
 * body into one object per item.
 */
package com.galnetor.myapplication.EndPoints;

import android.content.Context;
import android.util.Log;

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

public class GetUserPlaylists {

    public static String token;
    public static String userIdSearch;

    /**
     * The Web API's address; the system property spotify.api.url, when set, points it elsewhere.
     */
    private static String API_URL = "https://api.spotify.com";
    /**
     * A single request for at most 50 playlists; no further pages are fetched here.
     */
    private static String ENDPOINT = "/v1/users/user_id/playlists?limit=50";
    private static String REPLACE_ID = "user_id";

    public interface ProgressAction  {
        void finished(String data);
    }


    /**
     * Runs on the caller's thread and reads no cache, so each call goes to the network.
     */
    public static void getData(ProgressAction progressAction,Context context,String user_id) throws IOException {
        String playlistURL = (System.getProperty("spotify.api.url", API_URL) + ENDPOINT).replaceAll("user_id",user_id);

        Log.d("SPOTIFY URL",playlistURL);
        Log.d("PLAYLIST","GETTING PLAYLIST");

        // An absent or stale token shows up only as a non-200 code logged below.
        String AuthToken = AppUtils.readFromFile("token.txt",context);
        String result = "";
        URL url = new URL(playlistURL);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Authorization", "Bearer " + AuthToken);
        urlConnection.setRequestProperty("Accept","application/json");
        int code = urlConnection.getResponseCode();
        // Only a 200 response is read; any other code leaves result empty.
        if (code ==  200) {
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());

            try {
                if(in != null) {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // Lines are concatenated directly; JSON needs no newlines between them.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                }
            } finally {
                in.close();
            }
        }
        else
        {
            Log.d("SPOTIFY ERROR CODE",String.valueOf(code));
        }
        // Called exactly once when no IOException occurs, possibly with "".
        progressAction.finished(result);
    }

    /**
     * An empty or non-JSON string throws JSONException, as does any item lacking href, id, images,
     * name, tracks or owner.
     */
    public static ArrayList<PlaylistConstructor> buildConstructorBasedOnData(String data,String user_id) throws JSONException {
        Log.d("JSON",data);
        JSONObject obj = new JSONObject(data);
        JSONArray items = obj.getJSONArray("items");
        ArrayList<PlaylistConstructor> playlist_list = new ArrayList<>();
        for(int index = 0;index < items.length();++index)
        {
            PlaylistConstructor constructor = new PlaylistConstructor();
            JSONObject spotifyObject = items.getJSONObject(index);
            constructor.playlist_url = spotifyObject.getString("href");
            constructor.playlist_id = spotifyObject.getString("id");
            // Copies the id that was queried, which is kept apart from owner_id read from the
            // JSON.
            constructor.user_id = user_id;
            JSONArray images = spotifyObject.getJSONArray("images");
            // Breaks after index 0; with no images image_url stays null.
            for(int imageIndex = 0;imageIndex < images.length();++imageIndex) {
                JSONObject image = images.getJSONObject(imageIndex);
                if(imageIndex == 0)
                {
                    constructor.image_url = image.getString("url");
                    break;
                }
            }
            constructor.playlist_name = spotifyObject.getString("name");
            // Link to the playlist's track list, taken from the nested tracks object.
            constructor.tracks_url = spotifyObject.getJSONObject("tracks").getString("href");
            constructor.owner_id = spotifyObject.getJSONObject("owner").getString("id");
            playlist_list.add(constructor);
        }
        return playlist_list;
    }
}
