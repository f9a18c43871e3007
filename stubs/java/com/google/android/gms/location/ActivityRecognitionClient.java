// Stand-in for Google Play services' ActivityRecognitionClient: there is no activity recognition here, so the client
// only accepts (and forgets) the PendingIntent; a run or test sends the ActivityRecognitionResult Intent itself.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class ActivityRecognitionClient {
    public ActivityRecognitionClient(Context context) {
    }

    public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
        return new Task<>();
    }

    public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
        return new Task<>();
    }
}
