// Stand-in for com.google.android.gms.maps: the map renderer lives in Google Play services, which no
// machine here has. It keeps the markers as views
// inside the MapView and places them by an equirectangular projection of their positions.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        return style != null && style.isValid();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, new View(view.getContext()), options);
        marker.view.setOnClickListener(v -> {
            // The listener's result is ignored; the real map, on false, also centres on the marker
            // and shows its info window.
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        markers.add(marker);
        view.addView(marker.view, new FrameLayout.LayoutParams(marker.size(), marker.size()));
        place(marker);
        return marker;
    }

    public void clear() {
        for (Marker marker : markers) view.removeView(marker.view);
        markers.clear();
    }

    public void animateCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        // Moves at once; the real map animates.
        placeMarkers();
    }

    void placeMarkers() {
        for (Marker marker : markers) place(marker);
    }

    /** Puts the marker's view at its position, pixels per degree growing with the zoom. */
    public void place(Marker marker) {
        // Flat degrees with zoom capped at 8, unlike the real map's Mercator.
        double scale = 256 * Math.pow(2, Math.min(zoom, 8)) / 360;
        LatLng position = marker.getPosition();
        marker.view.setX((float) (view.getWidth() / 2.0 + (position.longitude - target.longitude) * scale - marker.size() / 2.0));
        marker.view.setY((float) (view.getHeight() / 2.0 - (position.latitude - target.latitude) * scale - marker.size() / 2.0));
    }
}
