/*
 * Parcelable value object for an info message, so it can travel in a Bundle or Intent.
 * writeToParcel flattens the six fields, and CREATOR.createFromParcel rebuilds them through the
 * empty constructor in the same order. startTime and endTime are plain longs, and this class does
 * not enforce their unit or order.
 */
package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Container for an info message: its id, short description, URL and the time it is shown.
 */

public class InfoMessage implements Parcelable {
    public String messageId;
    public String shortDesc;
    public String url;
    /**
     * This default applies only to constructed objects. An unparcelled one gets whatever was
     * written, null included.
     */
    public String hint = "Tap for details";
    public long startTime;
    public long endTime;

    /**
     * Used by CREATOR, which fills every field afterwards; a caller building one directly gets
     * null strings, zero times and the default hint.
     */
    public InfoMessage() {

    }

    public InfoMessage(String messageId, String shortDesc, String url, long startTime, long endTime) {
        this.messageId = messageId;
        this.shortDesc = shortDesc;
        this.url = url;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public int describeContents() {
        // 0 because none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in createFromParcel. Hint goes last in both,
        // so a new field needs the same position in each.
        parcel.writeString(messageId);
        parcel.writeString(shortDesc);
        parcel.writeString(url);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeString(hint);
    }

    /**
     * The raw Creator type is why these methods return Object.
     */
    public static final Parcelable.Creator<InfoMessage> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // The empty constructor sets the default hint, which the readString below then
            // overwrites.
            InfoMessage input = new InfoMessage();
            input.messageId = parcel.readString();
            input.shortDesc = parcel.readString();
            input.url = parcel.readString();
            input.startTime = parcel.readLong();
            input.endTime = parcel.readLong();
            input.hint = parcel.readString();
            return input;
        }

        @Override
        public Object[] newArray(int size) {
            return new InfoMessage[size];
        }
    };
}
