/*
 * Holds one rest area and maps it to the REST_AREAS table, keyed by restAreaId, or copies part of
 * it through an Android Parcel. Besides the raw coordinates, toContentValues stores sine and
 * cosine columns derived from latitude and longitude, so each row carries those terms precomputed.
 */
package app.model.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import app.util.AppUtils;

public class RestAreaEntity extends Entity implements Parcelable {

    public String restAreaId;
    public String title, type, additionalInfo;

    public String direction;

    public String route, location;
    /**
     * distance starts at -1 and is written neither to a column nor to the parcel.
     */
    public double milepost, latitude, longitude, distance = -1;

    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("REST_AREA_ID", restAreaId);
        values.put("TITLE", title);
        values.put("TYPE", type);
        // additionalInfo goes to a column named ADDITIONAL, not ADDITIONAL_INFO as in the service
        // tables.
        values.put("ADDITIONAL", additionalInfo);
        values.put("ROUTE", route);
        values.put("DIRECTION", direction);
        values.put("LOCATION", location);
        values.put("MILEPOST", milepost);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        // The four trig columns are computed by AppUtils helpers from the same latitude and
        // longitude stored in LATITUDE and LONGITUDE, so they stay consistent only when all six
        // are written together from one call.
        values.put("SIN_LAT", AppUtils.sinDegrees(latitude));
        values.put("SIN_LNG", AppUtils.sinDegrees(longitude));
        values.put("COS_LAT", AppUtils.cosDegrees(latitude));
        values.put("COS_LNG", AppUtils.cosDegrees(longitude));
        values.put("LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "REST_AREAS";
    }

    @Override public String getId() {
        return restAreaId;
    }

    @SuppressWarnings("unused")
    public RestAreaEntity(String restAreaId, String title, String type,
                          String additionalInfo, String route, String direction,
                          String location, double milepost, double latitude, double longitude) {

        this.restAreaId = restAreaId;
        this.title = title;
        this.type = type;
        this.additionalInfo = additionalInfo;
        this.route = route;
        this.direction = direction;
        this.location = location;
        this.milepost = milepost;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /* Parcelable */
    public RestAreaEntity() { }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes four strings and then three doubles, and createFromParcel must read the same types in
     * the same order. route, direction and location are not written, so a copy read back has them
     * null.
     */
    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(restAreaId);
        parcel.writeString(title);
        parcel.writeString(type);
        parcel.writeString(additionalInfo);
        parcel.writeDouble(milepost);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }

    @SuppressWarnings("unused")
    public static final Creator<RestAreaEntity> CREATOR = new Creator() {
        @Override public Object createFromParcel(Parcel parcel) {
            RestAreaEntity restArea = new RestAreaEntity();
            restArea.restAreaId = parcel.readString();
            restArea.title = parcel.readString();
            restArea.type = parcel.readString();
            restArea.additionalInfo = parcel.readString();
            restArea.milepost = parcel.readDouble();
            restArea.latitude = parcel.readDouble();
            restArea.longitude = parcel.readDouble();
            return restArea;
        }

        @Override public Object[] newArray(int size) {
            return new RestAreaEntity[size];
        }
    };
}
