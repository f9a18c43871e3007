/*
 * Parcelable pair of a string id and a display name. They are written and read as two strings in
 * that order, so options can travel in Bundles and saved state.
 */
package app.option.picker;

import android.os.Parcel;
import android.os.Parcelable;

public class Option implements android.os.Parcelable {

    public String id;
    public String name;

    public Option(String _id, String _name) {
        id = _id;
        name = _name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {

        out.writeString(id);
        out.writeString(name);
    }

    public static final android.os.Parcelable.Creator<Option> CREATOR
            = new android.os.Parcelable.Creator() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }
        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes, id then name. Either one comes back null if null
     * was written.
     */
    public Option(Parcel in) {

        id = in.readString();
        name = in.readString();
    }

}
