/*
 * Shows a list of Mp3DataSet tracks as playlist_cell rows with title, artist and length. It reads
 * MusicService's static state to colour the row of the song that is playing. Every bound row
 * button goes into one shared list. While one button is touched, all the others are disabled, and
 * they are enabled again when the touch is released, cancelled or leaves the view. Releasing a
 * touch opens PlayerActivity, with extras that depend on whether a player exists and whether the
 * tapped row is the current song.
 */
package com.galnetor.myapplication;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnetor.myapplication.services.MusicService;

import java.util.ArrayList;

public class Mp3Adapter extends RecyclerView.Adapter<Mp3Adapter.ViewHolder> {
    private ArrayList<Mp3DataSet> mDataset;
    /**
     * Each bind appends that holder's button, so a recycled holder adds its button again and the
     * same button can appear more than once. The loops over this list only toggle the enabled
     * state, so a repeated entry just repeats the same call.
     */
    private ArrayList<Button> buttons = new ArrayList<>();
    /**
     * Used both to resolve the row colours and to start PlayerActivity.
     */
    public Context context;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public static class ViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTextView;
            public TextView artistTextView;
            public TextView timeTextView;
            public Button buttonView;
            public View blackView;

            public ViewHolder(View v) {
                super(v);
                // The view ids must exist in playlist_cell, the layout inflated in
                // onCreateViewHolder.
                titleTextView = v.findViewById(R.id.playlist_cell_textView1);
                artistTextView = v.findViewById(R.id.playlist_cell_textView2);
                timeTextView = v.findViewById(R.id.playlist_cell_textTime);

                blackView = v.findViewById(R.id.list_search_cell_black);

                buttonView = v.findViewById(R.id.playlist_cell_button);

            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public Mp3Adapter(ArrayList<Mp3DataSet> myDataset, Context viewContext) {
            // The list is kept by reference, so getItemCount and binding always read its current
            // contents.
            mDataset = myDataset;
            context = viewContext;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playlist_cell, parent, false);
            // The row was inflated with attachToRoot false because RecyclerView adds the row to
            // its parent itself.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            final Mp3DataSet dataObject = mDataset.get(position);

            holder.titleTextView.setText(dataObject.title);
            holder.artistTextView.setText(dataObject.artist);
            holder.timeTextView.setText(dataObject.length);

            buttons.add(holder.buttonView);

        // songOrder maps the index of the current play to a dataset position. For example, if
        // songOrder is [2,0,1] and filePosition is 0, then row 2 is the current song. With the
        // Spotify player or no player, the colours are not set, so a recycled row keeps whatever
        // colour it had before.
        if (MusicService.mediaPlayer != null){

            // Highlight the song that is currently playing
            if (!MusicService.isUsingSpotifyPlayer) {
                if (MusicService.songOrder.get(MusicService.filePosition) == position) {

                    holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
                    holder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
                    holder.artistTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));

                } else {

                    // Recycled holders may still carry the highlight colour from an earlier row,
                    // so every non-current row is set back to white.
                    holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                    holder.artistTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));

                }
            }

        }

            // The listener captures the position at bind time; a new listener replaces it on each
            // rebind.
            holder.buttonView.setOnTouchListener(new View.OnTouchListener() {


                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Disable every other cell while this one is being touched
                    for (int buttonIndex = 0; buttonIndex < buttons.size(); buttonIndex++) {
                        Button buttonX = buttons.get(buttonIndex);
                        if (holder.buttonView != buttonX) {
                            buttonX.setEnabled(false);
                        }

                    }

                    // Only cancel, up and outside enable the buttons again; other actions leave
                    // every other button disabled.
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_CANCEL:
                            resetListButtons();
                            break;

                        case MotionEvent.ACTION_UP: {
                            Log.d("Selector", "Do something");
                            // The player opens before the buttons are enabled again.
                            sendToPlayer(position);
                            resetListButtons();

                            break;
                        }
                        case MotionEvent.ACTION_OUTSIDE:
                            resetListButtons();
                            break;

                    }
                    // Returning false leaves the event unconsumed, so the button still runs its
                    // own touch handling.
                    return false;
                }
            });


        }

        /**
         * Builds the PlayerActivity intent in one of three ways. If no player exists, or the
         * tapped row is a different song, it passes that row's URL and dataset position. If the
         * tapped row is the current song, it passes the service's own path and index.
         */
        private void sendToPlayer(int position) {

            Mp3DataSet dataFile = mDataset.get(position);
            Log.d("Song",dataFile.fileUrl);

            Intent intent = new Intent(context, PlayerActivity.class);


            if (MusicService.mediaPlayer != null) {

                int currentPosition = MusicService.songOrder.get(MusicService.filePosition);

                // With songOrder [2,0,1] and filePosition 0, tapping row 2 sends FilePosition 0,
                // which is a play-order index. Tapping row 1 sends FilePosition 1, which is a
                // dataset position, along with row 1's fileUrl.
                if (position == currentPosition) {
                    Log.d("SHUFFLE", "SAME SONG");
                    // DontChange tells the player that the tapped song is already loaded.
                    intent.putExtra("DontChange", true);
                    intent.putExtra("SongURL", MusicService.filePath);
                    intent.putExtra("FilePosition", MusicService.filePosition);
                    intent.putExtra("UseSpotify", false);
                } else {
                    Log.d("SHUFFLE", "DIFFERENT SONG");
                    intent.putExtra("SongURL", dataFile.fileUrl);
                    intent.putExtra("FilePosition", position);
                    intent.putExtra("UseSpotify", false);
                }
            } else {
                // No player exists yet, so the tapped row's values are always used.
                Log.d("SHUFFLE", "STARTING SERVICE");
                intent.putExtra("SongURL", dataFile.fileUrl);
                intent.putExtra("FilePosition", position);
                intent.putExtra("UseSpotify", false);
            }

            context.startActivity(intent);

        }

        /**
         * Enables every collected button, including the one that was touched.
         */
        private void resetListButtons(){
            for(int buttonIndex = 0; buttonIndex < buttons.size(); buttonIndex++){
                Button buttonX = buttons.get(buttonIndex);
                buttonX.setEnabled(true);
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
