/*
 * Erasing canvas for MainActivity's cut-out. Each touch gesture builds a Stroke whose CLEAR paint
 * punches out transparency. redraw copies the source and replays every kept stroke plus the one in
 * progress, so undo and redo only move strokes between two lists. Lifting the finger commits the
 * stroke and refreshes MainActivity's undo and redo buttons through its static methods, and
 * getResultBitmap returns a copy of the current erased state.
 */
package com.ralrodor.dslr.camera.effect.blur.image.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.ralrodor.dslr.camera.effect.blur.image.activity.MainActivity;

import java.util.ArrayList;

/**
 * MainActivity's eraser canvas. The cut-out is drawn centred; a finger drag erases it to
 * transparent a set distance above the finger. Finished strokes can be undone and redone, and every
 * redraw starts again from the untouched cut-out.
 */
public class EraserView extends View {

    public static int ERASER_MODE = 1;

    private final Bitmap sourceBitmap;
    private Bitmap erasedBitmap;
    /**
     * left and top centre the cut-out in the view and convert touch points into cut-out pixels.
     */
    private final float left, top;
    private final ArrayList<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Every new stroke clears this list, so redo only replays strokes undone since the last
     * drawing.
     */
    private final ArrayList<Stroke> redoStrokes = new ArrayList<Stroke>();
    private Stroke currentStroke;
    private int mode;
    private int eraseOffset;
    /**
     * Starts at 1 pixel, and setCircleSpace never lets it fall below 1.
     */
    private int strokeWidth = 1;
    private int softEdge;
    private float cursorX, cursorY;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EraserView(Context context, Bitmap sourceBitmap, int canvasWidth, int canvasHeight,
                      int screenWidth, int viewHeight) {
        super(context);
        this.sourceBitmap = sourceBitmap;
        left = (screenWidth - canvasWidth) / 2f;
        top = (viewHeight - canvasHeight) / 2f;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        circlePaint.setColor(Color.RED);
        redraw();
    }

    /**
     * A stroke keeps the width and edge that were set when it began.
     */
    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int width, int softEdge) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(width);
            // CLEAR sets the covered pixels fully transparent, alpha included.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            if (softEdge > 0) {
                // The blur mask feathers the cleared edge by softEdge pixels, leaving a partly
                // transparent border.
                paint.setMaskFilter(new BlurMaskFilter(softEdge, BlurMaskFilter.Blur.NORMAL));
            }
        }
    }

    private void redraw() {
        // Every kept stroke is replayed on each call, so the work per touch move grows with the
        // number of strokes.
        erasedBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(erasedBitmap);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke.path, currentStroke.paint);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(erasedBitmap, left, top, null);
        if (currentStroke != null) {
            // The red circle shows the eraser width at the erase point above the finger, and only
            // during a stroke.
            canvas.drawCircle(cursorX, cursorY - eraseOffset, strokeWidth / 2f, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        cursorX = event.getX();
        cursorY = event.getY();
        // The erase point, in cut-out pixels.
        float x = cursorX - left;
        // With eraseOffset 100 and top 50, a touch at y 400 erases cut-out row 250.
        float y = cursorY - eraseOffset - top;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                redoStrokes.clear();
                currentStroke = new Stroke(strokeWidth, softEdge);
                currentStroke.path.moveTo(x, y);
                // A segment to the same point gives a zero-length path that the round cap draws as
                // a dot, so a tap erases too.
                currentStroke.path.lineTo(x, y);
                redraw();
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke != null) {
                    currentStroke.path.lineTo(x, y);
                    redraw();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke != null) {
                    strokes.add(currentStroke);
                    currentStroke = null;
                    redraw();
                    MainActivity.updateUndoButtons();
                    MainActivity.updateRedoButtons();
                }
                break;
        }
        return true;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // The last stroke moves to the redo list and redo moves it back, so alternating the
            // two restores the same picture.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            redraw();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            redraw();
        }
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    /**
     * Drops all strokes, so neither undo nor redo can bring them back.
     */
    public void reset() {
        strokes.clear();
        redoStrokes.clear();
        redraw();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * How far above the finger the stroke erases, in pixels.
     */
    public void setEraseOffset(int offset) {
        eraseOffset = offset;
        invalidate();
    }

    /**
     * The width of the strokes begun from now on.
     */
    public void setCircleSpace(int width) {
        // Widths of 0 or less become 1.
        strokeWidth = Math.max(1, width);
        invalidate();
    }

    /**
     * The softness of the edge of the strokes begun from now on; 0 gives a hard edge.
     */
    public void setSoftEdge(int softEdge) {
        this.softEdge = softEdge;
    }

    /**
     * A new copy of the cut-out (canvasWidth x canvasHeight) with the current strokes erased.
     */
    public Bitmap getResultBitmap() {
        // The copy is immutable and does not change with later strokes.
        return erasedBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
