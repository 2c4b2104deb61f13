/*
 * Builds a RecyclerView of the device's songs from SongSearch.getPlayList and keeps it in step
 * with the music service through a local broadcast. onCreateView creates the adapter and registers
 * a receiver for MusicService.MUSICPLAYERUPDATE, and onDestroyView removes it again, so the
 * receiver lives exactly as long as the view.
 */
package com.galnetor.myapplication.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnetor.myapplication.Mp3Adapter;
import com.galnetor.myapplication.SongSearch;
import com.galnetor.myapplication.services.MusicService;

/**
 * Device tab: the device's songs in Mp3Adapter rows; a tap opens the player on that song. Rows are
 * bound again on every player update, so the song playing keeps its colour.
 */
public class LocalMusicListFragment extends Fragment {

    private Mp3Adapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The song list is read once, when the view is made; songs added to the device later
        // appear only after the view is created again.
        mAdapter = new Mp3Adapter(SongSearch.getPlayList(getActivity()), getActivity());
        list.setAdapter(mAdapter);
        // The registration is paired with the unregister in onDestroyView, so a destroyed view's
        // receiver is not left behind in the process-wide LocalBroadcastManager.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter(MusicService.MUSICPLAYERUPDATE));
        return list;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are not read; every update rebinds all rows.
            mAdapter.notifyDataSetChanged();
        }
    };
}
