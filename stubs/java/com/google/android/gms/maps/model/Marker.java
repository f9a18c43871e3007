// Stand-in for Google Play services' maps Marker: a marker on the map with its title and tag; the stand-in map draws
// none, so remove() has nothing to take off.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in MarkerOptions");
        }
        title = options.getTitle();
    }

    public void remove() {
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
