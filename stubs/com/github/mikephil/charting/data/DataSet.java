// Stand-in for com.github.mikephil.charting.data.DataSet (MPAndroidChart): a labelled list of entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private final String label;
    private int color;
    private boolean drawValues = true;

    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
    }

    public List<T> getEntries() {
        return entries;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    /** The first entry at this x (and at this y unless y is NaN), or null. */
    public T getEntryForXValue(float x, float y) {
        for (T entry : entries) {
            if (entry.getX() == x && (Float.isNaN(y) || entry.getY() == y)) return entry;
        }
        return null;
    }
}
