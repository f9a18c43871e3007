/*
 * Parcelable value for one toll point, so lists of them can go into a Parcel, as TripParameters
 * does with writeList before rebuilding them with this class's loader. writeToParcel writes the
 * name and the three doubles. CREATOR reads them back in the same order into an object made by the
 * empty constructor.
 */
package app.model.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable toll point: an interchange name and its NY E-ZPass, out-of-state E-ZPass and
 * tolls-by-mail amounts. It has no table or column mapping.
 */
public class TollPoint implements Parcelable {

    public String interchangeName;
    public double nyEzpassToll, oosEzpassToll, tbmToll;

    /**
     * Needed by CREATOR, which assigns every field after construction.
     */
    public TollPoint() { }

    public TollPoint(String interchangeName, double nyEzpassToll, double oosEzpassToll, double tbmToll) {
        this.interchangeName = interchangeName;
        this.nyEzpassToll = nyEzpassToll;
        this.oosEzpassToll = oosEzpassToll;
        this.tbmToll = tbmToll;
    }

    @Override public int describeContents() { return 0; }

    /**
     * The field order here must match createFromParcel: interchangeName, nyEzpassToll, oosEzpassToll, tbmToll.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(interchangeName);
        dest.writeDouble(nyEzpassToll);
        dest.writeDouble(oosEzpassToll);
        dest.writeDouble(tbmToll);
    }

    @SuppressWarnings("unused")
    public static final Creator<TollPoint> CREATOR = new Creator() {
        @Override public Object createFromParcel(Parcel parcel) {
            TollPoint tollPoint = new TollPoint();
            tollPoint.interchangeName = parcel.readString();
            tollPoint.nyEzpassToll = parcel.readDouble();
            tollPoint.oosEzpassToll = parcel.readDouble();
            tollPoint.tbmToll = parcel.readDouble();
            return tollPoint;
        }

        @Override public Object[] newArray(int i) {
            return new TollPoint[i];
        }
    };
}
