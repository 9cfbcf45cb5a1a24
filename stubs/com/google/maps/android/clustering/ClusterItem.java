// Stand-in for com.google.maps.android.clustering.ClusterItem (android-maps-utils 2.x; its map needs Play services).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
