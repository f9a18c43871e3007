/*
 * View saved state for CategorySelectView, kept on top of the parent view's state. It carries the
 * edit text's id, the selected category id, a text string and the category array across
 * recreation.
 */
package app.category.picker;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import app.adapters.NavNode;

public class CategorySavedState extends View.BaseSavedState {

    public String text;
    public int editTextId;
    public long selectedId;
    public NavNode[] categories;

    public CategorySavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // Fields follow the super state and must be read back in the same order: int, long,
        // string, then typed array. The private Parcel constructor reads them in that order.
        super.writeToParcel(out, flags);

        out.writeInt(editTextId);
        out.writeLong(selectedId);
        out.writeString(text);

        out.writeTypedArray(categories, 0);
    }

    public static final Parcelable.Creator<CategorySavedState> CREATOR
            = new Parcelable.Creator() {
        @Override
        public CategorySavedState createFromParcel(Parcel source) {
            return new CategorySavedState(source);
        }
        @Override
        public CategorySavedState[] newArray(int size) {
            return new CategorySavedState[size];
        }
    };

    private CategorySavedState(Parcel in) {
        super(in);
        editTextId = in.readInt();
        selectedId = in.readLong();
        text = in.readString();

        categories = in.createTypedArray(NavNode.CREATOR);
    }
}
