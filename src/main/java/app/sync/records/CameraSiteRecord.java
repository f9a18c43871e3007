package app.sync.records;

/**
 * Plain value holder for a site. Here active is a real boolean, not text.
 */
public class CameraSiteRecord {

    public String id, desc, videoUrl;
    public boolean isActive;
    public String direction;

    public CameraSiteRecord(String id, String desc, String videoUrl, boolean isActive, String direction) {
        this.id = id;
        this.desc = desc;
        this.videoUrl = videoUrl;
        this.isActive = isActive;
        this.direction = direction;
    }
}
