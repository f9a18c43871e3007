/*
 * Base list row that holds a title, extended by avatar and note entries.
 */
package app.adapters;

public class ListEntry {
    public String title;
    public ListEntry(String title)
    {
        this.title = title;
    }

}
