// Stand-in for com.github.mikephil.charting.highlight.Highlight (MPAndroidChart): which value is selected.
package com.github.mikephil.charting.highlight;

/**
 * Holds no pixel position or stack index, unlike MPAndroidChart's Highlight.
 */
public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final int dataIndex;

    public Highlight(float x, float y, int dataSetIndex, int dataIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.dataIndex = dataIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public int getDataIndex() {
        return dataIndex;
    }
}
