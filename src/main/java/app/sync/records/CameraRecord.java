package app.sync.records;

public class CameraRecord {

    /**
     * active is kept as a String. CameraEntity.isActive counts only the exact text "1" as active.
     */
    public String cameraId, description, videoUrl, active, directionDesc, route, groupId;

    public CameraRecord(String cameraId, String description, String videoUrl, String active, String directionDesc, String route, String groupId) {
        this.cameraId = cameraId;
        this.description = description;
        this.videoUrl = videoUrl;
        this.active = active;
        this.directionDesc = directionDesc;
        this.route = route;
        this.groupId = groupId;
    }
}
