/*
 * Shows a drawable through an image matrix that a one-finger drag pans and a two-finger pinch
 * zooms, with an optional CanvasOverlay drawn on top that can take touches first. setInitialMatrix
 * fits the image inside the view, keeping its aspect ratio, and centers it. It runs on the first
 * layout, on a size change and whenever a new image is set. onTouch builds a candidate matrix from
 * the gesture, then clamps its offsets, limits its scale and recenters it before applying it.
 * imageMatrix is the live transform, savedMatrix the snapshot taken at gesture start, and
 * baseMatrix the last accepted result.
 */
package com.quamera.afterfocus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * This View behaves like ImageView.
 * 
 * CanvasView can also have an overlay, which gets touch events first
 * and draws over the image.
 */
public class CanvasView extends ImageView implements View.OnTouchListener
{
    /**
     * Live transform given to setImageMatrix; both the fitting code and the gesture code write
     * into it.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * Snapshot taken at ACTION_DOWN or at a valid ACTION_POINTER_DOWN; each ACTION_MOVE rebuilds
     * imageMatrix from it, so motion is measured from gesture start rather than added up event by
     * event.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Matrix accepted by the previous onTouch; its scale and offsets are restored when a zoom goes
     * past 10x.
     */
    private Matrix baseMatrix  = new Matrix();
    /**
     * 0 means no gesture, 1 a one-finger drag, 2 a pinch.
     */
    private int touchMode = 0;
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Finger spacing when the pinch began; the zoom factor is the current spacing divided by this.
     */
    private float oldDistance = 1.f;
    /**
     * False until the first layout after an image or size change; onLayout then refits once and
     * sets it.
     */
    private boolean initialized = false;
    
    private CanvasOverlay overlay;
    
    public CanvasView(Context context)
    {
        this(context, null);
    }
    
    public CanvasView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public CanvasView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The view listens to its own touches, and the MATRIX scale type makes ImageView draw with
        // whatever matrix setImageMatrix receives.
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
    }
    
    /**
     * Euclidean distance between pointer 0 and pointer 1; for example, points (0,0) and (30,40)
     * give 50.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x*x + y*y);
    }
    
    void setOverlay(CanvasOverlay overlay)
    {
        this.overlay = overlay;
        // Redraws at once, so a new overlay, or its removal with null, shows immediately.
        invalidate();
    }
    
    protected void resetMatrix()
    {
        setInitialMatrix();
        setImageMatrix(imageMatrix);        
    }
    
    @Override
    public void onDraw(Canvas canvas)
    {
        // The image is drawn first, so the overlay paints over it.
        super.onDraw(canvas);
        if (overlay != null)
            overlay.draw(canvas);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The view size is zero before layout, so fitting is done again here once the real size is
        // known; the flag keeps later layouts from undoing the user's pan and zoom.
        if (!initialized)
        {
            resetMatrix();
            initialized = true;
        }
    }
    
    @Override
    public void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        // A new view size invalidates the fit, so it is refitted now and again at the next layout.
        initialized = false;
        resetMatrix();
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);
        // The image is fitted at once with the current size and fitted again at the next layout.
        initialized = false;
        resetMatrix();
    }
    
    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        initialized = false;
        // ImageView's constructor sets a layout's image source before this class's fields exist;
        // the first layout fits it then.
        if (imageMatrix != null)
            resetMatrix();
    }
    
    @Override
    public void setImageResource(int resId)
    {
        super.setImageResource(resId);
        initialized = false;
        resetMatrix();
    }
    
    /**
     * Computes a fit-inside scale and centering offsets from the drawable's intrinsic size and the
     * view size. It writes them only into imageMatrix, so callers must still apply it. It does
     * nothing when there is no drawable. Landscape and square images start from the width ratio,
     * portrait images from the height ratio, and either is reduced if the other axis then
     * overflows. Example: an 800x600 image in a 400x400 view gets scale 0.5 and a 400x300 frame,
     * so MTRANS_Y = 200 - 150 = 50.
     */
    public void setInitialMatrix()
    {
        float[] imageMatrixVal = new float[9];
        imageMatrix.getValues(imageMatrixVal);
        int actualWidth = getWidth();
        int actualHeight = getHeight();
        int width = 0, height = 0;
    	
        Drawable drawable = this.getDrawable();
        if(drawable == null)
        	return;
        width = drawable.getIntrinsicWidth();
        height = drawable.getIntrinsicHeight();
        boolean portrait = width < height;
        
        float ratioWidth = (float)width;
        float ratioHeight =(float)height;
        float scalex = imageMatrixVal[Matrix.MSCALE_X];
        float scaley = imageMatrixVal[Matrix.MSCALE_Y];
        scalex = actualWidth/ratioWidth;
        scaley = actualHeight/ratioHeight;

        // Offsets are reset first, so an axis that fills the view stays at 0 and only a shorter
        // axis is centered below.
        imageMatrixVal[Matrix.MTRANS_X] = 0.f;
        imageMatrixVal[Matrix.MTRANS_Y] = 0.f;
        if (!portrait)
        	scaley = scalex;
        if (portrait)
        	scalex = scaley;

        imageMatrixVal[Matrix.MSCALE_X] = scalex;
        imageMatrixVal[Matrix.MSCALE_Y] = scaley;
        
        int fr_w = (int)(ratioWidth * scalex);
        int fr_h = (int)(ratioHeight * scaley);
        if (fr_w > actualWidth)
        {
        	scalex = scaley = actualWidth / ratioWidth;
        	imageMatrixVal[Matrix.MSCALE_X] = scalex;
        	imageMatrixVal[Matrix.MSCALE_Y] = scaley;
        }	
        // Example: a 1000x900 image in a 400x300 view starts with width ratio 0.4, giving height
        // 360 > 300, so the scale drops to 300/900 ≈ 0.333 and the width becomes 333.
        if (fr_h > actualHeight)
        {
        	scalex = scaley = actualHeight / ratioHeight;
        	imageMatrixVal[Matrix.MSCALE_X] = scalex;
        	imageMatrixVal[Matrix.MSCALE_Y] = scaley;
        }	
        fr_w = (int)(ratioWidth * scalex);
        fr_h = (int)(ratioHeight * scaley);
        
        // The leftover space is split evenly; for the 333-wide frame above, MTRANS_X = 200 - 166.5
        // = 33.5.
        if (fr_w < actualWidth)
        {
        	float trans = (float)actualWidth/(float)2 - (float)fr_w/2;
        	imageMatrixVal[Matrix.MTRANS_X] = trans;
        }	
        if (fr_h < actualHeight)
        {
        	float trans = (float)actualHeight/(float)2 - (float)fr_h/2;
        	imageMatrixVal[Matrix.MTRANS_Y] = trans;
        }         
        imageMatrix.setValues(imageMatrixVal);
    }
    
    /**
     * The overlay gets the event first; if it consumes it, no gesture or clamping runs. Otherwise
     * the gesture updates imageMatrix, which is then constrained and applied. Every path reports
     * the event as consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (overlay != null && overlay.handleTouch(event))
            return true;
    	
        // ACTION_MASK removes the pointer-index bits, so POINTER_DOWN and POINTER_UP match
        // whichever finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
        case MotionEvent.ACTION_DOWN:
        	savedMatrix.set(imageMatrix);
            startPoint.set(event.getX(), event.getY());
        	touchMode = 1;
        	break;
        case MotionEvent.ACTION_POINTER_DOWN:
            oldDistance = spacing(event);
            // A pinch starts only when the fingers are more than 10 px apart, because the zoom
            // factor divides by this distance. Otherwise the previous mode stays.
            if (oldDistance > 10f)
            {
            	savedMatrix.set(imageMatrix);
                midPoint.set((event.getX(0)+event.getX(1))/2, (event.getY(0)+event.getY(1))/2);
                touchMode = 2;
            }
            break;
        case MotionEvent.ACTION_UP:
        	touchMode = 0;
            break;
        // Lifting any finger ends the gesture. The finger still down does not drag until a fresh
        // ACTION_DOWN.
        case MotionEvent.ACTION_POINTER_UP:
            touchMode = 0;
            break;
        case MotionEvent.ACTION_MOVE:
        	if (touchMode == 1)
            {
        		imageMatrix.set(savedMatrix);
        		imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
            }
            else if (touchMode == 2)
            {
                float newDistance = spacing(event);
                if (newDistance > 10f)
                {
                	imageMatrix.set(savedMatrix);
                	float scale  = newDistance / oldDistance; 
                	// Scaling about the midpoint captured at pinch start keeps that point fixed on
                	// screen; fingers moving from 200 px to 300 px apart give scale 1.5.
                	imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                }
            }
        	break;
        }  
        
        // The constraints run on every event with a drawable, including DOWN and UP, working
        // directly on the nine matrix values.
        float[] imageMatrixValNew = new float[9];
        imageMatrix.getValues(imageMatrixValNew);
        float[] imageMatrixValBase = new float[9];
        baseMatrix.getValues(imageMatrixValBase);
        
        int actualWidth  = getWidth();
        int actualHeight = getHeight();
        float ori_width = 0.f, ori_height = 0.f;
      
        Drawable drawable = this.getDrawable();
        if(drawable != null)
        {
            ori_width  = drawable.getIntrinsicWidth();
            ori_height = drawable.getIntrinsicHeight();
            float imgSclX = imageMatrixValNew[Matrix.MSCALE_X];
            float imgSclY = imageMatrixValNew[Matrix.MSCALE_Y];
                    
            int width  = (int)(imgSclX * ori_width);
            int height = (int)(imgSclY * ori_height);
            
            // Pan clamping: the first two checks stop a gap at the right or bottom, the last two a
            // gap at the left or top. When the image is smaller than the view, the bounds conflict
            // and the offset ends at 0, and the centering step below then replaces it.
            if (imageMatrixValNew[Matrix.MTRANS_X] < (actualWidth - width)) 
            	imageMatrixValNew[Matrix.MTRANS_X] = actualWidth - width;
            if (imageMatrixValNew[Matrix.MTRANS_Y] < (actualHeight - height))
            	imageMatrixValNew[Matrix.MTRANS_Y] = actualHeight - height;
            if (imageMatrixValNew[Matrix.MTRANS_X] > 0 ) 
            	imageMatrixValNew[Matrix.MTRANS_X] = 0;
            if (imageMatrixValNew[Matrix.MTRANS_Y] > 0) 
            	imageMatrixValNew[Matrix.MTRANS_Y] = 0;
            
            // A zoom above 10x on either axis reverts scale and offsets to the last accepted
            // matrix.
            if ((imageMatrixValNew[Matrix.MSCALE_X] > 10) || (imageMatrixValNew[Matrix.MSCALE_Y] > 10))
            {
            	imageMatrixValNew[Matrix.MSCALE_X] = imageMatrixValBase[Matrix.MSCALE_X];
            	imageMatrixValNew[Matrix.MSCALE_Y] = imageMatrixValBase[Matrix.MSCALE_Y];
            	imageMatrixValNew[Matrix.MTRANS_X] = imageMatrixValBase[Matrix.MTRANS_X];
            	imageMatrixValNew[Matrix.MTRANS_Y] = imageMatrixValBase[Matrix.MTRANS_Y];
            }
            
            // An image that fits the view at natural size cannot be shown below 1:1; for example,
            // a 200x100 image pinched to 0.6 goes back to 1. A larger image zoomed out until it is
            // smaller than the view on both axes snaps back to the same fit-inside scale that
            // setInitialMatrix computes.
            if ((ori_width <= actualWidth) && (ori_height <= actualHeight))
            {
            	if (imageMatrixValNew[Matrix.MSCALE_X] < 1.)
            		imageMatrixValNew[Matrix.MSCALE_X] = 1.f;
            	if (imageMatrixValNew[Matrix.MSCALE_Y] < 1.)
            		imageMatrixValNew[Matrix.MSCALE_Y] = 1.f;
            }
            else if ((width < actualWidth) && (height < actualHeight))
            {
                boolean portrait = ori_width < ori_height;
                
            	float scalex = actualWidth/ori_width;
            	float scaley = actualHeight/ori_height;

            	if (!portrait)
            		scaley = scalex;
            	if (portrait)
            		scalex = scaley;
            	        	
            	imageMatrixValNew[Matrix.MSCALE_X] = scalex;
            	imageMatrixValNew[Matrix.MSCALE_Y] = scaley;   
            	
                int fr_w = (int)(ori_width * scalex);
                int fr_h = (int)(ori_height * scaley);
                if (fr_w > actualWidth)
                {
                	scalex = scaley = actualWidth / ori_width;
                	imageMatrixValNew[Matrix.MSCALE_X] = scalex;
                	imageMatrixValNew[Matrix.MSCALE_Y] = scaley;
                }	
                if (fr_h > actualHeight)
                {
                	scalex = scaley = actualHeight / ori_height;
                	imageMatrixValNew[Matrix.MSCALE_X] = scalex;
                	imageMatrixValNew[Matrix.MSCALE_Y] = scaley;
                }
            }
            
            // Center the image along each axis where it is smaller than the view.
            width  = (int)(ori_width  * imageMatrixValNew[Matrix.MSCALE_X]);        
            height = (int)(ori_height * imageMatrixValNew[Matrix.MSCALE_Y]);
            
            if (width < actualWidth)
            {
                float trans = (float)actualWidth / (float)2 - (float)width / (float)2;
            	imageMatrixValNew[Matrix.MTRANS_X] = trans;
            }	
            if (height < actualHeight)
            {
                float trans = (float)actualHeight / (float)2 - (float)height / (float)2;
                imageMatrixValNew[Matrix.MTRANS_Y] = trans;
            }
            
            // The result is kept as baseMatrix, so the next over-zoom reverts to this state.
            imageMatrix.setValues(imageMatrixValNew);
            baseMatrix.set(imageMatrix);
        }
        
        // With no drawable, the gesture result is applied without any constraints.
        setImageMatrix(imageMatrix);
        return true;
    }
    
}
