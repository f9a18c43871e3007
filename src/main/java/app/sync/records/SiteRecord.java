package app.sync.records;

/**
 * Plain value holder for a site. Here active is a real boolean, not text.
 */
public class SiteRecord {

    public String siteId, name, type;
    public boolean active;
    public String imageUrl;

    public SiteRecord(String siteId, String name, String type, boolean active, String imageUrl) {
        this.siteId = siteId;
        this.name = name;
        this.type = type;
        this.active = active;
        this.imageUrl = imageUrl;
    }
}
