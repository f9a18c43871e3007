/*
 * Click listener for a market link button that keeps its adapter and link text, and on each tap
 * passes that link to the adapter's listener.
 */
package app.adapters;

import android.view.View;

public class MarketLinkClickListener implements View.OnClickListener
{
    public final FarmMarketAdapter adapter;
    public final String link;

    public MarketLinkClickListener(FarmMarketAdapter adapter, final String link)
    {
        this.adapter = adapter;
        this.link = link;
    }

    @Override
    public void onClick(View view)
    {
        // adapter.listener is read at click time, so replacing it on the adapter affects existing
        // buttons.
        this.adapter.listener.onLinkClick(this.link);
    }
}
