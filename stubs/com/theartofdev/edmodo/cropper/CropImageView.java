// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served by
// the registry): shows the image from a URI, turns it by steps of degrees, keeps a crop rectangle
// (the whole image at first; dragging near an edge moves that edge) and hands the cropped bitmap
// to the listener.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

public class CropImageView extends AppCompatImageView {

    public enum CropShape { RECTANGLE }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private CropShape cropShape = CropShape.RECTANGLE;
    private OnCropImageCompleteListener listener;
    private Bitmap source;
    private Bitmap shown;
    private int degrees;
    /** The crop window in the coordinates of the shown (turned) bitmap. */
    private final RectF crop = new RectF();
    private final Paint paint = new Paint();
    /** Edge being dragged: 0 left, 1 top, 2 right, 3 bottom, -1 none. */
    private int edge = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    /** Reads the image at the URI (a file or content URI) and shows it whole, unturned. */
    public void setImageUriAsync(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            source = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            source = null;
        }
        degrees = 0;
        show();
    }

    /** Turns the image clockwise by the given degrees; the crop window resets to the whole image. */
    public void rotateImage(int degrees) {
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
        show();
    }

    private void show() {
        if (source == null) {
            shown = null;
            setImageBitmap(null);
            return;
        }
        Matrix turn = new Matrix();
        turn.setRotate(degrees);
        shown = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), turn, true);
        crop.set(0, 0, shown.getWidth(), shown.getHeight());
        setImageBitmap(shown);
    }

    /** Cuts the crop window out of the shown image and hands it to the listener on the main thread. */
    public void getCroppedImageAsync() {
        if (shown == null || listener == null) return;
        Bitmap cropped = Bitmap.createBitmap(shown, Math.round(crop.left), Math.round(crop.top),
                Math.max(1, Math.round(crop.width())), Math.max(1, Math.round(crop.height())));
        post(() -> listener.onCropImageComplete(this, new CropResult(cropped)));
    }

    private RectF cropOnScreen() {
        RectF rect = new RectF(crop);
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown != null) canvas.drawRect(cropOnScreen(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shown == null) return super.onTouchEvent(event);
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix toImage = new Matrix();
        getImageMatrix().invert(toImage);
        toImage.mapPoints(point);
        float x = Math.max(0, Math.min(shown.getWidth(), point[0]));
        float y = Math.max(0, Math.min(shown.getHeight(), point[1]));
        float min = Math.min(shown.getWidth(), shown.getHeight()) / 10f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] distances = {Math.abs(x - crop.left), Math.abs(y - crop.top),
                        Math.abs(x - crop.right), Math.abs(y - crop.bottom)};
                edge = -1;
                for (int i = 0; i < 4; i++) {
                    if (distances[i] < min && (edge < 0 || distances[i] < distances[edge])) edge = i;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (edge == 0) crop.left = Math.min(x, crop.right - min);
                else if (edge == 1) crop.top = Math.min(y, crop.bottom - min);
                else if (edge == 2) crop.right = Math.max(x, crop.left + min);
                else if (edge == 3) crop.bottom = Math.max(y, crop.top + min);
                invalidate();
                return true;
            default:
                edge = -1;
                return true;
        }
    }
}
