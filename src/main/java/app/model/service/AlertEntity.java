/*
 * Holds one traffic alert and flattens it into column values for the ALERTS table, keyed by
 * alertId. The constructor fills every field except expiration, which keeps its default of 0 until
 * it is assigned directly.
 */
package app.model.service;

import android.content.ContentValues;

public class AlertEntity extends Entity {

    public String alertId, eventType, eventDesc, route, direction;
    public long expiration, eventLastUpdated;
    public double milepost, latitude, longitude;

    public AlertEntity(String alertId, String eventType, String eventDesc,
                       String route, String direction, double milepost,
                       double latitude, double longitude, long eventLastUpdated) {

        this.alertId = alertId;
        this.eventType = eventType;
        this.eventDesc = eventDesc;
        this.route = route;
        this.direction = direction;
        this.milepost = milepost;
        this.latitude = latitude;
        this.longitude = longitude;
        this.eventLastUpdated = eventLastUpdated;
    }

    /**
     * Each call builds a fresh ContentValues. DB_LAST_UPDATED is stamped with the clock time at
     * the moment of the call and is separate from eventLastUpdated, so two calls give two
     * different stamps.
     */
    @Override public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("ALERT_ID", alertId);
        values.put("EVENT_TYPE", eventType);
        values.put("EVENT_DESC", eventDesc);
        values.put("ROUTE", route);
        values.put("DIRECTION", direction);
        values.put("EXPIRATION", expiration);
        values.put("MILEPOST", milepost);
        values.put("LATITUDE", latitude);
        values.put("LONGITUDE", longitude);
        values.put("EVENT_LAST_UPDATED", eventLastUpdated);
        values.put("DB_LAST_UPDATED", System.currentTimeMillis());

        return values;
    }

    @Override public String getTableName() {
        return "ALERTS";
    }

    /**
     * The row id is alertId, the same value stored under ALERT_ID, so id lookups and that
     * column agree.
     */
    @Override public String getId() {
        return alertId;
    }
}
