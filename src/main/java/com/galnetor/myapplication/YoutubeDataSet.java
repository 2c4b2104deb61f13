/*
 * Holds one YouTube search item read from its JSON: the video id, snippet text and three thumbnail
 * URLs.
 */
package com.galnetor.myapplication;

import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeDataSet {
    public String videoId;
    public String title;
    public String channelTitle;
    public String description;
    public String channelId;
    public String thumbSmall;
    public String thumbMedium;
    public String thumbHigh;


    /**
     * The id object must exist, but videoId inside it is optional and the field keeps its old
     * value when it is absent. Every snippet key and the default, medium and high thumbnails are
     * required. A missing one throws JSONException, and fields filled before it keep their new
     * values.
     */
    public void converYoutubeJsonToObject(JSONObject jsonObject) throws JSONException {

        JSONObject jsonId= jsonObject.getJSONObject("id");
        if(jsonId.has("videoId")) {
            videoId = jsonId.getString("videoId");
        }

        JSONObject jsonSnippet = jsonObject.getJSONObject("snippet");
        title = jsonSnippet.getString("title");
        channelTitle = jsonSnippet.getString("channelTitle");
        description = jsonSnippet.getString("description");
        channelId = jsonSnippet.getString("channelId");

        JSONObject jsonThumbs = jsonSnippet.getJSONObject("thumbnails");
        thumbSmall = jsonThumbs.getJSONObject("default").getString("url");
        thumbMedium = jsonThumbs.getJSONObject("medium").getString("url");
        thumbHigh = jsonThumbs.getJSONObject("high").getString("url");
    }

}
