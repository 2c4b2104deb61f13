/*
 * Serves as a base activity that listens for MUSICPLAYERUPDATE local broadcasts from onCreate
 * until onDestroy and calls updateSountrackImage on each one. updateSountrackImage and
 * updateDownloader have empty bodies here, so subclasses supply what a refresh does by overriding
 * them.
 */
package com.galnetor.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.galnetor.myapplication.services.MusicService;

public class PlayerParent extends AppCompatActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Called once at creation so the image is set before any broadcast arrives.
        updateSountrackImage();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter(MusicService.MUSICPLAYERUPDATE));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }

    public void updateDownloader()
    {

    }

    public void updateSountrackImage()
    {

    }

    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The message text is only logged; every broadcast triggers the same refresh whatever
            // it carries.
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            updateSountrackImage();
        }
    };

    public BroadcastReceiver mDownloaderReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String message = intent.getStringExtra("Downloader");
            Log.d("receiver", "Got message: " + message);
            updateDownloader();
        }
    };
}
