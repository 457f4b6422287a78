/*
 * Plays a network audio stream with ExoPlayer inside a bound service and keeps the service in the
 * foreground with a notification. A client binds through onBind, gets the service from
 * LocalBinder, and registers a Callbacks object. It then drives playback with playStream and
 * pausePlayer. The service answers with the strings "SESSION_ID", "STARTED" and "PAUSED". The
 * player is built in onCreate and released in onDestroy, so it lives exactly as long as the
 * service, and registerClient is expected before playback because the listeners call the
 * registered client directly.
 */
package com.cq.gmaillite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class PlayerService extends Service {

    // ExoPlayer instance used for playback
    SimpleExoPlayer simpleExoPlayer;

    /**
     * Stays 0 until ExoPlayer reports a session; the client reads it through the getter after
     * receiving "SESSION_ID".
     */
    private int audioSessionId;

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }



    // Save callback instance for communication with activity
    private Callbacks activity;

    // The player's event listener, replaced on each playStream
    private Player.EventListener eventListener;

    // Broadcast action sent by the notification button
    public static final String NOTIFY_PLAY = "com.cq.gmaillite.play";

    /**
     * The same binder instance is returned to every binding client, so all of them reach this one
     * service object.
     */
    private final IBinder mBinder = new LocalBinder();

    /**
     * One id serves both startForeground and manager.notify, so each playStream replaces the
     * existing notification instead of adding another.
     */
    int NOTIFICATION_ID = 1111;

    // Notification channel
    private static final String CHANNEL_NAME = "radio-world-channel-name";
    /**
     * createChannel returns this id, so the channel and the builder always agree on it.
     */
    private static final String CHANNEL_ID = "radio-world-channel-id";

    /**
     * Evaluated once, when the service object is constructed.
     */
    private boolean isBigNotificationSupported = Utils.currentVersionSupportBigNotification();



    // Initialize the player
    @Override
    public void onCreate() {

        // Build simpleExoPlayer
        simpleExoPlayer = new SimpleExoPlayer.Builder(this).build();

        // Listen for audio session id
        simpleExoPlayer.addAnalyticsListener(new AnalyticsListener() {
            // The id is stored before the client is told, so a client calling getAudioSessionId in
            // response to "SESSION_ID" sees the new value.
            @Override
            public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
                setAudioSessionId(audioSessionId);
                activity.updateClient("SESSION_ID");
            }
        });
    }

    // Callbacks
    public interface Callbacks{
        void updateClient(String data);
    }

    // Registers the client for communication between the activity and the service
    public void registerClient(Callbacks activity){
        this.activity = activity;
    }


    /**
     * Replaces the listener, builds a progressive source for the URL, prepares it and starts
     * playback, then posts the notification; calling it again switches the player to the new
     * stream.
     */
    public void playStream(String streamURL) {

        // Event listener
        simpleExoPlayer.removeListener(eventListener);
        // The assignment keeps the new listener in the field so the next call can remove it;
        // without the removal above, each call would stack another listener and the client would
        // get repeated "STARTED" messages.
        simpleExoPlayer.addListener(eventListener = new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch(playbackState) {
                    case Player.STATE_IDLE:
                        Log.i("PLAYERSTATE", "Player.STATE_IDLE");
                        break;
                    case Player.STATE_BUFFERING:
                        Log.i("PLAYERSTATE", "Player.STATE_BUFFERING");
                        break;
                    case Player.STATE_READY:
                        // Send message back to the client; a paused player is ready too
                        if (playWhenReady) {
                            activity.updateClient("STARTED");
                        }
                        Log.i("PLAYERSTATE", "Player.STATE_READY");
                        break;
                    case Player.STATE_ENDED:
                        Log.i("PLAYERSTATE", "Player.STATE_ENDED");
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

                String errorMessage = e.getMessage();
                // The message is checked for null first, and only messages containing "404"
                // produce a toast; every other error is silently ignored here.
                if (errorMessage != null && errorMessage.contains("404")) {
                    Toast.makeText(getApplicationContext(), "Media Stream is not reachable, please try other channel", Toast.LENGTH_LONG).show();
                }
            }
        });

        System.out.println(streamURL);
        // Use default data source factory
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "gmaillite-world"));

        // Set the data source and the simple exoplayer
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(streamURL));
        // Play the stream
        simpleExoPlayer.prepare(mediaSource);
        // Playback begins when buffering reaches STATE_READY, which is what triggers the "STARTED"
        // message above.
        simpleExoPlayer.setPlayWhenReady(true);
        newNotification();
    }

    /**
     * The client hears "PAUSED" before the player stops; the prepared source is kept, so the
     * stream is not reloaded.
     */
    void pausePlayer(){
        // Send message back to the client
        activity.updateClient("PAUSED");
        simpleExoPlayer.setPlayWhenReady(false);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system will not recreate this service on its own after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stop the playback
        simpleExoPlayer.setPlayWhenReady(false);
        // The player is stopped and then released; after release it cannot be used again, so this
        // must run last.
        simpleExoPlayer.stop();
        simpleExoPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        System.out.print("Service On Bind\n");
        return mBinder;
    }

    /**
     * Gives clients in the same process a direct reference to the running service.
     */
    class LocalBinder extends Binder {
        PlayerService getServiceInstance() {

            return PlayerService.this;
        }
    }



    /*
     * Notification player
     */
    private void newNotification() {
        // Channels exist only from Android O up, so the channel is created only there.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createChannel(CHANNEL_ID, CHANNEL_NAME): "";

        RemoteViews customNotificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews bigNotificationLayout = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);

        Intent notificationIntent = new Intent(NOTIFY_PLAY);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse and update one
        // PendingIntent that broadcasts NOTIFY_PLAY.
        PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        builder.setSmallIcon(R.drawable.ic_music).setContentTitle("Testing");

        builder.addAction(R.id.btnDelete, "Close", pi);

        Notification notify = builder.build();
        // The action and the layout's button share one PendingIntent, so both send the same
        // broadcast.
        customNotificationLayout.setOnClickPendingIntent(R.id.btnDelete, pi);

        // Set after build(), so the custom layout replaces the builder's default collapsed view.
        notify.contentView = customNotificationLayout;

        // The notification is posted here and again through the manager, both under the same id.
        startForeground(NOTIFICATION_ID, notify);

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(NOTIFICATION_ID, notify);
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private String createChannel (String channelId, String channelName) {
        // Creating a channel with an existing id does not add a duplicate, so repeated calls from
        // newNotification are harmless.
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.createNotificationChannel(chan);
        return channelId;
    }

}
