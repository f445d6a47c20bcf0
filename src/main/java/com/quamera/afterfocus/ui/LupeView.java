package com.quamera.afterfocus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Magnifier: shows the bitmap around an image point, zoomed, with a circle at the centre.
 */
public class LupeView extends View {

    private Bitmap bitmap;
    private float zoomLevel = 2.0f;
    private int centerRadius = 10;
    private float imageX, imageY;
    private int circleColor = Color.WHITE;
    private final Paint paint = new Paint();

    public LupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setLupeZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        invalidate();
    }

    public void setLupeCenterRadius(int radius) {
        this.centerRadius = radius;
        invalidate();
    }

    /**
     * Centres the lupe on image point (imageX, imageY); the circle takes black or white against
     * pixel, that point's colour. The lupe moves to the other side of its parent when the touch
     * (x, y, in the parent's coordinates) falls on it.
     */
    public static void update(LupeView lupe, int x, int y, float imageX, float imageY, int pixel) {
        lupe.imageX = imageX;
        lupe.imageY = imageY;
        lupe.circleColor = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3 > 128 ? Color.BLACK : Color.WHITE;
        if (x >= lupe.getX() && x < lupe.getX() + lupe.getWidth() && y >= lupe.getY() && y < lupe.getY() + lupe.getHeight()) {
            View parent = (View) lupe.getParent();
            lupe.setTranslationX(lupe.getTranslationX() == 0 ? parent.getWidth() - lupe.getWidth() - 2 * lupe.getLeft() : 0);
        }
        lupe.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (bitmap == null)
            return;
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(zoomLevel, zoomLevel);
        canvas.translate(-imageX, -imageY);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(circleColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, centerRadius, paint);
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    }
}
