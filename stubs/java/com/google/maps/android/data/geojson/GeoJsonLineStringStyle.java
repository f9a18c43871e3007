// Stand-in for android-maps-utils' GeoJsonLineStringStyle: the style of a GeoJsonLayer's lines; the stand-in map
// draws no lines, so the colour is not kept.
package com.google.maps.android.data.geojson;

public class GeoJsonLineStringStyle {
    /**
     * The colour is dropped; the library keeps it and draws its layer's lines with it.
     */
    public void setColor(int color) {
    }
}
