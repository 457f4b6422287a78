/*
 * Lists radio languages read from the Firebase path stations/radio and plays the station a user
 * taps through a bound PlayerService. Each child key under that path becomes a row of
 * LanguageAdapter, which loads that language's stations and hands a tapped one back through the
 * click lambda, storing it in selectedStation and calling playMusic. The service arrives
 * asynchronously in onServiceConnected after onStart binds it. Its "STARTED" message through
 * updateClient sets isPlaying and swaps the play button icon.
 */
package com.cq.gmaillite

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cq.gmaillite.adapters.LanguageAdapter
import com.cq.gmaillite.models.RadioStationList
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase

@Suppress("DEPRECATION")
class DynamicStationsActivity : AppCompatActivity(), ServiceConnection,
    PlayerService.Callbacks {

    private lateinit var mInterstitialAd : InterstitialAd
    private var adView : AdView? = null

    /**
     * Null until onServiceConnected runs; playMusic and the pause branch dereference it with !!,
     * so they need the binding done first.
     */
    private var playerService: PlayerService? = null
    /**
     * Set only by the LanguageAdapter click lambda; playMusic checks isInitialized, so a play
     * press before any tap sends nothing to the service.
     */
    private lateinit var selectedStation: RadioStationList
    /**
     * Set true only by the service's "STARTED" message and false by the pause press; it decides
     * which branch the play button takes.
     */
    private var isPlaying = false
    /**
     * Starts as a no-op and is replaced in onCreate with removal of the root listener, so
     * onDestroy can call it unconditionally.
     */
    private var stopListening: () -> Unit = {}

    val languageList : ArrayList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_stations)

        setUpAdmob()
        // Firebase replays each existing child of this node once when the listener is added, then
        // reports later additions, so onChildAdded runs once per language.
        var  reference = FirebaseDatabase.getInstance().getReference("stations").child("radio")
        val listener = reference.addChildEventListener(object :ChildEventListener{
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                println(snapshot.key)
                languageList.add(snapshot.key.toString())

                // This will pass the ArrayList to our Adapter
                val parent : RecyclerView = findViewById(R.id.rv_parent)
                parent.layoutManager = LinearLayoutManager(this@DynamicStationsActivity, RecyclerView.VERTICAL, false)

                // Each added key builds a new adapter over the whole list so far: with keys A, B
                // and C arriving, the adapter is replaced three times and the last one shows all
                // three rows.
                val adapter = LanguageAdapter(this@DynamicStationsActivity, languageList) { station ->
                    selectedStation = station
                    playMusic()
                }

                // Setting the Adapter with the recyclerview
                parent.adapter = adapter
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {


            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {


            }

        })
        stopListening = { reference.removeEventListener(listener) }

        // Needs mInterstitialAd, which setUpAdmob initialises above; calling this first would
        // throw on the lateinit access.
        showInterstitial()


    }

    override fun onStart() {
        super.onStart()
        applicationContext.bindService(Intent(this, PlayerService::class.java), this, BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        stopListening()
        // Recycles the language rows, which removes their listeners too.
        findViewById<RecyclerView>(R.id.rv_parent).adapter = null
        super.onDestroy()
    }

    private fun setUpAdmob() {
        MobileAds.initialize(this, getString(R.string.appID))
        adView = findViewById(R.id.ad_view)
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build()
        adView?.loadAd(adRequest)

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.inter)
        loadInterstitial()

        // When playing, it pauses the service and shows the play icon; otherwise it asks playMusic
        // to start the selected station.
        findViewById<ImageButton>(R.id.btnPlay).setOnClickListener {

            if (isPlaying){
                isPlaying = false
                playerService!!.pausePlayer()
                findViewById<ImageButton>(R.id.btnPlay).setImageDrawable(resources.getDrawable(R.drawable.ic_play_filled))
            }else{
                playMusic()
            }
        }
    }

    private fun playMusic(){
        findViewById<ImageButton>(R.id.btnPlay).setImageDrawable(resources.getDrawable(R.drawable.ic_play_filled))
        if (this::selectedStation.isInitialized)
            playerService!!.playStream(selectedStation.url)
    }

    private fun loadInterstitial() {
        val adRequest = AdRequest.Builder()
            .setRequestAgent("android_studio:ad_template").build()
        mInterstitialAd.loadAd(adRequest)
    }

    private fun showInterstitial(){
        // Shows the ad only once it has loaded; otherwise it requests another load and nothing is
        // shown this time.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        } else {
            loadInterstitial()
        }
    }

    //Service Connection
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // The binder must be PlayerService.LocalBinder or the cast throws; registering makes the
        // service send its status strings to updateClient.
        playerService = (service as PlayerService.LocalBinder).serviceInstance
        playerService?.registerClient(this)

    }

    override fun onServiceDisconnected(name: ComponentName?) {
    }

    override fun updateClient(msgs: String?) {
        // Only "STARTED" is handled; equals on a null msgs returns false, so null is ignored.
        if (msgs.equals("STARTED")){
            isPlaying = true
            findViewById<ProgressBar>(R.id.pbHeaderProgress)?.visibility = View.GONE
            findViewById<ImageButton>(R.id.btnPlay).setImageDrawable(resources.getDrawable(R.drawable.ic_pause_filled))

        }
    }
}
