/*
 * Feeds a list of playlists into a grid, where each cell shows the playlist name and a cover image
 * that Picasso loads. A cell dims while a finger is on it, and on release it opens
 * PlaylistSongsSpotify for that playlist. Every getView call inflates a fresh cell and builds its
 * own Holder, so the touch listener captures that cell's image view and playlist object.
 */
package com.galnetor.myapplication.fragments.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetor.myapplication.EndPoints.PlaylistConstructor;
import com.galnetor.myapplication.PlaylistSongsSpotify.PlaylistSongsSpotify;
import com.galnetor.myapplication.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PlaylistListGridViewAdapter extends BaseAdapter {

    /**
     * Obtained once from the context's layout inflater service in the constructor and reused for
     * every cell.
     */
    private LayoutInflater inflater=null;
    private ArrayList<PlaylistConstructor> playlist;
    private Context context;

    public PlaylistListGridViewAdapter(Context mainActivity, ArrayList<PlaylistConstructor> items) {
        playlist = items;
        context = mainActivity;
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return playlist.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the PlaylistConstructor, so callers that need
        // the playlist must index the list directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Groups the views of one cell so the anonymous touch listener can reach the image to tint it.
     */
    public class Holder
    {
        TextView playlistName;
        ImageView img;
        String playlistUrl;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final PlaylistConstructor obj = playlist.get(i);
        final Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.layout_grid_view_playlist_item, null);
        holder.img = rowView.findViewById(R.id.layout_grid_view_playlist_item_imageview);
        holder.playlistName = rowView.findViewById(R.id.layout_grid_view_playlist_item_textview);
        holder.playlistName.setText(obj.playlist_name);
        // Picasso loads the image in the background and sets it on the image view when ready.
        Picasso.with(context).load(obj.image_url).into(holder.img);
        rowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on DOWN makes this view receive the rest of the gesture; without
                // it the UP branch below would never run.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // This is white at alpha 69 of 255, about 27 percent, laid over the cover as a
                    // light press highlight.
                    holder.img.setColorFilter(Color.argb(69, 255, 255, 255));
                    return true;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL || motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE || motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                  // Each of these end events removes the tint, but only UP opens the playlist, so
                  // a cancelled or dragged-out touch just clears the highlight.
                  holder.img.clearColorFilter();
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        Intent myIntent = new Intent(context,PlaylistSongsSpotify.class);
                        // Passes the owner id and playlist id under the keys USER_ID and
                        // PLAYLIST_ID.
                        myIntent.putExtra("USER_ID",obj.owner_id);
                        myIntent.putExtra("PLAYLIST_ID",obj.playlist_id);
                        context.startActivity(myIntent);
                        return true;
                    }
                }
                // MOVE and other events return false, but the gesture stays with this view because
                // DOWN was consumed.
                return false;
            }
        });
        return rowView;
    }
}
