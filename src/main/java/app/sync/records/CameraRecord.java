package app.sync.records;

/**
 * Plain value holder for a camera. Here active is a real boolean, not text.
 */
public class CameraRecord {

    public String id, desc, videoUrl;
    public boolean isActive;
    public String direction;

    public CameraRecord(String id, String desc, String videoUrl, boolean isActive, String direction) {
        this.id = id;
        this.desc = desc;
        this.videoUrl = videoUrl;
        this.isActive = isActive;
        this.direction = direction;
    }
}
