/*
 * Parcelable value object for a road message, carried between screens through Bundles.
 * writeToParcel writes four strings, and CREATOR rebuilds the object with the empty constructor,
 * reading them back one by one. Null strings survive the trip because writeString and readString
 * both handle null.
 */
package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A road message page item: its id, short description and the URL a tap opens.
 * Fields are written and read in the same order: messageId, shortDesc, url, hint. Changing one order
 * without the other swaps field values.
 */
public class RoadMessage implements Parcelable {
    public String url;
    public String messageId;
    public String shortDesc;
    /**
     * Default text for new messages; a message rebuilt from a parcel takes the parcelled value
     * instead.
     */
    public String hint = "Tap for details";

    /**
     * This constructor keeps the default hint until a caller assigns the public field.
     */
    public RoadMessage(String messageId, String shortDesc, String url) {
        this.messageId = messageId;
        this.shortDesc = shortDesc;
        this.url = url;
    }

    public RoadMessage() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(messageId);
        out.writeString(shortDesc);
        out.writeString(url);
        out.writeString(hint);
    }

    public static final Parcelable.Creator<RoadMessage> CREATOR
            = new Parcelable.Creator<RoadMessage>() {
        @Override
        public RoadMessage createFromParcel(Parcel in) {
            RoadMessage message = new RoadMessage();
            message.messageId = in.readString();
            message.shortDesc = in.readString();
            message.url = in.readString();
            message.hint = in.readString();
            return message;
        }

        @Override
        public RoadMessage[] newArray(int size) {
            return new RoadMessage[size];
        }
    };
}
