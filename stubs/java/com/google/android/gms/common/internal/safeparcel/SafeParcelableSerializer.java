// Stand-in for Google Play services' SafeParcelableSerializer: turns parcel bytes (e.g. an activity recognition
// result in an Intent extra) back into the Parcelable they were written from.
package com.google.android.gms.common.internal.safeparcel;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public final class SafeParcelableSerializer {
    private SafeParcelableSerializer() {
    }

    public static <T extends Parcelable> T deserializeFromBytes(byte[] serializedBytes, Parcelable.Creator<T> creator) {
        if (creator == null) {
            throw new NullPointerException("null reference");
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(serializedBytes, 0, serializedBytes.length);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Reads an extra that holds a list of such byte arrays; null when the Intent has none. */
    public static <T extends Parcelable> ArrayList<T> deserializeIterableFromIntentExtra(Intent intent, String key,
                                                                                       Parcelable.Creator<T> creator) {
        Serializable extra = intent.getSerializableExtra(key);
        if (!(extra instanceof ArrayList)) {
            return null;
        }
        ArrayList<T> items = new ArrayList<>();
        for (Object bytes : (ArrayList<?>) extra) {
            items.add(deserializeFromBytes((byte[]) bytes, creator));
        }
        return items;
    }
}
