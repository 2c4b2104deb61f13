/*
 * Public fields for one playlist, filled by GetUserPlaylists.buildConstructorBasedOnData from the
 * API response.
 */
package com.galnetor.myapplication.EndPoints;

public class PlaylistConstructor {

    public String playlist_url;
    public String user_id;
    public String playlist_id;
    public String image_url;
    public String playlist_name;
    public String tracks_url;
    public String owner_id;
}
