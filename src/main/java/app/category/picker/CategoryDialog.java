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

import b.l.b.l_2;

import app.adapters.NavNode;
import app.camera.ui.SelectionListener;

import gov.ny.thruway.nysta.R;

/**
 * Full-screen picker over a CategoryAdapter. It reports the chosen position to listener. Its
 * adapter is handed in by CategorySelectView or rebuilt from saved state.
 */
public class CategoryDialog extends l_2 implements SelectionListener {

    public RecyclerView recyclerView;
    public SelectionListener listener;

    public CategoryAdapter adapter;
    public String title;

    public CategoryDialog() {
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);

        c1(0, R.style.FullScreenDialog);

        // This runs only on recreation. The adapter is rebuilt from the keys written in x0. The
        // listener field is not restored here; CategorySelectView's constructor reattaches it by
        // the "categoryDialog" tag.
        if (savedInstanceState != null) {
            java.util.ArrayList<NavNode> categories;
            long selectedId;

            title = savedInstanceState.getString("title");
            categories = savedInstanceState.getParcelableArrayList("categories");

            adapter = new CategoryAdapter(w(), categories);
            adapter.listener = this;

            selectedId = savedInstanceState.getLong("selected");
            adapter.selectedId = selectedId;
        }
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {

        View view;
        Toolbar toolbar;
        view = inflater.inflate(R.layout.category_list_fullscreen, parent);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Z0(false, false);
            }
        });
        toolbar.setTitle(title);

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(w()));
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onSelected(int position) {

        // listener must be set by now, or this throws.
        Z0(false, false);
        listener.onSelected(position);
    }

    @Override
    public void A0(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Detaching the adapter and clearing its listener keeps a late click from reaching this
        // dismissed dialog.
        recyclerView.setAdapter(null);
        adapter.listener = null;
        adapter = null;
    }

    @Override
    public void x0(Bundle outState) {
        outState.putString("title", title);
        outState.putParcelableArrayList("categories", adapter.categories);

        outState.putLong("selected", adapter.selectedId);

        super.x0(outState);
    }

    @Override
    public void y0() {
        super.y0();
        Dialog r0;
        r0 = this.r0;
        if (r0 != null) {
            // -1 is MATCH_PARENT, so the window fills the screen.
            r0.getWindow().setLayout(-1, -1);
        }
    }
}
