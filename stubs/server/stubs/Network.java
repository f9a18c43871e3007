// Part of the stub server (see StubServer): the roads and the places along them, read for each request
// from the feeds under stubs/data/xml and the table stubs/data/tables/network.json.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

final class Network {
    private static final double MILES_PER_LAT = 69.05, MILES_PER_LON = 69.17;

    /** A road: the line through its interchanges, as {milepost, latitude, longitude} in milepost order. */
    static final class Road {
        final String id;
        final JsonObject info;
        String name;
        final List<double[]> line = new ArrayList<>();

        Road(String id, JsonObject info) {
            this.id = id;
            this.info = info;
        }

        String direction(boolean increasing) {
            return info.get(increasing ? "increasing" : "decreasing").getAsString();
        }
    }

    /** An item of a feed, placed on its road. */
    static final class Place {
        String id, category, name, direction;
        Element element;
        Road road;
        double milepost, lat, lon;

        /** True when the item serves traffic going that way: it names that direction, or no direction of its road. */
        boolean serves(String way) {
            return direction.contains(way) || !direction.contains(road.direction(true)) && !direction.contains(road.direction(false));
        }
    }

    /** Where a position lies: the road, the milepost, the miles off the road's line, and the direction of travel on that side. */
    static final class Fix {
        Road road;
        double milepost, off;
        String direction;
    }

    final JsonObject table;
    final Map<String, Road> roads = new LinkedHashMap<>();
    final List<Place> places = new ArrayList<>();

    Network() throws Exception {
        table = json("tables/network.json").getAsJsonObject();
        JsonObject infos = table.getAsJsonObject("roads");
        List<Element> interchanges = elements("xml/interchanges.xml", "interchange");
        for (Element e : interchanges) {
            String id = e.getAttribute("routeid");
            Road road = roads.computeIfAbsent(id, k -> new Road(k, infos.getAsJsonObject(k)));
            road.name = e.getAttribute("route");
            road.line.add(new double[] {num(e, "milepost"), num(e, "latitude"), num(e, "longitude")});
        }
        for (Road road : roads.values()) road.line.sort(Comparator.comparingDouble(p -> p[0]));
        for (Element e : interchanges) {
            String name = e.getAttribute("type").equals("Toll Barrier") ? e.getAttribute("description")
                    : "Exit " + e.getAttribute("exitid") + ", " + e.getAttribute("description");
            add(e, "id", "interchange", name, "", roads.get(e.getAttribute("routeid")));
        }
        add("xml/travelplazas.xml", "travelplaza", "tpid", "travel plaza", "title", "direction");
        add("xml/restareas.xml", "restarea", "id", "rest area", "title", "direction");
        add("xml/netdata/trafficcameras.xml", "camera", "cameraid", "camera", "cameradesc", "directiondesc");
        add("xml/parkridelots.xml", "parkandridelot", "parkid", "park and ride lot", "title", "direction");
        add("xml/farmmarkets.xml", "farmmarket", "id", "farm market", "farm", "direction");
        add("xml/netdata/events.xml", "event", "eventid", "alert", "eventdesc", "direction");
    }

    private void add(String file, String tag, String idAttr, String category, String nameAttr, String directionAttr) throws Exception {
        for (Element e : elements(file, tag)) {
            // A second direction (cameras' directiondesc2) means the item serves both.
            add(e, idAttr, category, e.getAttribute(nameAttr),
                    e.getAttribute(directionAttr) + " " + e.getAttribute(directionAttr + "2"), null);
        }
    }

    private void add(Element e, String idAttr, String category, String name, String direction, Road road) {
        Place p = new Place();
        p.id = e.getAttribute(idAttr);
        p.category = category;
        p.name = name;
        p.direction = direction;
        p.element = e;
        p.lat = num(e, "latitude");
        p.lon = num(e, "longitude");
        Fix fix = locate(p.lat, p.lon);
        p.road = road != null ? road : fix.road;
        p.milepost = e.hasAttribute("milepost") ? num(e, "milepost") : fix.milepost;
        places.add(p);
    }

    Place place(String category, String id) {
        for (Place p : places) {
            if (p.id.equals(id) && (category == null || p.category.equals(category))) return p;
        }
        return null;
    }

    /** The nearest point of any road's line, or null when the position is farther than offRoadMiles from all. */
    Fix onRoad(double lat, double lon) {
        Fix fix = locate(lat, lon);
        return fix != null && fix.off <= table.get("offRoadMiles").getAsDouble() ? fix : null;
    }

    private Fix locate(double lat, double lon) {
        Fix best = null;
        double k = MILES_PER_LON * Math.cos(Math.toRadians(lat));
        for (Road road : roads.values()) {
            for (int i = 0; i + 1 < road.line.size(); i++) {
                double[] a = road.line.get(i), b = road.line.get(i + 1);
                double bx = (b[2] - a[2]) * k, by = (b[1] - a[1]) * MILES_PER_LAT;
                double px = (lon - a[2]) * k, py = (lat - a[1]) * MILES_PER_LAT;
                double len2 = bx * bx + by * by;
                double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
                double off = Math.hypot(px - t * bx, py - t * by);
                if (best == null || off < best.off) {
                    best = new Fix();
                    best.road = road;
                    best.milepost = a[0] + t * (b[0] - a[0]);
                    best.off = off;
                    // Traffic keeps right: on the right of the line drawn towards higher mileposts it goes up.
                    best.direction = road.direction(bx * py - by * px <= 0);
                }
            }
        }
        return best;
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 7917.6 * Math.asin(Math.sqrt(h));
    }

    private static double num(Element e, String attr) {
        return Double.parseDouble(e.getAttribute(attr));
    }

    static List<Element> elements(String file, String tag) throws Exception {
        String xml = StubServer.read(StubServer.data().resolve(file));
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getElementsByTagName(tag);
        List<Element> out = new ArrayList<>();
        for (int i = 0; i < list.getLength(); i++) out.add((Element) list.item(i));
        return out;
    }

    static JsonElement json(String file) throws Exception {
        return JsonParser.parseString(StubServer.read(StubServer.data().resolve(file)));
    }
}
