/*
 * Holds one interchange and maps it to the INTERCHANGES table, keyed by tollId. roadName, routeId
 * and extra are carried on the object but written to no column, and routeId and extra are never
 * set here, so they start null.
 */
package app.model.service;

import android.content.ContentValues;

public class InterchangeEntity extends Entity {

    public String type, exitId, tollId, extra, title;
    public String roadName, routeId;
    public double milepost, latitude, longitude;

    public InterchangeEntity(String roadName, String type,
                             String exitId, String tollId,
                             String title, double milepost,
                             double latitude, double longitude) {
        this.roadName = roadName;
        this.type = type;
        this.exitId = exitId;
        this.tollId = tollId;
        this.title = title;
        this.milepost = milepost;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * LAST_UPDATED gets the clock time at each call rather than any value from the source data.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("TYPE", type);
        values.put("EXIT_ID", exitId);
        values.put("TOLL_ID", tollId);
        values.put("TITLE", title);
        values.put("MILEPOST", milepost);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "INTERCHANGES";
    }

    /**
     * The row id is tollId, not roadName.
     */
    @Override public String getId() {
        return tollId;
    }
}
