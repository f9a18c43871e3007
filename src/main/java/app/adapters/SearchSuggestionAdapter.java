/*
 * Renders rows from a search suggestion cursor. newView inflates search_suggestion_item and stores
 * a SuggestionViewHolder in the view's tag, and bindView reads that holder back and fills it from
 * the current row. The TYPE column picks the note text and how the icon is loaded. Restaurant,
 * fuel and other-service rows load IMAGE_URL through loadIcon, and recent rows show a fixed
 * drawable. Any other type gets an empty note and keeps its icon hidden.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.camera.ui.AppRequestManager;

import gov.ny.thruway.nysta.R;

public class SearchSuggestionAdapter extends CursorAdapter
{
  public LayoutInflater inflater;

  public SearchSuggestionAdapter(Context context, Cursor c, int flags)
  {
    super(context, c, flags);
    // Kept so that newView can inflate each row without looking up the service again.
    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Expects a view made by newView, whose tag holds the SuggestionViewHolder, and a cursor with
   * NAME, TYPE and IMAGE_URL columns.
   */
  @Override
  public void bindView(View view, Context context, Cursor cursor)
  {
    final SuggestionViewHolder holder = (SuggestionViewHolder)view.getTag();
    final String name = cursor.getString(cursor.getColumnIndex("NAME"));
    final String type = cursor.getString(cursor.getColumnIndex("TYPE"));
    // The icon is hidden on every bind so a reused row does not show the previous image. Only the
    // branches that load an image make it visible again.
    holder.icon.setVisibility(View.INVISIBLE);
    final String imageUrl = cursor.getString(cursor.getColumnIndex("IMAGE_URL"));

    holder.mainText.setText(name);
    switch(type) {
        case "restaurant" :
            loadIcon(context, imageUrl, holder.icon);
            holder.noteText.setText("Restaurants");
            break;
        case "fuel" :
            loadIcon(context, imageUrl, holder.icon);
            holder.noteText.setText("Fuel Stations");
            break;
        case "otherservice" :
            loadIcon(context, imageUrl, holder.icon);
            holder.noteText.setText("Other Services");
            break;
        case "recent" :
            // The request manager from Glide.with is cast to AppRequestManager to reach
            // loadResourceId.
            final AppRequestManager manager = (AppRequestManager) Glide.with(context);
            manager.loadResourceId(R.drawable.ic_recent_search_black_24dp)
                    .into(holder.icon);
            holder.icon.setVisibility(View.VISIBLE);
            holder.noteText.setText("Recent");
            break;
        default:
            holder.noteText.setText("");
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent)
  {
    final View view = this.inflater.inflate(R.layout.search_suggestion_item, parent, false);
    SuggestionViewHolder holder = new SuggestionViewHolder();

    holder.icon = (ImageView)view.findViewById(R.id.search_item_icon);
    holder.mainText = (TextView)view.findViewById(R.id.main_text);
    holder.noteText = (TextView)view.findViewById(R.id.note_text);

    // bindView relies on this tag to find the row's views again.
    view.setTag(holder);

    return view;
  }

  /**
   * Load an image for an ImageView given a URL.
   *
   * @param context Context used to get the request manager.
   * @param url URL of the image to load.
   * @param view ImageView to hold the image.
   */
  public final void loadIcon(final Context context, final String url, final ImageView view)
  {
    // Only strings that match Patterns.WEB_URL are loaded. A null or non-matching value leaves the
    // icon invisible.
    if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
      final AppRequestManager manager = (AppRequestManager) Glide.with(context);
      RequestBuilder request = manager.asDrawable();

      request.load(url);
      request.into(view);

      view.setVisibility(View.VISIBLE);
    } else {
      view.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * A plain holder stored in each row's tag, not a RecyclerView holder.
   */
  public static class SuggestionViewHolder
  {
    public ImageView icon;
    public TextView mainText;
    public TextView noteText;
  }
}
