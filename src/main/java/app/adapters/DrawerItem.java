/*
 * Drawer row data. The label constructor makes headers or icon-less rows with no intent, and the
 * icon constructor makes non-header rows carrying an icon resource and an intent.
 */
package app.adapters;

import android.content.Intent;

public class DrawerItem {
    public boolean section;
    public String label;
    public boolean hasIcon;
    public int iconRes;
    public Intent intent  =  null;
    public DrawerItem(String label,boolean isSection)
    {
        this.section = isSection;
        this.label = label;
        this.hasIcon = false;
    }

    public DrawerItem(String label,int iconRes,Intent intent)
    {
        this.section = false;
        this.label = label;
        this.iconRes = iconRes;
        this.hasIcon = true;
        this.intent = intent;
    }


}
