/*
 * Base drawable for loading spinners driven by a list of ValueAnimators from a subclass.
 * Subclasses build the animators in createAnimators and register one update listener per animator
 * with setUpdateListener; the listeners change fields and invalidate. draw passes each frame to
 * drawFrame along with a white, filled, anti-aliased paint. start creates the animators once, then
 * attaches the listeners and starts them; stop ends them and detaches the listeners. Bounds
 * changes are copied into bounds so drawFrame can size itself.
 */
package com.ralrodor.dslr.camera.effect.blur.image.loading;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

abstract public class AnimatorDrawable extends Drawable implements Animatable {
    /**
     * Placeholder until the first bounds change, giving zero width and height; setDrawBounds
     * replaces it with a new Rect rather than changing it, so this shared instance stays empty.
     */
    private static final Rect EMPTY_RECT = new Rect();

    private ArrayList<ValueAnimator> animators;
    /**
     * Kept apart from the animators because endAnimators removes every update listener;
     * startAnimators re-adds them from here on each start.
     */
    private HashMap<ValueAnimator, AnimatorUpdateListener> updateListeners = new HashMap<ValueAnimator, AnimatorUpdateListener>();
    /**
     * Set even when createAnimators returns null, so a null result is not retried and start then
     * does nothing.
     */
    private boolean animatorsCreated;
    private int alpha = 255;
    protected Rect bounds = EMPTY_RECT;
    private Paint paint = new Paint();

    public AnimatorDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    public void draw(Canvas canvas) {
        drawFrame(canvas, paint);
    }

    @Override
    public void start() {
        ensureAnimators();
        if (animators == null) {
            return;
        }

        // Stops a second start from adding the listeners again, which would make each update fire
        // twice.
        if (isAnimatorStarted()) {
            return;
        }
        startAnimators();
        invalidateSelf();
    }

    private void startAnimators() {
        for (int i=0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
    }

    private void endAnimators() {
        if (animators != null) {
            for (ValueAnimator animator : animators) {
                // Only started animators are touched; listeners are removed before end jumps to
                // the final value, so that jump does not reach the subclass's fields.
                if (animator != null && animator.isStarted()) {
                    animator.removeAllUpdateListeners();
                    animator.end();
                }
            }
        }
    }

    private void ensureAnimators() {
        if (!animatorsCreated) {
            animators = createAnimators();
            animatorsCreated = true;
        }
    }

    @Override
    public void stop() {
        endAnimators();
    }

    // only the first animator is checked
    private boolean isAnimatorStarted() {
        for (ValueAnimator animator : animators) {
            return animator.isStarted();
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        // Only the first animator's state is reported; with none yet, nothing runs.
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }
        return false;
    }

    abstract public void drawFrame(Canvas canvas, Paint paint);
    abstract public ArrayList<ValueAnimator> createAnimators();

    /**
     * The listener is attached only if it is registered before start, as in createAnimators;
     * registering the same animator again replaces its listener.
     */
    public void setUpdateListener(ValueAnimator animator, AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds(bounds);
    }

    public void updateBounds(Rect bounds) {
        setDrawBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    public void setDrawBounds(int left, int top, int right, int bottom) {
        this.bounds = new Rect(left, top, right, bottom);
    }

    public void invalidate() {
        invalidateSelf();
    }

    public int getBoundsWidth() {
        return bounds.width();
    }

    public int getBoundsHeight() {
        return bounds.height();
    }
}
