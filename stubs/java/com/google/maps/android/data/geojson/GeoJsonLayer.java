// Stand-in for android-maps-utils' GeoJsonLayer: reads a GeoJSON object (FeatureCollection, Feature or geometry) and
// on addLayerToMap puts its lines (LineString, MultiLineString, polygon rings) and points on the GoogleMap.
package com.google.maps.android.data.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonLayer {
    private final GoogleMap map;
    private final List<List<LatLng>> lines = new ArrayList<>();
    private final List<LatLng> points = new ArrayList<>();
    private final GeoJsonLineStringStyle defaultLineStringStyle = new GeoJsonLineStringStyle();

    public GeoJsonLayer(GoogleMap map, JSONObject geoJsonFile) {
        if (geoJsonFile == null) {
            throw new IllegalArgumentException("GeoJSON file cannot be null");
        }
        this.map = map;
        try {
            readObject(geoJsonFile);
        } catch (JSONException e) {
            throw new IllegalArgumentException("GeoJSON could not be parsed: " + e.getMessage());
        }
    }

    public GeoJsonLineStringStyle getDefaultLineStringStyle() {
        return defaultLineStringStyle;
    }

    public void addLayerToMap() {
        for (List<LatLng> line : lines) {
            // Every line gets PolylineOptions defaults; the library draws GeoJSON lines in the
            // colour of its default line string style.
            map.addPolyline(new PolylineOptions().addAll(line));
        }
        for (LatLng point : points) {
            map.addMarker(new MarkerOptions().position(point));
        }
    }

    private void readObject(JSONObject object) throws JSONException {
        String type = object.getString("type");
        if ("FeatureCollection".equals(type)) {
            JSONArray features = object.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                readObject(features.getJSONObject(i));
            }
        } else if ("Feature".equals(type)) {
            if (!object.isNull("geometry")) {
                readObject(object.getJSONObject("geometry"));
            }
        } else if ("GeometryCollection".equals(type)) {
            JSONArray geometries = object.getJSONArray("geometries");
            for (int i = 0; i < geometries.length(); i++) {
                readObject(geometries.getJSONObject(i));
            }
        } else {
            readGeometry(type, object.getJSONArray("coordinates"));
        }
    }

    private void readGeometry(String type, JSONArray coordinates) throws JSONException {
        switch (type) {
            case "Point":
                points.add(toLatLng(coordinates));
                break;
            case "MultiPoint":
            case "LineString":
                List<LatLng> line = toLine(coordinates);
                if ("MultiPoint".equals(type)) {
                    points.addAll(line);
                } else {
                    lines.add(line);
                }
                break;
            case "MultiLineString":
            case "Polygon":
                // Polygon rings are drawn as open polylines here; the library draws a filled
                // Polygon on the map.
                for (int i = 0; i < coordinates.length(); i++) {
                    lines.add(toLine(coordinates.getJSONArray(i)));
                }
                break;
            case "MultiPolygon":
                for (int i = 0; i < coordinates.length(); i++) {
                    readGeometry("Polygon", coordinates.getJSONArray(i));
                }
                break;
            default:
                throw new JSONException("unknown GeoJSON type " + type);
        }
    }

    private static List<LatLng> toLine(JSONArray coordinates) throws JSONException {
        List<LatLng> line = new ArrayList<>();
        for (int i = 0; i < coordinates.length(); i++) {
            line.add(toLatLng(coordinates.getJSONArray(i)));
        }
        return line;
    }

    /** GeoJSON positions are [longitude, latitude(, altitude)]. */
    private static LatLng toLatLng(JSONArray position) throws JSONException {
        return new LatLng(position.getDouble(1), position.getDouble(0));
    }
}
