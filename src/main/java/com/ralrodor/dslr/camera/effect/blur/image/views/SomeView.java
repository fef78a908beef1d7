/*
 * A touch-driven image view for tracing an outline over the source bitmap held by
 * CroppingActivity. Each touch-down starts a new dashed stroke that is joined to the end of the
 * previous stroke, if there is one. Moves extend the stroke and add the raw touch points to the
 * static points list, and touch-up records the stroke's end point. onDraw paints the source, every
 * stroke and a circular magnifier of the area under the finger. undo, redo and reset move strokes
 * between two lists and set the alpha and clickability of the activity's static buttons, so those
 * buttons and the activity's size and offset fields must be set before any touch or draw.
 */
package com.ralrodor.dslr.camera.effect.blur.image.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.activity.CroppingActivity;
import com.ralrodor.dslr.camera.effect.blur.image.drawing.PointPath;

import java.util.ArrayList;

public class SomeView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Static, so it is shared by every instance, and each constructor replaces it through
     * initialize. It gets one Point per ACTION_MOVE event, with coordinates cut to ints.
     */
    public static ArrayList<Point> points = new ArrayList<Point>();
    public static Bitmap bitmap;
    /**
     * Holds the stroke being built by touch events. onDraw and buildCircleBitmap also reuse it as
     * a loop variable, so after a draw it points at the last stroke in paths.
     */
    public PointPath currentPath;
    protected Paint strokePaint;
    float touchX;
    float touchY;
    Context context;
    private Canvas loupeCanvas;
    private Bitmap loupeBitmap;
    private Paint loupeBorderPaint;
    private Path circlePath;
    /**
     * Sets every loupe size: the loupe bitmap, the clip circle and the scaled zoom icon are each 2
     * * 100 = 200 pixels square.
     */
    private int loupeRadius = 100;
    private Matrix loupeMatrix;
    private boolean drawing;
    /**
     * Strokes are drawn in list order. redoPaths works as a stack whose last element is the next
     * to be redone, and every touch-down clears it.
     */
    private ArrayList<PointPath> paths = new ArrayList<PointPath>();
    private ArrayList<PointPath> redoPaths = new ArrayList<PointPath>();
    /**
     * Set by undo and redo so the next onDraw rebuilds the loupe even with no finger down. It is
     * cleared after one rebuild.
     */
    private boolean needsRedraw;
    private Bitmap zoomIcon;

    public SomeView(Context context) {
        super(context);
        this.context = context;

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 10 pixels on and 5 off.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.WHITE);

        this.setOnTouchListener(this);
        active = false;
        initialize();
    }

    public SomeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.WHITE);

        this.setOnTouchListener(this);
        active = false;
        initialize();
    }

    public SomeView(final Context context, final AttributeSet attrs,
                    final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.WHITE);

        this.setOnTouchListener(this);
        active = false;
        initialize();
    }

    void initialize() {
        // Replaces the static list, which drops any points collected by an earlier instance.
        points = new ArrayList<Point>();

        circlePath = new Path();

        strokePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        try {
            // The icon is scaled to the loupe's 200x200 square so it overlays the loupe exactly.
            // Any exception is only printed.
            zoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
            zoomIcon = Bitmap.createScaledBitmap(zoomIcon, loupeRadius * 2, loupeRadius * 2, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Circular clip path for the magnifier, centered in a square of side 2 * radius
        circlePath.moveTo((float) (loupeRadius * Math.sin(Math.toRadians(0)) + loupeRadius),
                (float) (loupeRadius * Math.cos(Math.toRadians(0)) + loupeRadius));
        // Point i is (r sin i + r, r cos i + r) with r = 100, so i = 0 gives (100, 200) and i = 90
        // gives (200, 100). The 361 segments trace a circle centred at (100, 100).
        for (int i = 0; i <= 360; i++) {
            circlePath.lineTo((float) (loupeRadius * Math.sin(Math.toRadians(i)) + loupeRadius),
                    (float) (loupeRadius * Math.cos(Math.toRadians(i)) + loupeRadius));
        }
        circlePath.close();

        loupeMatrix = new Matrix();

        // Allocated once and redrawn in place by drawLoupe, not created per frame.
        loupeBitmap = Bitmap.createBitmap(loupeRadius * 2, loupeRadius * 2, Bitmap.Config.ARGB_8888);
        loupeCanvas = new Canvas(loupeBitmap);
        loupeBorderPaint = new Paint();
        loupeBorderPaint.setStyle(Paint.Style.STROKE);
        loupeBorderPaint.setStrokeWidth(3);
        loupeBorderPaint.setColor(Color.RED);
    }

    /**
     * The translation maps the touch point to the loupe's centre. A touch at (350, 420) translates
     * by (-250, -320), so image point (350, 420) lands at (100, 100).
     */
    private void drawLoupe() {
        loupeCanvas.setBitmap(loupeBitmap);

        loupeMatrix.setTranslate(-(touchX - loupeRadius),
                -(touchY - loupeRadius));

        // Limits drawing to the disc, so the square's corners receive no new pixels.
        loupeCanvas.clipPath(circlePath);

        loupeCanvas.drawColor(Color.DKGRAY);

        // Drawing the composite, not the bare source, makes the loupe show the traced strokes as
        // well.
        Bitmap hiResBitmap = buildCircleBitmap();

        if (hiResBitmap != null)
            loupeCanvas.drawBitmap(hiResBitmap, loupeMatrix, null);
        else
            loupeCanvas.drawColor(Color.DKGRAY);
    }

    /**
     * Needs CroppingActivity.sourceBitmap to be non-null. It returns a new bitmap the same size as
     * the source, with the source at the origin and all strokes drawn over it in order. It
     * allocates a full-size bitmap on every call.
     */
    Bitmap buildCircleBitmap() {
        Bitmap bitmapCircle = Bitmap.createBitmap(CroppingActivity.sourceBitmap.getWidth(),
                CroppingActivity.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvasCircle = new Canvas(bitmapCircle);
        canvasCircle.save();
        canvasCircle.drawBitmap(CroppingActivity.sourceBitmap, 0, 0, null);

        int pathsCount = paths.size();
        if (pathsCount > 0) {
            for (int i = 0; i < pathsCount; i++) {
                currentPath = paths.get(i);
                canvasCircle.drawPath(currentPath, strokePaint);
            }
        }

        canvasCircle.restore();

        return bitmapCircle;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are painted in this order: source, strokes, loupe, zoom icon, then the centre
        // dot.
        canvas.save();

        if (CroppingActivity.sourceBitmap != null) {
            canvas.drawBitmap(CroppingActivity.sourceBitmap, 0, 0, strokePaint);
        } else {
            // With no source bitmap the view shows a solid blue fill.
            canvas.drawColor(Color.BLUE);
        }

        int pathsCount = paths.size();
        if (pathsCount > 0) {
            for (int i = 0; i < pathsCount; i++) {
                currentPath = paths.get(i);
                canvas.drawPath(currentPath, strokePaint);
            }
        }


        // Reset stays dimmed while there is nothing to reset.
        if (pathsCount > 0) {
            CroppingActivity.resetButton.setAlpha(1.0f);
            CroppingActivity.resetButton.setClickable(true);
        }

        // The loupe is rebuilt only while a finger is down or right after undo or redo. Otherwise
        // the last rendered loupe is reused at the current touch position.
        if (drawing || needsRedraw) {
            drawLoupe();

            needsRedraw = false;
        }

        if (loupeBitmap != null) {
            // The top-left corner sits one radius up and left of the touch point, moved by the
            // activity offsets, so the loupe centre lies over the finger.
            canvas.drawBitmap(loupeBitmap, touchX + CroppingActivity.offsetX - loupeRadius, touchY + CroppingActivity.offsetY - loupeRadius, null);
        } else {
            canvas.drawCircle(touchX + CroppingActivity.offsetX, touchY + CroppingActivity.offsetY, loupeRadius, loupeBorderPaint);
        }
        canvas.drawBitmap(zoomIcon, touchX + CroppingActivity.offsetX - loupeRadius, touchY + CroppingActivity.offsetY - loupeRadius, null);
        // A 3-pixel red dot marks the exact touch point.
        canvas.drawCircle(touchX + CroppingActivity.offsetX, touchY + CroppingActivity.offsetY, 3, loupeBorderPaint);

        canvas.restore();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The path and points use the raw event coordinates; only the loupe position below is
        // clamped.
        Point p = new Point();
        // Returns true for every event, so the view keeps getting the rest of the gesture.
        p.x = (int) event.getX();
        p.y = (int) event.getY();
        touchX = event.getX();
        touchY = event.getY();

        // Only the loupe position is clamped. For example, with viewHeight 800 a touch at y = 805
        // puts the loupe at y = 797.
        if (touchX >= CroppingActivity.viewWidth) {
            touchX = CroppingActivity.viewWidth;
        }
        if (touchY >= CroppingActivity.viewHeight) {
            touchY = CroppingActivity.viewHeight - 3;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                CroppingActivity.undoButton.setAlpha(1.0f);
                CroppingActivity.undoButton.setClickable(true);

                drawing = true;

                currentPath = new PointPath();

                // A new stroke ends the undo history, so nothing is left to redo.
                redoPaths.clear();

                PointPath previousPath;

                if (paths.size() > 0) {
                    previousPath = paths.get(paths.size() - 1);
                    // The stroke starts from the previous path's end point and draws a straight
                    // segment to the touch point.
                    currentPath.moveTo(previousPath.getEndX(), previousPath.getEndY());
                    // Records the stroke's start point, which here is the previous stroke's end.
                    currentPath.setOffset(previousPath.getEndX(), previousPath.getEndY());
                    currentPath.lineTo(event.getX(), event.getY());
                } else {
                    currentPath.moveTo(event.getX(), event.getY());
                    currentPath.lineTo(event.getX(), event.getY());
                    currentPath.setOffset((int) event.getX(), (int) event.getY());
                }
                paths.add(currentPath);

                // A stroke was just added, so the first branch is always taken here.
                if (paths.size() > 0) {
                    CroppingActivity.undoButton.setAlpha(1.0f);
                    CroppingActivity.undoButton.setClickable(true);
                    CroppingActivity.resetButton.setAlpha(1.0f);
                    CroppingActivity.resetButton.setClickable(true);
                } else {
                    CroppingActivity.undoButton.setAlpha(0.2f);
                    CroppingActivity.undoButton.setClickable(false);
                    CroppingActivity.resetButton.setAlpha(0.2f);
                    CroppingActivity.resetButton.setClickable(false);
                }

                // redoPaths was just cleared, so redo is always dimmed here.
                if (redoPaths.size() > 0) {
                    CroppingActivity.redoButton.setAlpha(1.0f);
                    CroppingActivity.redoButton.setClickable(true);
                } else {
                    CroppingActivity.redoButton.setAlpha(0.2f);
                    CroppingActivity.redoButton.setClickable(false);
                }

                break;
            }
            case MotionEvent.ACTION_UP:
                drawing = false;

                // Stores the end as truncated ints. The next touch-down starts from this point,
                // and undo and redo move the loupe to it.
                currentPath.setEndPoint((int) event.getX(), (int) event.getY());

                break;

            case MotionEvent.ACTION_MOVE:
                // Extends the stroke with the raw coordinates and records the truncated point in
                // the static list.
                currentPath.lineTo(event.getX(), event.getY());
                points.add(p);
                break;

            default:
                break;
        }

        // Asks for garbage collection on every touch event.
        System.gc();

        // Schedules onDraw so the stroke and loupe follow the finger.
        invalidate();

        return true;
    }

    public void reset() {
        currentPath = null;
        // x = -1000 moves the loupe off-screen until the next touch.
        touchX = -1000;
        touchY = 100;
        ready = false;
        paths.clear();
        redoPaths.clear();
        // points is static, so this clears it for every instance.
        points.clear();

        CroppingActivity.resetButton.setAlpha(0.5f);
        CroppingActivity.resetButton.setClickable(false);
        CroppingActivity.undoButton.setAlpha(0.2f);
        CroppingActivity.undoButton.setClickable(false);
        CroppingActivity.resetButton.setAlpha(0.5f);
        CroppingActivity.resetButton.setClickable(false);
        CroppingActivity.redoButton.setAlpha(0.2f);
        CroppingActivity.redoButton.setClickable(false);

        invalidate();
    }

    /**
     * Moves the last stroke onto redoPaths and moves the loupe to the end of the new last stroke.
     * With three strokes, undo leaves two and centres the loupe on the second stroke's end. With
     * none left, the loupe goes off-screen at x = -1000.
     */
    public void undo() {
        needsRedraw = true;

        int size = paths.size();
        if (size > 0) {
            redoPaths.add(paths.remove(size - 1));
            size = paths.size();
            if (size > 0) {
                touchX = paths.get(size - 1).getEndX();
                touchY = paths.get(size - 1).getEndY();
            } else {
                touchX = -1000;
            }
        } else {
            touchX = -1000;
            touchY = 100;
        }

        // Undo and reset are dimmed once no strokes remain, since neither has anything to act on.
        if (paths.size() <= 0) {
            CroppingActivity.undoButton.setAlpha(0.2f);
            CroppingActivity.undoButton.setClickable(false);
            CroppingActivity.resetButton.setAlpha(0.2f);
            CroppingActivity.resetButton.setClickable(false);

        } else {
            CroppingActivity.redoButton.setAlpha(1.0f);
            CroppingActivity.redoButton.setClickable(true);
            CroppingActivity.resetButton.setAlpha(1.0f);
            CroppingActivity.resetButton.setClickable(true);
        }
        invalidate();
    }

    /**
     * Moves the most recently undone stroke back into paths. The loupe moves to that stroke's end
     * only if the stroke has recorded points. An empty redo stack moves the loupe to (-1000,
     * -1000).
     */
    public void redo() {
        needsRedraw = true;

        int size = redoPaths.size();
        if (size > 0) {
            if (redoPaths.get(size - 1).getPoints().size() > 0) {
                touchX = redoPaths.get(size - 1).getEndX();
                touchY = redoPaths.get(size - 1).getEndY();
            }
            paths.add(redoPaths.remove(size - 1));
        } else {
            touchX = -1000;
            touchY = -1000;
        }
        if (redoPaths.size() <= 0) {
            CroppingActivity.redoButton.setAlpha(0.2f);
            CroppingActivity.redoButton.setClickable(false);
        }
        // After a redo at least one stroke may be undone or reset, so both buttons are enabled.
        CroppingActivity.undoButton.setAlpha(1.0f);
        CroppingActivity.undoButton.setClickable(true);
        CroppingActivity.resetButton.setAlpha(1.0f);
        CroppingActivity.resetButton.setClickable(true);
        invalidate();
    }

    /**
     * Every constructor sets active to false, and reset sets ready to false.
     */
    boolean active = false;
    boolean ready = false;
}
