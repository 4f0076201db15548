// Stand-in for com.google.android.gms.maps: the map renderer lives in Google Play services, which no
// machine here has. A camera move: where the map's centre goes and at which zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
