/*
 * Carries a planned trip through a Parcel: the vehicle class, the start and end names, roads,
 * interchange ids and coordinates, plus speed, distance, bearing, elevation, toll totals, the
 * plazas passed and the toll points. writeToParcel writes the scalars in a fixed order followed by
 * the two lists. CREATOR.createFromParcel reads them back in exactly that order into a trip made
 * by the empty constructor. A field added in one method must go at the same position in the other,
 * or every value after it lands in the wrong field.
 */
package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.service.TollPoint;
import app.model.service.ServicePlaza;

import java.util.ArrayList;
import java.util.List;

/**
 * Trip parameters passed between components as a Parcelable. The eleven-argument constructor leaves
 * speed, sortOrder, distance, bearing, elevation and the three toll totals at 0 and both lists null.
 */
public class TripParameters implements Parcelable {

    public String vehicleClass, startName, endName, startRoad, endRoad,
            startInterchangeId, endInterchangeId;

    public double startLatitude, startLongitude, endLatitude, endLongitude, speed;
    public int sortOrder;
    public double distance, bearing, elevation;
    public double tbmTolls, nyEzpassTolls, oosEzpassTolls;
    public List<ServicePlaza> plazas;
    public List<TollPoint> tollPoints;

    /**
     * Used by CREATOR; every field starts at null or 0 and is then filled from the parcel.
     */
    public TripParameters() {

    }

    public TripParameters(String vehicleClass, String startName, String endName,
                      String startRoad, String endRoad, String startInterchangeId,
                      String endInterchangeId, double startLatitude, double startLongitude,
                      double endLatitude, double endLongitude) {
        this.vehicleClass = vehicleClass;
        this.startName = startName;
        this.endName = endName;
        this.startRoad = startRoad;
        this.endRoad = endRoad;
        this.startInterchangeId = startInterchangeId;
        this.endInterchangeId = endInterchangeId;
        this.startLatitude = startLatitude;
        this.startLongitude = startLongitude;
        this.endLatitude = endLatitude;
        this.endLongitude = endLongitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven strings come first; writeString accepts null, so unset names and ids
        // round-trip as null.
        dest.writeString(vehicleClass);
        dest.writeString(startName);
        dest.writeString(endName);
        dest.writeString(startRoad);
        dest.writeString(endRoad);
        dest.writeString(startInterchangeId);
        dest.writeString(endInterchangeId);
        dest.writeDouble(startLatitude);
        dest.writeDouble(startLongitude);
        dest.writeDouble(endLatitude);
        dest.writeDouble(endLongitude);
        // speed and sortOrder sit between the coordinates and distance; sortOrder is the only int,
        // so reading it with readDouble would shift every later value.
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
        dest.writeList(plazas);
        dest.writeList(tollPoints);
    }

    public static final Parcelable.Creator<TripParameters> CREATOR
            = new Creator<TripParameters>() {

        public TripParameters createFromParcel(Parcel in) {
            TripParameters trip = new TripParameters();
            trip.vehicleClass = in.readString();
            trip.startName = in.readString();
            trip.endName = in.readString();
            trip.startRoad = in.readString();
            trip.endRoad = in.readString();
            trip.startInterchangeId = in.readString();
            trip.endInterchangeId = in.readString();
            // Coordinates come back latitude before longitude and start before end, matching the
            // write.
            trip.startLatitude = in.readDouble();
            trip.startLongitude = in.readDouble();
            trip.endLatitude = in.readDouble();
            trip.endLongitude = in.readDouble();
            trip.speed = in.readDouble();
            trip.sortOrder = in.readInt();
            trip.distance = in.readDouble();
            trip.bearing = in.readDouble();
            trip.elevation = in.readDouble();
            trip.tbmTolls = in.readDouble();
            trip.nyEzpassTolls = in.readDouble();
            trip.oosEzpassTolls = in.readDouble();

            // A fresh list is created before readList because readList appends into an existing
            // list rather than allocating one.
            trip.plazas = new ArrayList<>();
            // The class loaders let readList rebuild the element types.
            in.readList(trip.plazas, ServicePlaza.class.getClassLoader());

            trip.tollPoints = new ArrayList<>();
            in.readList(trip.tollPoints, TollPoint.class.getClassLoader());
            // A trip taken straight from a constructor still has null lists, unlike one that went
            // through a parcel.
            return trip;
        }

        public TripParameters[] newArray(int size) {
            return new TripParameters[size];
        }
    };
}
