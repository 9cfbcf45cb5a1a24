// Stand-in for com.google.maps.android.clustering.ClusterManager: keeps the items and, on cluster(), groups
// them by grid cells about 100 screen pixels wide at the map's current zoom and hands the clusters to its renderer.
// Like the 2.x library it takes the map's marker taps, and passes a tap on an item's marker to the item-click listener.
package com.google.maps.android.clustering;

import android.content.Context;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the library, cluster() runs on the calling thread and calls the renderer before it
 * returns, with no background task.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener {
    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private ClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<>(context, map, this);
        map.setOnMarkerClickListener(this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public boolean addItem(T item) {
        return items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer instanceof DefaultClusterRenderer ? ((DefaultClusterRenderer<T>) renderer).getClusterItem(marker) : null;
        return item != null && itemClickListener != null && itemClickListener.onClusterItemClick(item);
    }

    public void cluster() {
        // Cells are squares in plain degrees rather than projected map distances: 100 pixels of a
        // 256-pixel world at this zoom, so at zoom 10 a cell is 36000 / 262144 ≈ 0.137°.
        double cell = 100 * 360.0 / (256 * Math.pow(2, map.getCameraPosition().zoom));
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            LatLng p = item.getPosition();
            String key = Math.floor(p.latitude / cell) + "," + Math.floor(p.longitude / cell);
            cells.computeIfAbsent(key, k -> new ArrayList<>()).add(item);
        }
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (List<T> group : cells.values()) clusters.add(new GridCluster<>(group));
        renderer.onClustersChanged(clusters);
    }

    private static class GridCluster<T extends ClusterItem> implements Cluster<T> {
        private final List<T> items;

        GridCluster(List<T> items) {
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            double lat = 0, lng = 0;
            for (T item : items) {
                lat += item.getPosition().latitude;
                lng += item.getPosition().longitude;
            }
            return new LatLng(lat / items.size(), lng / items.size());
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
