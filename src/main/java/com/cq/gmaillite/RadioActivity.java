/*
 * Plays a list of radio stream stations handed over in the launching intent, through a bound
 * PlayerService. onCreate wires the views, ads and button listeners and reads the station list and
 * starting index from the extras. Once the service connects, the activity registers itself for
 * callbacks and starts the selected station, but only if RECORD_AUDIO is granted. Play, forward,
 * back and the permission result all go through playMusic, which starts the stream and fetches
 * track metadata in the background. The service answers through updateClient, which switches the
 * play button and attaches the wave visualizer to the audio session.
 */
package com.cq.gmaillite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;

import com.cq.gmaillite.audiovisualizer.visualizer.WaveVisualizer;
import com.cq.gmaillite.models.RadioStationList;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.net.URL;
import java.util.ArrayList;

public class RadioActivity extends Activity implements PlayerService.Callbacks, ServiceConnection {

    /**
     * The station the controls act on. It stays null when the intent carried no extras, and
     * playMusic then falls back to the first entry of data.
     */
    private RadioStationList selectedStation;
    private ArrayList<RadioStationList> data = new ArrayList<>();
    /**
     * Position of selectedStation in data, kept in step with it by forward and back and held
     * within 0 to data.size() - 1.
     */
    private int currentlyRunningStationIndex = 0;
    /**
     * Set only in onServiceConnected from the local binder; playMusic and the pause branch call it
     * directly.
     */
    private PlayerService playerService;
    private Intent serviceIntent;
    /**
     * Becomes true only on the "STARTED" callback and false on a pause click, and it decides
     * whether the play button pauses or starts playback.
     */
    private boolean isPlaying = false;
    private ImageButton btnPlay;
    private ProgressBar progressBar;
    private WaveVisualizer mVisualizer;
    private TextView txtTitle, txtRadioName;
    private ImageButton addToFav;
    private ImageView albumArt;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    private AdView adView;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        serviceIntent = new Intent(this, PlayerService.class);
        mVisualizer = findViewById(R.id.blast);
        txtRadioName = findViewById(R.id.txtRadioName);
        ImageButton btnback = findViewById(R.id.btnback);
        ImageButton btnForward = findViewById(R.id.btnForward);
        btnPlay = findViewById(R.id.btnPlay);
        progressBar = findViewById(R.id.progressBar);
        txtTitle = findViewById(R.id.txtStationName);
        albumArt = findViewById(R.id.albumArt);
        addToFav = findViewById(R.id.addToFav);

        btnback.setImageDrawable(getResources().getDrawable(R.drawable.ic_skip_previous));
        btnForward.setImageDrawable(getResources().getDrawable(R.drawable.ic_skip_next));


        MobileAds.initialize(RadioActivity.this,getString(R.string.appID));
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
        .build();
        adView.loadAd(adRequest);

        // The interstitial is created and a load is requested up front, so showInterstitial can
        // find it already loaded.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        loadInterstitial();

        // Toggles the favourite state of selectedStation. Membership is decided by contains on the
        // saved "Favorites" list. Both branches update the flag on the matching entry in data,
        // save data under that station's language key, swap the heart icon and then save the
        // favourites list. Both stores are rewritten so that the language list and the favourites
        // list agree.
        addToFav.setOnClickListener(view -> {
            ArrayList<RadioStationList> favlist = Utils.getLocalStations(this, "Favorites");
            if (favlist != null && favlist.contains(selectedStation)) {
                data.get(data.indexOf(selectedStation)).setFavorites(false);
                String lang = data.get(data.indexOf(selectedStation)).getLanguage();
                Utils.setLocalStations(this, data, lang);
                addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                favlist.remove(selectedStation);
                Utils.setLocalStations(this, favlist, "Favorites");
            } else {
                // No favourites have been saved yet, so the first addition starts from an empty
                // list.
                if (favlist == null) {
                    favlist = new ArrayList<>();
                }
                data.get(data.indexOf(selectedStation)).setFavorites(true);
                String lang = data.get(data.indexOf(selectedStation)).getLanguage();
                Utils.setLocalStations(this, data, lang);
                addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_filled));
                // The flag is set on selectedStation as well, so the object added to favlist
                // carries it even when it is a different instance from the entry in data.
                selectedStation.setFavorites(true);
                favlist.add(selectedStation);
                Utils.setLocalStations(this, favlist, "Favorites");
            }
        });

        // While playing, a click pauses the stream. Otherwise it plays only when RECORD_AUDIO is
        // already granted. If it is not, the permission request's result callback starts playback
        // instead.
        btnPlay.setOnClickListener(v -> {
           if(isPlaying){
               isPlaying = false;
               playerService.pausePlayer();

               btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_filled));
           }else{
                if (isVisualizerPermissionGranted())
                {
                    playMusic();
                }

           }
        });

        // The old track title is cleared before switching. On the last station nothing changes and
        // there is no wrap-around: with 5 stations and index 4, the index stays 4.
        btnForward.setOnClickListener(v -> {

            txtTitle.setText("");

            if (currentlyRunningStationIndex < data.size() - 1) {
                currentlyRunningStationIndex += 1;
                selectedStation = data.get(currentlyRunningStationIndex);
                addToFav.setImageDrawable(getResources().getDrawable(selectedStation.isFavorites() ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_border));
                Picasso.get().load(data.get(currentlyRunningStationIndex).getLogo()).placeholder(R.drawable.ic_music).error(R.drawable.ic_report).into(albumArt);

                if (isVisualizerPermissionGranted())
                {
                    playMusic();
                }

            }
        });

        btnback.setOnClickListener(v -> {
           txtTitle.setText("");

           // At index 0 the click does nothing, so back never moves below the first station.
           if (currentlyRunningStationIndex > 0) {
               currentlyRunningStationIndex -= 1;
               selectedStation = data.get(currentlyRunningStationIndex);
               addToFav.setImageDrawable(getResources().getDrawable(selectedStation.isFavorites() ? R.drawable.ic_favorite_filled : R.drawable.ic_favorite_border));
               Picasso.get().load(data.get(currentlyRunningStationIndex).getLogo()).placeholder(R.drawable.ic_music).error(R.drawable.ic_report).into(albumArt);


               if (isVisualizerPermissionGranted())
               {
                   playMusic();
               }

           }
        });

        // Read here so that forward, back and favourite work on the passed list before the service
        // connects. getDataFromIntentAndPlay reads the same extras again.
        Bundle getBundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when "RADIOSTATION" is absent, so a list passed without an index
        // starts at its first station.
        if (getBundle != null) {
            data = (ArrayList<RadioStationList>) (getIntent().getSerializableExtra("RADIOLIST"));
            currentlyRunningStationIndex = getBundle.getInt("RADIOSTATION");
            selectedStation = data.get(currentlyRunningStationIndex);
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Shows the ad only once it has loaded. Otherwise it asks for another load, so a later call
     * can succeed.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }


    /**
     * The play icon is set here, and the pause icon appears only when the service reports
     * "STARTED". Each call starts a new stream and a new metadata fetch for the same URL.
     */
    private void playMusic()
    {
        btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_filled));

        if (selectedStation != null) {
            txtRadioName.setText(selectedStation.getName());
            playerService.playStream(selectedStation.getUrl());

            new GetMusicDetails(selectedStation.getUrl()).execute();

        }else {
            txtRadioName.setText(data.get(0).getName());
            playerService.playStream(data.get(0).getUrl());
            new GetMusicDetails(data.get(0).getUrl()).execute();

        }
    }

    /* Checking Permission */

    public boolean isVisualizerPermissionGranted()
    {
        // The wave visualizer reads the audio session, which needs RECORD_AUDIO. From API 23 a
        // missing grant triggers a request with code 1 and returns false, and
        // onRequestPermissionsResult continues from there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                Log.v("RadioWorld Permission", "Permission is granted");
                return true;
            } else {
                Log.v("RadioWorld Permission", "Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("RadioWorld Permission", "Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try
        {
            // An interrupted request gives empty arrays, so indexing [0] throws. The catch below
            // absorbs that, and nothing plays.
            if (grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                playMusic();
                Log.v("RadioWorld Permission", "Permission: " + permissions[0] + "was " + grantResults[0]);
            }
        } catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound through the application context, the same context onDestroy unbinds with.
        // BIND_AUTO_CREATE starts the service if it is not already running.
        getApplicationContext().bindService(serviceIntent, this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        getApplicationContext().bindService(serviceIntent, this, BIND_AUTO_CREATE);
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        getApplicationContext().unbindService(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The cast to LocalBinder depends on the service running in this process and returning
        // that binder type.
        playerService = ((PlayerService.LocalBinder) binder).getServiceInstance(); //Get instance of your service!
        playerService.registerClient(RadioActivity.this); //Activity register in the service as client for callbacks!
        // Playback is started here rather than in onCreate because playMusic calls playerService,
        // which exists only from this point.
        getDataFromIntentAndPlay();
    }

    private void getDataFromIntentAndPlay() {
        Bundle getBundle = getIntent().getExtras();
        if (getBundle != null) {
            data = (ArrayList<RadioStationList>) (getIntent().getSerializableExtra("RADIOLIST"));
            currentlyRunningStationIndex = getBundle.getInt("RADIOSTATION");
            selectedStation = data.get(currentlyRunningStationIndex);
            // The heart icon reflects the saved flag of the station that is about to play.
            if (selectedStation != null && selectedStation.isFavorites()) {
                addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_filled));
            } else if (!selectedStation.isFavorites()) {
                addToFav.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
            }

            // Picasso shows a music icon while the logo loads and a report icon if loading fails.
            Picasso.get().load(data.get(currentlyRunningStationIndex).getLogo()).placeholder(R.drawable.ic_music).error(R.drawable.ic_report).into(albumArt);

            if (isVisualizerPermissionGranted())
            {
                playMusic();
            }
        }
    }

    @Override
    public void updateClient(String streamType) {
        // "STARTED" also hides the progress bar that GetMusicDetails shows when it begins.
        if (streamType.equals("STARTED")) {
            this.isPlaying = true;
            this.progressBar.setVisibility(View.GONE);
            btnPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_filled));
        }
        // A session id of -1 is skipped, and the visualizer is attached only for any other value.
        if (streamType.equals("SESSION_ID")) {

            int audioSessionId = playerService.getAudioSessionId();
            System.out.println("------------------------------------------");
            System.out.println("audioSessionId  " + audioSessionId);
            if (audioSessionId != -1) {
                mVisualizer.setAudioSessionId(audioSessionId);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {}

    /**
     * Fetches the current track's details off the main thread by reading the stream's headers
     * through ParsingHeaderData. It shows the progress bar first and posts the text back on the
     * main thread.
     */
    class GetMusicDetails extends AsyncTask<String, String, String> {
        private String title;
        private String urlMeta;

        GetMusicDetails(String urlToMeta) {
            this.urlMeta = urlToMeta;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            RadioActivity.this.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(urlMeta);
                ParsingHeaderData parsingHeaderData = new ParsingHeaderData();
                ParsingHeaderData.TrackData trackData = parsingHeaderData.getTrackDetails(url);
                // Joins title and artist with a space, so "Song" and "Band" give "Song Band". On
                // any exception, title stays null and the result is ignored in onPostExecute.
                title = trackData.title + " " + trackData.artist;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return title;
        }

        @Override
        protected void onPostExecute(String s) {
            // A null or empty result, or one for a station that is no longer selected, leaves the
            // text view unchanged. After a station change it was already cleared, so it stays blank.
            if (!TextUtils.isEmpty(s) && (selectedStation == null || urlMeta.equals(selectedStation.getUrl()))) {
                txtTitle.setText(s);
            }
        }
    }
}
