/*
 * Holds one commuter parking lot and maps it to the COMMUTER_LOTS table, keyed by lotId.
 * LAST_UPDATED takes the clock time when toContentValues runs.
 */
package app.model.service;

import android.content.ContentValues;

public class CommuterLotEntity extends Entity {

    public String runBy, comments;
    public double latitude, longitude;

    public String lotId, title, exitId;
    public boolean lighted, paved;
    public int numSpaces;
    /**
     * Starts at -1 and is set by no code here. It goes into no column, so it exists only on the
     * in-memory object.
     */
    public double distance = -1;

    public CommuterLotEntity(String lotId, String title, String exitId, boolean lighted,
                             boolean paved, int numSpaces, String runBy, String comments,
                             double latitude, double longitude) {
        this.lotId = lotId;
        this.title = title;
        this.exitId = exitId;
        this.lighted = lighted;
        this.paved = paved;
        this.numSpaces = numSpaces;
        this.runBy = runBy;
        this.comments = comments;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("COMMUTER_LOT_ID", lotId);
        values.put("TITLE", title);
        values.put("EXIT_ID", exitId);
        // lighted and paved go through the Boolean overloads of ContentValues.put, unlike the
        // string and number columns.
        values.put("LIGHTED", lighted);
        values.put("PAVED", paved);
        values.put("NUM_SPACES", numSpaces);
        values.put("RUN_BY", runBy);
        values.put("COMMENTS", comments);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "COMMUTER_LOTS";
    }

    @Override public String getId() {
        return lotId;
    }
}
