/*
 * Draws a looping ripple: while running, four coloured circles grow from the centre in turn over a
 * background that changes each quarter of a two-second loop. stop() records endTime, and draw()
 * keeps animating for one more second before going idle. When idle it shows only a centre circle
 * sized by setProgress. Animated frames request the next one with postInvalidateOnAnimation, and
 * setBounds must give a size before anything shows.
 */
package com.pelrolia.chitatelapp.custom.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

final class RippleRenderer {
	/**
	 * The centre circle's radius is half the bounds width times this value.
	 */
	private float progress;
    private View view;
    private final Paint paint = new Paint();
    private final RectF layerBounds = new RectF();
    private Rect bounds = new Rect();

    private int colorA;
    private int colorB;
    private int colorC;
    private int colorD;
    
    private long startTime;
    /**
     * Nonzero only while the one-second fade after stop() lasts; draw() clears it.
     */
    private long endTime;
    
    private boolean running;
    
    private static final Interpolator interpolator = EaseInterpolator.create();

    public RippleRenderer(View view) {
        this.view = view;
        
        // The defaults are black at falling opacity, with colorA the most opaque and colorD the
        // faintest.
        this.colorA = 0xB3000000;
        this.colorB = 0x80000000;
        this.colorC = 0x4D000000;
        this.colorD = 0x1A000000;

    }

    void setColors(int colorA, int colorB, int colorC, int colorD)
    {
    	this.colorA = colorA;
    	this.colorB = colorB;
    	this.colorC = colorC;
    	this.colorD = colorD;
    }

    void setProgress(float progress) {
        this.progress = progress;
        this.startTime = 0;
        ViewCompat.postInvalidateOnAnimation(view);
    }

    void start()
    {
    	// The guard keeps the first start time on repeated calls, so the loop does not restart.
    	if (!this.running)
    	{
    		this.progress = 0.0f;
    		this.startTime = AnimationUtils.currentAnimationTimeMillis();
    		this.running = true;
    		this.view.postInvalidate();
    	}
    }
    
    void stop()
    {
    	// A second stop() is ignored, so the fade counts from the first stop.
    	if (this.running)
    	{
    		this.progress = 0.0f;
    		this.endTime = AnimationUtils.currentAnimationTimeMillis();
    		this.running = false;
    		this.view.postInvalidate();
    	}
    }
    
    
    void draw(Canvas canvas) {
        final Rect bounds = this.bounds;
        final int width = bounds.width();
        final int height = bounds.height();
        final int cX = width / 2;
        final int cY = height / 2;

        final int count = canvas.save();
        canvas.clipRect(bounds);

        if (this.running || this.endTime > 0)
        {       	
        	long currentTime = AnimationUtils.currentAnimationTimeMillis();
        	
        	long fadeDuration = 1000;
        	long loopDuration = 2000;
        	
        	// For example, 2700 ms after start gives loopNumber 1 and loopPercent 35.
        	long localTime = (currentTime - this.startTime) % loopDuration;	
        	long loopNumber = (currentTime - this.startTime) / loopDuration;
        	
        	float loopPercent = localTime / 20f;
        	
        	
        	// Был ли сохранён слой для анимации завершения
        	boolean needRestore = false;
        	
        	if (!this.running)
        	{
        		// After a full second, endTime is cleared so later draws take the idle branch.
        		if (currentTime - this.endTime >= fadeDuration)
        		{
        			this.endTime = 0;
        			canvas.restoreToCount(count);
        			return;
        		}

        		// Анимация завершения: прозрачная область растёт от центра
        		float fadeTime = (currentTime - this.endTime) % fadeDuration;
        		// execTime runs from 0 to 1 over the fade; 500 ms after stop gives 0.5.
        		float fadePercent = fadeTime / 10f;
        		float execTime = fadePercent / 100;
        		float radius = interpolator.getInterpolation(execTime);
        		
        		float bandHalfWidth = radius * (width / 2);

        		layerBounds.set(cX - bandHalfWidth, 0, cX + bandHalfWidth, height);
                canvas.saveLayerAlpha(layerBounds, 0, 0);
                // Marks the open layer so the centre-circle step below can pop it.
                needRestore = true;
        	}
        	
        	
        	// The first loop always uses colorA; later loops pick by quarter, so loopPercent 35
        	// gives colorA and 60 gives colorB.
        	if (loopNumber == 0)
        		canvas.drawColor(this.colorA);
        	else
        	{
        		if (loopPercent >=  0 && loopPercent < 25)        	
        			canvas.drawColor(colorD);
			else if (loopPercent >= 25 && loopPercent < 50)
			{
				canvas.drawColor(colorA);
			}
			else if (loopPercent >= 50 && loopPercent < 75)
			{
				canvas.drawColor(this.colorB);
			}
			else
			{
				canvas.drawColor(this.colorC);
			}
        	}
        	
        	// Each ring grows from step 0 to 1 over a 50-point window, with windows 25 points
        	// apart. colorA's window wraps, running from 75..100 (0 to 0.5) into the next loop's
        	// 0..25 (0.5 to 1). At 60, colorC is at 0.7 and colorD at 0.2.
        	if (loopPercent >=  0 && loopPercent <= 25)
        	{
        		float runTime = loopPercent + 25;
        		float normalize2 = runTime * 2;
        		float step2 = normalize2 / 100;        		
        		drawRippleCircle(canvas, cX, cY, this.colorA, step2);
        	}
        	if (loopPercent >=  0 && loopPercent <= 50)
        	{
        		float normalize2 = 2 * loopPercent;
        		float step2 = normalize2 / 100;        	
        		drawRippleCircle(canvas, cX, cY, this.colorB, step2);
        	}
        	if (loopPercent >= 25 && loopPercent <= 75)
        	{
        		float runTime = loopPercent - 25;
        		float normalize2 = runTime * 2;
        		float step2 = normalize2 / 100;
        		drawRippleCircle(canvas, cX, cY, this.colorC, step2);
        	}
        	if (loopPercent >= 50 && loopPercent <= 100)
        	{
        		float runTime = loopPercent - 50;
        		float normalize2 = runTime * 2;
        		float step2 = normalize2 / 100;
        		drawRippleCircle(canvas, cX, cY, this.colorD, step2);
        	}
        	if (loopPercent >= 75 && loopPercent <= 100)
        	{
        		float runTime = loopPercent - 75;
        		float normalize2 = runTime * 2;
        		float step2 = normalize2 / 100;        		
        		drawRippleCircle(canvas, cX, cY, this.colorA, step2);
        	}                  
        	        	
			// When progress is above 0 during the fade, the layer is popped and the clip redone so
			// the centre circle is drawn after it; the final restoreToCount pops this save.
			if (progress > 0 && needRestore)
    		{
				canvas.restoreToCount(count);
    			canvas.save();           
                canvas.clipRect(bounds);
                drawCenterCircle(canvas, cX, cY);
    		}

			ViewCompat.postInvalidateOnAnimation(this.view);
        }
	    else 
	    {
	    	// For example, width 400 and progress 0.5 give a radius of 100.
	    	if (progress > 0 && progress <= 1)
	    	{
	    		drawCenterCircle(canvas, cX, cY);
	    	}
	    }
        canvas.restoreToCount(count);
    }
    
    private void drawCenterCircle(Canvas canvas, int cX, int cY)
    {
        paint.setColor(this.colorA);
        final float radius = cX * progress;
        canvas.drawCircle(cX, cY, radius, paint);
    }
    
    
    
    private void drawRippleCircle(Canvas canvas, float cX, float cY, int color, float step)
    {
    	paint.setColor(color);
    	
    	
        canvas.save();
        canvas.translate(cX, cY);
        // Scaling about the centre makes the drawn radius cX times the interpolated step.
        float interp = interpolator.getInterpolation(step);
        canvas.scale(interp, interp);        
        canvas.drawCircle(0, 0, cX, paint);
        canvas.restore();
    }
    
    
    
    
    void setBounds(int left, int top, int right, int bottom) {
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;
    }
}
