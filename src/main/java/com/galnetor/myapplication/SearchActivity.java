/*
 * Searches device songs by title and lists the matches, with a button that opens PlaylistActivity.
 * A search runs from the keyboard's Go or Search action or when the search button is released,
 * each calling makeSearch, which asks SongSearch for matching songs. The background image follows
 * MusicService's bitmap through updateSountrackImage, which also runs the PlayerParent update. A
 * notification tap opens PlaylistActivity and then PlayerActivity.
 */
package com.galnetor.myapplication;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallazo.AdClass;
import com.galnetor.myapplication.services.MusicService;

public class SearchActivity extends PlayerParent {

    private EditText searchTextView;
    private ImageView background_image;

    /**
     * Only a NotificationMessage extra equal to MUSICPLAYER_GOTOPLAYER_MESSAGE acts; onCreate also
     * passes the launching intent here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {

            if(extras.containsKey("NotificationMessage")) {
                String msg = extras.getString("NotificationMessage");
                Log.d("NOTIFICATION", msg);

                if(msg.equals(MusicService.MUSICPLAYER_GOTOPLAYER_MESSAGE)) {
                    notificationSendToPlayer();
                }

            }
        }
    }

    /**
     * PlaylistActivity is started first and PlayerActivity second, with the current file path and
     * position and DontChange set to true.
     */
    private void notificationSendToPlayer() {
        Intent listIntent = new Intent(this, PlaylistActivity.class);
        startActivity(listIntent);
        Intent playerIntent = new Intent(this, PlayerActivity.class);
        playerIntent.putExtra("DontChange", true);
        playerIntent.putExtra("SongURL", MusicService.filePath);
        playerIntent.putExtra("FilePosition", MusicService.filePosition);
        startActivity(playerIntent);
        AdClass.showIntersitial(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        onNewIntent(getIntent());
        AdClass.initializeAd(this);

        // Select a font
        Typeface type = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-UltraLight.otf");
        TextView mainTextView = findViewById(R.id.SearchTextView);
        mainTextView.setTypeface(type);

        // Select a font
        Typeface typeButton = Typeface.createFromAsset(getAssets(),"fonts/Montserrat-Light.otf");
        Button mainButton = findViewById(R.id.buttonSearch);
        mainButton.setTypeface(typeButton);
        background_image = findViewById(R.id.searchImg);
        searchTextView = findViewById(R.id.searchEditText);
        // Go searches but returns false, leaving the action to the default handling; Search
        // searches and returns true to consume it. Other actions do nothing.
        searchTextView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               Log.d("KEY","EVENT");
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    makeSearch();
                }
                boolean handled = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    makeSearch();
                    handled = true;
                }
                return handled;
            }
        });
        Button button = findViewById(R.id.buttonSearch);
        // The search fires when the finger lifts; returning false lets the button go on with its
        // normal touch handling.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    makeSearch();
                }
                return false;
            }
        });

        ImageButton playerButton = findViewById(R.id.searchGoToMusicPlayer);
        // Tints the icon white while pressed, clears the tint on release and then opens
        // PlaylistActivity; returning true consumes both down and up.
        playerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isHandled = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    playerButton.clearColorFilter();

                    Intent intent = new Intent(SearchActivity.this, PlaylistActivity.class);
                    startActivity(intent);
                    isHandled = true;
                } else if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    playerButton.setColorFilter(Color.WHITE);
                    isHandled = true;

                }
                return isHandled;
            }
        });
        // Runs once the views are bound, so background_image is set by now.
        updateSountrackImage();
    }

    /**
     * Lists the device songs whose title holds the typed text; a tap on one plays it.
     */
    public void makeSearch() {
        RecyclerView results = findViewById(R.id.searchRecyclerView);
        results.setLayoutManager(new LinearLayoutManager(this));
        // Each call sets a new layout manager and adapter. SongSearch returns its one shared list,
        // cleared and refilled on every call, so earlier adapters hold the same list object.
        results.setAdapter(new Mp3Adapter(
                SongSearch.getPlayList(this, searchTextView.getText().toString()), this));
    }


    @Override
    public void updateSountrackImage(){
        super.updateSountrackImage();
        if(MusicService.backgroundBitmap != null && background_image != null) {
            background_image.setImageBitmap(MusicService.backgroundBitmap);
        }
        if(MusicService.mediaPlayer == null){
        }

    }


}
