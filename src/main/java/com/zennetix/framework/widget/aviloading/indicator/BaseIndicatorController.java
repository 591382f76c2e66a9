/*
 * Base for loading indicators drawn onto a target View. Subclasses draw one frame within the
 * target's size less a 4 dp inset on each side, and they supply the animators. setAnimationStatus
 * creates the animators on start and cancels them on stop.
 */
package com.zennetix.framework.widget.aviloading.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.nineoldandroids.animation.Animator;

import java.util.List;

/**
 * 加载动画的画法和动画：子类画出一帧并创建动画，目标View显示时动画开始
 */
public abstract class BaseIndicatorController {

	private View target;
	private List<Animator> animators;

	public void setTarget(View target) {
		this.target = target;
	}

	public View getTarget() {
		return target;
	}

	public int getWidth() {
		// setTarget must have been called first; 4 dp at density 2.625 is 10.5, and the cast
		// truncates it to 10, so a 100 px target gives 80.
		return target.getWidth() - 2 * (int) getInset();
	}

	public int getHeight() {
		return target.getHeight() - 2 * (int) getInset();
	}

	private float getInset() {
		return 4 * target.getResources().getDisplayMetrics().density;
	}

	public abstract void draw(Canvas canvas, Paint paint);

	public abstract List<Animator> createAnimation();

	/** 开始或停止动画 */
	public void setAnimationStatus(boolean run) {
		// Repeated starts keep the existing animators; a stop cancels each one and clears the
		// list, so the next start creates fresh ones.
		if (run && animators == null) {
			animators = createAnimation();
		} else if (!run && animators != null) {
			for (Animator animator : animators) {
				animator.cancel();
			}
			animators = null;
		}
	}
}
