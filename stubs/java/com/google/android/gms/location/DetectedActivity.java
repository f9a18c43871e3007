// Stand-in for Google Play services' DetectedActivity: one activity type (vehicle, foot, still...) with its confidence.
package com.google.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

public class DetectedActivity implements Parcelable {
    public static final Creator<DetectedActivity> CREATOR = new Creator<DetectedActivity>() {
        @Override
        public DetectedActivity createFromParcel(Parcel in) {
            int type = in.readInt();
            return new DetectedActivity(type, in.readInt());
        }

        @Override
        public DetectedActivity[] newArray(int size) {
            return new DetectedActivity[size];
        }
    };

    private final int activityType;
    private final int confidence;

    public DetectedActivity(int activityType, int confidence) {
        this.activityType = activityType;
        this.confidence = confidence;
    }

    public int getType() {
        return activityType;
    }

    public int getConfidence() {
        return confidence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes two bare ints, unlike the real SafeParcelable layout, so parcels from the real
        // class cannot be read.
        dest.writeInt(activityType);
        dest.writeInt(confidence);
    }
}
