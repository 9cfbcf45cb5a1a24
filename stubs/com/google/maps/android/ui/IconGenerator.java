// Stand-in for com.google.maps.android.ui.IconGenerator: draws its content view into a bitmap for a marker icon.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

public class IconGenerator {
    private View content;

    public IconGenerator(Context context) {
    }

    public void setContentView(View contentView) {
        content = contentView;
    }

    /**
     * Unlike the library, no bubble background, padding or rotation is drawn; the bitmap holds
     * only the content view.
     */
    public Bitmap makeIcon() {
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        content.measure(spec(lp == null ? 0 : lp.width), spec(lp == null ? 0 : lp.height));
        int width = Math.max(1, content.getMeasuredWidth());
        int height = Math.max(1, content.getMeasuredHeight());
        content.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int spec(int size) {
        return size > 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}
