/*
 * Holds a service tied to a place by tpid, with a seasonal flag, and maps it to the OTHER_SERVICES
 * table or copies it through an Android Parcel. serviceId, name and imageUrl are fields inherited
 * from ServiceEntity, and the inherited getId returns serviceId.
 */
package app.model.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class OtherServiceEntity extends ServiceEntity implements Parcelable {

    public String additionalInfo = null;
    public String tpid, description = null;
    public boolean seasonal;

    /**
     * Overrides the parent mapping as a whole, so only TPID, SERVICE_ID, SEASONAL and
     * ADDITIONAL_INFO are written, and description is not stored.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("TPID", tpid);
        values.put("SERVICE_ID", serviceId);
        values.put("SEASONAL", seasonal);
        values.put("ADDITIONAL_INFO", additionalInfo);
        return values;
    }

    @Override public String getTableName() {
        return "OTHER_SERVICES";
    }

    @Override public String getName() {
        return name;
    }

    @Override public String getImageUrl() {
        return imageUrl;
    }

    public OtherServiceEntity(String tpid, boolean seasonal) {
        this.tpid = tpid;
        this.seasonal = seasonal;
    }

    /* Parcelable stuff */
    public OtherServiceEntity() { }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Five strings go out in this order and createFromParcel reads them in the same order.
     * seasonal and description are not written, so a copy read back has seasonal false and
     * description null.
     */
    @Override public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tpid);
        parcel.writeString(serviceId);
        parcel.writeString(additionalInfo);
        parcel.writeString(name);
        parcel.writeString(imageUrl);
    }

    @SuppressWarnings("unused")
    public static final Creator<OtherServiceEntity> CREATOR = new Creator() {

        @Override public Object createFromParcel(Parcel parcel) {
            OtherServiceEntity otherService = new OtherServiceEntity();
            otherService.tpid = parcel.readString();
            otherService.serviceId = parcel.readString();
            otherService.additionalInfo = parcel.readString();
            otherService.name = parcel.readString();
            otherService.imageUrl = parcel.readString();
            return otherService;
        }

        @Override public Object[] newArray(int size) {
            return new OtherServiceEntity[size];
        }
    };
}
