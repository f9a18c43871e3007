package app.sync.records;

/**
 * Plain value holder for one alert in the sync package. Every field is public and can be changed
 * after construction.
 */
public class AlertRecord {

    public String alertId, eventType, eventDesc, route;
    public double milepost;
    public long expiration, eventLastUpdated;

    public AlertRecord(String alertId, String eventType, String eventDesc, String route, double milepost, long expiration, long eventLastUpdated) {
        this.alertId = alertId;
        this.eventType = eventType;
        this.eventDesc = eventDesc;
        this.route = route;
        this.milepost = milepost;
        this.expiration = expiration;
        this.eventLastUpdated = eventLastUpdated;
    }
}
