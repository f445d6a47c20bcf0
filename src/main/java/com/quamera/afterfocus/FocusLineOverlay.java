/*
 * Draws and edits a manual focus fade over the effect preview: a red focus line with a background
 * line on each side at equal distance, over a red gradient that peaks at the focus line. The
 * positions are kept as fractions of the preview bitmap's width or height. draw() maps them to the
 * screen through the canvas view's image matrix, and handleTouch() maps them back through the
 * inverted matrix while dragging. The overlay registers itself with the canvas view when
 * constructed. commit(true) writes the fractions to the blur settings, and commit clears the
 * registration either way.
 */
package com.quamera.afterfocus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.Surface;

import com.quamera.afterfocus.data.AppData;
import com.quamera.util.AppInit;

public class FocusLineOverlay {

    private EffectActivity activity;
    private CanvasView canvasView;
    private AppData appData;
    private Bitmap image;

    private Paint paint = new Paint();
    private Rect textBounds = new Rect();

    /** Managed by AppData. */
    private float startFraction;

    /** Managed by AppData. */
    private float endFraction;

    /**
     * True means the lines run across the view and move along y; false means vertical lines that
     * move along x.
     */
    private boolean vertical;

    /**
     * Screen coordinates along the active axis, recomputed on each draw and changed directly while
     * dragging.
     */
    private float backgroundPos;
    private float focusPos;
    private float backgroundEndPos;

    private FocusHandle dragTarget = FocusHandle.None;
    /**
     * The distance between the touch point and the grabbed line, so the line keeps its offset from
     * the finger instead of jumping to it.
     */
    private float dragOffset;
    /**
     * Filled on ACTION_DOWN when a line is hit and reused for every move in that drag.
     */
    private Matrix inverseMatrix = new Matrix();

    /** In pixels. */
    private final float endLineTolerance = 10 * AppInit.density;

    /** In pixels */
    private final float textSize = 12 * AppInit.density;

    /** In pixels */
    private final float textPadding = 3 * AppInit.density;

    /** In pixels */
    private final float boxPadding = 5 * AppInit.density;

    public void draw(Canvas canvas) {
        // Example in vertical mode: fractions 0.3 and 0.5 on a bitmap 1000 px tall give image y
        // values of 300 and 500. The image matrix then maps these to screen positions.
        float[] points = new float[4];
        if (vertical) {
            points[0] = 0;
            points[1] = startFraction * image.getHeight();
            points[2] = 0;
            points[3] = endFraction * image.getHeight();
        } else {
            points[0] = startFraction * image.getWidth();
            points[1] = 0;
            points[2] = endFraction * image.getWidth();
            points[3] = 0;
        }

        Matrix matrix = canvasView.getImageMatrix();
        matrix.mapPoints(points);

        backgroundPos = vertical ? points[1] : points[0];
        focusPos = vertical ? points[3] : points[2];
        // The far background line has no stored fraction; it is always the mirror of backgroundPos
        // across focusPos. With an identity matrix in the example above it is 500 + 200 = 700.
        backgroundEndPos = focusPos + (focusPos - backgroundPos);

        // The gradient runs from transparent at backgroundPos to half-opaque red at focusPos and
        // back to transparent at backgroundEndPos. CLAMP keeps the transparent ends beyond those
        // points.
        LinearGradient gradient = new LinearGradient(
                vertical ? 0 : backgroundPos, vertical ? backgroundPos : 0,
                vertical ? 0 : backgroundEndPos, vertical ? backgroundEndPos : 0,
                new int[]{Color.argb(0, 255, 0, 0),
                        Color.argb(128, 255, 0, 0),
                        Color.argb(0, 255, 0, 0)},
                new float[]{0, 0.5f, 1},
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        // drawPaint fills the whole canvas with the shader. The shader is then cleared so the
        // lines that follow use a plain color.
        canvas.drawPaint(paint);
        paint.setShader(null);

        paint.setTextSize(textSize);
        paint.setColor(Color.BLACK);

        // Vertical mode right-aligns the labels at the right edge, just above each line.
        // Horizontal mode left-aligns them just right of each line, at the bottom.
        if (vertical) {
            paint.setTextAlign(Paint.Align.RIGHT);

            canvas.drawLine(0, backgroundPos, canvasView.getWidth(), backgroundPos, paint);
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                    canvasView.getWidth() - textPadding, backgroundPos - textPadding);

            paint.setColor(Color.RED);
            canvas.drawLine(0, focusPos, canvasView.getWidth(), focusPos, paint);
            drawLabel(canvas, activity.getResources().getString(R.string.focus),
                    canvasView.getWidth() - textPadding, focusPos - textPadding);

            paint.setColor(Color.BLACK);
            canvas.drawLine(0, backgroundEndPos, canvasView.getWidth(), backgroundEndPos, paint);
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                    canvasView.getWidth() - textPadding, backgroundEndPos - textPadding);
        } else {
            paint.setTextAlign(Paint.Align.LEFT);

            canvas.drawLine(backgroundPos, 0, backgroundPos, canvasView.getHeight(), paint);
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                    backgroundPos + textPadding, canvasView.getHeight() - textPadding);

            paint.setColor(Color.RED);
            canvas.drawLine(focusPos, 0, focusPos, canvasView.getHeight(), paint);

            // drawLabel leaves the paint white, so the color is set again before every following
            // line.
            paint.setColor(Color.BLACK);
            drawLabel(canvas, activity.getResources().getString(R.string.focus),
                    focusPos + textPadding, canvasView.getHeight() - textPadding);

            paint.setColor(Color.BLACK);
            canvas.drawLine(backgroundEndPos, 0, backgroundEndPos, canvasView.getHeight(), paint);
            drawLabel(canvas, activity.getResources().getString(R.string.background),
                    backgroundEndPos + textPadding, canvasView.getHeight() - textPadding);
        }
    }

    public boolean handleTouch(MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        float[] points = new float[]{event.getX(), event.getY()};
        float value = vertical ? points[1] : points[0];

        // Lines are tested in this order: background, focus, far background. If two lines are
        // within 20 dp of each other, the hit windows overlap and the earlier line wins.
        if ((action == MotionEvent.ACTION_DOWN)) {
            if (((backgroundPos - endLineTolerance) <= value) && (value <= (backgroundPos + endLineTolerance))) {
                dragTarget = FocusHandle.FocusTopOrLeftEndLine;
                dragOffset = value - backgroundPos;
            } else if (((focusPos - endLineTolerance) <= value) && (value <= (focusPos + endLineTolerance))) {
                dragTarget = FocusHandle.FocusLine;
                dragOffset = value - focusPos;
            } else if (((backgroundEndPos - endLineTolerance) <= value) && (value <= (backgroundEndPos + endLineTolerance))) {
                dragTarget = FocusHandle.FocusBottomOrRightEndLine;
                dragOffset = value - backgroundEndPos;
            } else {
                dragTarget = FocusHandle.None;
            }

            // The inverse is computed once per drag, so each move can convert screen positions
            // back to image space.
            if (dragTarget != FocusHandle.None) {
                Matrix matrix = canvasView.getImageMatrix();
                matrix.invert(inverseMatrix);
            }
        } else if ((action == MotionEvent.ACTION_MOVE)
                && (dragTarget != FocusHandle.None)) {
            if (dragTarget == FocusHandle.FocusTopOrLeftEndLine) {
                // The near line moves only while it stays before the focus line, and the far line
                // moves with it to keep the same distance on the other side. Example: with focus
                // at 500, dragging the near line to 350 puts the far line at 650.
                if (value - dragOffset < focusPos) {
                    backgroundPos = value - dragOffset;
                    float dist = focusPos - backgroundPos;
                    backgroundEndPos = focusPos + dist;
                }
            } else if (dragTarget == FocusHandle.FocusLine) {
                // Dragging the focus line moves all three lines together and keeps their spacing.
                float dist = focusPos - backgroundPos;
                focusPos = value - dragOffset;
                backgroundPos = focusPos - dist;
                backgroundEndPos = focusPos + dist;
            } else if (dragTarget == FocusHandle.FocusBottomOrRightEndLine) {
                // Mirror of the near-line case: with focus at 500, moving the far line to 800 puts
                // the near line at 200.
                if (value - dragOffset > focusPos) {
                    backgroundEndPos = value - dragOffset;
                    float dist = backgroundEndPos - focusPos;
                    backgroundPos = focusPos - dist;
                }
            }

            // Only the near line and the focus line are converted back, because the far line is
            // derived from them.
            float[] positions = new float[4];
            if (vertical) {
                positions[0] = 0;
                positions[1] = backgroundPos;
                positions[2] = 0;
                positions[3] = focusPos;
            } else {
                positions[0] = backgroundPos;
                positions[1] = 0;
                positions[2] = focusPos;
                positions[3] = 0;
            }

            inverseMatrix.mapPoints(positions);

            // Image coordinates divided by the bitmap size give the fractions; for example, image
            // x 240 on a bitmap 1200 px wide gives 0.2.
            startFraction = vertical ? positions[1] / image.getHeight() : positions[0] / image.getWidth();
            endFraction = vertical ? positions[3] / image.getHeight() : positions[2] / image.getWidth();

            canvasView.invalidate();
            // Only moves during an active drag report the event as handled; ACTION_DOWN and
            // ACTION_UP return false even when a line is hit.
            handled = true;
        } else if ((action == MotionEvent.ACTION_UP)) {
            dragTarget = FocusHandle.None;
        }

        return handled;
    }

    public FocusLineOverlay(EffectActivity activity) {
        this.activity = activity;

        canvasView = this.activity.canvasView;
        canvasView.setOverlay(this);

        appData = this.activity.appData;

        // An existing fade supplies its fractions and orientation; ROTATION_0 and ROTATION_180
        // mean vertical, and other values mean horizontal. Without a fade, the defaults are 0.3 to
        // 0.5 in vertical mode.
        if (appData.blurSettings.getFadingType() != AppData.FadingType.NoFading) {
            startFraction = appData.blurSettings.getFadingStart();
            endFraction = appData.blurSettings.getFadingEnd();

            int orientation = appData.blurSettings.getFadingOrientation();
            if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
                vertical = true;
            } else {
                vertical = false;
            }
        } else {
            startFraction = 0.3f;
            endFraction = 0.5f;
            vertical = true;
        }

        // The bitmap is used only for its size, to convert between fractions and image pixels.
        image = this.activity.previewBitmap;

        paint.setStrokeWidth(5);
    }

    /**
     * Draws the label inside a translucent dark box whose bottom corner is at (x, y): bottom-left
     * for LEFT alignment, bottom-right otherwise.
     */
    private void drawLabel(Canvas canvas, String label, float x, float y) {
        paint.getTextBounds(label, 0, label.length(), textBounds);

        // The text bounds grow by boxPadding on the left, top and bottom and by twice boxPadding
        // on the right, so the width gains 3 × boxPadding and the height 2 × boxPadding. For
        // example, 40×12 text with 5 px padding gives a 55×22 box.
        textBounds.left -= boxPadding;
        textBounds.top -= boxPadding;
        textBounds.right += 2 * boxPadding;
        textBounds.bottom += boxPadding;

        paint.setColor(0xA0000000);

        if (paint.getTextAlign() == Paint.Align.LEFT) {
            canvas.drawRect(x, y - textBounds.height(), x + textBounds.width(), y, paint);
        } else {
            canvas.drawRect(x - textBounds.width(), y - textBounds.height(), x, y, paint);
        }

        paint.setColor(Color.WHITE);

        if (paint.getTextAlign() == Paint.Align.LEFT) {
            canvas.drawText(label, x + boxPadding, y - boxPadding, paint);
        } else {
            canvas.drawText(label, x - boxPadding, y - boxPadding, paint);
        }
    }

    /**
     * OK and Cancel both end editing, but only OK asks the activity to keep the result. The
     * orientation buttons keep the fractions, so 0.3 to 0.5 of the height becomes 0.3 to 0.5 of
     * the width on redraw.
     */
    public void onOptionSelected(int id) {
        boolean dismiss = false;

        switch (id) {
        case R.id.ok: {
            dismiss = true;
            break;
        }
        case R.id.cancel: {
            dismiss = true;
            break;
        }
        case R.id.vertical: {
            vertical = true;
            break;
        }
        case R.id.horizontal: {
            vertical = false;
            break;
        }
        }

        if (dismiss) {
            activity.hideManualFading((id == R.id.ok));
        }

        canvasView.invalidate();
    }

    public void commit(boolean commit) {
        if (commit) {
            // Vertical mode is saved as ManualBottomToTop and horizontal mode as
            // ManualLeftToRight; when commit is false the blur settings are left unchanged.
            appData.blurSettings.setFading(null, vertical ? AppData.FadingType.ManualBottomToTop : AppData.FadingType.ManualLeftToRight, startFraction, endFraction);
            activity.applyEffects();
        }

        canvasView.setOverlay(null);
    }
}
