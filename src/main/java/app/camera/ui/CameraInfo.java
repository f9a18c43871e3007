package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.service.LocationEntity;
import app.model.service.ServicePlaza;

import java.util.ArrayList;
import java.util.List;

/**
 * Camera record passed between components as a Parcelable. The eleven-argument constructor leaves
 * speed, sortOrder, distance, bearing, elevation and the three toll totals at 0 and both lists null.
 */
public class CameraInfo implements Parcelable {

    public String id, name, description, direction, imageUrl,
            videoUrl, status;

    public double latitude, longitude, altitude, heading, speed;
    public int sortOrder;
    public double distance, bearing, elevation;
    public double tbmTolls, nyEzpassTolls, oosEzpassTolls;
    public List<ServicePlaza> alerts;
    public List<LocationEntity> nearbyEvents;

    public CameraInfo() {

    }

    public CameraInfo(String id, String name, String description,
                      String direction, String imageUrl, String videoUrl,
                      String status, double latitude, double longitude,
                      double altitude, double heading) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.direction = direction;
        this.imageUrl = imageUrl;
        this.videoUrl = videoUrl;
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.heading = heading;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(direction);
        dest.writeString(imageUrl);
        dest.writeString(videoUrl);
        dest.writeString(status);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(altitude);
        dest.writeDouble(heading);
        dest.writeDouble(speed);
        dest.writeInt(sortOrder);
        dest.writeDouble(distance);
        dest.writeDouble(bearing);
        dest.writeDouble(elevation);
        dest.writeDouble(tbmTolls);
        dest.writeDouble(nyEzpassTolls);
        dest.writeDouble(oosEzpassTolls);
        // Both lists are read into fresh ArrayLists, so a list written as null comes back empty.
        // List elements must be values Parcel.writeValue accepts.
        dest.writeList(alerts);
        dest.writeList(nearbyEvents);
    }

    public static final Parcelable.Creator<CameraInfo> CREATOR
            = new Creator<CameraInfo>() {

        public CameraInfo createFromParcel(Parcel in) {
            CameraInfo camera = new CameraInfo();
            camera.id = in.readString();
            camera.name = in.readString();
            camera.description = in.readString();
            camera.direction = in.readString();
            camera.imageUrl = in.readString();
            camera.videoUrl = in.readString();
            camera.status = in.readString();
            camera.latitude = in.readDouble();
            camera.longitude = in.readDouble();
            camera.altitude = in.readDouble();
            camera.heading = in.readDouble();
            camera.speed = in.readDouble();
            camera.sortOrder = in.readInt();
            camera.distance = in.readDouble();
            camera.bearing = in.readDouble();
            camera.elevation = in.readDouble();
            camera.tbmTolls = in.readDouble();
            camera.nyEzpassTolls = in.readDouble();
            camera.oosEzpassTolls = in.readDouble();

            camera.alerts = new ArrayList<>();
            // The class loaders let readList rebuild the element types.
            in.readList(camera.alerts, ServicePlaza.class.getClassLoader());

            camera.nearbyEvents = new ArrayList<>();
            in.readList(camera.nearbyEvents, LocationEntity.class.getClassLoader());
            return camera;
        }

        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
