/*
 * View that draws a spinning loading indicator and leaves the drawing and animation to a
 * SemiCircleSpinIndicator. The animation runs only while the view is both attached to a window and
 * visible. Attaching, detaching and setVisibility each recompute that condition and start or stop
 * the animation.
 */
package com.zennetix.framework.widget.aviloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zennetix.framework.widget.aviloading.indicator.BaseIndicatorController;
import com.zennetix.framework.widget.aviloading.indicator.SemiCircleSpinIndicator;

/**
 * 加载中的转圈动画，显示时转动
 */
public class AVLoadingIndicatorView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final BaseIndicatorController indicator = new SemiCircleSpinIndicator();

	public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		// A stroke width of 4 dp matches the inset that BaseIndicatorController subtracts from the
		// target size.
		paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		paint.setColor(Color.rgb(0x2E, 0xB8, 0x72));
		indicator.setTarget(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		indicator.setAnimationStatus(getVisibility() == VISIBLE);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		indicator.setAnimationStatus(false);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Before the view is attached this passes false, and onAttachedToWindow starts the
		// animation later if the view is still visible.
		indicator.setAnimationStatus(visibility == VISIBLE && isAttachedToWindow());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = paint.getStrokeWidth();
		canvas.save();
		// Shifting by the stroke width keeps the stroke inside the view's edges, since the
		// indicator's width and height already exclude this inset on both sides.
		canvas.translate(inset, inset);
		indicator.draw(canvas, paint);
		canvas.restore();
	}
}
