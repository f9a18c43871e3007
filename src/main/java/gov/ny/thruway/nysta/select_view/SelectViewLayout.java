package gov.ny.thruway.nysta.select_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.camera.ui.IdMap;
import app.camera.ui.SelectionListener;
import app.camera.ui.StyleIds;
import app.adapters.RadioListAdapter;
import app.option.picker.Option;
import app.option.picker.OptionDialog;
import app.option.picker.OptionSavedState;
import app.util.AppUtils;
import app.util.ErrorLogger;

import gov.ny.thruway.nysta.R;

import java.util.ArrayList;

/**
 * Text field that opens a dialog for picking one option from a list.
 */
public class SelectViewLayout extends ConstraintLayout implements View.OnClickListener, SelectionListener {

    public View rootView = null;

    public TextInputLayout textInputLayout = null;

    public TextInputEditText editText = null;

    public TextView displayText = null;
    public OnItemSelectedListener itemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public RadioListAdapter listAdapter;

    /**
     * -1 means nothing is selected, and the other methods use the same value for that.
     */
    public long selectedId = -1;

    public String text = "";

    public CharSequence hint = "";

    /**
     * Given to the adapter as its idProvider and carried in the saved state.
     */
    public IdMap idMap = new IdMap();

    /**
     * Construct a new SelectViewLayout.
     * @param context the context the view runs in.
     * @param attrs the attribute set for the select view.
     */
    public SelectViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setSaveEnabled(true);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleIds.selectViewLayoutAttrs,
                0, 0);

        try {
            // Index 1 is the text and 0 the hint. Either one reads null when the attribute is not
            // set.
            text = a.getString(1);
            hint = a.getText(0);
        } finally {
            // Recycled in finally so the TypedArray is released even if a read throws.
            a.recycle();
        }

        rootView = View.inflate(context, R.layout.select_view, this);

        textInputLayout = rootView.findViewById(R.id.edit_text_layout);

        editText = rootView.findViewById(R.id.edit_text);
        displayText = rootView.findViewById(R.id.display_text);
        // Gives each instance a fresh id. The saved state stores it and restores it.
        editText.setId(AppUtils.nextId());
        editText.setOnClickListener(this);

        setHint(hint);
        setText(text);

        // Reattach this view as listener of a dialog that is already shown.
        OptionDialog shownDialog = (OptionDialog) ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag("selectViewDialog" + getId());
        // The cast above requires the context to be an AppCompatActivity, or construction throws. The tag matches
        // the one onClick uses.
        if (shownDialog != null) {
            shownDialog.listener = this;
        }
    }

    /**
     * Return the hint displayed when no item is selected.
     * @return The hint.
     */
    public CharSequence getHint() {
        return textInputLayout.getHint();
    }

    /**
     * Return the backing list adapter for this select view.
     * @return The list adapter.
     */
    public RadioListAdapter getListAdapter() {
        return listAdapter;
    }

    @Override
    public void onSelected(int index) {
        if (listAdapter != null) {
            // The id comes from the adapter, but the shown text is the option's id field, not its
            // name.
            selectedId = listAdapter.getItemId(index);
            setText(listAdapter.items.get(index).id);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(index);
            }
        } else {
            // Without an adapter nothing changes and the listener is not called.
            ErrorLogger.getInstance().logNonFatal("SelectViewLayout", "mAdapter is null");
        }
    }

    /**
     * Open the option dialog when the list has items.
     * @param view the clicked view.
     */
    @Override
    public void onClick(View view) {
        // The dialog opens only when the context is an AppCompatActivity and the adapter is set and has items.
        if (getContext() instanceof AppCompatActivity && listAdapter != null) {
            if (listAdapter.getItemCount() > 0) {
                OptionDialog dialog = new OptionDialog();
                listAdapter.selectedId = selectedId;
                dialog.adapter = listAdapter;
                // The adapter reports to the dialog, and the dialog reports back here through
                // onSelected.
                dialog.adapter.listener = dialog;
                if (getHint() != null) {
                    dialog.title = getHint().toString();
                }
                dialog.listener = this;
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), "selectViewDialog" + getId());
            }
        }

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState. The super state must reach super first.
        OptionSavedState savedState = (OptionSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        editText.setId(savedState.editTextId);
        selectedId = savedState.selectedId;
        idMap = savedState.map;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        OptionSavedState savedState = new OptionSavedState(parcelable);
        savedState.editTextId = editText.getId();
        if (listAdapter != null) {
            // Saves the adapter's selectedId, not this view's field. It is -1 when no adapter is
            // set.
            savedState.selectedId = listAdapter.selectedId;
        } else {
            savedState.selectedId = -1;
        }
        savedState.map = idMap;
        return savedState;
    }

    /**
     * Set the hint displayed when no item is selected.
     * @param hint The hint.
     */
    public void setHint(CharSequence hint) {
        textInputLayout.setHint(hint);
        invalidate();
    }

    /**
     * Set the adapter (data source) for the Select View listing.
     * @param adapter the list adapter.
     */
    public void setListAdapter(RadioListAdapter adapter) {
        listAdapter = adapter;
        // The adapter must be non-null. It shares this view's idMap.
        adapter.idProvider = idMap;
        adapter.notifyDataSetChanged();
    }

    /**
     * Set the listener that is told which position was selected.
     * @param listener OnItemSelectedListener instance.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    /**
     * Set the selected option.
     * @param option The option.
     */
    public void setSelectedOption(Option option) {
        ArrayList<Option> options = listAdapter.items;
        long id = -1;
        // An adapter is required. A null option, or one not in the list, clears the selection and
        // the text.
        if (option != null && options.contains(option)) {
            if (listAdapter.items.contains(option)) {
                // The id is keyed by the option's name.
                id = listAdapter.idProvider.getOrAddId(option.name);
            }
            selectedId = id;
            setText(option.id);
        } else {
            selectedId = -1;
            setText("");
        }
        // Keeps the adapter in step so the next dialog opens on this choice.
        listAdapter.selectedId = selectedId;
    }

    /**
     * Set the text displayed in the edit text and the display text.
     * @param text The text to display in the control.
     */
    public void setText(CharSequence text) {
        editText.setText(text);
        displayText.setText(text);
        invalidate();
    }

    /**
     * Returns an option object given a value as a parameter
     * @param value the value to look for.
     * @return the matching option, or null if there is none.
     */
    public Option findOptionByValue(String value) {
        // Compares against name, not id, and the first match wins. An adapter is required.
        for (Option option : listAdapter.items) {
            if (option.name.equals(value)) {
                return option;
            }
        }
        return null;
    }
}
