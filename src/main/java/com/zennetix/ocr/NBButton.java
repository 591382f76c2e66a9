/*
 * Draws a round capture button as an outer ring and an inner circle. While active, a background
 * Timer grows the inner circle in steps and restarts it from zero. onMeasure derives the centre,
 * radii and step that onDraw and the timer task use. start begins the animation, and stop or
 * dispose cancel the timer and switch the colour to white.
 */
package com.zennetix.ocr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennetix.R;

import java.util.Timer;
import java.util.TimerTask;

public class NBButton extends View {
	private final static int SCALE_TIMES = 6;
	private boolean active;
	private Paint paint;
	private int centerX, centerY;
	private int outRadius;
	private int inRadius, maxInRadius;
	private Timer timer;
	private TimerTask timerTask;
	private int delay;
	private int outStrokeWidth, inStrokeWidth;
	private int scaleValue;
	private int currentScaleIndex;
	private int inAndOutRadiusOffset = 0;
	public NBButton(Context context, AttributeSet attr) {
		super(context, attr);
        TypedArray a = context.obtainStyledAttributes(attr,R.styleable.NBButton);
        // attribute indices within R.styleable.NBButton
        outStrokeWidth = a.getDimensionPixelSize(2, 10);
        inStrokeWidth = a.getDimensionPixelSize(3, 10);
        // delay is in milliseconds, default 100, and serves as both the first wait and the timer
        // period.
        delay = a.getInteger(4, 100);
        inAndOutRadiusOffset = a.getDimensionPixelSize(5, 3);
        a.recycle();
        paint=new Paint();
		paint.setColor(Color.rgb(181, 229, 162));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(outStrokeWidth);
		paint.setAntiAlias(true);	
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		
		this.centerX = w / 2;
		this.centerY = h / 2;
		
		if (w < h) {
			// The ring keeps 5 pixels clear of the shorter side. A 200x300 view gives centre
			// (100,150) and outRadius 95.
			this.outRadius = (w / 2) - 5;
		} else {
			this.outRadius = (h / 2) - 5;
		}
		// The inner circle leaves room for the ring's stroke and the offset. With defaults 10 and
		// 3 and outRadius 95, maxInRadius is 82 and the step is 82/6 = 13.
		this.maxInRadius = this.outRadius - this.outStrokeWidth -  inAndOutRadiusOffset;
		this.inRadius = this.maxInRadius;
		this.scaleValue = this.maxInRadius / SCALE_TIMES;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (active) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(this.outStrokeWidth);
			canvas.drawCircle( this.centerX,this.centerY, this.outRadius,paint);
			paint.setStrokeWidth(this.inStrokeWidth);
			canvas.drawCircle(this.centerX, this.centerY, this.inRadius, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(this.outStrokeWidth);
			canvas.drawCircle( this.centerX, this.centerY, this.outRadius, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(this.inStrokeWidth);
			canvas.drawCircle(this.centerX, this.centerY, this.maxInRadius, paint);
		}
		
	}
	
	
	public void start() {
		// While already active this does nothing, so only one timer runs at a time.
		if(!this.active){
			this.active = true;
			inRadius = 0;
			currentScaleIndex = 0;
			paint.setColor(Color.rgb(181, 229, 162));
			timer = new Timer();
			timerTask = new TimerTask() {
				public void run() {
					currentScaleIndex++;
					// The increment grows each tick. With step 13 inRadius goes 13, 39, 78, 130,
					// and once it reaches maxInRadius both inRadius and the tick index reset to 0.
					inRadius = inRadius + currentScaleIndex * scaleValue;
					// The task runs on the timer's own thread, so it must request a redraw with
					// postInvalidate.
					postInvalidate();
					if (inRadius >= maxInRadius ) {
						currentScaleIndex = 0;
						inRadius = 0;
					}
				}
			};
			timer.schedule(timerTask, delay, delay);
		}
	}
	
	public void stop() {
		// With active cleared, onDraw shows a filled disc at maxInRadius. A cancelled Timer cannot
		// be reused, which is why start always builds a new one.
		this.active = false;
		paint.setColor(Color.WHITE);
		invalidate();
		try {
			if (timerTask != null) {
				timerTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dispose() {
		this.stop();
	}

}
