/*
 * Pinch test for TouchImageView inside a started Readactivity. It reads the x scale of a page
 * image's matrix and then feeds synthetic two-finger events through dispatchTouchEvent. A pinch
 * out must enlarge the page, and a pinch in must bring it back exactly to the fitted scale rather
 * than below it.
 */
package com.renrolix.sim.codesinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
    @Test
    public void pinchZoomsThePageInButNotBelowItsFittedSize() {
        Readactivity activity = ReadactivityTest.start();
        // getChildAt(0) is whichever page view the pager attached first, which is enough for a
        // page image.
        TouchImageView image = (TouchImageView) activity.viewPager.getChildAt(0).findViewById(R.id.pagercontent);
        float fitted = scaleOf(image);
        pinch(image, 180, 240);
        // Spreading the fingers from 180 to 240 pixels apart scales by about 4/3, so well over
        // 1.1.
        assertTrue(scaleOf(image) > fitted * 1.1f);
        // Pinching from 320 to 60 would shrink the page below its fitted size. The clamp stops at
        // 1 and returns to FIT_CENTER.
        pinch(image, 320, 60);
        // Runs pending main-looper work, so the layout requested by the scale-type change
        // recomputes the fitted matrix before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fitted, scaleOf(image), 0.001f);
    }

    private static float scaleOf(TouchImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // values[0] is the matrix's x scale.
        return values[0];
    }

    /** Two fingers around the view's centre, moving from one distance apart to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        // Putting pointer index 1 in the action's pointer-index bits marks the second finger for
        // POINTER_DOWN and POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, MotionEvent.ACTION_DOWN, 1, fromSpan);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | second, 2, fromSpan);
        for (int step = 1; step <= 10; step++) {
            // Ten moves step the span evenly: from 180 to 240 that is 6 pixels a step.
            touch(view, MotionEvent.ACTION_MOVE, 2, fromSpan + (toSpan - fromSpan) * step / 10);
        }
        touch(view, MotionEvent.ACTION_POINTER_UP | second, 2, toSpan);
        touch(view, MotionEvent.ACTION_UP, 1, toSpan);
    }

    private static void touch(View view, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // Finger 0 sits half the span left of centre and finger 1 half the span right, so they
            // are span apart with the focus at the centre.
            coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2;
            coords[i].y = view.getHeight() / 2f;
        }
        MotionEvent event = MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
