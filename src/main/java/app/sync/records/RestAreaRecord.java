/*
 * Holds one rest area's four strings as given; the constructor neither checks nor trims them.
 */
package app.sync.records;

/**
 * Plain value holder for one rest area shown on the map; milepost is held as text.
 */
public class RestAreaRecord {

    public String id, name, direction, milepost;

    public RestAreaRecord(String id, String name, String direction, String milepost) {
        this.id = id;
        this.name = name;
        this.direction = direction;
        this.milepost = milepost;
    }
}
