/*
 * Touch events go to a ScaleGestureDetector, and its onScale callback keeps a running zoom clamped
 * to 1..MAX_ZOOM. At 1 the view hands sizing back to the layout's fit; above 1 it scales the
 * current image matrix about the fingers' focus point. onTouchEvent passes every event to the
 * detector.
 */
package com.renrolix.sim.codesinformation;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Page image that zooms with a two-finger pinch, between the size at which the layout first fits
 * it and MAX_ZOOM times that.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;
    // Zoom relative to the fitted size; 1 means the page is shown as the layout fits it.
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override // android.view.ScaleGestureDetector.SimpleOnScaleGestureListener
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamp example: zoom 3.5 times a factor of 1.5 is 5.25, which is capped to 4;
                // zoom 1.2 times 0.5 is 0.6, which is raised to 1.
                float next = Math.max(1f, Math.min(MAX_ZOOM, TouchImageView.this.zoom * detector.getScaleFactor()));
                if (next == 1f) {
                    // Back at the fitted size, the layout's own fit takes over again.
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    // The current matrix is the fitted one on the first step, so zooming starts
                    // from what the page shows.
                    Matrix matrix = new Matrix(getImageMatrix());
                    // Only the step from the old zoom to the new one is applied, so successive
                    // postScale calls compose to the absolute zoom: going from 2 to 3 scales by
                    // 1.5. At the cap this ratio is 1 and the matrix is unchanged.
                    float factor = next / TouchImageView.this.zoom;
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setScaleType(ScaleType.MATRIX);
                    setImageMatrix(matrix);
                }
                TouchImageView.this.zoom = next;
                return true;
            }
        });
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent event) {
        // A second finger makes the gesture a pinch, which the pager must not take as a swipe.
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        this.scaleDetector.onTouchEvent(event);
        // Claiming even one-finger events keeps the rest of the gesture coming here, so the
        // detector sees the second finger arrive.
        return true;
    }
}
