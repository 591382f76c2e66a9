/*
 * Draws a fixed arc on the canvas and spins the whole target view forever, so the arc looks like a
 * rotating semicircle spinner. The arc itself never moves on the canvas; all motion comes from the
 * rotation animator created in createAnimation.
 */
package com.zennetix.framework.widget.aviloading.indicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class SemiCircleSpinIndicator extends BaseIndicatorController {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The arc runs from -60 to +60 degrees, a 120-degree sweep centered on Canvas's 0-degree
        // (3 o'clock) direction.
        float rotateDegrees = 60;// 圆弧起始角度的偏移

        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawArc(rectF, -rotateDegrees, 2 * rotateDegrees, false, paint);
    }

    @Override
    public List<Animator> createAnimation() {
        List<Animator> animationList = new ArrayList<>();

        ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(getTarget(), "rotation", 0, 180, 360);
        rotationAnim.setDuration(600);
        // -1 is ObjectAnimator's infinite repeat count, so one 600 ms turn of 360 degrees loops
        // until the animator is stopped.
        rotationAnim.setRepeatCount(-1);
        // Started before it is returned, so the caller gets an animator that is already running.
        rotationAnim.start();

        animationList.add(rotationAnim);
        return animationList;
    }
}
