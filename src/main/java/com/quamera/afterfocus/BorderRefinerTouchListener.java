/*
 * Turns touches on the refiner's image into brush strokes in image coordinates and drives the
 * magnifier. Each event is first mapped from view to image space through the inverse of the view's
 * current image matrix. Down sets the brush size and starts a stroke. Move extends the stroke,
 * redraws the display bitmap and updates the magnifier. Up or cancel ends the stroke and hides the
 * magnifier.
 */
package com.quamera.afterfocus;

import android.view.MotionEvent;
import android.view.View;

import com.quamera.afterfocus.ui.LupeView;
import com.quamera.opencv.AndroidUtil;
import com.quamera.ui.TouchListener;

class BorderRefinerTouchListener implements TouchListener {

    final BorderRefinerActivity activity;

    BorderRefinerTouchListener(BorderRefinerActivity a) {
        activity = a;
    }

    @Override
    public void onTouch(View v, MotionEvent event) {
        float[] eventPosition = {
                event.getX(), event.getY()
        };

        // The matrix is copied and inverted on every event because zoom or pan may have changed
        // since the last one.
        activity.imageView.copyImageMatrix(activity.imageMatrix);
        activity.imageMatrix.invert(activity.inverseMatrix);
        activity.inverseMatrix.mapPoints(eventPosition);

        // Stays -1 for up and cancel, which never read the mask.
        int measuredZ = -1;

        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            float scale = activity.imageView.getScale();

            // Dividing by the zoom keeps the brush near 20 screen pixels. At scale 2 the brush is
            // 10 image pixels, and at scale 0.5 it is 40.
            activity.refiner.setBrushSize((int) (20f / scale));
            activity.refiner.touchStart((int)eventPosition[0], (int)eventPosition[1]);
            // getValue takes the row (y) before the column (x), so the mapped point is passed in
            // swapped order.
            measuredZ = activity.mask.getValue((int)eventPosition[1], (int)eventPosition[0]);

            activity.lupeView.setLupeZoomLevel(scale * 2.5f);
            activity.lupeView.setLupeCenterRadius(20f);
            // The magnifier is shown only when the image is zoomed in past 1x, although move
            // events update it either way.
            if(scale > 1f) {
                LupeView.update(activity.lupeView, (int)event.getX(), (int)event.getY(), eventPosition[0], eventPosition[1], measuredZ);
                activity.lupeView.setVisibility(View.VISIBLE);
            }
            break;

        case MotionEvent.ACTION_MOVE:
            activity.refiner.touchMove((int)eventPosition[0], (int)eventPosition[1]);

            // The stroke changes displayMat, so it is copied into the bitmap the view draws before
            // invalidating.
            AndroidUtil.copyToBitmap(activity.displayMat, activity.displayBitmap, false);
            activity.imageView.invalidate();

            measuredZ = activity.mask.getValue((int)eventPosition[1], (int)eventPosition[0]);
            LupeView.update(activity.lupeView, (int)event.getX(), (int)event.getY(), eventPosition[0], eventPosition[1], measuredZ);
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            activity.refiner.touchEnd((int)eventPosition[0], (int)eventPosition[1]);

            activity.lupeView.setVisibility(View.GONE);
            break;
        }
    }
}
