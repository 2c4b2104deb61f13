package com.galnetor.myapplication.PlaylistSongsSpotify;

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

import com.galnetor.myapplication.EndPoints.SongItemConstructor;
import com.galnetor.myapplication.PlayerActivity;
import com.galnetor.myapplication.R;
import com.galnetor.myapplication.services.MusicService;

import java.util.ArrayList;

/**
 * Rows show name, artists and length, colour the playing track and keep other rows from being
 * pressed while one is touched.
 */
public class PlaylistSongsAdapter extends RecyclerView.Adapter<PlaylistSongsAdapter.ViewHolder> {

    private ArrayList<SongItemConstructor> mDataset;
    /**
     * Every bound row button is appended here; enabling or disabling one twice is harmless, so
     * repeats from recycled views do no damage.
     */
    private ArrayList<Button> buttons;
    public Context context;
    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView,artistTextView,timeTextView;
        public Button buttonView;
        public View blackView;
        public ViewHolder(View v) {
            super(v);
            titleTextView = v.findViewById(R.id.playlist_cell_textView1);
            artistTextView = v.findViewById(R.id.playlist_cell_textView2);
            timeTextView = v.findViewById(R.id.playlist_cell_textTime);
            blackView = v.findViewById(R.id.list_search_cell_black);
            buttonView = v.findViewById(R.id.playlist_cell_button);
        }
    }

    public PlaylistSongsAdapter(Context mainActivity,ArrayList<SongItemConstructor> items) {
        mDataset = items;
        context = mainActivity;
        buttons = new ArrayList<Button>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.playlist_cell, parent, false);
        final ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        SongItemConstructor dataObject = mDataset.get(position);
        holder.titleTextView.setText(dataObject.songName);
        holder.artistTextView.setText(dataObject.artistName);
        holder.timeTextView.setText(dataObject.songLength);
        buttons.add(holder.buttonView);
        if(MusicService.isUsingSpotifyPlayer && MusicService.spotifyPlayer != null) {
            // songOrder maps the player position to a row index, and get() requires filePosition
            // to be a valid index into it. Both the index and the URI must match, so a row at the
            // same index in another playlist is not coloured.
            if(MusicService.songOrder.get(MusicService.filePosition) == position) {
                if(MusicService.filePath != null) {
                    SongItemConstructor item = mDataset.get(MusicService.songOrder.get(MusicService.filePosition));
                    if (item.songURI.equals(MusicService.filePath)) {
                        Log.d("MUSIC SERVIECE", MusicService.filePath);
                        Log.d("MUSIC SONG URI", item.songURI);
                        Log.d("MUSIC SONG NAME", item.songName);
                        holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
                        holder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
                        holder.artistTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMain));
                    }
                }
            }
            else
            {
                holder.titleTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder.timeTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                holder.artistTextView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            }
        }

        // Any touch first publishes this list as the service's Spotify playlist and disables every
        // other row button, so two rows cannot be sent at once.
        holder.buttonView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MusicService.playlistOfSpotify = mDataset;
                for(int buttonIndex = 0;buttonIndex < buttons.size();++buttonIndex) {
                    Button buttonX = buttons.get(buttonIndex);
                    if(holder.buttonView != buttonX) {
                        buttonX.setEnabled(false);
                    }
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        Log.d("Selector","Do something");
                        sendToPlayer(position);
                        resetListButtons();
                        break;
                    }
                    // Scrolling also delivers CANCEL, so buttons must be re-enabled here too or
                    // the list stays locked.
                    case MotionEvent.ACTION_CANCEL: {
                        //These states are also when we do regular scrolling
                        resetListButtons();

                        break;
                    }
                    case MotionEvent.ACTION_OUTSIDE: {
                        resetListButtons();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the button still runs its own
                // pressed-state handling.
                return false;
            }
        });
    }

    /**
     * Nothing happens unless a Spotify player exists. Otherwise PlayerActivity opens with the
     * row's URI and index.
     */
    private void sendToPlayer(int position) {
        SongItemConstructor dataFile = mDataset.get(position);
        Log.d("Song",dataFile.songURI);
        Intent intent = new Intent(context, PlayerActivity.class);
        if(MusicService.spotifyPlayer != null) {
            //We need to check if user is selecting same song again
            //First check if some song is set != null
            //If not send normally

            //If we check position and then url of it and they are the same it means that user selected the same song or different song
            if (MusicService.songOrder.size() > position) {
                Boolean isPlayingItem = false;
                // Picking the row already playing sends DontChange with the current path and
                // position, so the player keeps the track instead of restarting it.
                if (MusicService.songOrder.get(MusicService.filePosition) == position && MusicService.filePath != null) {
                    SongItemConstructor item = mDataset.get(MusicService.songOrder.get(MusicService.filePosition));
                    if (item.songURI.equals(MusicService.filePath)) {
                        isPlayingItem = true;
                    }
                }
                if (isPlayingItem) {
                    Log.d("SHUFFLE", "SAME SONG");
                    intent.putExtra("DontChange", true);//If it was playing don't update current song it is the same one
                    intent.putExtra("SongURL", MusicService.filePath);
                    intent.putExtra("FilePosition", MusicService.filePosition);
                    intent.putExtra("UseSpotify",true);
                } else {
                    Log.d("SHUFFLE", "DIFFERENT SONG");
                    //You just send normal SongURL and FilePosition
                    intent.putExtra("SongURL", dataFile.songURI);
                    intent.putExtra("FilePosition", position);
                    intent.putExtra("UseSpotify",true);
                }
            } else {
                intent.putExtra("SongURL", dataFile.songURI);
                intent.putExtra("FilePosition", position);
                intent.putExtra("UseSpotify",true);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Re-enables every tracked button, including the one that was touched.
     */
    private void resetListButtons() {
        for(int buttonIndex = 0;buttonIndex < buttons.size();++buttonIndex) {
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
