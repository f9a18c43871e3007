package app.sync.records;

public class LotRecord {

    /**
     * lastUpdated is held as a String here, unlike the long timestamps in AlertRecord.
     */
    public String lotId, title, exitId, runBy, comments, lastUpdated;

    public LotRecord(String lotId, String title, String exitId, String runBy, String comments, String lastUpdated) {
        this.lotId = lotId;
        this.title = title;
        this.exitId = exitId;
        this.runBy = runBy;
        this.comments = comments;
        this.lastUpdated = lastUpdated;
    }
}
