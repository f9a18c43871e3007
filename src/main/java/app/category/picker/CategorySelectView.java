/*
 * Material text field whose edit text, when tapped, opens a CategoryDialog over the shared
 * CategoryAdapter and then shows the name of the chosen category. The view keeps its own
 * selectedId and copies it into the adapter before opening the dialog and in setSelectedCategory.
 * A row click in the dialog writes the adapter's id and then calls onSelected here with the row's
 * position. setListAdapter must be called before any tap, lookup or state save, since those read
 * adapter. View state round-trips through CategorySavedState.
 */
package app.category.picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.text.Editable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.adapters.NavNode;
import app.camera.ui.SelectionListener;
import app.camera.ui.StyleIds;
import app.util.AppUtils;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Text field that opens a CategoryDialog and shows the chosen category's name.
 */
public class CategorySelectView extends TextInputLayout implements View.OnClickListener, SelectionListener {

    public TextInputEditText editText;
    public CategoryAdapter adapter;
    public View inflatedView;
    public long selectedId;

    public android.content.Context context;

    public String hint;

    public CategorySelectView(Context c) {

        super(c, null);
        TypedArray ta;

        setSaveEnabled(true);
        // -1 means no selection here. RecyclerView.NO_ID, which the adapter uses for the same
        // meaning, is also -1.
        selectedId = -1;

        ta = c.getTheme().obtainStyledAttributes(null, StyleIds.categorySelectViewAttrs, 0, 0);
        try {
            // The attributes are read with no AttributeSet, so the hint comes from the theme
            // alone. The finally block recycles the array even if reading throws.
            hint = ta.getString(1);
        } finally {
            ta.recycle();
        }

        context = c;
        inflatedView = LinearLayout.inflate(c, R.layout.category_select_view, this);

        editText = inflatedView.findViewById(R.id.edit_text);
        // The id from AppUtils.nextId replaces the layout's R.id.edit_text. onRestoreInstanceState
        // reapplies the saved id, so the edit text keeps the same id after recreation.
        editText.setId(AppUtils.nextId());
        editText.setOnClickListener(this);

        // The hint is put in as the edit text's content, not set as the TextInputLayout hint.
        setText(hint);

        // reattach to a dialog that survived a configuration change
        CategoryDialog dialog = (CategoryDialog)((AppCompatActivity)context).getSupportFragmentManager().findFragmentByTag("categoryDialog");
        // The cast above requires context to be an AppCompatActivity.
        if (dialog != null) dialog.listener = this;

    }

    public void setListAdapter(CategoryAdapter superAdapter) {

        adapter = superAdapter;
        // Refreshes any list currently bound to the new adapter.
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first category whose id matches the adapter's selectedId, or null when
     * none does.
     */
    public NavNode getSelectedCategory() {

        NavNode result = null;
        for (NavNode category : adapter.categories) {
            if (category.id == adapter.selectedId) {
                result = category;
                break;
            }
        }

        return result;
    }

    public void setSelectedCategory(NavNode category) {

        ArrayList<NavNode> categories;
        int index;
        boolean found = false;

        categories = adapter.categories;

        // contains and indexOf compare with NavNode.equals. For example, a category equal to the
        // list's third entry gives index 2, and getItemId(2) supplies that entry's id.
        if (categories!=null && categories.contains(category)) {
            found = true;
            index = categories.indexOf(category);
            selectedId = adapter.getItemId(index);
            setText(category.name);
        }

        // A null list, or a category not in it, clears the selection and empties the text.
        if (!found) {
            selectedId = -1;
            setText("");
        }

        // Keeps the adapter in step, so the dialog's checkmark and getSelectedCategory agree with
        // this view.
        adapter.selectedId = selectedId;
    }

    public String getText() {

        String result = "";
        Editable text;

        text = editText.getText();
        // Returns an empty string instead of null when the edit text has no Editable.
        result = (text!=null)? text.toString() : result;

        return result;
    }

    public void setText(String text) {
        editText.setText(text);
        // Redraws and remeasures the field for the new text.
        invalidate();
        requestLayout();
    }

    //SelectionListener
    @Override
    public void onSelected(int position) {

        // position is the bind-time index passed through the dialog. The id and the name are both
        // read from the same adapter list.
        selectedId = adapter.categories.get(position).id;
        setText(adapter.categories.get(position).name);
    }


    //View.OnClickListener
    @Override
    public void onClick(View view) {

        android.content.Context c;

        c = context;

        // Nothing opens unless context is an AppCompatActivity.
        if (c instanceof AppCompatActivity) {
            CategoryDialog dialog = new CategoryDialog();
            // Copies this view's selection into the shared adapter, so the dialog opens with the
            // right row checked.
            adapter.selectedId = selectedId;
            dialog.adapter = adapter;
            // The dialog, not this view, becomes the adapter's listener. It dismisses itself and
            // then calls onSelected here. The "categoryDialog" tag is the one the constructor
            // looks up to reattach.
            dialog.adapter.listener = dialog;
            dialog.title = getHint().toString();
            dialog.listener = this;
            dialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "categoryDialog");
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable saveState) {

        Parcelable p;
        CategorySavedState customState;

        // The cast expects the object built by onSaveInstanceState below. The super state is
        // restored first, then the edit text id and the selection.
        customState = (CategorySavedState)saveState;
        p = customState.getSuperState();
        super.onRestoreInstanceState(p);

        editText.setId(customState.editTextId);
        selectedId = customState.selectedId;

        ArrayList<NavNode> categories;
        // A new adapter is built from the saved array and replaces the earlier one. Its selectedId
        // is set after setListAdapter's refresh.
        categories = new ArrayList<NavNode>(Arrays.asList(customState.categories));

        adapter = new CategoryAdapter(getContext(), categories);
        setListAdapter(adapter);

        adapter.selectedId = selectedId;
    }

    @Override
    public Parcelable onSaveInstanceState() {

        Parcelable parcel;
        CategorySavedState customState;

        parcel = super.onSaveInstanceState();
        customState = new CategorySavedState(parcel);

        customState.editTextId = editText.getId();
        customState.selectedId = adapter.selectedId;
        // The selection is taken from the adapter, not from this view's field. toArray with an
        // empty array returns a new NavNode array of the list's size.
        customState.categories = adapter.categories.toArray(new NavNode[0]);

        return customState;
    }

}
