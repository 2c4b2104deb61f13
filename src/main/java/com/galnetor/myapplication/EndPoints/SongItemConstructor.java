/*
 * Public fields for one playlist track, filled by GetPlaylistSongs.buildConstructorBasedOnData and
 * shown by PlaylistSongsAdapter.
 */
package com.galnetor.myapplication.EndPoints;

public class SongItemConstructor {

    public String songId;
    public String songName;
    public String artistName;
    public String albumImageUrl;
    public String albumName;
    public String songURI;
    public String songLength;

}
