/*
 * Downloads a road-event XML feed and two JSON message feeds and writes them into the local road
 * database, reporting progress through broadcasts. onHandleWork checks connectivity, then runs
 * loadAlerts, loadUrgentMessages and loadInfoMessages one after another, each blocking on a Volley
 * RequestFuture until its response or error arrives. Receivers get START_ALERT_LOAD with status 0,
 * then FINISH_ALERT_LOAD with status 1 on success or 2 with an ERROR_MESSAGE extra. The
 * application's alertLoadRunning flag is true for the whole run. All three requests share one tag,
 * so onDestroy can cancel any still queued.
 */
package gov.ny.thruway.nysta.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.camera.ui.JsonRequest;
import app.model.service.AlertEntity;
import app.roads.data.RoadDatabase;
import app.util.AppUtils;
import app.util.ErrorLogger;
import app.util.VolleyManager;
import app.util.XmlNode;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;
import com.android.volley.toolbox.HttpHeaderParser;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import gov.ny.thruway.nysta.TwyApp;
import gov.ny.thruway.nysta.gson_objects.InfoMsgGson;
import gov.ny.thruway.nysta.gson_objects.WumpGson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * As a JobIntentService, onHandleWork runs on a background worker thread, which the blocking
 * future.get calls in the load methods depend on.
 */
public class AlertLoadService extends JobIntentService {

    @Override
    public void onHandleWork(Intent intent) {
        TwyApp app = (TwyApp) getApplicationContext();
        // Stays true until the end of this method and is reset on both the offline and the online
        // path.
        app.alertLoadRunning = true;

        boolean isConnected = false;

        // Check to make sure the network is available
        ConnectivityManager connMgr = (ConnectivityManager)
                getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting counts as connected; a null ConnectivityManager
            // or no active network leaves isConnected false.
            isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
        }

        // The offline path sends FINISH with status 1, the same code as a successful load, and
        // sends no START broadcast before it.
        if (!isConnected) {
            // Indicates that the alert load finished without network connectivity
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("FINISH_ALERT_LOAD");
            broadcastIntent.putExtra("ALERT_LOAD_STATUS", 1);
            sendBroadcast(broadcastIntent);

        } else {
            // Indicates that the alert load started
            Intent broadcastIntentStart = new Intent();
            broadcastIntentStart.setAction("START_ALERT_LOAD");
            broadcastIntentStart.putExtra("ALERT_LOAD_STATUS", 0);
            sendBroadcast(broadcastIntentStart);

            // Each load catches and logs its own exceptions, so one failing feed does not stop the
            // next. Status 2 is sent only for exceptions raised before a load enters its own try
            // block, such as while building or queueing a request.
            try {
                loadAlerts();
                loadUrgentMessages();
                loadInfoMessages();

                // Indicates that the alert load finished
                Intent broadcastIntentEnd = new Intent();
                broadcastIntentEnd.setAction("FINISH_ALERT_LOAD");
                broadcastIntentEnd.putExtra("ALERT_LOAD_STATUS", 1);
                sendBroadcast(broadcastIntentEnd);
            } catch (Exception e) {
                // Indicates that the alert load threw an exception
                Intent broadcastIntentEnd = new Intent();
                broadcastIntentEnd.setAction("FINISH_ALERT_LOAD");
                broadcastIntentEnd.putExtra("ALERT_LOAD_STATUS", 2);
                broadcastIntentEnd.putExtra("ERROR_MESSAGE", e.toString());
                sendBroadcast(broadcastIntentEnd);
            }
        }

        app.alertLoadRunning = false;
        stopSelf();
    }

    public final void loadAlerts() {
        RequestFuture<String> future = RequestFuture.newFuture();

        // The future is both the success and the error listener, so future.get returns the parsed
        // body or throws an ExecutionException wrapping the Volley error.
        Request<String> stringRequest = new StringRequest(Request.Method.GET,
                "https://www.agency.example/xml/netdata/events.xml", future, future) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "text/xml; charset=utf-8");
                return headers;
            }

            @Override
            public Response<String> parseNetworkResponse(com.android.volley.NetworkResponse response) {
                // When response.notModified is set, the result carries neither data nor a cache entry.
                if (response.notModified) {
                    // Completing with a null result makes loadAlerts skip its whole processing
                    // block: no expired alerts are deleted and AlertLastUpdate is not written.
                    return Response.success(null, null);
                }

                try {
                    String xml = new String(response.data, "UTF-8");

                    String UTF8_BOM = "\uFEFF";

                    // Strip the byte order mark
                    if (xml.startsWith(UTF8_BOM)) {
                        // Decoding the UTF-8 bytes EF BB BF yields the single character U+FEFF, so
                        // dropping one character removes exactly the byte order mark before the
                        // XML parser sees it.
                        xml = xml.substring(1);
                    }

                    com.android.volley.Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    return Response.success(xml, cacheEntry);
                } catch (Exception e) {
                    // Falls back to StringRequest's own parsing, which picks the charset from the
                    // response headers.
                    return super.parseNetworkResponse(response);
                }
            }
        };

        stringRequest.setShouldCache(false);
        // Ten-second initial timeout, one retry, backoff multiplier 1: Volley's DefaultRetryPolicy
        // adds timeout times multiplier on each retry, so the second attempt waits 20 seconds
        // before the request fails.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                1,
                1
        ));

        // The same tag is used by the two JSON requests, so the cancelAll in onDestroy covers
        // every request this service queues.
        stringRequest.setTag("alert_load_tag");
        VolleyManager.getInstance(getApplicationContext()).getRequestQueue().add(stringRequest);

        try {
            // get is called with no timeout, so this thread waits until the retry policy either
            // delivers a response or gives up with an error.
            String xml = future.get();

            if (xml != null) {
                List<XmlNode> xmlNodes = AppUtils.parseXml(xml);

                // If deleting expired alerts fails, the method returns before inserting any event
                // and before recording the update time.
                if (!RoadDatabase.getInstance(getApplicationContext()).deleteExpiredAlerts()) {
                    ErrorLogger.getInstance().logNonFatal("AlertLoadService",
                            "Unable to delete expired alerts");
                    return;
                }

                // Get the alert entries
                ArrayList<XmlNode> alerts = (ArrayList<XmlNode>) AppUtils.findAllByName(xmlNodes,
                        "event");

                // Load the alert data into the database
                for (XmlNode node : alerts) {
                    String eventid = node.getAttribute("eventid");
                    String type = node.getAttribute("eventtype");
                    String descr = node.getAttribute("eventdesc");
                    String route = node.getAttribute("route");
                    String direction = node.getAttribute("direction");
                    String exp = node.getAttribute("expirationdatetime");
                    String updateTime = node.getAttribute("updatetime");
                    String mileposRaw = node.getAttribute("milepost");
                    String latRaw = node.getAttribute("latitude");
                    String lngRaw = node.getAttribute("longitude");

                    long expiration = AppUtils.parseDate(exp);
                    long lastUpdated = AppUtils.parseDate(updateTime);

                    // A missing or non-numeric attribute throws here; the exception leaves the
                    // loop for the outer catch, so later events are skipped, events already
                    // inserted stay, and AlertLastUpdate is not written.
                    double milepost = Double.valueOf(mileposRaw);
                    double lat = Double.valueOf(latRaw);
                    double lng = Double.valueOf(lngRaw);

                    AlertEntity entity = new AlertEntity(eventid, type, descr, route, direction,
                            milepost, lat, lng, lastUpdated);

                    // parseDate returning -1 leaves the entity's expiration at whatever the
                    // constructor set, while lastUpdated is passed through even when it is -1.
                    if (expiration != -1) {
                        entity.expiration = expiration;
                    }

                    RoadDatabase.getInstance(getApplicationContext()).insertAlert(entity);
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = prefs.edit();
                // Written only after every event in the feed has been inserted without an
                // exception.
                e.putLong("AlertLastUpdate", System.currentTimeMillis());
                e.apply();

            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    public final void loadInfoMessages() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");

        Class<InfoMsgGson> parseClass = InfoMsgGson.class;
        RequestFuture<InfoMsgGson> future = RequestFuture.newFuture();
        String url = "https://www.agency.example/netdata/urgentmsg/info.json";

        JsonRequest<InfoMsgGson> request = new JsonRequest<>(url, parseClass, headers,
                future, future);

        request.setTag("alert_load_tag");
        VolleyManager.getInstance(getApplicationContext()).getRequestQueue().add(request);

        try {
            InfoMsgGson infoMsg = future.get();

            // Clear the existing info messages
            SQLiteDatabase db = RoadDatabase.getInstance(getApplicationContext())
                    .getWritableDatabase();
            // The delete runs in its own transaction; transactionCommitted is set only once
            // setTransactionSuccessful has been reached, and if it stays false the method returns
            // without inserting.
            db.beginTransaction();

            boolean transactionCommitted = false;

            try {
                db.delete("INFO_MSGS", null, null);
                db.setTransactionSuccessful();
                transactionCommitted = true;
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                db.endTransaction();
            }

            if (!transactionCommitted) {
                ErrorLogger.getInstance().logNonFatal("AlertLoadService",
                        "Unable to delete info messages");
                return;
            }

            // The old rows are deleted even when the response is null, so a null message leaves
            // INFO_MSGS empty. A failure in the later insert transaction also leaves the table
            // empty.
            if (infoMsg != null) {
                // Month/day/four-digit year, then an unpadded 12-hour hour, minutes, seconds and
                // an AM/PM marker with no space before it. Non-lenient parsing makes out-of-range
                // fields such as month 13 throw instead of rolling into the next year.
                SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy h:mm:ssa", Locale.US);
                formatter.setLenient(false);

                String startDate = infoMsg.getStartDateTime();
                String expirationDate = infoMsg.getExpirationDateTime();

                long startTime = -1;

                // A blank date skips parsing, and a date that fails to parse is logged; either way
                // startTime stays -1, which is what gets stored.
                if (!startDate.trim().equals("")) {
                    try {
                        startTime = formatter.parse(startDate).getTime();
                    } catch (Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    }
                }

                long expirationTime = -1;

                if (!expirationDate.trim().equals("")) {
                    try {
                        expirationTime = formatter.parse(expirationDate).getTime();
                    } catch (Exception e) {
                        ErrorLogger.getInstance().logException(e);
                    }
                }

                String infoMsgId = String.valueOf(infoMsg.getID());
                String shortDesc = infoMsg.getShortDesc();
                String messageUrl = infoMsg.getMessageUrl();
                long lastUpdated = System.currentTimeMillis();

                SQLiteDatabase writableDb = RoadDatabase.getInstance(getApplicationContext())
                        .getWritableDatabase();

                writableDb.beginTransaction();

                try {
                    ContentValues values = new ContentValues();
                    values.put("INFO_MSG_ID", infoMsgId);
                    values.put("SHORT_DESC", shortDesc);
                    values.put("MESSAGE_URL", messageUrl);
                    values.put("START_DATE", startTime);
                    values.put("EXPIRATION_DATE", expirationTime);
                    values.put("LAST_UPDATED", lastUpdated);

                    // replaceOrThrow replaces an existing row that conflicts on a unique key; on
                    // any failure the exception is logged and endTransaction runs without the
                    // success mark, so the insert is rolled back.
                    writableDb.replaceOrThrow("INFO_MSGS", null, values);
                    writableDb.setTransactionSuccessful();
                } catch (Exception e) {
                    ErrorLogger.getInstance().logException(e);
                } finally {
                    writableDb.endTransaction();
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    public final void loadUrgentMessages() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");

        Class<WumpGson> parseClass = WumpGson.class;
        RequestFuture<WumpGson> future = RequestFuture.newFuture();
        String url = "https://www.agency.example/netdata/urgentmsg/urgentmsg.json";

        JsonRequest<WumpGson> request = new JsonRequest<>(url, parseClass, headers,
                future, future);

        request.setTag("alert_load_tag");
        VolleyManager.getInstance(getApplicationContext()).getRequestQueue().add(request);

        try {
            // Same delete-then-insert sequence as loadInfoMessages, applied to the WUMPS table
            // with the urgent-message fields and no start or expiration dates.
            WumpGson urgentMsg = future.get();

            // Clear the existing urgent messages
            SQLiteDatabase db = RoadDatabase.getInstance(getApplicationContext())
                    .getWritableDatabase();
            db.beginTransaction();

            boolean transactionCommitted = false;

            try {
                db.delete("WUMPS", null, null);
                db.setTransactionSuccessful();
                transactionCommitted = true;
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            } finally {
                db.endTransaction();
            }

            // If the delete transaction did not commit, the method stops here and the new urgent
            // message is not stored.
            if (!transactionCommitted) {
                ErrorLogger.getInstance().logNonFatal("AlertLoadService",
                        "Unable to delete wumps");
                return;
            }

            if (urgentMsg != null) {
                String wumpId = String.valueOf(urgentMsg.getUrgentMsgId());
                String shortDesc = urgentMsg.getUrgentMsgDesc();
                String messageUrl = urgentMsg.getUrgentMsgUrl();
                long lastUpdated = System.currentTimeMillis();

                SQLiteDatabase writableDb = RoadDatabase.getInstance(getApplicationContext())
                        .getWritableDatabase();

                writableDb.beginTransaction();

                try {
                    ContentValues values = new ContentValues();
                    values.put("WUMP_ID", wumpId);
                    values.put("WUMP_SHORT_DESC", shortDesc);
                    values.put("WUMP_URL", messageUrl);
                    values.put("WUMP_LAST_UPDATED", lastUpdated);

                    writableDb.replaceOrThrow("WUMPS", null, values);
                    writableDb.setTransactionSuccessful();
                } catch (Exception e) {
                    ErrorLogger.getInstance().logException(e);
                } finally {
                    writableDb.endTransaction();
                }
            }
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any request still carrying the shared tag once the service is being destroyed.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("alert_load_tag");
    }
}
