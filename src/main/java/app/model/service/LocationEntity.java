package app.model.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable point with a label and milepost. It has no table or column mapping.
 */
public class LocationEntity implements Parcelable {

    public String label;
    public double latitude, longitude, milepost;

    public LocationEntity() { }

    public LocationEntity(String label, double latitude, double longitude, double milepost) {
        this.label = label;
        this.latitude = latitude;
        this.longitude = longitude;
        this.milepost = milepost;
    }

    @Override public int describeContents() { return 0; }

    /**
     * The field order here must match createFromParcel: label, latitude, longitude, milepost.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(milepost);
    }

    @SuppressWarnings("unused")
    public static final Creator<LocationEntity> CREATOR = new Creator() {
        @Override public Object createFromParcel(Parcel parcel) {
            LocationEntity location = new LocationEntity();
            location.label = parcel.readString();
            location.latitude = parcel.readDouble();
            location.longitude = parcel.readDouble();
            location.milepost = parcel.readDouble();
            return location;
        }

        @Override public Object[] newArray(int i) {
            return new LocationEntity[i];
        }
    };
}
