/*
 * Runs voice mode as an Android service. On creation it clears the stored announcements, starts
 * text-to-speech, connects a Google API client for location and registers local receivers for
 * volume and activity-recognition results. Once the client connects, it requests high-accuracy
 * fused location updates and activity updates every 5 seconds. The speak and playSilentUtterance
 * methods take transient ducking audio focus and track utterance ids in pendingUtterances, so
 * focus is given up when the last one ends. Several paths call stopSelf, and onDestroy undoes the
 * registrations, restores the volume and broadcasts VOICE_MODE_STOP, with shared status kept in
 * the TwyApp voiceModeRunning, voiceModeStatus and voiceModeStatusDetail fields.
 */
package gov.ny.thruway.nysta.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationCallback;

import com.google.android.gms.location.LocationRequest;

import app.camera.ui.WeakLocationCallback;
import app.roads.data.RoadDatabase;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;
import app.voicemode.LocationUpdateCallback;

import gov.ny.thruway.nysta.R;
import gov.ny.thruway.nysta.ThruwayMapActivity;
import gov.ny.thruway.nysta.TwyApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The service is its own callback target: the Google API client reports connection results to
 * onConnected and onConnectionFailed, and the TextToSpeech engine reports readiness to onInit.
 */
public class VoiceModeService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        TextToSpeech.OnInitListener {
    // Constants
    public static final int DEFAULT_VALUE = 0;

    // What we need to do our tracking
    public GoogleApiClient apiClient;
    /**
     * The application object whose voice-mode flags this service sets on create and clears or
     * updates on destroy and in the stop runnables.
     */
    public TwyApp app;
    public ArrayList<String> layerNames;
    /**
     * Becomes true only in onInit after US English is accepted; speak, playSilentUtterance and
     * onDestroy say nothing while it is false.
     */
    public boolean ttsReady = false;
    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    public TextToSpeech tts;

    public String userKey;

    /**
     * Synchronized because the utterance progress callbacks can run on a TTS thread while speak
     * adds ids from the main thread; duplicates are allowed and remove drops one match.
     */
    public List<String> pendingUtterances = Collections.synchronizedList(new ArrayList<>());
    public int failedRequestCount = 0;
    /**
     * Written by activityReceiver: true after a confident activity 0 result, false after any other
     * result.
     */
    public boolean driving = false;
    public ActivityRecognitionClient activityClient;
    /**
     * Keeps the 60 minute inactivity timer from being posted more than once while non-driving
     * results keep arriving.
     */
    public boolean inactivityTimerStarted = false;

    /**
     * General setup methods
     */
    public class LocalBinder extends Binder {}

    /**
     * LocalBinder declares no methods, so a bound client gets only this token back from onBind.
     */
    public final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // A fresh random id is made for each service instance, so it changes every time voice mode
        // starts.
        userKey = AppUtils.newRandomId();

        app = (TwyApp) getApplicationContext();
        // Status 1 marks a running session; onDestroy only resets status 1 back to 0.
        app.voiceModeRunning = true;
        app.voiceModeStatus = 1;
        app.voiceModeStatusDetail = null;

        // Remember the current volume whenever another part of the app asks for it.
        IntentFilter volumeFilter = new IntentFilter();
        volumeFilter.addAction("SET_VOLUME");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(volumeReceiver, volumeFilter);

        // Activity recognition results drive the inactivity timer.
        IntentFilter activityFilter = new IntentFilter();
        activityFilter.addAction("ActivityRecognitionResult");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityReceiver, activityFilter);

        // Deletes all announcements for a fresh start
        SQLiteDatabase sqLiteDatabase = RoadDatabase.getInstance(getApplicationContext()).getWritableDatabase();
        // The delete runs in a transaction; on an exception it is logged, setTransactionSuccessful
        // is skipped and endTransaction rolls the delete back.
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete("ANNOUNCEMENTS", null, null);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            sqLiteDatabase.endTransaction();
        }

        // Engine setup is asynchronous; nothing can be spoken until onInit runs and sets ttsReady.
        tts = new TextToSpeech(getApplicationContext(), this);

        activityClient = new ActivityRecognitionClient(this);

        // Location Services
        locationClient = new FusedLocationProviderClient(this);

        // The client is built only when no client exists yet, so repeated onCreate calls on one
        // instance reuse it.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);
            apiClient = builder.build();
        }

        // Connecting is asynchronous; location and activity updates are requested later in
        // onConnected, or the service stops in onConnectionFailed.
        apiClient.connect();

        locationRequest = LocationRequest.create();

        // Configure the location request.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captures the music volume before any ducking, so restoreVolume can put it back later.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Stops speech on focus loss, lowers the music volume when ducking and restores it on gain.
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    // Permanent loss of focus. Stop playback.
                    if (tts != null) {
                        if (tts.isSpeaking()) tts.stop();
                    }
                    // Stop the service unless focus comes back within 30 seconds.
                    handler.postDelayed(stopServiceTask, TimeUnit.SECONDS.toMillis(30));
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    // Transient loss; basically the same as a permanent loss but we don't need to stop the service.
                    if (tts != null) {
                        if (tts.isSpeaking()) tts.stop();
                    }
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    // Lost focus, but it's okay for us to continue the track quietly.
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    // Just a simple bit to lower the volume as it needs to be.
                    int maximumVolume = 5;
                    int floor = 1;
                    int deduction = 0;
                    // Lowers the volume to the floor of 1 when it is from 2 to 5, leaves 0 or 1 as
                    // is, and subtracts 5 above that: 4 becomes 1, 1 stays 1, 12 becomes 7.
                    if (savedVolume > floor && savedVolume <= maximumVolume) {
                        deduction = savedVolume - floor;
                    } else if (savedVolume <= floor) {
                        deduction = 0;
                    } else {
                        deduction = maximumVolume;
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume - deduction, 0);
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    // Puts back the volume saved before ducking; after a full loss the saved value
                    // is the one from create or the last SET_VOLUME broadcast.
                    restoreVolume();
                    // Cancel the pending stop.
                    handler.removeCallbacks(stopServiceTask);
                }
            }
        };

        requestQueue = VolleyManager.getInstance(this).getRequestQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Extract the names of the layers currently active.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // If the extras carry no ListLayers entry, getStringArrayList returns null and
                // layerNames is null rather than empty.
                layerNames = extras.getStringArrayList("ListLayers");
            } else {
                layerNames = new ArrayList<>();
            }

            // Foreground service notification.
            if (intent.getAction() != null) {
                // Only the start action posts the notification and enters the foreground; an
                // intent with another action or none just refreshes layerNames.
                if (intent.getAction().equals("gov.ny.thruway.nysta.action.startforeground")) {
                    Intent notificationIntent = new Intent(this, ThruwayMapActivity.class);
                    notificationIntent.setAction("gov.ny.thruway.nysta.action.map");
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_large);
                    // Tapping the notification opens the map activity in a new, cleared task.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    final Intent stopIntent = new Intent(this, VoiceModeService.class);
                    stopIntent.setAction("gov.ny.thruway.nysta.action.stopforeground");
                    // FLAG_CANCEL_CURRENT replaces any earlier stop intent, so the button always
                    // carries this one.
                    PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    if (notificationManager != null) {
                        String channelId = "voice_mode_channel";
                        // Notification channels exist from Android 8.0 on; creating a channel with
                        // the same id again leaves the existing one in place.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            notificationManager.createNotificationChannel(
                                    new NotificationChannel(channelId,
                                            channelId,
                                            NotificationManager.IMPORTANCE_LOW));
                        }

                        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

                        builder.setContentTitle(getString(R.string.voice_mode_notification_title));
                        builder.setTicker(getString(R.string.voice_mode_notification_ticker));
                        builder.setContentText(getString(R.string.voice_mode_notification_text));
                        builder.setSmallIcon(R.drawable.app_icon_large);
                        // The large icon is the decoded app icon scaled to 128 by 128 pixels
                        // without filtering.
                        builder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
                        builder.setOngoing(true);
                        builder.setContentIntent(pendingIntent);

                        // A stop button for the notification.
                        String stopLabel = getString(R.string.notification_voice_mode_turn_off);
                        builder.addAction(new NotificationCompat.Action(R.drawable.ic_close_white_24dp,
                                stopLabel, stopPendingIntent));
                        Notification notification = builder.build();

                        // Foreground mode is entered only when the notification manager was
                        // available; id 101 is the id of the ongoing notification.
                        startForeground(101, notification);
                    }
                } else if (intent.getAction().equals("gov.ny.thruway.nysta.action.stopforeground")) {
                    // Reached from the notification's stop button, which sends this action back to
                    // the service.
                    stopForeground(true);
                    stopSelf();
                }
            }
        }
        // After being killed the system recreates the service with a null intent, which the null
        // check above skips, keeping the earlier layerNames and foreground state untouched.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app away from recents ends voice mode as well.
        stopSelf();
    }

    /**
     * Requests are expected to be tagged voice_mode_tag so onDestroy can cancel them in one call.
     */
    public RequestQueue requestQueue;

    @Override
    public void onDestroy() {
        // Finish off with a simple spoken notification if all goes well.
        if (tts != null && ttsReady) {
            // When focus is granted, TTS is left running so the farewell can play with QUEUE_FLUSH
            // dropping queued speech; the progress listener shuts TTS down once finalSpeech ends
            // or fails.
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                handler.removeCallbacks(stopServiceTask);
                String utteranceId = "finalSpeech";
                pendingUtterances.add(utteranceId);
                tts.speak("Voice mode off", TextToSpeech.QUEUE_FLUSH, null, utteranceId);
            } else {
                tts.shutdown();
            }
        } else if (tts != null) {
            tts.shutdown();
        }

        // Stop listening to the local broadcasts.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(volumeReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityReceiver);

        audioManager.abandonAudioFocus(focusListener);
        // All three delayed stoppers are removed so none can call stopSelf or overwrite the status
        // after destruction.
        handler.removeCallbacks(stopServiceTask);
        handler.removeCallbacks(offRoadStopper);
        handler.removeCallbacks(inactivityStopper);
        inactivityTimerStarted = false;
        app.voiceModeRunning = false;

        // Location updates are removed only while the client is connected and a callback was
        // registered in onConnected.
        if (apiClient.isConnected()) {
            if (locationClient != null && locationCallback != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }
        }

        // Stop the activity recognition updates
        PendingIntent pi = getActivityPendingIntent();
        // Uses the same PendingIntent as in onConnected so the activity registration made there is
        // matched and removed.
        activityClient.removeActivityUpdates(pi);

        // The listeners are unregistered before disconnecting so no late connection callback
        // reaches this destroyed service.
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        apiClient.disconnect();

        restoreVolume();
        // Only status 1 is reset to 0. A 3 or 4 written by inactivityStopper or offRoadStopper
        // before they call stopSelf stays visible to readers of the app status.
        if (app.voiceModeStatus == 1) {
            app.voiceModeStatus = 0;
            app.voiceModeStatusDetail = null;
        }
        // This broadcast is always sent. After an inactivity or off-road stop, listeners get a
        // second VOICE_MODE_STOP with Status 2 following the one with 3 or 4.
        Intent broadcastStop = new Intent("VOICE_MODE_STOP")
                .putExtra("Status", 2);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastStop);

        // Drops any queued or running network requests tagged for voice mode.
        requestQueue.cancelAll("voice_mode_tag");
    }

    /**
     * TTS stuff.
     */
    public Runnable stopServiceTask = new Runnable() {
        // Posted 30 seconds after a permanent focus loss; removed when focus comes back and
        // whenever new speech gets focus.
        @Override
        public void run() {
            stopSelf();
        }
    };

    @Override
    public void onInit(int status) {
        // Listener setup and the greeting happen only if the engine started and US English data is
        // present and supported.
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.US);
            if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        // Checks the size before removing: with two ids pending the first finish
                        // keeps focus and the second, seeing size 1, gives it up.
                        if (pendingUtterances.size() <= 1) {
                            audioManager.abandonAudioFocus(focusListener);
                        }
                        pendingUtterances.remove(utteranceId);
                        // Once the final speech finishes, shut down TTS.
                        if (utteranceId.equals("finalSpeech")) {
                            if (tts != null) {
                                tts.stop();
                                tts.shutdown();
                            }
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // A failed utterance is logged and then handled like a finished one, so
                        // focus is still released and TTS still shuts down after finalSpeech.
                        ErrorLogger.getInstance().logNonFatal("VoiceModeService",
                                "Error with utterance: " + utteranceId);
                        if (pendingUtterances.size() <= 1) {
                            audioManager.abandonAudioFocus(focusListener);
                        }
                        pendingUtterances.remove(utteranceId);
                        // Once the final speech finishes, shut down TTS.
                        if (utteranceId.equals("finalSpeech")) {
                            if (tts != null) {
                                tts.stop();
                                tts.shutdown();
                            }
                        }
                    }
                });
                ttsReady = true;
                // ttsReady is set first because speak does nothing while it is false.
                speak("Voice mode on. Drive safely.");
            }
        }
    }

    /* support functions. */
    public final PendingIntent getActivityPendingIntent() {
        // Registration in onConnected and removal in onDestroy both get their PendingIntent from here. The
        // intent and request code 0 must stay the same in both places so the removal matches the
        // registration.
        Intent intent = new Intent(getApplicationContext(), ActivityRecognitionService.class);
        // FLAG_MUTABLE lets the platform attach the recognition result to the intent delivered to
        // ActivityRecognitionService.
        return PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    public final void restoreVolume() {
        // -1 is the unset marker; when nothing was saved, the current volume is written back
        // unchanged.
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    /**
     * Speech is queued after anything still playing; if audio focus is refused the text is dropped
     * without retry.
     */
    public final void speak(String thingToSay) {
        if (tts != null && ttsReady) {
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    handler.removeCallbacks(stopServiceTask);
                    // Ids come from the clock, so two calls in the same millisecond share an id
                    // and the list holds it twice.
                    String utteranceId = "utterance" + System.currentTimeMillis();
                    pendingUtterances.add(utteranceId);
                    tts.speak(thingToSay, TextToSpeech.QUEUE_ADD, null, utteranceId);
            }
        }
    }

    /**
     * Does what speak does but queues silence of the given length in milliseconds, going through
     * the instance passed in.
     */
    public static void playSilentUtterance(VoiceModeService vms, long duration) {
        if (vms.tts != null && vms.ttsReady) {
            if (vms.audioManager.requestAudioFocus(vms.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                    == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    vms.handler.removeCallbacks(vms.stopServiceTask);
                    String utteranceId = "utterance" + System.currentTimeMillis();
                    vms.pendingUtterances.add(utteranceId);
                    vms.tts.playSilentUtterance(duration, TextToSpeech.QUEUE_ADD, utteranceId);
            }
        }
    }

    /**
     * Holds a field reference to the same LocationUpdateCallback that onConnected wraps in
     * locationCallback.
     */
    public LocationCallback locationUpdateCallback;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;
    public Location lastLocation;
    public WeakLocationCallback locationCallback;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Voice mode cannot work without the location client, so a failed connection ends the
        // service.
        stopSelf();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates need fine location permission; without it the service stops, though the
        // activity request below is still made.
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationUpdateCallback updateCallback = new LocationUpdateCallback(this);
            locationUpdateCallback = updateCallback;
            locationCallback = new WeakLocationCallback(updateCallback);
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } else {
            stopSelf();
        }
        int updateInSeconds = 5;
        PendingIntent pi = getActivityPendingIntent();
        // Activity results go every 5000 ms to ActivityRecognitionService, which is expected to
        // relay them as ActivityRecognitionResult broadcasts.
        activityClient.requestActivityUpdates(TimeUnit.SECONDS.toMillis(updateInSeconds), pi);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    /**
     * Created when the service object is constructed on the main thread, so the posted stoppers
     * run on the main looper.
     */
    public Handler handler = new Handler();
    public boolean autoStart = true;

    // Stops voice mode after the inactivity period.
    public Runnable inactivityStopper = new Runnable() {
        // Status 3 plus its broadcast come before stopSelf, so listeners hear the inactivity stop
        // first and onDestroy leaves status 3 as is.
        @Override
        public void run() {
            app.voiceModeStatus = 3;
            app.voiceModeStatusDetail = null;
            Intent broadcastInactivity = new Intent("VOICE_MODE_STOP")
                    .putExtra("Status", 3);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastInactivity);
            stopSelf();
        }
    };

    public BroadcastReceiver activityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = intent.getAction();
            if (broadcastAction != null && broadcastAction.equals("ActivityRecognitionResult")) {
                // Missing extras read as 0, so a result with no confidence counts as activity 0 at
                // 0 percent and starts the timer.
                int activity = intent.getIntExtra("Activity", 0);
                int confidence = intent.getIntExtra("Confidence", 0);
                // Activity 0 with enough confidence cancels the inactivity timer; anything else starts it.
                if (activity == 0 && confidence > 50) {
                    handler.removeCallbacks(inactivityStopper);
                    inactivityTimerStarted = false;
                    driving = true;
                } else {
                    if (!inactivityTimerStarted) {
                        // Stop voice mode if this continues for 60 minutes.
                        inactivityTimerStarted = true;
                        // 60 minutes is 3600000 ms; later non-driving results do not push this
                        // deadline back.
                        handler.postDelayed(inactivityStopper, TimeUnit.MINUTES.toMillis(60));
                    }
                    driving = false;
                }
            }
        }
    };

    public boolean offRoadStopScheduled = false;
    public Runnable offRoadStopper = new Runnable() {
        @Override
        public void run() {
            // Status 4 marks an off-road stop and stays set after onDestroy, which only resets
            // status 1.
            app.voiceModeStatus = 4;
            app.voiceModeStatusDetail = null;
            Intent broadcastStop = new Intent("VOICE_MODE_STOP")
                    .putExtra("Status", 4);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastStop);
            stopSelf();
        }
    };

    public boolean started = false;
    public boolean onRoad = false;
    public boolean morePointsRequested = false;

    /**
     * -1 means no volume saved; onCreate replaces it right away with the current music volume.
     */
    public int savedVolume = -1;

    // Stores the current music volume when asked to.
    public BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String broadcastAction = intent.getAction();
            if (broadcastAction != null && broadcastAction.equals("SET_VOLUME")) {
                // Replaces the saved level with the current music volume, so restoreVolume returns
                // to it later.
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }
    };
}
