package gov.ny.thruway.nysta.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.DetectedActivity;

import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.List;

/**
 * Each intent is handled on one worker thread, one at a time, and the service stops itself once no
 * intents remain.
 */
public class ActivityRecognitionService extends IntentService {

    public ActivityRecognitionService() {
        // The name is used for the worker thread.
        super("ActivityRecognitionService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // Get the update.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = extractResult(intent);

            // Get the most probable activity
            DetectedActivity mostProbableActivity =
                    result.getProbableActivities().get(0);

            // Get the confidence % (probability)
            int confidence = mostProbableActivity.getConfidence();

            // Get the type of the activity
            int activityType = mostProbableActivity.getType();

            // Receivers match on the action "ActivityRecognitionResult" and read the int extras
            // "Activity" and "Confidence", so these names must stay in step with them.
            Intent activityBroadcast = new Intent();
            activityBroadcast.setAction("ActivityRecognitionResult");
            activityBroadcast.putExtra("Activity", activityType);
            activityBroadcast.putExtra("Confidence", confidence);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(activityBroadcast);
        }
    }

    /**
     * A single result in the extras is preferred, whether it is stored as a byte array or as the
     * object itself. The list is consulted only when that gives nothing. Returns null when no
     * source holds a result.
     */
    private ActivityRecognitionResult extractResult(Intent intent) {
        ActivityRecognitionResult result = null;

        // If the intent contains an update
        if (ActivityRecognitionResult.hasResult(intent)) {

            // Get the Bundle
            Bundle extras = intent.getExtras();

            // If there are extras
            if (extras != null) {

                // Get the value of the key EXTRA_ACTIVITY_RESULT
                Object object = extras.get("com.google.android.location.internal.EXTRA_ACTIVITY_RESULT");

                // If the type of the value is a byte array
                if (object instanceof byte[]) {

                    // Convert byte array to an activity result object
                    result = SafeParcelableSerializer.deserializeFromBytes((byte[]) object, ActivityRecognitionResult.CREATOR);

                    // If the value is already an activity result
                } else if ((object instanceof ActivityRecognitionResult)) {

                    // Cast as an activity result
                    result = ((ActivityRecognitionResult) object);
                }
            }
        }

        // Otherwise use the last result of the list, if there is one
        if (result == null) {
            List resultList = SafeParcelableSerializer.deserializeIterableFromIntentExtra(intent, "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT_LIST", ActivityRecognitionResult.CREATOR);
            int count = resultList != null ? resultList.size() : 0;
            // With a list of 3, count becomes 2, so the last entry is used. A null or empty list
            // leaves result null.
            if ((count > 0)) {
                count = count - 1;
                result = (ActivityRecognitionResult) resultList.get(count);
            }
        }

        return result;
    }
}
