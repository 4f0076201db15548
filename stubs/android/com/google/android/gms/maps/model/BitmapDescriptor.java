// Stand-in for com.google.android.gms.maps: the map renderer lives in Google Play services, which no
// machine here has. A marker's look: a hue, or a drawable resource.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.view.View;

public final class BitmapDescriptor {
    final float hue;
    final int resource;

    BitmapDescriptor(float hue, int resource) {
        this.hue = hue;
        this.resource = resource;
    }

    void applyTo(View view) {
        if (resource != 0) view.setBackgroundResource(resource);
        else view.setBackgroundColor(Color.HSVToColor(new float[]{hue, 1f, 1f}));
    }

    public float getHue() {
        return hue;
    }
}
