// Part of the stub server (see StubServer): the answers that are worked out from the request.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class Routes {
    /** The exact text the app checks for a position off every road. */
    static final String NOT_ON_ROAD = "Point not on Thruway system";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String FEEDBACK_TREE = "irps/api/dta/feedbackora.json", ISSUE_TREE = "irps/api/dta/categoryora.json";
    /** The last position each drive mode user sent, to tell the direction of travel. */
    private static final Map<String, Network.Fix> lastFixes = new ConcurrentHashMap<>();
    /** The access tokens issued, with the time each expires. */
    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger transIds = new AtomicInteger();

    private Routes() {
    }

    /** The reply for a request, or null to serve the data file at the same path. */
    static StubServer.Reply route(String method, String path, String query, Headers headers, String body) throws Exception {
        String[] p = path.split("/");
        try {
            if (method.equals("POST")) {
                switch (path) {
                    case "/irps/token":
                        return token(form(body));
                    case "/irps/api/IRPSFeedback/Mobile/simplePostFeedBackData":
                        return submit(body, "FEEDBACKITEMS");
                    case "/irps/api/IRPSAppFeedback/Mobile/simplePostAppFeedBackData":
                        return submit(body, null);
                    case "/irps/api/IRPSIssue/Mobile/simplePostIssueData":
                        String auth = String.valueOf(headers.getFirst("Authorization"));
                        Long expires = tokens.get(auth.replaceFirst("^Bearer ", ""));
                        if (!auth.startsWith("Bearer ") || expires == null || expires < System.currentTimeMillis()) {
                            return json(401, obj("message", "Authorization has been denied for this request."));
                        }
                        return submit(body, "ISSUEITEMS");
                    default:
                        return null;
                }
            }
            if (path.equals("/stub/received")) {
                synchronized (StubServer.received) {
                    return StubServer.Reply.json(200, "[" + String.join(",", StubServer.received) + "]");
                }
            }
            if (path.startsWith("/appsvcs/api/AppServices/") && p.length >= 8) {
                Network net = new Network();
                double lat = Double.parseDouble(p[6]), lon = Double.parseDouble(p[7]);
                switch (p[4]) {
                    case "Nearby":
                        return nearby(net, lat, lon, Integer.parseInt(p[8]));
                    case "TWYservices":
                        return services(net, lat, lon, p.length > 8 ? URLDecoder.decode(p[8], "UTF-8") : "");
                    case "Roadside":
                        return roadside(net, lat, lon);
                    case "DriveMode":
                        return driveMode(net, p[5], lat, lon);
                    default:
                        return null;
                }
            }
            if (path.startsWith("/api/farerate/2/") && p.length == 7) return fare(new Network(), p[4], p[5], p[6]);
            if (path.matches("/mobileapp/img/\\d{1,2}\\.jpg")) {
                int n = Integer.parseInt(p[3].replace(".jpg", ""));
                return n >= 1 && n <= 40 ? image(n / 40f, "jpg") : null;
            }
            if (path.matches("/timeline/\\w+\\.json")) return timeline(p[2], form(query));
            // The plaza photos and service logos that the plaza feed names.
            if (path.matches("/img/[\\w/]+\\.(jpg|png)")
                    && StubServer.read(StubServer.data().resolve("xml/travelplazas.xml")).contains("\"" + path + "\"")) {
                return image((path.hashCode() & 0xff) / 256f, path.substring(path.length() - 3));
            }
            return null;
        } catch (RuntimeException e) {
            // A number that doesn't parse, a segment or field missing or of the wrong kind.
            return json(400, obj("message", "Bad request: " + e));
        }
    }

    /** Nearby/{key}/{lat}/{lon}/{categoryId}: the option under the category whose feed item is nearest, and the milepost. */
    private static StubServer.Reply nearby(Network net, double lat, double lon, int categoryId) throws Exception {
        Network.Fix fix = net.onRoad(lat, lon);
        if (fix == null) return json(200, obj("ErrorAnyFound", true, "ErrorMessageIfFound", NOT_ON_ROAD));
        JsonObject best = null;
        double bestMiles = Double.MAX_VALUE;
        for (String tree : new String[] {FEEDBACK_TREE, ISSUE_TREE}) {
            for (JsonObject category : nodes(tree(tree))) {
                if (id(category) != categoryId) continue;
                for (JsonObject option : nodes(children(category))) {
                    Network.Place place = option.has("place") ? net.place(null, option.get("place").getAsString()) : null;
                    double miles = place == null ? Double.MAX_VALUE : Network.miles(lat, lon, place.lat, place.lon);
                    if (miles < bestMiles) {
                        best = option;
                        bestMiles = miles;
                    }
                }
            }
        }
        if (best == null) {
            return json(200, obj("ErrorAnyFound", true, "ErrorMessageIfFound", "No nearby items in category " + categoryId));
        }
        return json(200, obj("ErrorAnyFound", false, "ErrorMessageIfFound", "", "categoryId", id(best),
                "milepost", round(fix.milepost, 10)));
    }

    /**
     * TWYservices/{id}/{lat}/{lng}/{term}: plazas, farm markets, lots and rest areas matching the term that lie ahead on the
     * road in the direction of its side of the road and serve that direction, nearest first.
     */
    private static StubServer.Reply services(Network net, double lat, double lon, String term) throws Exception {
        List<Map<String, Object>> found = new ArrayList<>();
        Network.Fix fix = net.onRoad(lat, lon);
        if (fix == null) {
            return json(200, obj("ErrorAnyFound", true, "ErrorMessageIfFound", NOT_ON_ROAD, "Services", found));
        }
        boolean up = fix.direction.equals(fix.road.direction(true));
        // Each service's search words: its name and its synonyms, letters and digits only, as the app keeps them.
        Map<String, String> words = new HashMap<>();
        for (Element s : Network.elements("xml/travelplazas.xml", "servicesinfo")) words.put(s.getAttribute("id"), alnum(s.getAttribute("name")));
        for (Element s : Network.elements("appsvcs/files/searchsynonyms.xml", "servicesinfo")) {
            NodeList synonyms = s.getElementsByTagName("synonym");
            for (int i = 0; i < synonyms.getLength(); i++) {
                words.merge(s.getAttribute("id"), alnum(((Element) synonyms.item(i)).getAttribute("value")), String::concat);
            }
        }
        String wanted = alnum(term).toLowerCase();
        for (Network.Place place : net.places) {
            double miles = (place.milepost - fix.milepost) * (up ? 1 : -1);
            if (!List.of("travel plaza", "farm market", "park and ride lot", "rest area").contains(place.category)
                    || place.road != fix.road || miles < 0 || !place.serves(fix.direction)) {
                continue;
            }
            StringBuilder text = new StringBuilder(alnum(place.name + place.element.getAttribute("products") + place.element.getAttribute("additionalinfo")));
            NodeList offered = place.element.getElementsByTagName("*");
            for (int i = 0; i < offered.getLength(); i++) text.append(words.getOrDefault(((Element) offered.item(i)).getAttribute("id"), ""));
            if (text.toString().toLowerCase().contains(wanted)) {
                found.add(obj("Id", place.id, "Category", place.category, "Distance", round(miles, 10)));
            }
        }
        found.sort(Comparator.comparingDouble(m -> (Double) m.get("Distance")));
        return json(200, obj("ErrorAnyFound", false, "ErrorMessageIfFound", "", "Services", found));
    }

    /** Roadside/{tag}/{lat}/{lon}: the road, the direction on that side of it and the mile marker. */
    private static StubServer.Reply roadside(Network net, double lat, double lon) {
        Network.Fix fix = net.onRoad(lat, lon);
        if (fix == null) return json(200, obj("ErrorAnyFound", true, "ErrorMessageIfFound", NOT_ON_ROAD));
        return json(200, obj("ErrorAnyFound", false, "ErrorMessageIfFound", "",
                "RoadName", fix.road.name + " (" + fix.road.info.get("route").getAsString() + ")",
                "Direction", fix.direction, "MileMarker", round(fix.milepost, 10)));
    }

    /** DriveMode/{key}/{lat}/{lng}: what lies ahead within reach, once two positions on a road show the way. */
    private static StubServer.Reply driveMode(Network net, String key, double lat, double lon) {
        List<Map<String, Object>> ahead = new ArrayList<>();
        Network.Fix fix = net.onRoad(lat, lon);
        if (fix == null) {
            lastFixes.remove(key);
            return json(200, obj("ErrorAnyFound", true, "ErrorMessageIfFound", NOT_ON_ROAD, "Locations", ahead));
        }
        Network.Fix last = lastFixes.put(key, fix);
        if (last == null || !last.road.id.equals(fix.road.id) || Math.abs(fix.milepost - last.milepost) < 0.01) {
            return json(200, obj("ErrorAnyFound", true, "ErrorMessageIfFound", "Need More Points", "Locations", ahead));
        }
        boolean up = fix.milepost > last.milepost;
        JsonObject announce = net.table.getAsJsonObject("announce");
        for (Network.Place place : net.places) {
            if (!place.road.id.equals(fix.road.id) || !announce.has(place.category)) continue;
            JsonObject how = announce.getAsJsonObject(place.category);
            double miles = (place.milepost - fix.milepost) * (up ? 1 : -1);
            if (miles < 0 || miles > how.get("reach").getAsDouble() || !place.serves(fix.road.direction(up))) continue;
            ahead.add(obj("id", place.id, "category", place.category,
                    "announceString", String.format(how.get("say").getAsString(), place.name, round(miles, 10)),
                    "distance", round(miles, 100), "repeatWithinMiles", how.get("within").getAsDouble(),
                    "repeatEveryMiles", how.get("every").getAsDouble()));
        }
        ahead.sort(Comparator.comparingDouble(m -> (Double) m.get("distance")));
        return json(200, obj("ErrorAnyFound", false, "ErrorMessageIfFound", "", "Locations", ahead));
    }

    /** farerate/2/{class}/{start}/{end}: the tolls of the toll points between two interchanges, by the fare table. */
    private static StubServer.Reply fare(Network net, String vehicleClass, String start, String end) {
        JsonObject fares = net.table.getAsJsonObject("fares");
        Network.Place from = net.place("interchange", start), to = net.place("interchange", end);
        String error = !fares.getAsJsonObject("classes").has(vehicleClass) ? "Unknown vehicle class " + vehicleClass
                : from == null ? "Unknown interchange " + start : to == null ? "Unknown interchange " + end
                : from == to ? "The start and the end are the same interchange" : null;
        // The trip in legs {road, from milepost, to milepost}; a road that joins another is left or entered at the junction.
        List<Object[]> legs = new ArrayList<>();
        Object[] lastLeg = null;
        if (error == null && from.road != to.road) {
            JsonObject a = from.road.info, b = to.road.info;
            if (a.has("joins")) {
                legs.add(new Object[] {from.road, from.milepost, a.get("ownMilepost").getAsDouble()});
                from = junction(net, a);
            }
            if (b.has("joins")) {
                lastLeg = new Object[] {to.road, b.get("ownMilepost").getAsDouble(), to.milepost};
                to = junction(net, b);
            }
            if (from.road != to.road) error = "No route from " + start + " to " + end;
        }
        if (error != null) return json(200, obj("errorAnyFound", true, "errorMessageIfFound", error));
        legs.add(new Object[] {from.road, from.milepost, to.milepost});
        if (lastLeg != null) legs.add(lastLeg);

        double factor = fares.getAsJsonObject("classes").get(vehicleClass).getAsDouble(), miles = 0;
        long ny = 0, nonNY = 0, tbm = 0;
        List<Map<String, Object>> tollPoints = new ArrayList<>(), plazas = new ArrayList<>();
        for (Object[] leg : legs) {
            Network.Road road = (Network.Road) leg[0];
            double a = (Double) leg[1], b = (Double) leg[2], sign = b >= a ? 1 : -1;
            miles += Math.abs(b - a);
            List<JsonObject> passed = new ArrayList<>();
            for (JsonElement t : fares.getAsJsonArray("tollPoints")) {
                JsonObject point = t.getAsJsonObject();
                double mp = point.get("milepost").getAsDouble();
                if (point.get("road").getAsString().equals(road.id) && (mp - a) * sign >= 0 && (b - mp) * sign >= 0) passed.add(point);
            }
            passed.sort(Comparator.comparingDouble(t -> t.get("milepost").getAsDouble() * sign));
            for (JsonObject point : passed) {
                long cents = Math.round(point.get("ny").getAsDouble() * 100 * factor);
                long centsNonNY = Math.round(cents * fares.get("nonNYFactor").getAsDouble());
                long centsTBM = Math.round(cents * fares.get("tbmFactor").getAsDouble());
                ny += cents;
                nonNY += centsNonNY;
                tbm += centsTBM;
                tollPoints.add(obj("tollPoint", point.get("id").getAsString(), "interchangeName", point.get("name").getAsString(),
                        "nyEzpassToll", cents / 100.0, "nonNYEzpassToll", centsNonNY / 100.0, "tbmToll", centsTBM / 100.0));
            }
            List<Network.Place> stops = new ArrayList<>();
            for (Network.Place place : net.places) {
                if (place.road == road && (place.category.equals("travel plaza") || place.category.equals("rest area"))
                        && (place.milepost - a) * sign >= 0 && (b - place.milepost) * sign >= 0 && place.serves(road.direction(sign > 0))) {
                    stops.add(place);
                }
            }
            stops.sort(Comparator.comparingDouble(s -> s.milepost * sign));
            for (Network.Place stop : stops) plazas.add(obj("plazaId", stop.id));
        }
        return json(200, obj("errorAnyFound", false, "errorMessageIfFound", "", "isThereAnyToll", ny > 0,
                "isThereAnyPlazaOrAreaPassed", !plazas.isEmpty(), "aproximateTravelDistanceInMiles", round(miles, 10),
                "totalNYEzpassToll", ny / 100.0, "totalNonNYEzpassToll", nonNY / 100.0, "totalTBMToll", tbm / 100.0,
                "plazasAndAreas", plazas, "individualCollectionTollPoints", tollPoints));
    }

    /** The point where a road joins the road named in its "joins", as a place on that road. */
    private static Network.Place junction(Network net, JsonObject info) {
        Network.Place p = new Network.Place();
        p.road = net.roads.get(info.get("joins").getAsString());
        p.milepost = info.get("joinsAt").getAsDouble();
        return p;
    }

    /** POST /irps/token with grant_type=client_credentials: a new bearer token. */
    private static StubServer.Reply token(Map<String, String> form) {
        if (!"client_credentials".equals(form.get("grant_type"))) return json(400, obj("error", "unsupported_grant_type"));
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + 3600_000L);
        return json(200, obj("access_token", token, "token_type", "bearer", "expires_in", 3599));
    }

    /** A feedback (FEEDBACKITEMS), contact (no items) or issue report (ISSUEITEMS), checked field by field. */
    private static StubServer.Reply submit(String body, String itemsKey) throws Exception {
        JsonObject in;
        try {
            in = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return json(400, obj("message", "The request body is not a JSON object"));
        }
        List<String> fields = new ArrayList<>(List.of("FEEDBACK_USER_FNAME", "FEEDBACK_USER_LNAME", "FEEDBACK_USER_EMAIL", "FEEDBACK_USER_PHONE", "COMMENTS"));
        if (itemsKey != null) fields.add(itemsKey);
        if (itemsKey != null && itemsKey.equals("ISSUEITEMS")) fields.addAll(List.of("CATEGORY", "SUBCATEGORY", "MILEPOST", "IMAGE"));
        for (String field : fields) {
            if (!in.has(field) || in.get(field).isJsonNull()) return json(400, obj("message", "The field " + field + " is missing"));
        }
        Map<String, Object> errors = new LinkedHashMap<>();
        if (in.get("COMMENTS").getAsString().trim().isEmpty()) errors.put("COMMENTS", "Comments are required");
        String email = in.get("FEEDBACK_USER_EMAIL").getAsString();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("FEEDBACK_USER_EMAIL", "The email address is not valid");
        if ("FEEDBACKITEMS".equals(itemsKey)) {
            // Each item is a question or chosen option of the feedback tree, with a rating from 0 to 5.
            Map<String, JsonElement> items = in.getAsJsonObject("FEEDBACKITEMS").asMap();
            if (items.isEmpty()) errors.put("FEEDBACKITEMS", "At least one feedback item is required");
            List<JsonObject> known = nodes(tree(FEEDBACK_TREE));
            for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                double rating = item.getValue().getAsDouble();
                if (find(known, item.getKey()) == null || rating < 0 || rating > 5) {
                    errors.put("FEEDBACKITEMS", "Unknown item or rating: " + item.getKey() + "=" + item.getValue());
                }
            }
        } else if ("ISSUEITEMS".equals(itemsKey)) {
            // CATEGORY and SUBCATEGORY name a category and one of its sub-categories; each item maps one of
            // the sub-category's questions to one of that question's options.
            JsonObject category = null, sub = null;
            for (JsonObject c : tree(ISSUE_TREE)) if (name(c).equals(in.get("CATEGORY").getAsString())) category = c;
            if (category != null) for (JsonObject s : children(category)) if (name(s).equals(in.get("SUBCATEGORY").getAsString())) sub = s;
            if (sub == null) errors.put("SUBCATEGORY", "Unknown category or sub-category");
            for (Map.Entry<String, JsonElement> item : in.getAsJsonObject("ISSUEITEMS").asMap().entrySet()) {
                JsonObject question = sub == null ? null : find(nodes(children(sub)), item.getKey());
                if (question == null || find(nodes(children(question)), item.getValue().getAsString()) == null) {
                    errors.put("ISSUEITEMS", "Unknown item: " + item.getKey() + "=" + item.getValue());
                }
            }
            in.get("MILEPOST").getAsDouble();
            try {
                Base64.getDecoder().decode(in.get("IMAGE").getAsString());
            } catch (IllegalArgumentException e) {
                errors.put("IMAGE", "The image is not Base64");
            }
        }
        if (!errors.isEmpty()) {
            return json(200, obj("feedback_trans_id", 0, "feedback_trans_message", "Not saved", "errors", errors));
        }
        StubServer.received.add(body);
        int id = transIds.incrementAndGet();
        return json(200, obj("feedback_trans_id", id, "feedback_trans_message", "Received, reference " + id));
    }

    /** timeline/{screenName}.json?count=n[&max_id=id]: the account's tweets from stubs/data/twitter, newest first. */
    private static StubServer.Reply timeline(String file, Map<String, String> query) throws Exception {
        Path data = StubServer.data().resolve("twitter").resolve(file);
        if (!Files.isRegularFile(data)) return null;
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement t : JsonParser.parseString(StubServer.read(data)).getAsJsonArray()) tweets.add(t.getAsJsonObject());
        tweets.sort(Comparator.comparingLong((JsonObject t) -> t.get("id").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        long maxId = Long.parseLong(query.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
        int count = Integer.parseInt(query.getOrDefault("count", "20"));
        for (JsonObject t : tweets) if (t.get("id").getAsLong() <= maxId && out.size() < count) out.add(t);
        return StubServer.Reply.json(200, GSON.toJson(out));
    }

    /** A small image of one colour, as JPEG or PNG. */
    private static StubServer.Reply image(float hue, String format) throws Exception {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.8f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return new StubServer.Reply(200, StubServer.type("." + format), out.toByteArray());
    }

    // The category trees: each node is an object with an "...ID..." number, a "...Name..." text and arrays of child nodes.

    private static List<JsonObject> tree(String file) throws Exception {
        List<JsonObject> top = new ArrayList<>();
        for (JsonElement e : Network.json(file).getAsJsonArray()) top.add(e.getAsJsonObject());
        return top;
    }

    private static List<JsonObject> children(JsonObject node) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement value : node.asMap().values()) {
            if (value.isJsonArray()) for (JsonElement e : value.getAsJsonArray()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The nodes given and all below them, depth first. */
    private static List<JsonObject> nodes(List<JsonObject> level) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject node : level) {
            out.add(node);
            out.addAll(nodes(children(node)));
        }
        return out;
    }

    private static JsonObject find(List<JsonObject> nodes, String id) {
        for (JsonObject node : nodes) if (String.valueOf(id(node)).equals(id)) return node;
        return null;
    }

    private static int id(JsonObject node) {
        for (Map.Entry<String, JsonElement> e : node.entrySet()) if (e.getKey().contains("ID")) return e.getValue().getAsInt();
        return -1;
    }

    private static String name(JsonObject node) {
        for (Map.Entry<String, JsonElement> e : node.entrySet()) if (e.getKey().contains("Name")) return e.getValue().getAsString();
        return "";
    }

    private static String alnum(String s) {
        return s.replaceAll("[^A-Za-z0-9]", "");
    }

    private static double round(double value, int per) {
        return Math.round(value * per) / (double) per;
    }

    /** A form or query string as a map. */
    private static Map<String, String> form(String s) throws Exception {
        Map<String, String> out = new HashMap<>();
        if (s == null) return out;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) out.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return out;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return out;
    }

    private static StubServer.Reply json(int status, Object value) {
        return StubServer.Reply.json(status, GSON.toJson(value));
    }
}
