// Stand-in for Google Play services' ActivityRecognitionClient: there is no activity recognition here, so the client
// only accepts (and forgets) the PendingIntent; a run or test sends the ActivityRecognitionResult Intent itself.
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityRecognitionClient {
    public ActivityRecognitionClient(Activity activity) {
    }

    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        return Tasks.forResult(null);
    }
}
