// Stand-in for com.github.mikephil.charting.data.LineData (MPAndroidChart).
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
