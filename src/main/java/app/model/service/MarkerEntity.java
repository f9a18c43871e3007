package app.model.service;

/**
 * Map marker with a position and an active flag. It is not an Entity and has no table or column
 * mapping.
 */
public class MarkerEntity {

    public String markerId;
    public double latitude, longitude;
    public boolean active;

    public MarkerEntity(String markerId, double latitude, double longitude,
                        boolean active, long lastUpdated) {
        this.markerId = markerId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.active = active;
    }
}
