/*
 * Full-screen dialog fragment that lists categories through a CategoryAdapter, with a close icon
 * in its toolbar. The caller sets adapter, title and listener before showing it, and the adapter's
 * listener points back at this dialog. A row click therefore reaches onSelected, which dismisses
 * the dialog and passes the position on to listener. Title, categories and the selected id are
 * saved in the Bundle and rebuilt in onCreate on recreation. onDismiss detaches and drops the
 * adapter.
 */
package app.category.picker;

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

import app.adapters.NavNode;
import app.camera.ui.SelectionListener;

import gov.ny.thruway.nysta.R;

public class CategoryDialog extends DialogFragment implements SelectionListener {

    public RecyclerView recyclerView;
    public SelectionListener listener;

    public CategoryAdapter adapter;
    public String title;

    public CategoryDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle only takes effect when called before the dialog is built, which is why it is
        // called here in onCreate.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);

        // This runs only on recreation. The adapter is rebuilt from the keys written in onSaveInstanceState. The
        // listener field is not restored here; CategorySelectView's constructor reattaches it by
        // the "categoryDialog" tag.
        if (savedInstanceState != null) {
            java.util.ArrayList<NavNode> categories;
            long selectedId;

            title = savedInstanceState.getString("title");
            categories = savedInstanceState.getParcelableArrayList("categories");

            adapter = new CategoryAdapter(getContext(), categories);
            adapter.listener = this;

            selectedId = savedInstanceState.getLong("selected");
            adapter.selectedId = selectedId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        View view;
        Toolbar toolbar;
        view = inflater.inflate(R.layout.category_list_fullscreen, parent);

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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // On first show this is the adapter the caller assigned. After recreation it is the one
        // rebuilt in onCreate.
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onSelected(int position) {

        // The dismissal starts before listener is told, and listener must be non-null here.
        dismiss();
        listener.onSelected(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the list's adapter and the adapter's listener breaks the links between this
        // dialog and an adapter the caller may still hold.
        recyclerView.setAdapter(null);
        adapter.listener = null;
        adapter = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", title);
        // The categories go into the Bundle as parcelables. The selected id is saved as a long, so
        // NO_ID survives as -1.
        outState.putParcelableArrayList("categories", adapter.categories);

        outState.putLong("selected", adapter.selectedId);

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
