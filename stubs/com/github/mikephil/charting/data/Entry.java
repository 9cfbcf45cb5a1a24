// Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart): one point, with its icon and data.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

public class Entry {
    private final float x;
    private final float y;
    private final Drawable icon;
    private final Object data;

    /**
     * This is the only constructor, and Entry has no setters, unlike MPAndroidChart's Entry, which
     * also has Entry(x, y) and setX, setY and setData.
     */
    public Entry(float x, float y, Drawable icon, Object data) {
        this.x = x;
        this.y = y;
        this.icon = icon;
        this.data = data;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    public Object getData() {
        return data;
    }
}
