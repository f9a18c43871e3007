/*
 * Holds a fuel service tied to one place by tpid; it can be built from JSON through Gson, copied
 * through an Android Parcel, or flattened into FUEL table columns. It extends ServiceEntity but
 * keeps its own service id in fuelServiceId, which SERVICE_ID and getServiceId both use, while
 * name and imageUrl come from the parent.
 */
package app.model.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FuelEntity extends ServiceEntity implements Parcelable {

    /**
     * Gson fills this field from the JSON key "id" and additionalInfo from "additionalinfo", so
     * renaming either Java field leaves parsing unchanged.
     */
    @SerializedName("id")
    private String fuelServiceId = null;
    @SerializedName("additionalinfo")
    private String additionalInfo = null;
    public String tpid;

    /**
     * Replaces the parent's mapping outright, so only these three columns are written and parent
     * fields such as name and type are not.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("TPID", tpid);
        values.put("SERVICE_ID", fuelServiceId);
        values.put("ADDITIONAL_INFO", additionalInfo);
        return values;
    }

    @Override public String getTableName() {
        return "FUEL";
    }

    public String getServiceId() {
        return fuelServiceId;
    }

    public void setServiceId(String fuelServiceId) {
        this.fuelServiceId = fuelServiceId;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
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

    public FuelEntity(String tpid) {
        this.tpid = tpid;
    }

    /* Parcelable stuff */
    public FuelEntity() { }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings in a fixed order, and createFromParcel reads them back in that same
     * order, so any change must be made to both methods.
     */
    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tpid);
        parcel.writeString(fuelServiceId);
        parcel.writeString(additionalInfo);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
    }

    @SuppressWarnings("unused")
    public static final Creator<FuelEntity> CREATOR = new Creator() {

        @Override public Object createFromParcel(Parcel parcel) {
            FuelEntity fuel = new FuelEntity();
            fuel.tpid = parcel.readString();
            fuel.fuelServiceId = parcel.readString();
            fuel.additionalInfo = parcel.readString();
            fuel.name = parcel.readString();
            fuel.imageUrl = parcel.readString();
            return fuel;
        }

        @Override public Object[] newArray(int size) {
            return new FuelEntity[size];
        }
    };
}
