package app.model.service;

/**
 * Voice-mode marker with its announced and current distance and an active flag. It is not an
 * Entity and has no table or column mapping.
 */
public class MarkerEntity {

    public String markerId;
    public double announcedDistance, distance;
    public boolean active;

    public MarkerEntity(String markerId, double announcedDistance, double distance,
                        boolean active, long lastUpdated) {
        this.markerId = markerId;
        this.announcedDistance = announcedDistance;
        this.distance = distance;
        this.active = active;
    }
}
