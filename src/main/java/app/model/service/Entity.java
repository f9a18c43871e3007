/*
 * Contract every stored model meets: its table, its row id and its column values.
 */
package app.model.service;

import android.content.ContentValues;

public abstract class Entity {

    public abstract String getTableName();

    public abstract String getId();

    public abstract ContentValues toContentValues();
}
