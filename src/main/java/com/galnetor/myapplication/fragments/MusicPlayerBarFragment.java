/*
 * Shows the title and artist held in MusicService's static fields and reopens the player from the
 * bar. onCreateView fills both text views from those fields, then registers for MUSICPLAYERUPDATE
 * so each broadcast calls updateSong again. onDestroyView unregisters the receiver. A tap builds a
 * PlayerActivity intent from the same static state.
 */
package com.galnetor.myapplication.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnetor.myapplication.PlayerActivity;
import com.galnetor.myapplication.R;
import com.galnetor.myapplication.services.MusicService;

/**
 * Bottom player bar: the playing song's title and artist, refreshed on every player update. A tap
 * opens the player on the current song without changing it. The hosting activity sets its height.
 */
public class MusicPlayerBarFragment extends Fragment {

    private TextView titleView, artistView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_musicplayer_bar, container, false);
        titleView = view.findViewById(R.id.musicplayer_bar_title);
        artistView = view.findViewById(R.id.musicplayer_bar_artist);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
                playerIntent.putExtra("DontChange", true);
                // The extras are read from MusicService at tap time, not when the view was made,
                // so they follow any song change since then.
                playerIntent.putExtra("SongURL", MusicService.filePath);
                playerIntent.putExtra("FilePosition", MusicService.filePosition);
                playerIntent.putExtra("UseSpotify", MusicService.isUsingSpotifyPlayer);
                startActivity(playerIntent);
            }
        });
        // The bar is filled once before registering, because no broadcast may arrive until the
        // song next changes. With nothing played yet, the bar shows whatever the fields hold; the
        // tests reset them to empty strings.
        updateSong();
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter(MusicService.MUSICPLAYERUPDATE));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Without this, the process-wide manager would keep calling updateSong on the text views
        // of a view that no longer exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    private void updateSong() {
        titleView.setText(MusicService.TRACKNAME);
        artistView.setText(MusicService.ARTISTNAME);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSong();
        }
    };
}
