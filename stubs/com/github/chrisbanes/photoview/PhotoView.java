// Stand-in for the PhotoView library's zoomable image view: a plain image view without zoom that
// reports single taps to its OnPhotoTapListener, with x and y as fractions (0..1) of the shown
// image (or of the view when it has no image).
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private OnPhotoTapListener photoTapListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the gesture from its start is what lets the tap arrive.
                return photoTapListener != null;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onPhotoTap(e);
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void onPhotoTap(MotionEvent e) {
        if (photoTapListener == null) {
            return;
        }
        RectF shown = new RectF(0, 0, getWidth(), getHeight());
        Drawable drawable = getDrawable();
        if (drawable != null && !drawable.getBounds().isEmpty()) {
            // The drawable's bounds as laid out by the image matrix, shifted by the padding.
            shown.set(drawable.getBounds());
            getImageMatrix().mapRect(shown);
            shown.offset(getPaddingLeft(), getPaddingTop());
        }
        // Taps outside the image give values outside 0..1 here; PhotoView calls onPhotoTap only
        // for taps on the image.
        float x = (e.getX() - shown.left) / shown.width();
        float y = (e.getY() - shown.top) / shown.height();
        photoTapListener.onPhotoTap(this, x, y);
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(ImageView view, float x, float y);
    }
}
