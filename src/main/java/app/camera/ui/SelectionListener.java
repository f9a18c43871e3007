/*
 * Callback that reports a chosen selection as a single int.
 */
package app.camera.ui;

public interface SelectionListener {
    void onSelected(int selection);
}
