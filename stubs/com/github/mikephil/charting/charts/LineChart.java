// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart), see Chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.LineData;

/**
 * Extends Chart directly, whereas MPAndroidChart's LineChart extends BarLineChartBase.
 */
public class LineChart extends Chart<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
