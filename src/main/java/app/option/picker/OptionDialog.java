/*
 * Full-screen dialog fragment that lists Option items through a RadioListAdapter and scrolls so
 * the selected option is in view. The caller supplies adapter, title and listener. On recreation
 * the dialog sets itself as the adapter's listener, and its onSelected forwards the position to
 * listener and then dismisses. The adapter's items, id map and selected id are saved in the Bundle
 * and rebuilt in onCreate. onDismiss detaches and drops the adapter.
 */
package app.option.picker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.DialogFragment;

import app.adapters.RadioListAdapter;
import app.camera.ui.IdMap;
import app.camera.ui.SelectionListener;

import gov.ny.thruway.nysta.R;

public class OptionDialog extends DialogFragment implements SelectionListener {

    public RecyclerView recyclerView;
    public SelectionListener listener;

    public RadioListAdapter adapter;
    public String title;

    public OptionDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IdMap map;
        long selectedId;

        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);

        // On recreation, the adapter, its id map and the selection come back from the keys written
        // in onSaveInstanceState. listener is not restored here.
        if (savedInstanceState != null) {

            java.util.ArrayList<Option> options;

            title = savedInstanceState.getString("title");
            options = savedInstanceState.getParcelableArrayList("options");

            // The adapter is rebuilt from the saved options first, and then its id map and
            // selection are set back.
            adapter = new RadioListAdapter(getContext(), options);
            map = savedInstanceState.getParcelable("map");
            adapter.idProvider = map;

            selectedId = savedInstanceState.getLong("selected");
            adapter.selectedId = selectedId;

            adapter.listener = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        View view;
        Toolbar toolbar;
        // attachToRoot is false, so the fragment attaches the returned view itself.
        view = inflater.inflate(R.layout.category_list_fullscreen, parent, false);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setTitle(title);

        recyclerView = view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Matching is by name: the selected id is mapped to a name through idProvider.idToString,
        // and the first option with that name wins. For example, if the id maps to "B" and the
        // items are A, B, C, selection becomes 1 and the list scrolls there.
        int selection = RecyclerView.NO_POSITION;

        // scroll to the option whose name is mapped to the selected id
        for (Option i : adapter.items) {
            String selectedName;
            // An id missing from the map gives a null name, which equals no option, so the list is
            // not scrolled.
            selectedName = adapter.idProvider.idToString.containsKey(adapter.selectedId)
                    ? adapter.idProvider.idToString.get(adapter.selectedId) : null;

            if (i.name.equals(selectedName)) {
                selection = adapter.items.indexOf(i);
                break;
            }
        }

        // selection stays NO_POSITION when nothing matches.
        if (selection >= 0) {
            recyclerView.scrollToPosition(selection);
        }

        return view;
    }

    @Override
    public void onSelected(int position) {

        // Unlike CategoryDialog, this dialog tells the listener before it starts dismissing.
        listener.onSelected(position);
        dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clears the list's and the adapter's references to this dialog once it closes.
        recyclerView.setAdapter(null);
        adapter.listener = null;
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        // The id map is saved as a Parcelable alongside the items, so the name lookup in
        // onCreateView still works after recreation.
        outState.putParcelableArrayList("options", adapter.items);

        outState.putLong("selected", adapter.selectedId);
        outState.putParcelable("map", adapter.idProvider);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog;
        dialog = getDialog();
        if (dialog != null) {
            // MATCH_PARENT both ways, so the window fills the screen.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

}
