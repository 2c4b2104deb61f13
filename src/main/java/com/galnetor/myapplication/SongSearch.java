/*
 * Queries the device media store for audio tracks whose title contains a search text and caches
 * them in one static list, which numberOfFiles and getFileForPosition read by index. Every
 * getPlayList call clears that list and refills it, replacing the contents for anyone holding it.
 * Each row becomes an Mp3DataSet with artist, title, mm:ss length, file path and the file name
 * without its extension as id.
 */
package com.galnetor.myapplication;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class SongSearch {

    static final String MEDIA_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/";
    /**
     * Returned by reference from getPlayList and never reassigned, only cleared and refilled.
     */
    private static ArrayList<Mp3DataSet> songsList = new ArrayList<Mp3DataSet>();
    private static String mp3Pattern = ".mp3";
    /**
     * Size of the list left by the last getPlayList call; 0 before any call.
     */
    public static int numberOfFiles(Context context) {
        if( songsList != null){
            if(songsList.size() > 0){
                return songsList.size();
            }
            else{
                return 0;
            }
        }
        return 0;
    }

    /**
     * Returns null when the list is empty or position is at or past its end; a negative position
     * passes the check and makes ArrayList.get throw.
     */
    public static Mp3DataSet getFileForPosition(int position, Context context){
        Log.d("FILE","GET FILE FOR POSITION");
        if( songsList != null){
            if(songsList.size() > 0 && position < songsList.size()){
                return songsList.get(position);
            }
            else{
                return null;
            }
        }
        return null;
    }
    /**
     * An empty search text returns every track the duration filter allows.
     */
    public static ArrayList<Mp3DataSet> getPlayList(Context context) {
        return getPlayList(context, "");
    }

    /**
     * Refills the shared list with the songs whose title holds searchText.
     */
    public static ArrayList<Mp3DataSet> getPlayList(Context context, String searchText) {
        songsList.clear();
        ContentResolver cr = context.getContentResolver();

        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.DATA };
        // Skips tracks of 5000 ms or less; LIKE "%%" (an empty search text) matches any non-null
        // title.
        String selection = MediaStore.Audio.Media.DURATION
                + " > 5000 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
        // The text goes in as a bound argument, so quotes in it are not read as SQL, but % and _
        // in it still act as LIKE wildcards.
        String[] selectionArgs = { "%" + searchText + "%" };
        String sortOrder = MediaStore.Audio.Media.TITLE;
        Cursor q = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        try {
            // Column indexes follow the projection: 1 artist, 2 title, 3 duration, 4 file path. A
            // null column leaves that field unset.
            while(q.moveToNext()){
                Mp3DataSet mp3Info = new Mp3DataSet();
                if(q.getString(1)!=null){
                    mp3Info.artist = q.getString(1);
                }
                if(q.getString(2)!=null){
                    mp3Info.title = q.getString(2);
                }
                if(q.getString(3)!=null){
                    Log.d("LENGTH",q.getString(3));
                    mp3Info.length = convertMillisecondsToMmSs(Long.parseLong(q.getString(3)));
                }
                if(q.getString(4)!=null){
                    mp3Info.fileUrl = q.getString(4);
                    File mp3File = new File(mp3Info.fileUrl);
                    // For a.b.mp3 the id is a.b; a name with no dot makes lastIndexOf return -1
                    // and substring throw.
                    String fileName = mp3File.getName();
                    // The file name without its extension serves as the id
                    mp3Info.videoId = fileName.substring(0, fileName.lastIndexOf('.'));
                }

                songsList.add(mp3Info);
            }

        } finally {
            // Closing in finally releases the cursor even when parsing throws partway through the
            // loop.
            q.close();
        }
        return songsList;
    }


    /**
     * Minutes wrap at 60 and hours are not shown: 245000 ms gives 04:05, 3725000 ms gives 02:05.
     */
    public static String convertMillisecondsToMmSs(long milliseconds) {
        // Integer division truncates: 245999 ms gives 245 s, 5 seconds and 4 minutes, so 04:05.
        int seconds = (int) (milliseconds / 1000) % 60;
        int minutes = (int) ((milliseconds / (1000 * 60)) % 60);
        return String.format("%02d:%02d", minutes, seconds);
    }


}
