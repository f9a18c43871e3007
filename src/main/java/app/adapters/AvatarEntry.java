/*
 * List entry that adds a logo URL to the inherited title.
 */
package app.adapters;

public class AvatarEntry extends ListEntry {
    public String logoUrl;
    public AvatarEntry(String title,String logoUrl )
    {
        super(title);
        this.logoUrl = logoUrl;
    }
}
