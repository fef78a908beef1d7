/*
 * Draws a loading spinner: a filled circle that pulses in size, plus two opposite stroked quarter
 * arcs that rotate and pulse around it. Three 1000 ms animators that repeat forever feed
 * outerScale, innerScale and rotation. Each update invalidates the drawable, so drawFrame redraws
 * with the new values.
 */
package com.ralrodor.dslr.camera.effect.blur.image.loading;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

public class PulseRingDrawable extends AnimatorDrawable {
    /**
     * All three stay 0 until the first animator update, so a frame drawn before start is scaled to
     * nothing.
     */
    float outerScale;
    float innerScale;
    float rotation;

    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        // Half the bounds: used as the center to translate to and as the arcs' half-size.
        int width = getBoundsWidth() / 2;
        int height = getBoundsHeight() / 2;

        // draw the filled center circle
        canvas.save();
        canvas.translate(width, height);
        canvas.scale(outerScale, outerScale);
        paint.setStyle(Paint.Style.FILL);
        // Example: 100 px bounds give width 50 and radius 20, which outerScale shrinks to 6 at its
        // low point.
        canvas.drawCircle(0, 0, (width / 2.5f), paint);
        canvas.restore();

        // draw the two rotating arcs
        canvas.translate(width, height);
        canvas.scale(innerScale, innerScale);
        canvas.rotate(rotation);
        // The circle uses the same paint, so the style is set again on every frame.
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.STROKE);
        // Two 90-degree arcs half a turn apart, starting at 225 and 45 degrees.
        float[] startAngle = new float[] {225f, 45f };
        for (int i = 0; i < 2; i++) {
            int offset = 12;
            // Inset 12 px from the half-size box: with 100 px bounds the arc box runs from -38 to
            // 38.
            RectF rect = new RectF(-width + offset, -height + offset, width - offset, height - offset);
            canvas.drawArc(rect, startAngle[i], 90f, false, paint);
        }
    }
    
    @Override
    public ArrayList<ValueAnimator> createAnimators() {
        int duration = 1000;
        // Scale animation ===================================================
        ValueAnimator outerScaleAnim = ValueAnimator.ofFloat(1f, 0.3f, 1f);
        outerScaleAnim.setDuration(duration);
        outerScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        setUpdateListener(outerScaleAnim, new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outerScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        
        ValueAnimator innerScaleAnim = ValueAnimator.ofFloat(1f, 0.6f, 1f);
        innerScaleAnim.setDuration(duration);
        innerScaleAnim.setRepeatCount(ValueAnimator.INFINITE);
        setUpdateListener(innerScaleAnim, new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                innerScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        
        // rotate animation ==================================================
        ValueAnimator rotateAnim = ValueAnimator.ofFloat(0f, 180f, 360f);
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(ValueAnimator.INFINITE);
        setUpdateListener(rotateAnim, new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ArrayList<ValueAnimator> animators = new ArrayList<ValueAnimator>();
        animators.add(outerScaleAnim);
        animators.add(innerScaleAnim);
        animators.add(rotateAnim);
        return animators;
    }
    
}
