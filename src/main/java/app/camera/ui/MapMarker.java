package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are written and read in the same order: title, route, id, snippet. Changing one order
 * without the other swaps field values.
 */
public class MapMarker implements Parcelable {
    public String id;
    public String title;
    public String route;
    /**
     * Default text for new markers; a marker rebuilt from a parcel takes the parcelled value
     * instead.
     */
    public String snippet = "Tap for details";

    public MapMarker(String title, String route, String id) {
        this.title = title;
        this.route = route;
        this.id = id;
    }

    public MapMarker() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(route);
        out.writeString(id);
        out.writeString(snippet);
    }

    public static final Parcelable.Creator<MapMarker> CREATOR
            = new Parcelable.Creator<MapMarker>() {
        @Override
        public MapMarker createFromParcel(Parcel in) {
            MapMarker mapMarker = new MapMarker();
            mapMarker.title = in.readString();
            mapMarker.route = in.readString();
            mapMarker.id = in.readString();
            mapMarker.snippet = in.readString();
            return mapMarker;
        }

        @Override
        public MapMarker[] newArray(int size) {
            return new MapMarker[size];
        }
    };
}
