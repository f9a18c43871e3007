/*
 * Turns a view click into an ItemClickListener call for the row captured at construction. Because
 * the call is posted to the view, onItemClick runs only after onClick has returned.
 */
package app.sections;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * onItemClick runs from a Runnable handed to ViewCompat.postOnAnimationDelayed with the view and
 * 50L, not inside onClick itself.
 */
public class ItemRowClickListener implements View.OnClickListener
{
   public final ItemClickListener listener;
   public final ItemRow item;

   public ItemRowClickListener(ItemViewHolder vh, ItemClickListener listener, final ItemRow item)
   {
       this.listener = listener;
       this.item = item;
   }

    @Override
    public void onClick(View view)
    {
        Runnable r = new Runnable() {
            @Override
            public void run()
            {
                // Runs on the view's UI thread, where postOnAnimationDelayed queues it.
                listener.onItemClick(item);
            }
        };

        ViewCompat.postOnAnimationDelayed(view, r, 50L);
    }
}
