// Stand-in for Google Play services' maps CameraUpdate: a camera move that GoogleMap.moveCamera applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    /** Works out the new camera from the current one and the map's visible size in pixels (padding taken off). */
    interface Move {
        CameraPosition apply(int width, int height);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
