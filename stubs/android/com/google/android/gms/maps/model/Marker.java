// Stand-in for com.google.android.gms.maps: the map renderer lives in Google Play services, which no
// machine here has. One marker, shown as a small view whose tag is the marker.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    public final View view;
    private LatLng position;
    private BitmapDescriptor icon;
    private Object tag;

    public Marker(GoogleMap map, View view, MarkerOptions options) {
        this.map = map;
        this.view = view;
        view.setTag(this);
        position = options.position;
        setTitle(options.title);
        setIcon(options.icon);
    }

    public int size() {
        return (int) (24 * view.getResources().getDisplayMetrics().density);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        view.setContentDescription(title);
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        icon.applyTo(view);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.place(this);
    }
}
