/*
 * Plain mutable holder whose constructor copies its four arguments into the public fields in the
 * same order; nothing is checked, so nulls pass straight through.
 */
package app.adapters;

/**
 * One row of the tolls list: the interchange name and its three tolls as display text.
 */
public class TollRow {
    public String interchange, nyEzPassToll, oosEzPassToll, tbmToll;

    public TollRow(String interchange, String nyEzPassToll, String oosEzPassToll, String tbmToll) {
        this.interchange = interchange;
        this.nyEzPassToll = nyEzPassToll;
        this.oosEzPassToll = oosEzPassToll;
        this.tbmToll = tbmToll;
    }
}
