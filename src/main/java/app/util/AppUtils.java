/*
 * Static helpers with no single theme: labeling a bitmap, date and unit conversion, id generation,
 * URL intents, a small XML-to-tree parser with search, and JSON, view geometry, map and angle
 * helpers. The methods share no state except the id counter, which nextId advances atomically.
 * Failures in drawTextOnBitmap, parseXml and getJsonValueIgnoreCase go to ErrorLogger rather than
 * being thrown.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import gov.ny.thruway.nysta.WumpActivity;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppUtils {
    /**
     * Holds the value the next nextId call returns; it starts at 1 and stays within 1 to 16777215
     * as long as only nextId changes it.
     */
    public static final AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Returns a copy of the drawable resource's bitmap with the text drawn in white, centered
     * horizontally, 12dp tall, its baseline 24dp above the bottom edge. At density 2 on a 100x120
     * bitmap the text is 24px and drawn at x 50, y 72. If labeling throws, the error is logged and
     * the unlabeled source bitmap is returned.
     */
    public static Bitmap drawTextOnBitmap(Context context, int resId, String text) {
        Bitmap bitmap = ((BitmapDrawable)ContextCompat.getDrawable(context, resId)).getBitmap();

        try {
            float scale = context.getResources().getDisplayMetrics().density;

            Bitmap.Config bitmapConfig = bitmap.getConfig();
            // getConfig returns null for formats without a public config, so ARGB_8888 gives the
            // copy a valid target.
            if(bitmapConfig == null) {
                bitmapConfig = Bitmap.Config.ARGB_8888;
            }

            // A Canvas can only draw into a mutable bitmap, so a mutable copy is made and the
            // resource bitmap itself stays unchanged.
            Bitmap labeledBitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(labeledBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize((int) (12 * scale));
            paint.setTextAlign(Paint.Align.CENTER);

            int x = labeledBitmap.getWidth() / 2;
            int y = (int) (labeledBitmap.getHeight() - (scale * 24));

            canvas.drawText(text, x, y, paint);

            return labeledBitmap;
        } catch(Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }

        return bitmap;
    }

    /**
     * Parses month/day/year with a 12-hour time and AM/PM, read in the default time zone, into
     * epoch milliseconds; any failure, including null or non-matching text, yields -1.
     */
    public static long parseDate(String text) {
        try {
            SimpleDateFormat sd = new SimpleDateFormat("M/d/yyyy h:mm a", Locale.US);
            return sd.parse(text).getTime();
        } catch(Exception ex) {
            return -1l;
        }
    }

    /**
     * Scales by the screen's physical horizontal dpi rather than the density bucket: at xdpi 320
     * the scale is 2, so 10dp becomes 20px, and 3dp at xdpi 400 is 7.5, rounded to 8.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().xdpi / 160;
        return Math.round(dp * scale);
    }

    /**
     * Returns a random version-4 UUID string with "android" in front.
     */
    public static String newRandomId() {
        return "android" + (UUID.randomUUID().toString());
    }

    /**
     * Returns the current counter value and advances it, wrapping so ids run from 1 to 16777215
     * and then restart at 1. The compare-and-set retries when another thread moved the counter
     * between the read and the update, so concurrent calls never receive the same value within one
     * cycle. Example: with 16777215 stored this returns 16777215 and stores 1.
     */
    public static int nextId() {
        for(;;) {
            int val = idCounter.get();
            int newVal = val + 1;

            if(newVal > 16777215) {
                newVal = 1;
            }

            if(idCounter.compareAndSet(val, newVal)) {
                return val;
            }
        }
    }

    /**
     * Gathers, from every given node, all descendants with the given name, depth-first; the given
     * nodes themselves are never matched, and an empty input list gives an empty result.
     */
    public static List<XmlNode> findAllByName(List<XmlNode> nodes, String name) {
        List<XmlNode> matches = new ArrayList<>();

        for(XmlNode node : nodes) {
            matches.addAll(node.getChildrenByName(name));
        }

        return matches;
    }

    public static Intent buildOpenUrlIntent(String url, Context context) {
        // Uri.parse does not validate, so any string becomes a view intent; resolveActivity then
        // decides whether an installed app can show it.
        Intent hrefIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        PackageManager packageManager = context.getPackageManager();

        // When no PackageManager is available or no activity handles the URL, the URL opens in
        // WumpActivity.
        if(packageManager != null && hrefIntent.resolveActivity(packageManager) != null) {
            return hrefIntent;
        }

        Intent webViewIntent = new Intent(context, WumpActivity.class);
        webViewIntent.putExtra("url", url);

        return webViewIntent;
    }

    /**
     * Builds a tree of XmlNode objects from an XML string and returns its top-level elements. A
     * stack holds the open ancestors of the element being read, and each end tag attaches the
     * closed element to its parent or, when it has none, to the result. If the parser cannot be
     * created the list is empty; if parsing throws, the top-level elements finished so far are
     * returned.
     */
    public static List<XmlNode> parseXml(String xml) {
        List<XmlNode> nodes = new ArrayList<>();

        XmlPullParserFactory factory = null;
        XmlPullParser parser = null;
        try {
            factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
        } catch(XmlPullParserException ex) {
            ErrorLogger.getInstance().logException(ex);
        }

        if(parser != null) {
            try {
                int eventType = parser.getEventType();
                // The last entry is the element being closed at each end tag and the entry before
                // it is that element's parent.
                ArrayList<XmlNode> stack = new ArrayList<>();

                // Example <a><b/></a>: start a sets node to a; start b pushes a and sets node to
                // b; end b pushes b, attaches it to a and pops back to [a]; end a finds node null,
                // takes a from the stack, adds it to the result and empties the stack.
                while(eventType != XmlPullParser.END_DOCUMENT) {
                    // Read up to the next end tag, opening a node for each start tag
                    XmlNode node = null;

                    while(true) {
                        if(eventType == XmlPullParser.END_DOCUMENT || eventType == XmlPullParser.END_TAG) {
                            break;
                        }

                        if(eventType == XmlPullParser.START_TAG) {
                            // A second start tag before any end tag makes node a parent, so it is
                            // pushed before the child takes its place.
                            if(node != null) {
                                stack.add(node);
                            }

                            String name = parser.getName();
                            HashMap<String, String> attributes = new HashMap<>();

                            for(int i = 0; i < parser.getAttributeCount(); i++) {
                                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                            }

                            node = new XmlNode(name, attributes);
                        } else if(eventType == XmlPullParser.TEXT) {
                            // Text is stored only when an element was opened since the last end
                            // tag, and a later text event replaces an earlier one; in <a><b/>t</a>
                            // the t arrives after b closes, with node null, so a keeps no text.
                            if(node != null) {
                                node.text = parser.getText();
                            }
                        }

                        eventType = parser.next();
                    }

                    // Hitting the document end inside the inner loop returns the top-level
                    // elements completed so far.
                    if(eventType == XmlPullParser.END_DOCUMENT) {
                        return nodes;
                    }

                    // With no start tag since the last end tag, this end tag closes an element
                    // already on the stack; otherwise the new element is pushed, so both cases
                    // leave the closing element on top.
                    if(node == null) {
                        if(stack.size() > 0) {
                            node = stack.get(stack.size() - 1);
                        }
                    } else {
                        stack.add(node);
                    }

                    // The closed node is attached to its parent, or becomes a top-level node
                    if(stack.size() > 1) {
                        XmlNode parent = stack.get(stack.size() - 2);

                        if(parent.children == null) {
                            parent.children = new ArrayList<>();
                        }

                        parent.children.add(node);
                        parent.hasChildren = true;

                        // Popping makes the parent the top again, ready for its own end tag.
                        stack.remove(stack.size() - 1);
                    } else if(stack.size() == 1) {
                        nodes.add(stack.get(0));
                        stack.remove(0);
                    }

                    eventType = parser.next();
                }
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }

        return nodes;
    }

    /**
     * Returns the value of the first key, in the object's iteration order, that matches ignoring
     * case, or null when none does; if two keys differ only in case, that order decides which one
     * wins.
     */
    public static Object getJsonValueIgnoreCase(JSONObject json, String key) {
        Iterator<String> iterator = json.keys();

        while(iterator.hasNext()) {
            String itemKey = iterator.next();

            if(itemKey.equalsIgnoreCase(key)) {
                try {
                    return json.get(itemKey);
                } catch(Exception ex) {
                    ErrorLogger.getInstance().logException(ex);
                }
            }
        }

        return null;
    }

    /**
     * Returns the pixel gap between one edge of the view and the same edge of the display, from
     * its on-screen position. With a 1080px-wide display and a view at x 100 that is 200px wide,
     * edge 1 gives 1080 - 300 = 780. Any edge code outside 0 to 3 gives 0.
     */
    public static int getViewEdgeDistance(Context context, View view, int edge) {
        /*
         * int edge 0 = top, 1 = right, 2 = bottom, 3 = left
         */
        int[] location = new int[2];

        view.getLocationOnScreen(location);

        int height = view.getHeight();
        int width = view.getWidth();

        switch(edge) {
            case 0:
                return location[1];
            case 1:
                return context.getResources().getDisplayMetrics().widthPixels - (location[0] + width);
            case 2:
                return context.getResources().getDisplayMetrics().heightPixels - (location[1] + height);
            case 3:
                return location[0];
        }

        return 0;
    }

    /**
     * Returns the smallest bounds holding the points radius meters away at headings 0, 90, 180 and
     * 270 degrees, that is north, east, south and west of the center, so the box is about twice
     * the radius across.
     */
    public static LatLngBounds boundsAround(LatLng centerPoint, double radius) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for(int i = 0; i < 4; i++) {
            LatLng point = SphericalUtil.computeOffset(centerPoint, radius, 90d * i);
            builder.include(point);
        }

        return builder.build();
    }

    /**
     * Converts degrees to radians first: 30 becomes π/6, giving about 0.5.
     */
    public static double sinDegrees(double angle) {
        return Math.sin(angle * Math.PI / 180d);
    }

    /**
     * Same conversion for cosine: 60 degrees gives about 0.5.
     */
    public static double cosDegrees(double angle) {
        return Math.cos(angle * Math.PI / 180d);
    }

    /**
     * Returns a uniform value from min to max, both included: min 1 and max 3 gives nextInt(3),
     * which is 0 to 2, plus 1, so 1 to 3. It throws when min is not below max, and if max - min +
     * 1 overflows int, the bound turns non-positive and nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int min, int max){
        if(min >= max) {
            throw new IllegalArgumentException("Max must be greater than min");
        }

        Random r = new Random();

        return r.nextInt((max - min) + 1) + min;
    }
}
