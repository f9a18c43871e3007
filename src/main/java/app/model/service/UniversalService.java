/*
 * Name and URL pair that turns into a UNIVERSAL_SERVICES row with NAME and URL columns.
 */
package app.model.service;

import android.content.ContentValues;

public class UniversalService extends Entity {
    public String name;
    public String url = null;

    public UniversalService(String name, String url) {
        this.name = name;
        this.url = url;
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("NAME", name);
        contentValues.put("URL", url);
        return contentValues;
    }

    @Override
    public String getId() {
        // Returns null, so this entity gives no row identifier.
        return null;
    }

    @Override
    public String getTableName() {
        return "UNIVERSAL_SERVICES";
    }
}
