/*
 * Downloads a set of road-side XML feeds one category at a time, parses each into entity objects
 * and writes them to the RoadDatabase, reporting progress through START_LOAD and FINISH_LOAD
 * broadcasts. onHandleWork checks connectivity, then calls fetchCategory for each category except
 * SYNONYM. fetchCategory picks the feed address, queues a Volley GET, blocks on a RequestFuture
 * for up to 15 seconds and hands the text to the matching load method. loadTravelPlazas ends by
 * fetching the synonym feed itself, so synonyms are written only after the SERVICES rows they
 * update have been saved. The TwyApp dataLoadRunning flag is raised when work starts and cleared
 * in onDestroy.
 */
package gov.ny.thruway.nysta.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;
import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import app.model.service.CameraEntity;
import app.model.service.CommuterLotEntity;
import app.model.service.Entity;
import app.model.service.FarmMarketEntity;
import app.model.service.FuelEntity;
import app.model.service.InterchangeEntity;
import app.model.service.OtherServiceEntity;
import app.model.service.RestAreaEntity;
import app.model.service.RestaurantEntity;
import app.model.service.ServiceEntity;
import app.model.service.ServicePlaza;
import app.model.service.UniversalService;
import app.roads.data.RoadDatabase;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;
import app.util.XmlNode;

import gov.ny.thruway.nysta.TwyApp;

import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * As a JobIntentService, onHandleWork runs on a background worker thread, which is what lets
 * fetchCategory block on the network future without freezing the UI.
 */
public class DataLoadService extends JobIntentService {

    /**
     * The declaration order sets the order in which onHandleWork loads the categories, so plazas
     * load first.
     */
    public enum DataCategory {
        PLAZA,
        REST_AREA,
        INTERCHANGE,
        CAMERA,
        COMMUTER_LOT,
        FARM_MARKET,
        WELCOME_CENTER,
        SYNONYM
    }

    /**
     * The whole load happens synchronously here, because fetchCategory blocks until each response
     * arrives or times out. The dataLoadRunning flag is set before the connectivity check, so it
     * is already raised when the offline path returns.
     */
    @Override
    public void onHandleWork(Intent intent) {
        // check if we are online
        ((TwyApp)getApplicationContext()).dataLoadRunning = true;
        // A null ConnectivityManager is treated the same as having no active network, giving
        // online = false.
        ConnectivityManager cm = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean online = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
        // Offline: broadcasts FINISH_LOAD and returns without START_LOAD, without touching the
        // firstLoad preference and without calling stopSelf.
        if(!online) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("FINISH_LOAD");
            broadcastIntent.putExtra("LOAD_STATUS", 3);  // no connection
            sendBroadcast(broadcastIntent);
            return;
        }
        // START_LOAD goes out only after connectivity is confirmed, so listeners see either
        // START_LOAD followed by FINISH_LOAD, or a lone FINISH_LOAD with status 3.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("START_LOAD");
        broadcastIntent.putExtra("LOAD_STATUS", 0);  // in progress
        sendBroadcast(broadcastIntent);

        try {
            // load data for each category
            for(int i = 0; i < DataCategory.values().length; i++) {
                // SYNONYM is skipped because loadTravelPlazas fetches it at its end.
                // WELCOME_CENTER is passed in, but fetchCategory returns at once for it since it
                // has no feed address.
                if(DataCategory.values()[i] != DataCategory.SYNONYM) {
                    fetchCategory(DataCategory.values()[i]);
                }
            }
            // set first load flag if necessary
            finishLoad();
        } catch (Exception e) {
            // Reached only for exceptions thrown outside fetchCategory's own try block, since
            // fetchCategory logs and swallows failures from the wait and from the load methods; a
            // failed feed therefore still ends in status 1.
            Intent loadIntent = new Intent();
            loadIntent.setAction("FINISH_LOAD");
            loadIntent.putExtra("LOAD_STATUS", 2);  // error
            loadIntent.putExtra("ERROR_MESSAGE",e.toString());
            sendBroadcast(loadIntent);

            // Stops the service after reporting the error; finishLoad is not reached, so firstLoad
            // keeps its previous value.
            stopSelf();
        }

    }

    /**
     * Records the first successful load in preferences and reports status 1. firstLoad defaults to
     * true when absent, so on a fresh install it flips to false here once, and later calls find it
     * false and skip the write. apply() persists asynchronously, so the broadcast can go out
     * before the preference reaches disk.
     */
    public final void finishLoad() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(appPrefs.getBoolean("firstLoad",true)) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("firstLoad", false);
            editor.apply();
        }
        Intent loadIntent = new Intent();
        loadIntent.setAction("FINISH_LOAD");
        loadIntent.putExtra("LOAD_STATUS", 1);  // successful
        sendBroadcast(loadIntent);
        // Asks the service to stop once the success broadcast has been sent.
        stopSelf();
    }

    /**
     * Parses the camera feed into CameraEntity objects and saves them in one saveEntries call.
     * Each camera is stamped with the feed's lastupdatetime, read before the camera loop. If
     * several such elements exist, the last one that parses wins; if none parse, the stamp stays
     * 0.
     */
    public final void loadCameras(String response) {
        ArrayList<Entity> cameras = new ArrayList<>();
        List<XmlNode> parsed = AppUtils.parseXml(response);
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());
        long lastUpdated = 0;

        String prop = "lastupdatetime";  // get last updated date
        Iterable<XmlNode> result = AppUtils.findAllByName(parsed, prop);
        for(XmlNode node : result) {
            String date = node.text;
            try {
                lastUpdated = AppUtils.parseDate(date);
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }

        prop = "camera";  // set of xml elements having this name
        result = AppUtils.findAllByName(parsed, prop);

        for(XmlNode node : result) {
            String id = node.getAttribute("cameraid");
            String description = node.getAttribute("cameradesc");
            String locDesc2 = node.getAttribute("cameradesc2");
            // Appends the second description line only when it has non-blank text, with a space
            // between: A and B give "A B", while a blank second line leaves A alone.
            if(locDesc2 != null && locDesc2.trim().length() > 0) description = description + " " + locDesc2;
            String video = node.getAttribute("videourl");
            String status = node.getAttribute("active");
            String direction = node.getAttribute("directiondesc");
            String directionDesc2 = node.getAttribute("directiondesc2");
            // Same joining rule for the direction text.
            if(directionDesc2 != null && directionDesc2.trim().length() > 0) direction = direction + " " + directionDesc2;
            String route = node.getAttribute("route");
            String groupId = node.getAttribute("groupid");
            String position = node.getAttribute("milepost");
            String latitude = node.getAttribute("latitude");
            String longitude = node.getAttribute("longitude");

            // A milepost, latitude or longitude that doesn't parse throws out of the method before
            // saveEntries, so one bad camera leaves the whole camera feed unsaved; fetchCategory
            // logs the exception.
            double pos = Double.parseDouble(position);
            double lat = Double.parseDouble(latitude);
            double lng = Double.parseDouble(longitude);

            Entity camera = new CameraEntity(id, description, video, status, direction, route, groupId, pos, lat, lng, lastUpdated);

            cameras.add(camera);
        }

        // Called even when no camera elements were found.
        db.saveEntries(cameras);
    }

    /**
     * Parses park-and-ride lot elements into CommuterLotEntity objects and saves them together.
     */
    public final void loadCommuterLots(String response) {
        ArrayList<Entity> lots = new ArrayList<>();
        List<XmlNode> parsed = AppUtils.parseXml(response);
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());

        String prop = "parkandridelot"; // set of xml elements having this name
        Iterable<XmlNode> result = AppUtils.findAllByName(parsed, prop);

        for(XmlNode node : result) {
            String id = node.getAttribute("parkid");
            String title = node.getAttribute("title");
            String exitid = node.getAttribute("exitid");
            String lighted = node.getAttribute("lighted");
            String paved = node.getAttribute("paved");
            String spaces = node.getAttribute("spaces");
            String runBy = node.getAttribute("runby");
            String comments = node.getAttribute("comments");
            String latitude = node.getAttribute("latitude");
            String longitude = node.getAttribute("longitude");

            // Case-insensitive yes check: "Yes" or "YES" give true, and any other text gives
            // false.
            boolean isLighted = lighted.toUpperCase().equals("YES");
            boolean isPaved = paved.toUpperCase().equals("YES");
            // Spaces must be an integer string such as 120; a value like 120.5 or a blank throws
            // NumberFormatException, which aborts the whole lot batch and is logged by
            // fetchCategory.
            int numSpaces = Integer.valueOf(spaces);
            double lat = Double.valueOf(latitude);
            double lng = Double.valueOf(longitude);

            Entity lot = new CommuterLotEntity(id, title, exitid, isLighted, isPaved, numSpaces, runBy, comments, lat, lng);

            lots.add(lot);
        }

        db.saveEntries(lots);
    }

    /**
     * Downloads one category's feed and, when text comes back, routes it to the matching load
     * method, all on the calling thread. The request is queued on the shared Volley queue and this
     * thread then waits on the RequestFuture, so it must not run on the main thread. Any failure
     * while waiting or loading is logged and swallowed, letting the caller move on to the next
     * category.
     */
    public final void fetchCategory(final DataCategory category) {
        // get url
        String urlXml = null;
        // Picks the feed address. WELCOME_CENTER has no case and falls to default, returning
        // before any request is made.
        switch (category) {
            case PLAZA:
                urlXml = "https://www.roadfeeds.example/xml/travelplazas.xml";
                break;
            case SYNONYM:
                urlXml = "https://apps.roadfeeds.example/appsvcs/files/searchsynonyms.xml";
                break;
            case CAMERA:
                urlXml = "https://www.roadfeeds.example/xml/netdata/trafficcameras.xml";
                break;
            case COMMUTER_LOT:
                urlXml = "https://www.roadfeeds.example/xml/parkridelots.xml";
                break;
            case FARM_MARKET:
                urlXml = "https://www.roadfeeds.example/xml/farmmarkets.xml";
                break;
            case REST_AREA:
                urlXml = "https://www.roadfeeds.example/xml/restareas.xml";
                break;
            case INTERCHANGE:
                urlXml = "https://www.roadfeeds.example/xml/interchanges.xml";
                break;
            default:
                return; // no feed for this category
        }

        // set up request
        RequestFuture<String> future = RequestFuture.newFuture();
        // GET with the same object passed as both listeners lets the code below wait on it
        // for the response or the error.
        final StringRequest req = new StringRequest(Request.Method.GET, urlXml, future, future) {

            // Volley calls this while sending the request. For each category with a table it runs
            // a MAX over the stored update time, closing the cursor in finally so a failed query
            // is logged without leaking it. The map returned carries only the Content-Type header
            // in every case.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                Cursor cursor = null;

                switch(category) {
                    case PLAZA:
                        try {
                            cursor = RoadDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery("SELECT MAX(LAST_UPDATED) FROM PLAZAS;", null);
                            while (cursor.moveToNext()) {
                                if (cursor.getLong(0) > 0) {
                                    long lastUpdated = cursor.getLong(0);
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    case REST_AREA:
                        try {
                            cursor = RoadDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery("SELECT MAX(LAST_UPDATED) FROM REST_AREAS;", null);
                            while (cursor.moveToNext()) {
                                if (cursor.getLong(0) > 0) {
                                    long lastUpdated = cursor.getLong(0);
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    case INTERCHANGE:
                        try {
                            cursor = RoadDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery("SELECT MAX(LAST_UPDATED) FROM INTERCHANGES;", null);
                            while (cursor.moveToNext()) {
                                if (cursor.getLong(0) > 0) {
                                    long lastUpdated = cursor.getLong(0);
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    case FARM_MARKET:
                        try {
                            cursor = RoadDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery("SELECT MAX(LAST_UPDATED) FROM FARM_MARKETS;", null);
                            // Unlike the other branches, this one checks the row count first; an
                            // aggregate query without GROUP BY returns one row, so the loop still
                            // runs once.
                            if (cursor.getCount() == 1) {
                                while (cursor.moveToNext()) {
                                    long lastUpdated = cursor.getLong(0);
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    case COMMUTER_LOT:
                        try {
                            cursor = RoadDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery("SELECT MAX(LAST_UPDATED) FROM COMMUTER_LOTS;", null);
                            while (cursor.moveToNext()) {
                                if (cursor.getLong(0) > 0) {
                                    long lastUpdated = cursor.getLong(0);
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    case CAMERA:
                        try {
                            // Cameras keep their time in DB_LAST_UPDATED rather than LAST_UPDATED.
                            cursor = RoadDatabase.getInstance(getApplicationContext()).getReadableDatabase().rawQuery("SELECT MAX(DB_LAST_UPDATED) FROM CAMERAS;", null);
                            while (cursor.moveToNext()) {
                                if (cursor.getLong(0) > 0) {
                                    long lastUpdated = cursor.getLong(0);
                                }
                            }
                        } catch (Exception e) {
                            ErrorLogger.getInstance().logException(e);
                        } finally {
                            if (cursor != null && !cursor.isClosed()) {
                                cursor.close();
                            }
                        }
                        break;
                    case WELCOME_CENTER:
                        break;
                    case SYNONYM:
                        break;
                    default:
                        break; // unused
                }

                params.put("Content-Type", "text/xml; charset=utf-8");

                return params;
            }

            // Turns the raw response bytes into the String that the future hands to fetchCategory.
            @Override
            public Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // A 304 Not Modified yields a null result with no cache entry; fetchCategory then
                // sees null and loads nothing, leaving stored data as it is.
                if(response.notModified) {
                    return Response.success(null, null);
                }
                try {
                    // Decodes as UTF-8 regardless of any charset the response headers name.
                    String decoded = new String(response.data, "UTF-8");
                    // strip a leading byte order mark
                    String result = decoded.startsWith("\ufeff") ? decoded.substring(1) : decoded;
                    com.android.volley.Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    return Response.success(result, cacheEntry);
                } catch(Exception e) {
                    // If decoding or header parsing fails, StringRequest's default parsing is used
                    // instead, which takes the charset from the response headers.
                    return super.parseNetworkResponse(response);
                }
            }
        };

        // Caching is off, so every run fetches the feed over the network instead of from Volley's
        // cache.
        req.setShouldCache(false);

        // set 15-second time-out
        req.setRetryPolicy(new com.android.volley.DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(15), 1, (float)1.0));

        // add request with an assigned tag
        req.setTag("data_load_tag");
        // The queue delivers the result or the error through the future passed as both listeners.
        // The 15 s request timeout with one retry governs the network side, separately from the
        // wait below.
        VolleyManager.getInstance(getApplicationContext()).getRequestQueue().add(req);

        // try to process response
        try {
            // Blocks this thread for at most 15 seconds. A timeout, an interruption or a Volley
            // error surfaces as an exception caught below, so that category is skipped and the
            // load goes on.
            String response = future.get(15, TimeUnit.SECONDS);
            // Null comes from the Not Modified branch of parseNetworkResponse.
            if(response != null) {
                switch (category) {
                    case PLAZA:
                        loadTravelPlazas(response);
                        break;
                    case REST_AREA:
                        loadRestAreas(response);
                        break;
                    case INTERCHANGE:
                        loadInterchanges(response);
                        break;
                    case FARM_MARKET:
                        loadFarmMarkets(response);
                        break;
                    case COMMUTER_LOT:
                        loadCommuterLots(response);
                        break;
                    case CAMERA:
                        loadCameras(response);
                        break;
                    // WELCOME_CENTER never gets here, because the address switch already returned
                    // for it.
                    case WELCOME_CENTER:
                        break;
                    case SYNONYM:
                        // Reached from loadTravelPlazas, which calls fetchCategory(SYNONYM) after
                        // saving services.
                        loadSynonyms(response);
                        break;
                    default:
                        break; // unused
                }
            }
        }
        catch(Exception e) {
            // Logs and returns normally, so onHandleWork still finishes with status 1.
            ErrorLogger.getInstance().logException(e);
        }
    }

    /**
     * Saves farm markets or, when the feed lists none, records a link to a full listing instead.
     * Both outcomes, plus the feed message, go into default SharedPreferences through one editor
     * applied at the end.
     */
    public final void loadFarmMarkets(String response) {
        ArrayList<Entity> farmMarkets = new ArrayList<>();
        List<XmlNode> parsed = AppUtils.parseXml(response);
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        // Clears any link stored by an earlier run, so the link is present only when this feed has
        // no markets and supplies a valid URL.
        editor.putString("farmMarketFullListing", null);

        String prop = "message";  // get the message, if any
        Iterable<XmlNode> result = AppUtils.findAllByName(parsed, prop);
        // With several message elements the last one wins; with none, the message stored by an
        // earlier run is left in place.
        for(XmlNode node : result) {
            editor.putString("farmMarketMessage", node.text);
        }

        prop = "farmmarket";  // set of xml elements having this name
        result = AppUtils.findAllByName(parsed, prop);

        for(XmlNode node : result) {
            String id = node.getAttribute("id");
            String tpid = node.getAttribute("tpid");
            String title = node.getAttribute("tpname");
            String type = node.getAttribute("type");
            String farm = node.getAttribute("farm");
            String hours = node.getAttribute("hoursofoperation");
            String products = node.getAttribute("products");
            String routeId = node.getAttribute("routeid");
            String route = node.getAttribute("route");
            String direction = node.getAttribute("direction");
            String position = node.getAttribute("milepost");
            String latitude = node.getAttribute("latitude");
            String longitude = node.getAttribute("longitude");

            // A bad number throws before saveEntries and apply(), so neither the markets nor any
            // preference change from this call is kept.
            double pos = Double.valueOf(position);
            double lat = Double.valueOf(latitude);
            double lng = Double.valueOf(longitude);

            Entity farmMarket = new FarmMarketEntity(id, tpid, title, type, farm, hours, products, routeId, route, direction, pos, lat, lng);

            farmMarkets.add(farmMarket);
        }

        // with no farm markets listed, store the url of the full listing instead
        if(farmMarkets.size() > 0) {
            // With markets present, the full-listing key keeps the null set above.
            db.saveEntries(farmMarkets);
        } else {
            Iterable<XmlNode> fullListResult = AppUtils.findAllByName(parsed, "farmmarketfulllisting");

            for (XmlNode node : fullListResult) {
                String fullList = node.text;
                // Only text that URLUtil accepts as a URL is stored; otherwise the key stays null.
                // With several such elements, the last valid one wins.
                if (URLUtil.isValidUrl(fullList)) editor.putString("farmMarketFullListing", fullList);
            }
        }
        // A single apply() commits the message, the listing link and its reset together.
        editor.apply();
    }

    /**
     * Parses interchanges one at a time, each inside its own try, so a node with a bad number is
     * logged and skipped while the rest are still saved.
     */
    public final void loadInterchanges(String response) {
        ArrayList<Entity> interchanges = new ArrayList<>();
        List<XmlNode> parsed = AppUtils.parseXml(response);
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());

        String prop = "interchange"; // set of xml elements having this name
        Iterable<XmlNode> result = AppUtils.findAllByName(parsed, prop);

        for(XmlNode node : result) {
            try {
                String route = node.getAttribute("route");
                String type = node.getAttribute("type");
                String exitid = node.getAttribute("exitid");
                String tollId = node.getAttribute("id");
                String title = node.getAttribute("description");
                String routeId = node.getAttribute("routeid");
                String position = node.getAttribute("milepost");
                String latitude = node.getAttribute("latitude");
                String longitude = node.getAttribute("longitude");

                double pos = Double.valueOf(position);
                double lat = Double.valueOf(latitude);
                double lng = Double.valueOf(longitude);

                InterchangeEntity interchange = new InterchangeEntity(route, type, exitid, tollId, title, pos, lat, lng);
                // routeid is not a constructor argument, so it is assigned on the field after
                // construction.
                interchange.routeId = routeId;

                interchanges.add(interchange);
            }
            catch(Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }

        // Skipped when nothing parsed, so an empty or fully invalid feed leaves the stored
        // interchanges untouched.
        if(interchanges.size() > 0) db.saveEntries(interchanges);
    }

    /**
     * Builds plazas, service definitions, universal services and each plaza's fuel, restaurant and
     * other-service entries from the plaza feed. For each kind it then saves the new entries and
     * deletes stored rows missing from the feed, and finally it fetches the synonym feed.
     * SneakyThrows lets checked exceptions from the body propagate without a throws clause, and
     * fetchCategory's catch then logs them.
     */
    @SneakyThrows
    public final void loadTravelPlazas(String response) {
        ArrayList<Entity> plazas = new ArrayList<>();
        ArrayList<Entity> services = new ArrayList<>();
        ArrayList<Entity> universalServices = new ArrayList<>();
        ArrayList<Entity> restaurants = new ArrayList<>();
        ArrayList<Entity> fuel = new ArrayList<>();
        ArrayList<Entity> otherServices = new ArrayList<>();
        List<XmlNode> parsed = AppUtils.parseXml(response);
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());
        final String httpsPrefix = "https://";
        String baseURL = null;

        // Each top-level node is searched for its direct website, servicesinfo, service and
        // travelplaza children. Websites are read first, so relative paths in the same node
        // already use that node's site text.
        for(XmlNode node : parsed) {
            String websiteTag = "website",
                    servicesInfoTag = "servicesinfo",
                    serviceTag = "service",
                    travelPlazaTag = "travelplaza";
            Iterable<XmlNode> websiteNodes = node.getChildrenByName(websiteTag),
                    servicesInfoNodes = node.getChildrenByName(servicesInfoTag),
                    serviceNodes = node.getChildrenByName(serviceTag),
                    travelPlazaNodes = node.getChildrenByName(travelPlazaTag);

            for(XmlNode websiteNode : websiteNodes) {
                baseURL = websiteNode.text;
            }

            for(XmlNode servicesInfoNode : servicesInfoNodes) {
                String serviceID = servicesInfoNode.getAttribute("id"),
                        baseType = servicesInfoNode.getAttribute("type"),
                        baseTitle = servicesInfoNode.getAttribute("name"),
                        baseIcon = servicesInfoNode.getAttribute("image"),
                        baseWebpage = servicesInfoNode.getAttribute("url");

                if(baseIcon != null && !baseIcon.trim().equals("")) {
                    baseIcon = httpsPrefix + baseURL + baseIcon;
                }

                // Page links get the prefix only when they are not already a valid URL, so
                // absolute links pass through unchanged.
                if(baseWebpage != null && !baseWebpage.trim().equals("") && !URLUtil.isValidUrl(baseWebpage)) {
                    baseWebpage = httpsPrefix + baseURL + baseWebpage;
                }

                Entity service = new ServiceEntity(serviceID, baseTitle, baseType, baseIcon, baseWebpage);
                services.add(service);
            }

            for(XmlNode serviceNode : serviceNodes) {
                String serviceTitle = serviceNode.getAttribute("name"),
                        serviceURL = serviceNode.getAttribute("url"),
                        external = serviceNode.getAttribute("external");

                // Only links marked external="false" get the site prefix; any other value keeps
                // the URL as given.
                if(external.equals("false")){
                    if(serviceURL != null && !serviceURL.trim().equals("")){
                        serviceURL = httpsPrefix + baseURL + serviceURL;
                    }
                }

                Entity service = new UniversalService(serviceTitle, serviceURL);
                universalServices.add(service);
            }

            for(XmlNode travelPlazaNode : travelPlazaNodes) {
                String id = travelPlazaNode.getAttribute("tpid"), // TP attributes
                        loc = travelPlazaNode.getAttribute("title"),
                        route = travelPlazaNode.getAttribute("route"),
                        direction = travelPlazaNode.getAttribute("direction"),
                        section = travelPlazaNode.getAttribute("location"),
                        position = travelPlazaNode.getAttribute("milepost"),
                        latitude = travelPlazaNode.getAttribute("latitude"),
                        longitude = travelPlazaNode.getAttribute("longitude"),
                        image = travelPlazaNode.getAttribute("image");

                if(image != null && !image.trim().equals("")) {
                    image = httpsPrefix + baseURL + image;
                }

                // Unparsable coordinates throw out of the whole method, so nothing from this feed
                // is saved and the synonym fetch at the end does not run.
                double pos = Double.valueOf(position);
                double lat = Double.valueOf(latitude);
                double lng = Double.valueOf(longitude);

                ServicePlaza plaza = new ServicePlaza(id, loc, route, direction, section, pos, lat, lng);

                plaza.setImageUrl(image);
                
                // Child elements are matched by exact name, and names other than fuel, restaurant
                // and otherservice are ignored. Each entry is built from this plaza's id so it can
                // be matched back below.
                List<XmlNode> children = travelPlazaNode.children;
                
                for (XmlNode child : children) {
                    switch (child.name) {
                        case "fuel":
                            String idFuel = child.getAttribute("id");
                            String additionalInfo = child.getAttribute("additionalinfo");

                            FuelEntity newFuelPump = new FuelEntity(id);
                            newFuelPump.setServiceId(idFuel);
                            newFuelPump.setAdditionalInfo(additionalInfo);
                            fuel.add(newFuelPump);
                            break;
                        case "restaurant":
                            String idResto = child.getAttribute("id");
                            String additionalInfoResto = child.getAttribute("additionalinfo");
                            String is24HoursStr = child.getAttribute("hours24");
                            // hours24, like seasonal further down, counts as true only for the
                            // exact lowercase text true; missing or other values give false.
                            boolean is24Hours = is24HoursStr != null && is24HoursStr.equals("true");

                            // Four day ranges, four hour ranges and four combined display strings
                            // are copied as given, with no parsing or checking.
                            String operation1 = child.getAttribute("daysofoperation1"),
                                    operation2 = child.getAttribute("daysofoperation2"),
                                    operation3 = child.getAttribute("daysofoperation3"),
                                    operation4 = child.getAttribute("daysofoperation4"),
                                    hours1 = child.getAttribute("hoursofoperation1"),
                                    hours2 = child.getAttribute("hoursofoperation2"),
                                    hours3 = child.getAttribute("hoursofoperation3"),
                                    hours4 = child.getAttribute("hoursofoperation4"),
                                    dayshours1 = child.getAttribute("dayshoursofoperation1"),
                                    dayshours2 = child.getAttribute("dayshoursofoperation2"),
                                    dayshours3 = child.getAttribute("dayshoursofoperation3"),
                                    dayshours4 = child.getAttribute("dayshoursofoperation4");

                            RestaurantEntity newResto = new RestaurantEntity(id, is24Hours);
                            newResto.serviceId = idResto;
                            newResto.additionalInfo = additionalInfoResto;
                            newResto.days1 = operation1;
                            newResto.days2 = operation2;
                            newResto.days3 = operation3;
                            newResto.days4 = operation4;
                            newResto.hours1 = hours1;
                            newResto.hours2 = hours2;
                            newResto.hours3 = hours3;
                            newResto.hours4 = hours4;
                            newResto.hoursDisplay1 = dayshours1;
                            newResto.hoursDisplay2 = dayshours2;
                            newResto.hoursDisplay3 = dayshours3;
                            newResto.hoursDisplay4 = dayshours4;

                            restaurants.add(newResto);
                            break;
                        case "otherservice":
                            String idOtherService = child.getAttribute("id");
                            String additionalInfoOtherService = child.getAttribute("additionalinfo");
                            String isSeasonalStr = child.getAttribute("seasonal");
                            boolean isSeasonal = isSeasonalStr != null && isSeasonalStr.equals("true");

                            OtherServiceEntity newOtherService = new OtherServiceEntity(id, isSeasonal);
                            newOtherService.serviceId = idOtherService;
                            newOtherService.additionalInfo = additionalInfoOtherService;
                            otherServices.add(newOtherService);
                            break;
                    }
                }
                
                // restaurants, fuel and otherServices accumulate across all plazas, so each list
                // is filtered by this plaza's id to attach only its own entries; Objects.equals
                // keeps a null id from throwing.
                ArrayList<RestaurantEntity> restoForPlaza = new ArrayList<>();
                for (Entity resto : restaurants) {
                    if(resto instanceof RestaurantEntity && Objects.equals(id, ((RestaurantEntity) resto).tpid)) {
                        restoForPlaza.add((RestaurantEntity)resto);
                    }
                }
                
                ArrayList<FuelEntity> fuelForPlaza = new ArrayList<>();
                for (Entity fuelPump : fuel) {
                    if(fuelPump instanceof FuelEntity && Objects.equals(id, ((FuelEntity) fuelPump).tpid)) {
                        fuelForPlaza.add((FuelEntity)fuelPump);
                    }
                }

                ArrayList<OtherServiceEntity> otherServicesForPlaza = new ArrayList<>();
                for (Entity otherServ : otherServices) {
                    if(otherServ instanceof OtherServiceEntity && Objects.equals(id, ((OtherServiceEntity) otherServ).tpid)) {
                        otherServicesForPlaza.add((OtherServiceEntity) otherServ);
                    }
                }

                plaza.setRestaurants(restoForPlaza);
                plaza.setFuel(fuelForPlaza);
                plaza.setOtherServices(otherServicesForPlaza);
                
                plazas.add(plaza);
            }
        }

        // database cleaning
        if(services.size() > 0) {
            // Save first, then prune: stored SERVICES rows whose SERVICE_ID is absent from the
            // feed are deleted in a transaction. The step is skipped when the feed has no
            // servicesinfo elements, so an empty section never wipes the table. saveEntries runs
            // before the transaction, so a failure while pruning rolls back only the deletions.
            db.saveEntries(services);
            SQLiteDatabase writableDb = db.getWritableDatabase();
            writableDb.beginTransaction();
            Cursor cursor = null;
            try {
                ArrayList<ServiceEntity> currentServices = new ArrayList<>();
                cursor = writableDb.rawQuery("SELECT SERVICE_ID, NAME, TYPE FROM SERVICES;", null);
                if(cursor.getCount() > 0) {
                    while(cursor.moveToNext()) {
                        String idService = cursor.getString(cursor.getColumnIndex("SERVICE_ID")),
                                nameService = cursor.getString(cursor.getColumnIndex("NAME")),
                                typeService = cursor.getString(cursor.getColumnIndex("TYPE"));
                        // Only the id is used for matching; name and type are read just to build
                        // the entity.
                        ServiceEntity serviceToDelete = new ServiceEntity(idService, nameService, typeService);
                        currentServices.add(serviceToDelete);
                    }
                }

                for (ServiceEntity currentService : currentServices) {
                    boolean exists = false;

	                for(Entity service : services) {
		                // The check is on the exact class, so an instance of a ServiceEntity
		                // subclass would not count as a match.
		                if(service.getClass().equals(ServiceEntity.class) && currentService.serviceId.equals(((ServiceEntity)service).serviceId)) {
			                exists = true;
			                break;
		                }
	                }

                    if (!exists) {
                        writableDb.delete("SERVICES", "SERVICE_ID=?", new String[] {currentService.serviceId});
                    }
                }
                // Marking success only after every delete lets an exception roll all of them back
                // at endTransaction.
                writableDb.setTransactionSuccessful();

            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                // Ends the transaction whether or not it succeeded; without
                // setTransactionSuccessful, the deletions are undone.
                writableDb.endTransaction();
            }
        }

        if(universalServices.size() > 0) {
            // Universal services are matched by name alone, so a renamed entry is saved under the
            // new name and the row with the old name is deleted.
            db.saveEntries(universalServices);
            SQLiteDatabase writableDb = db.getWritableDatabase();
            writableDb.beginTransaction();
            try {
                ArrayList<UniversalService> currentServices = db.getUniversalServices();

                for (UniversalService currentService : currentServices) {
                    boolean exists = false;

	                for(Entity service : universalServices) {
		                if(service instanceof UniversalService) {
			                if (currentService.name.equals(((UniversalService) service).name)) {
				                exists = true;
				                break;
			                }
		                }
	                }

                    if (!exists) {
                        writableDb.delete("UNIVERSAL_SERVICES", "NAME=?", new String[]{currentService.name});
                    }
                }
                writableDb.setTransactionSuccessful();

            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                writableDb.endTransaction();
            }
        }

        if(restaurants.size() > 0) {
            // Restaurants, fuel and other services are matched on the pair of service id and plaza
            // id. A stored row survives only when some feed entry has both values equal, with null
            // matching null.
            db.saveEntries(restaurants);
            SQLiteDatabase writableDb = db.getWritableDatabase();
            writableDb.beginTransaction();
            try {
                ArrayList<RestaurantEntity> currentRestaurants = db.getRestaurants();

                for (RestaurantEntity currentResto : currentRestaurants) {
                    boolean exists = false;
                    String currServiceId = currentResto.serviceId;
                    String currTpid = currentResto.tpid;
                    
                    for(Entity resto : restaurants) {
                        if(resto instanceof RestaurantEntity) {
                        	RestaurantEntity candidate = (RestaurantEntity)resto;
                            if (Objects.equals(currServiceId, candidate.serviceId) &&
									Objects.equals(currTpid, candidate.tpid)) {
                                exists = true;
                                break;
                            }
                        }
                    }

                    if (!exists) {
                        ArrayList<String> wArgs = new ArrayList<>();
                        String where;

						// SQL = never matches NULL, so a null id is written as "is null" and left
						// out of the argument list. Example: tpid null and service id 7 give TPID
						// is null AND SERVICE_ID=? with args [7].
						if(currTpid == null) {
							where = "TPID is null";
						} else {
							wArgs.add(currTpid);
							where = "TPID=?";
						}

						where += " AND ";
						if(currServiceId == null) {
							where += "SERVICE_ID is null";
						} else {
							wArgs.add(currServiceId);
							where += "SERVICE_ID=?";
						}

                        // Arguments are added in the order their placeholders appear, TPID before
                        // SERVICE_ID.
                        writableDb.delete("RESTAURANTS", where, wArgs.toArray(new String[0]));
                    }
                }
                writableDb.setTransactionSuccessful();

            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                writableDb.endTransaction();
            }
        }

        if(fuel.size() > 0) {
            // Same save-then-prune pass as for restaurants, against the FUEL table.
            db.saveEntries(fuel);
            SQLiteDatabase writableDb = db.getWritableDatabase();
            writableDb.beginTransaction();
            try {
                ArrayList<FuelEntity> currentFuelPumps = db.getFuelStops();
                
                for (FuelEntity currentFuelPump : currentFuelPumps) {
                    boolean exists = false;
                    // Fuel exposes its service id through a getter, unlike the other two kinds.
                    String currServiceId = currentFuelPump.getServiceId();
                    String currTpid = currentFuelPump.tpid;

                    for(Entity fuelPump : fuel) {
                        if(fuelPump instanceof FuelEntity) {
                        	FuelEntity candidate = (FuelEntity)fuelPump;
							if (Objects.equals(currServiceId, candidate.getServiceId()) &&
									Objects.equals(currTpid, candidate.tpid)) {
                                exists = true;
                                break;
                            }
                        }
                    }
                    
                    if (!exists) {
                        ArrayList<String> wArgs = new ArrayList<>();
                        String where;

						if(currTpid == null) {
							where = "TPID is null";
						} else {
							wArgs.add(currTpid);
							where = "TPID=?";
						}

						where += " AND ";
						if(currServiceId == null) {
							where += "SERVICE_ID is null";
						} else {
							wArgs.add(currServiceId);
							where += "SERVICE_ID=?";
						}
                        writableDb.delete("FUEL", where, wArgs.toArray(new String[0]));
                    }
                }
                writableDb.setTransactionSuccessful();

            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                writableDb.endTransaction();
            }
        }

        if (otherServices.size() > 0) {
            // Same save-then-prune pass, against OTHER_SERVICES.
            db.saveEntries(otherServices);
            SQLiteDatabase writableDb = db.getWritableDatabase();
            writableDb.beginTransaction();

            try {
                ArrayList<OtherServiceEntity> currentOtherServices = db.getOtherServices();

                for (OtherServiceEntity currentService : currentOtherServices) {
                    boolean exists = false;
                    String currServiceId = currentService.serviceId;
                    String currTpid = currentService.tpid;

                    for(Entity service : otherServices) {
                        if(service instanceof OtherServiceEntity) {
                        	OtherServiceEntity candidate = (OtherServiceEntity)service;
                            if (Objects.equals(currServiceId, candidate.serviceId) &&
									Objects.equals(currTpid, candidate.tpid)) {
                                exists = true;
                                break;
                            }
                        }
                    }

                    if (!exists) {
                        ArrayList<String> wArgs = new ArrayList<>();
                        String where;

                        if(currTpid == null) {
                            where = "TPID is null";
                        } else {
                            wArgs.add(currTpid);
                            where = "TPID=?";
                        }

                        where += " AND ";
                        if(currServiceId == null) {
                            where += "SERVICE_ID is null";
                        } else {
                            wArgs.add(currServiceId);
                            where += "SERVICE_ID=?";
                        }


                        writableDb.delete("OTHER_SERVICES", where, wArgs.toArray(new String[0]));
                    }
                }
                writableDb.setTransactionSuccessful();
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                writableDb.endTransaction();
            }
        }

        if(plazas.size() > 0) {
            // Saves the plazas, then passes the same list to removeStalePlazas; both calls are
            // skipped when the feed has no travelplaza elements.
            db.saveEntries(plazas);
            db.removeStalePlazas(plazas);
        }
        
        // Synonyms are fetched here rather than from onHandleWork, because loadSynonyms only
        // updates SERVICES rows that already exist. This nested call blocks again for up to 15
        // seconds.
        fetchCategory(DataCategory.SYNONYM);
    }

    /**
     * Parses restarea elements into RestAreaEntity objects and saves them in one call. There is no
     * pruning step here, and a bad number aborts the whole batch.
     */
    public final void loadRestAreas(String response) {
        ArrayList<Entity> restAreas = new ArrayList<>();
        List<XmlNode> parsed = AppUtils.parseXml(response);
        Iterable<XmlNode> result = AppUtils.findAllByName(parsed, "restarea");
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());

        for(XmlNode node : result) {
            String id = node.getAttribute("id");
            String title = node.getAttribute("title");
            String type = node.getAttribute("type");
            String additionalinfo = node.getAttribute("additionalinfo");
            String route = node.getAttribute("route");
            String direction = node.getAttribute("direction");
            String section = node.getAttribute("location");
            String position = node.getAttribute("milepost");
            String latitude = node.getAttribute("latitude");
            String longitude = node.getAttribute("longitude");

            double pos = Double.valueOf(position);
            double lat = Double.valueOf(latitude);
            double lng = Double.valueOf(longitude);

            Entity restArea = new RestAreaEntity(id, title, type, additionalinfo, route, direction, section, pos, lat, lng);

            restAreas.add(restArea);
        }
        // Runs even when the list is empty.
        db.saveEntries(restAreas);
    }

    /**
     * Builds one search string per service id from its name and its synonym values, and writes it
     * to the SYNONYMS column of the matching SERVICES row.
     */
    public final void loadSynonyms(String response) {
        List<XmlNode> parsed = AppUtils.parseXml(response);
        RoadDatabase db = RoadDatabase.getInstance(getApplicationContext());
        HashMap<String, String> synonymMap = new HashMap<>();
        String sid, stitle;
        List<XmlNode> services;

        for(XmlNode topNode : parsed) {
            // Only direct servicesinfo children of each top-level node are read.
            services = topNode.getChildrenByName("servicesinfo");  // tag name
            for(XmlNode node : services) {
                // get attribute values
                sid = node.getAttribute("id");  // service id
                stitle = node.getAttribute("name");  // service title
                stitle = stitle.replaceAll("[^A-Za-z0-9]", "");  // strip out all non-alphanumeric characters

                // Name "Gas & Go" with synonyms "fuel" and "petrol" gives GasGofuelpetrol:
                // non-alphanumerics are dropped and the pieces are joined with no separator.
                StringBuilder ssyns = new StringBuilder(stitle);  // buffer to hold synonym string

                List<XmlNode> synonyms = node.children;
                if(synonyms != null) {
                    for (XmlNode s : synonyms) {  // for each synonym for this service
                        if (s.name.equals("synonym")) {  // tag name
                            ssyns.append(s.getAttribute("value").replaceAll("[^A-Za-z0-9]", ""));
                        }
                    }
                }
                // A repeated id overwrites the earlier entry, so the last servicesinfo with that
                // id wins.
                synonymMap.put(sid, ssyns.toString());
            }
        }

        // put the data to db
        SQLiteDatabase writableDb = db.getWritableDatabase();
        // All updates run in one transaction, so an exception leaves every SYNONYMS value as it
        // was.
        writableDb.beginTransaction();

        try {
            for(Map.Entry<String,String> member : synonymMap.entrySet()) {
                String serviceId = member.getKey();
                String synonyms = member.getValue();
                ContentValues values = new ContentValues();
                values.put("SYNONYMS", synonyms);
                // update only touches existing rows; an id with no SERVICES row is skipped without
                // error, which is why services must be saved before this runs.
                writableDb.update("SERVICES", values, "SERVICE_ID=?", new String[] {serviceId});
            }
            writableDb.setTransactionSuccessful();

        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        } finally {
            writableDb.endTransaction();
        }
    }

    /**
     * Clears the dataLoadRunning flag set in onHandleWork() and cancels requests still queued under the load tag,
     * so responses are not delivered after the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ((TwyApp)getApplicationContext()).dataLoadRunning = false;

        // clean up
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("data_load_tag");
    }
}
