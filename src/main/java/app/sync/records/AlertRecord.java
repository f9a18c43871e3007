/*
 * Plain value holder for one alert. Unlike AlertEntity it has no id, coordinates or column
 * mapping, and its constructor sets every field, expiration included.
 */
package app.sync.records;

public class AlertRecord {

    public String eventType, eventDesc, route, direction;
    public double milepost;
    public long expiration, lastUpdated;

    public AlertRecord(String eventType, String eventDesc, String route, String direction, double milepost, long expiration, long lastUpdated) {
        this.eventType = eventType;
        this.eventDesc = eventDesc;
        this.route = route;
        this.direction = direction;
        this.milepost = milepost;
        this.expiration = expiration;
        this.lastUpdated = lastUpdated;
    }
}
