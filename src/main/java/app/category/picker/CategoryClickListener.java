/*
 * Handles a click on one category row: it stores the row's id on the adapter and then reports the
 * row's bind-time position to the adapter's listener.
 */
package app.category.picker;

import android.view.View;

public class CategoryClickListener implements View.OnClickListener {

    public final CategoryAdapter adapter;
    public final long categoryId;
    public final int position;

    public CategoryClickListener(CategoryAdapter _adapter, long _categoryId, int _position) {

        adapter = _adapter;
        categoryId = _categoryId;
        position = _position;
    }

    @Override
    public void onClick(View v) {

        // selectedId is written first, so the listener already sees the new selection when it
        // runs.
        adapter.selectedId = categoryId;
        adapter.listener.onSelected(position);
    }
}
