/*
 * Keeps a foreground notification showing the app name and the current item of the AiPlayerEngine
 * singleton, with play/pause and close buttons. Start intents reach onStartCommand, which routes
 * them by action string to power on, power off, update, or one of the two button handlers. The
 * buttons' PendingIntents carry those same action strings back into this service. The fields
 * notification and notificationEnabled are shared state: power-on builds and stores the
 * notification, update edits its content view and reposts it, and power-off clears both, so update
 * only has an effect after power-on.
 */
package com.syvorix.asus2;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

public class ASNotificationService extends Service {
    // member variables
    public int notificationID = 1;
    /**
     * Set by notificationPowerOn; notificationUpdate edits its contentView in place. It is null
     * whenever notificationEnabled is false.
     */
    public Notification notification = null;
    /**
     * Guard flag: power-on only builds when it is false, while update and power-off only act when
     * it is true, so repeated calls do nothing.
     */
    public boolean notificationEnabled = false;



    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    // public methods

    /* The service is started with an intent that specifies an action. The possible actions are:
     *
     * notificationPowerOn turns on the foreground notification.
     * notificationPowerOff switches the notification off.
     * notificationUpdate refreshes the notification.
     * com.syvorix.asus2.ASNotificationService.Play plays or pauses the item.
     * com.syvorix.asus2.ASNotificationService.Close shuts down the engine and the app.
     */

    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the dispatch and goes straight to the superclass result.
        if (intent != null) {
            String action = intent.getAction();

            if (action == null) {
                Log.i("AiPlayer", "ASNotificationService onStartCommand action = null");
                return super.onStartCommand(intent, flags, startId);
            } else {
                Log.i("AiPlayer", "ASNotificationService onStartCommand action = " + action);
            }
            // Matching ignores case, so "NOTIFICATIONUPDATE" also triggers an update; an action
            // matching none of these is only logged.
            if (action.equalsIgnoreCase("notificationPowerOn")) {
                notificationPowerOn();
            } else
            if (action.equalsIgnoreCase("notificationPowerOff")) {
                notificationPowerOff();
            } else
            if (action.equalsIgnoreCase("notificationUpdate")) {
                notificationUpdate();
            } else
            if (action.equalsIgnoreCase("com.syvorix.asus2.ASNotificationService.Play")) {
                clickPlay();
            } else
            if (action.equalsIgnoreCase("com.syvorix.asus2.ASNotificationService.Close")) {
                clickClose();
            }

        }
        // Whichever branch ran, the return value comes from the default Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }


    // === Foreground Notification

    public boolean notificationPowerOn() {
        // Only the first call builds; while enabled, further calls return true without rebuilding,
        // so later engine changes must be pushed through notificationUpdate.
        if (notificationEnabled == false) {
            // bulid the notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(R.drawable.notification_small_icon2);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText("Ready to play ~");
            // An ongoing notification cannot be swiped away by the user.
            builder.setOngoing(true);

            // Creates an Intent for the Activity
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, tapping the notification returns to an existing MainActivity and
            // clears any activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Sets the pending intent to be activated when the notification is clicked
            PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(notificationPendingIntent);

            // Sets the custom remoteView
            RemoteViews remoteView = new RemoteViews(this.getPackageName(), R.layout.notification);
            // title & description
            AiPlayerEngine engine = AiPlayerEngine.getInstance();
            String itemName = "Ready to play ~";
            // Only the upper bound is checked: with 3 items and playIndex 3, the subtitle keeps
            // the placeholder and the play button is hidden.
            if (engine.playIndex < engine.nowplayingPlaylist.items.size()) {
                itemName = engine.nowplayingPlaylist.items.get(engine.playIndex).name;
                remoteView.setViewVisibility(R.id.playButton, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.playButton, View.GONE);
            }
            remoteView.setTextViewText(R.id.titleTextView, getString(R.string.app_name));
            remoteView.setTextViewText(R.id.subtitleTextView, itemName);
            // play state
            if (engine.playerGetState() == "Started") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_pause_over_video_gray);
                } else {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_pause_over_video);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_play_over_video_gray);
                } else {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_play_over_video);
                }
            }
            // go with Lollipop's light/dark theme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteView.setTextColor(R.id.titleTextView, 0xff000000);
                remoteView.setTextColor(R.id.subtitleTextView, 0xff000000);
                remoteView.setImageViewResource(R.id.closeButton, R.drawable.ic_action_remove_gray);
            } else {
                remoteView.setTextColor(R.id.titleTextView, 0xffffffff);
                remoteView.setTextColor(R.id.subtitleTextView, 0xffffffff);
                remoteView.setImageViewResource(R.id.closeButton, R.drawable.ic_action_remove);
            }
            // button play
            Intent playIntent = new Intent("com.syvorix.asus2.ASNotificationService.Play");
            // getService routes a tap back into onStartCommand, which dispatches it to clickPlay;
            // both buttons use request code 0 but different actions, so their PendingIntents stay
            // distinct.
            PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.playButton, playPendingIntent);
            // button close
            Intent closeIntent = new Intent("com.syvorix.asus2.ASNotificationService.Close");
            PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.closeButton, closePendingIntent);

            builder.setContent(remoteView);
            notification = builder.build();

            // Posts the notification under notificationID and promotes the service to the
            // foreground.
            startForeground(notificationID, notification);

            // Set only after startForeground has run, so a failure while building leaves power-on
            // retryable.
            notificationEnabled = true;
        }

        return true;
    }

    public boolean notificationPowerOff() {
        if (notificationEnabled == true) {
            // Passing true also removes the notification from the status bar.
            stopForeground(true);
            notification = null;
            notificationEnabled = false;
        }

        return true;
    }

    public boolean notificationUpdate() {
        if (notificationEnabled == true) {
            // Reuses the stored notification's content view; this is non-null only because
            // notificationEnabled guards it.
            RemoteViews remoteView = notification.contentView;
            // title & description
            AiPlayerEngine engine = AiPlayerEngine.getInstance();
            String itemName = "Ready to play ~";
            // Mirrors the view setup in notificationPowerOn, so any change to one must be repeated
            // in the other to keep both paths showing the same layout.
            if (engine.playIndex < engine.nowplayingPlaylist.items.size()) {
                itemName = engine.nowplayingPlaylist.items.get(engine.playIndex).name;
                remoteView.setViewVisibility(R.id.playButton, View.VISIBLE);
            } else {
                remoteView.setViewVisibility(R.id.playButton, View.GONE);
            }
            remoteView.setTextViewText(R.id.titleTextView, getString(R.string.app_name));
            remoteView.setTextViewText(R.id.subtitleTextView, itemName);
            // play state
            if (engine.playerGetState() == "Started") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_pause_over_video_gray);
                } else {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_pause_over_video);
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_play_over_video_gray);
                } else {
                    remoteView.setImageViewResource(R.id.playButton, R.drawable.ic_action_play_over_video);
                }
            }
            // go with Lollipop's light/dark theme
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                remoteView.setTextColor(R.id.titleTextView, 0xff000000);
                remoteView.setTextColor(R.id.subtitleTextView, 0xff000000);
                remoteView.setImageViewResource(R.id.closeButton, R.drawable.ic_action_remove_gray);
            } else {
                remoteView.setTextColor(R.id.titleTextView, 0xffffffff);
                remoteView.setTextColor(R.id.subtitleTextView, 0xffffffff);
                remoteView.setImageViewResource(R.id.closeButton, R.drawable.ic_action_remove);
            }

            // Calling startForeground again with the same id and the edited notification replaces
            // what is shown.
            startForeground(notificationID, notification);
        }
        return true;
    }

    // Called when the user taps the play button in the notification.
    public void clickPlay() {
        AiPlayerEngine engine = AiPlayerEngine.getInstance();
        String playerState = engine.playerGetState();
        // Started pauses through playerPlayPause; Paused, Stopped and PlaybackCompleted resume
        // through playerPlayStart. Any other state starts the current item by URL if playIndex is
        // in range, and otherwise does nothing. The notification itself is not refreshed here.
        if (playerState == "Started") {
            engine.playerPlayPause();
        } else
        if (playerState == "Paused") {
            engine.playerPlayStart();
        } else
        if (playerState == "Stopped") {
            engine.playerPlayStart();
        } else
        if (playerState == "PlaybackCompleted") {
            engine.playerPlayStart();
        } else
        if (engine.playIndex < engine.nowplayingPlaylist.items.size()) {
            engine.playerPlayURL(engine.nowplayingPlaylist.items.get(engine.playIndex));
        }
    }


    // Called when the user taps the close button in the notification.
    public void clickClose() {
        AiPlayerEngine engine = AiPlayerEngine.getInstance();
        // The activity is read from the engine before the engine is reset, and the cast expects
        // mainContext to be a MainActivity or null.
        MainActivity activity = (MainActivity)engine.mainContext;
        // kill the engine
        engine.upnpCallbacks = null;
        engine.powerOff();
        AiPlayerEngine.resetInstance();
        // kill the app
        if (activity != null) {
            // Any exception while finishing the activity is caught and logged, so clickClose still
            // returns normally.
            try {
                if (activity.isFinishing() == false) {
                    activity.finish();
                    Log.i("AiPlayer", "ASNotificationService clickClose");
                }
            } catch (Exception e) {
                Log.i("AiPlayer", "ASNotificationService clickClose exception");
            }
        }
}


}
