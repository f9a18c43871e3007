/*
 * Holds a restaurant tied to a place by tpid, with an open-all-day flag and up to four schedule
 * slots, and maps it to the RESTAURANTS table or copies it through an Android Parcel. Each slot n
 * has daysN, hoursN and hoursDisplayN, stored in DAYS_N, HOURS_N and HOURS_DISPLAY_N. All of them
 * start null and no constructor sets them. serviceId, name and imageUrl come from ServiceEntity.
 */
package app.model.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class RestaurantEntity extends ServiceEntity implements Parcelable {

    /**
     * extra starts null and is written to no column and no parcel.
     */
    public String additionalInfo = null,
            days1 = null, hours1 = null, hoursDisplay1 = null, days2 = null, hours2 = null,
            hoursDisplay2 = null, days3 = null, hours3 = null, hoursDisplay3 = null,
            days4 = null, hours4 = null, hoursDisplay4 = null, extra = null;
    public String tpid;
    public boolean open24Hours;

    /**
     * Replaces the parent mapping, so NAME, TYPE and IMAGE_URL are not part of this row.
     * open24Hours goes through the Boolean overload of ContentValues.put.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("TPID", tpid);
        values.put("SERVICE_ID", serviceId);
        values.put("OPEN_24_HRS", open24Hours);
        values.put("ADDITIONAL_INFO", additionalInfo);
        values.put("DAYS_1", days1);
        values.put("HOURS_1", hours1);
        values.put("HOURS_DISPLAY_1", hoursDisplay1);
        values.put("DAYS_2", days2);
        values.put("HOURS_2", hours2);
        values.put("HOURS_DISPLAY_2", hoursDisplay2);
        values.put("DAYS_3", days3);
        values.put("HOURS_3", hours3);
        values.put("HOURS_DISPLAY_3", hoursDisplay3);
        values.put("DAYS_4", days4);
        values.put("HOURS_4", hours4);
        values.put("HOURS_DISPLAY_4", hoursDisplay4);

        return values;
    }

    @Override public String getTableName() {
        return "RESTAURANTS";
    }

    /**
     * Returns the inherited name.
     */
    @Override public String getName() {
        return name;
    }

    @Override public String getImageUrl() {
        return imageUrl;
    }

    public RestaurantEntity(String tpid, boolean open24Hours) {
        this.tpid = tpid;
        this.open24Hours = open24Hours;
    }

    /* Parcelable stuff */
    public RestaurantEntity() { }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes seventeen strings: tpid, serviceId, additionalInfo, name, imageUrl, then the four
     * slots in order, each as days, hours and display text. createFromParcel reads them back in
     * exactly this order, so adding or moving a field means changing both methods. open24Hours is
     * not written, so a copy read back has it false.
     */
    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tpid);
        parcel.writeString(serviceId);
        parcel.writeString(additionalInfo);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
        parcel.writeString(days1);
        parcel.writeString(hours1);
        parcel.writeString(hoursDisplay1);
        parcel.writeString(days2);
        parcel.writeString(hours2);
        parcel.writeString(hoursDisplay2);
        parcel.writeString(days3);
        parcel.writeString(hours3);
        parcel.writeString(hoursDisplay3);
        parcel.writeString(days4);
        parcel.writeString(hours4);
        parcel.writeString(hoursDisplay4);
    }

    @SuppressWarnings("unused")
    public static final Creator<RestaurantEntity> CREATOR = new Creator() {

        // Starts from the empty constructor, so any field not read here keeps its default.
        @Override public Object createFromParcel(Parcel parcel) {
            RestaurantEntity restaurant = new RestaurantEntity();
            restaurant.tpid = parcel.readString();
            restaurant.serviceId = parcel.readString();
            restaurant.additionalInfo = parcel.readString();
            restaurant.name = parcel.readString();
            restaurant.imageUrl = parcel.readString();
            restaurant.days1 = parcel.readString();
            restaurant.hours1 = parcel.readString();
            restaurant.hoursDisplay1 = parcel.readString();
            restaurant.days2 = parcel.readString();
            restaurant.hours2 = parcel.readString();
            restaurant.hoursDisplay2 = parcel.readString();
            restaurant.days3 = parcel.readString();
            restaurant.hours3 = parcel.readString();
            restaurant.hoursDisplay3 = parcel.readString();
            restaurant.days4 = parcel.readString();
            restaurant.hours4 = parcel.readString();
            restaurant.hoursDisplay4 = parcel.readString();
            return restaurant;
        }

        @Override public Object[] newArray(int size) {
            return new RestaurantEntity[size];
        }
    };
}
