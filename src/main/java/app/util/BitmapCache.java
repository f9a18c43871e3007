/*
 * An LruCache of bitmaps keyed by string, with its limit fixed at construction.
 */
package app.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache() {
        // With the default sizeOf each entry counts as 1, so a 256 MiB heap allows 262144 / 8 =
        // 32768 entries.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 8);
    }
}
