/*
 * Plain mutable holder whose constructor copies its six strings unchanged and in field order;
 * nothing is validated, so any of them may be null.
 */
package app.sync.records;

public class InterchangeRecord {

    /**
     * An interchange (exit or toll barrier) as its map panel shows it; milepost is held as text.
     */
    public String tollType, tollId, exitId, road, milepost, desc;

    public InterchangeRecord(String tollType, String tollId, String exitId, String road, String milepost, String desc) {
        this.tollType = tollType;
        this.tollId = tollId;
        this.exitId = exitId;
        this.road = road;
        this.milepost = milepost;
        this.desc = desc;
    }
}
