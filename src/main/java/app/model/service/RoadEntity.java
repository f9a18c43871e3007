/*
 * Holds a road and maps it to the ROADS table, with the ROAD_ID column built from routeId and
 * roadName.
 */
package app.model.service;

import android.content.ContentValues;

public class RoadEntity extends Entity {

    public String roadName, routeId, roadId;

    public RoadEntity(String roadName, String routeId) {
        this.roadName = roadName;
        this.routeId = routeId;
    }

    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        // Plain string concatenation puts routeId first: routeId "12" with roadName "Main" gives
        // "12Main", and a null part shows up as the text "null".
        values.put("ROAD_ID", routeId + roadName);
        values.put("ROAD_NAME", roadName);
        values.put("ROUTE_ID", routeId);
        values.put("DB_LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "ROADS";
    }

    @Override public String getId() {
        return roadId;
    }
}
