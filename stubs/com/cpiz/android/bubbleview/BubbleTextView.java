// Stand-in for com.cpiz.android.bubbleview.BubbleTextView (BubbleView library, not served by the
// registry): a TextView; the bubble outline is left to the layout's background.
package com.cpiz.android.bubbleview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class BubbleTextView extends AppCompatTextView {

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
