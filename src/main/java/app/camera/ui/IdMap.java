/*
 * Gives strings numeric ids in first-seen order and keeps lookups in both directions. It can be
 * written to a Parcel and rebuilt with the same ids.
 */
package app.camera.ui;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class IdMap implements Parcelable {

    public HashMap<String, Long> stringToId = new HashMap<>();
    public HashMap<Long, String> idToString = new HashMap<>();
    public long nextId = 0;

    public IdMap() {
    }

    /**
     * For example, a then b then a returns 0, 1, 0 and leaves nextId at 2. Both maps get each new
     * pair together.
     */
    public long getOrAddId(String key) {
        if(!stringToId.containsKey(key)) {
            stringToId.put(key, nextId);
            idToString.put(nextId, key);
            nextId++;
        }

        return stringToId.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // nextId is written first so a rebuilt map keeps counting from where it stopped. The count
        // and the key and id pairs follow, and the parcel constructor reads them in that same
        // order.
        dest.writeLong(nextId);
        dest.writeInt(stringToId.size());

        for(Map.Entry<String, Long> entry : stringToId.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeLong(entry.getValue());
        }
    }

    public static final Parcelable.Creator<IdMap> CREATOR
            = new Parcelable.Creator<IdMap>() {
        @Override
        public IdMap createFromParcel(Parcel in) {
            return new IdMap(in);
        }

        @Override
        public IdMap[] newArray(int size) {
            return new IdMap[size];
        }
    };

    // constructor to inflate from parcel
    public IdMap(Parcel in) {
        nextId = in.readLong();
        int arraySize = in.readInt();

        for(int c = 0; c < arraySize; ++c) {
            String key = in.readString();
            long value = in.readLong();

            stringToId.put(key, value);
            idToString.put(value, key);
        }
    }
}
