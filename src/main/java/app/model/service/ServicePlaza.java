/*
 * Service plaza model. Gson fills it from JSON through the SerializedName keys, toContentValues
 * turns it into a PLAZAS row, and it is passed between components as a Parcelable. writeToParcel
 * and CREATOR must handle fields in the same order: six strings, then three typed lists, then
 * three doubles. phone, zip, city and distance are not parceled, so a copy rebuilt from a parcel
 * has null for the first three and -1 for distance.
 */
package app.model.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.AppUtils;

import java.util.ArrayList;

public class ServicePlaza extends Entity implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side moves
     * values into the wrong fields.
     */
    public final static Parcelable.Creator<ServicePlaza> CREATOR = new Parcelable.Creator<ServicePlaza>() {
        @SuppressWarnings({"unchecked"})
        @Override
        public ServicePlaza createFromParcel(Parcel in) {
            ServicePlaza plaza = new ServicePlaza();
            plaza.plazaId = in.readString();
            plaza.title = in.readString();
            plaza.imageUrl = in.readString();
            plaza.route = in.readString();
            plaza.direction = in.readString();
            plaza.location = in.readString();
            // readTypedList fills the lists created by the field initialisers, so they must be
            // non-null when this runs. The list order here must match writeToParcel: restaurants,
            // fuel, other services.
            in.readTypedList(plaza.restaurants, RestaurantEntity.CREATOR);
            in.readTypedList(plaza.fuel, FuelEntity.CREATOR);
            in.readTypedList(plaza.otherServices, OtherServiceEntity.CREATOR);
            plaza.milepost = in.readDouble();
            plaza.latitude = in.readDouble();
            plaza.longitude = in.readDouble();
            return plaza;
        }

        @Override
        public ServicePlaza[] newArray(int size) {
            return new ServicePlaza[size];
        }
    };
    @SerializedName("id")
    private String plazaId;
    @SerializedName("title")
    private String title;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("route")
    private String route;
    @SerializedName("direction")
    private String direction;
    @SerializedName("location")
    private String location;
    @SerializedName("milepost")
    private double milepost;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("phone")
    private String phone;
    @SerializedName("zip")
    private String zip;
    @SerializedName("city")
    private String city;
    @SerializedName("fuel")
    private ArrayList<FuelEntity> fuel = new ArrayList<>();
    @SerializedName("restaurant")
    private ArrayList<RestaurantEntity> restaurants = new ArrayList<>();
    @SerializedName("otherservice")
    private ArrayList<OtherServiceEntity> otherServices = new ArrayList<>();

    /**
     * Starts at -1 and is neither stored by toContentValues nor written to the parcel.
     */
    public double distance = -1;

    public ServicePlaza() {
    }

    /**
     * Leaves imageUrl, phone, zip and city null and the three lists empty.
     */
    public ServicePlaza(String plazaId, String title, String route, String direction, String location, double milepost, double latitude, double longitude) {
        this.plazaId = plazaId;
        this.title = title;
        this.route = route;
        this.direction = direction;
        this.location = location;
        this.milepost = milepost;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Returns the plaza's own list, so changes made by the caller change this plaza.
     */
    public ArrayList<FuelEntity> getFuel() {
        return fuel;
    }

    /**
     * Replaces the list reference rather than copying its contents.
     */
    public void setFuel(ArrayList<FuelEntity> fuel) {
        this.fuel = fuel;
    }

    public String getPlazaId() {
        return plazaId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public ArrayList<OtherServiceEntity> getOtherServices() {
        return otherServices;
    }

    public void setOtherServices(ArrayList<OtherServiceEntity> otherServices) {
        this.otherServices = otherServices;
    }

    public ArrayList<RestaurantEntity> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(ArrayList<RestaurantEntity> restaurants) {
        this.restaurants = restaurants;
    }

    public String getRoute() {
        return route;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getTableName() {
        return "PLAZAS";
    }

    /**
     * Columns for the PLAZAS table. The lists and distance are not stored here.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("PLAZA_ID", plazaId);
        contentValues.put("TITLE", title);
        contentValues.put("ROUTE", route);
        contentValues.put("DIRECTION", direction);
        contentValues.put("LOCATION", location);
        contentValues.put("MILEPOST", milepost);
        contentValues.put("IMAGE_URL", imageUrl);
        contentValues.put("PHONE", phone);
        contentValues.put("ZIP", zip);
        contentValues.put("CITY", city);
        contentValues.put("LATITUDE", latitude);
        contentValues.put("LONGITUDE", longitude);
        // precomputed trigonometry for distance queries
        contentValues.put("SIN_LAT", AppUtils.sinDegrees(latitude));
        // Each sine and cosine is taken of the coordinate in degrees through AppUtils.
        contentValues.put("SIN_LNG", AppUtils.sinDegrees(longitude));
        contentValues.put("COS_LAT", AppUtils.cosDegrees(latitude));
        contentValues.put("COS_LNG", AppUtils.cosDegrees(longitude));
        // Set to the time of this call in milliseconds, so every conversion marks the row as
        // freshly updated.
        contentValues.put("LAST_UPDATED", System.currentTimeMillis());
        return contentValues;
    }

    @Override
    public String getId() {
        return plazaId;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match CREATOR.createFromParcel.
        dest.writeString(plazaId);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(route);
        dest.writeString(direction);
        dest.writeString(location);
        dest.writeTypedList(restaurants);
        dest.writeTypedList(fuel);
        dest.writeTypedList(otherServices);
        dest.writeDouble(milepost);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
