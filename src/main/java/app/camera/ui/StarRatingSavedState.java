/*
 * Saved view state for RatingView that adds its label, rating, indicator flag, category and child
 * ids to the framework's base state. writeToParcel and the private parcel constructor must handle
 * the fields in the same order, after the base state.
 */
package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.adapters.NavNode;

public class StarRatingSavedState extends View.BaseSavedState {
    public int labelViewId;
    public int ratingBarId;
    public String labelText;
    public float rating;
    public boolean isIndicator;
    public NavNode category;

    public StarRatingSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(labelViewId);
        out.writeInt(ratingBarId);
        out.writeString(labelText);
        out.writeFloat(rating);
        // The boolean is written as a byte, 1 for true and 0 for false, and any non-zero byte
        // reads back as true.
        out.writeByte((byte) (isIndicator ? 1 : 0));
        out.writeParcelable(category, 0);
    }

    public static final Parcelable.Creator<StarRatingSavedState> CREATOR
            = new Parcelable.Creator<StarRatingSavedState>() {
        @Override
        public StarRatingSavedState createFromParcel(Parcel in) {
            return new StarRatingSavedState(in);
        }

        @Override
        public StarRatingSavedState[] newArray(int size) {
            return new StarRatingSavedState[size];
        }
    };

    // private constructor to inflate from parcel
    private StarRatingSavedState(Parcel in) {
        super(in);
        labelViewId = in.readInt();
        ratingBarId = in.readInt();
        labelText = in.readString();
        rating = in.readFloat();
        isIndicator = in.readByte() != 0;
        // NavNode's class loader is passed so the parcel can find that class when it rebuilds
        // category.
        category = in.readParcelable(NavNode.class.getClassLoader());
    }
}
