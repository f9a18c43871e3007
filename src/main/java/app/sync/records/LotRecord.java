package app.sync.records;

public class LotRecord {

    /**
     * A commuter lot as its map panel shows it; lighted and paved hold the display text.
     */
    public String title, exitId, lighted, paved, numSpaces, runBy, comments;

    public LotRecord(String title, String exitId, String lighted, String paved, String numSpaces, String runBy, String comments) {
        this.title = title;
        this.exitId = exitId;
        this.lighted = lighted;
        this.paved = paved;
        this.numSpaces = numSpaces;
        this.runBy = runBy;
        this.comments = comments;
    }
}
