/*
 * Lets a scroll listener report the settled page position to its owner.
 */
package app.mobile.client.main;

/**
 * Told by SnapOnScrollListener which page the pager snapped to.
 */
public interface VideoPageCallback {
    void playItem(int position);
}
