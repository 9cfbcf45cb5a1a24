// Stand-in for com.google.android.gms.maps.model.Marker: a marker kept by the stand-in GoogleMap, never drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;
    private boolean removed;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void remove() {
        removed = true;
    }

    /** Not in the real SDK: whether remove() or GoogleMap.clear() took this marker off its map. */
    public boolean isRemoved() {
        return removed;
    }
}
