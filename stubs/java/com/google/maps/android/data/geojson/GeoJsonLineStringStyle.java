// Stand-in for android-maps-utils' GeoJsonLineStringStyle: colour and width of a GeoJsonLayer's lines.
package com.google.maps.android.data.geojson;

public class GeoJsonLineStringStyle {
    int color = 0xff000000;
    float width = 10.0f;

    public void setColor(int color) {
        this.color = color;
    }
}
