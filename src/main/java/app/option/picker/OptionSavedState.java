/*
 * View saved state that carries an edit text id, a selected id, a text string, an Option array and
 * an IdMap on top of the parent view's state.
 */
package app.option.picker;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.camera.ui.IdMap;

public class OptionSavedState extends View.BaseSavedState {

    public String text;
    public int editTextId;
    public long selectedId;
    public Option[] options;
    public IdMap map;

    public OptionSavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        // Order matters: int, long, string, typed array, then the map. The private constructor
        // reads them back in that same order.
        out.writeInt(editTextId);
        out.writeLong(selectedId);
        out.writeString(text);

        out.writeTypedArray(options, 0);
        out.writeParcelable(map, 0);
    }

    public static final Parcelable.Creator<OptionSavedState> CREATOR
            = new Parcelable.Creator() {
        @Override
        public OptionSavedState createFromParcel(Parcel source) {
            return new OptionSavedState(source);
        }
        @Override
        public OptionSavedState[] newArray(int size) {
            return new OptionSavedState[size];
        }
    };

    private OptionSavedState(Parcel in) {
        super(in);
        editTextId = in.readInt();
        selectedId = in.readLong();
        text = in.readString();

        options = in.createTypedArray(Option.CREATOR);

        // IdMap's class loader is passed so that readParcelable can find its creator.
        map = in.readParcelable(IdMap.class.getClassLoader());
    }
}
