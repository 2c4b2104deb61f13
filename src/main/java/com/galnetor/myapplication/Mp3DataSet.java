/*
 * A plain holder for one track's text fields, file location, artwork bitmap, video id and three
 * thumbnail URLs.
 */
package com.galnetor.myapplication;

import android.graphics.Bitmap;

public class Mp3DataSet {

    public String title;
    public String artist;
    public String fileUrl;
    public Bitmap fileBitmap;
    public String length;
    public String videoId;

    public String thumbSmall;
    public String thumbMedium;
    public String thumbHigh;

}
