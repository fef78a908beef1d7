/*
 * Lets the user wipe parts of an image away with a soft brush, and keeps every stroke so it can be
 * undone and redone. Touches build smoothed paths and store them in the shared static stroke list.
 * On every draw the base image is repainted from its preview copy. Each stored path is then
 * replayed with a clearing, blurred-edge paint, so blurBitmap, drawn underneath, shows through the
 * cleared areas. The brush point sits touchOffsetY pixels above the finger, and starting a stroke
 * enables or dims the undo and redo buttons on CreateBlur.
 */
package com.ralrodor.dslr.camera.effect.blur.image.EraserBlur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class BlurView extends View implements View.OnTouchListener {
  /**
   * Points to blurBitmap so other classes can reach it; it is not repointed when onSizeChanged
   * moves the stroke canvas onto baseBitmap.
   */
  public static Bitmap sharedBitmap;
  /**
   * Static, so the list outlives one view and every instance shares it; onDraw replays the entries
   * in list order.
   */
  public static ArrayList<Stroke> strokes = new ArrayList<Stroke>();
  /**
   * Holds the strokes taken off by undo, newest last, until the next touch-down empties it.
   */
  public static ArrayList<Stroke> undoneStrokes = new ArrayList<Stroke>();
  /**
   * When true, onDraw paints the brush ring and the finger dot over the image.
   */
  public boolean showCursor = true;
  Bitmap baseBitmap;
  Bitmap previewBitmap;
  /**
   * Gap in pixels between the finger and the drawn point, so the finger does not hide the brush: a
   * touch at y=500 with the default 120 draws at y=380.
   */
  int touchOffsetY = 120;
  private Bitmap blurBitmap;
  /**
   * Clearing strokes are drawn through this canvas; it starts on blurBitmap and targets baseBitmap
   * once onSizeChanged has run.
   */
  private Canvas strokeCanvas;
  private Paint strokePaint;
  private Paint bitmapPaint;
  private Paint cursorRingPaint, cursorDotPaint;
  private Path currentPath;
  private int color;
  private float lastX;
  private float lastY;
  /**
   * Width for new strokes and radius of the cursor ring; each stroke keeps the size it was made
   * with.
   */
  private int brushSize = 20;
  private boolean isLocked = false;
  float touchX = 100;
  float touchY = 100;
  float lastTouchX = 100;
  float lastTouchY = 100;
  private ArrayList<Integer> touchHistory = new ArrayList<Integer>();

  @SuppressLint("ClickableViewAccessibility")
  public BlurView(Context context, Bitmap bitmap) {
    super(context);
    baseBitmap = bitmap;
    // The preview is a copy that no stroke clears, so each draw can restore the base from it.
    previewBitmap = bitmap.copy(bitmap.getConfig(), false);
    setFocusable(true);
    setFocusableInTouchMode(true);
    setOnTouchListener(this);
    bitmapPaint = new Paint(Paint.DITHER_FLAG);
    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setDither(true);
    strokePaint.setColor(color);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setStrokeJoin(Paint.Join.ROUND);
    strokePaint.setStrokeCap(Paint.Cap.ROUND);
    strokePaint.setStrokeWidth(brushSize);
    strokePaint.setTextSize(30);
    strokePaint.setAlpha(0);
    // CLEAR removes pixels instead of painting them, and the blur mask filter softens the stroke
    // edges over a 20 pixel radius.
    strokePaint.setXfermode(new PorterDuffXfermode(
        PorterDuff.Mode.CLEAR));
    strokePaint.setMaskFilter(new BlurMaskFilter(
        20, BlurMaskFilter.Blur.NORMAL));

    strokeCanvas = new Canvas();
    // Screen-sized and fully transparent when created.
    blurBitmap = Bitmap.createBitmap(CreateBlur.screenWidth,
        CreateBlur.screenHeight, Bitmap.Config.ARGB_8888);
    strokeCanvas.setBitmap(blurBitmap);

    cursorRingPaint = new Paint();
    cursorRingPaint.setColor(Color.BLUE);
    cursorRingPaint.setStyle(Paint.Style.STROKE);
    cursorRingPaint.setStrokeWidth(2);

    cursorDotPaint = new Paint();
    cursorDotPaint.setColor(Color.RED);
    cursorDotPaint.setStyle(Paint.Style.FILL);

    currentPath = new Path();
    // Seeds the list with an empty stroke that shares currentPath.
    strokes.add(new Stroke(currentPath, color, false, brushSize));
    sharedBitmap = blurBitmap;
  }

  /**
   * Empties the stored strokes, so the next draw shows the base unchanged; the undone strokes are
   * kept.
   */
  public void clearStrokes() {
    strokes.clear();
    invalidate();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Subtracting 10 from both ratios does not change which is larger, so both bitmaps are resized
    // to the screen only when the view is relatively wider than the image: a 1080x1920 view over a
    // 500x1000 image gives 2.16 > 1.92.
    float scaleX = ((float) w) / baseBitmap.getWidth() - 10;
    float scaleY = ((float) h) / baseBitmap.getHeight() - 10;
    if (scaleX > scaleY) {
      baseBitmap = Bitmap.createScaledBitmap(baseBitmap, CreateBlur.screenWidth, CreateBlur.screenHeight, true);
    }

    scaleX = ((float) w) / previewBitmap.getWidth() - 10;
    scaleY = ((float) h) / previewBitmap.getHeight() - 10;
    if (scaleX > scaleY) {
      previewBitmap = Bitmap.createScaledBitmap(previewBitmap, CreateBlur.screenWidth, CreateBlur.screenHeight, true);
    }
    // From here on, strokes clear pixels of baseBitmap rather than blurBitmap.
    strokeCanvas.setBitmap(baseBitmap);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Undo depends on this step: whatever earlier frames cleared is filled back in before the
    // remaining strokes are replayed.
    strokeCanvas.drawBitmap(previewBitmap, 0, 0, bitmapPaint);
    canvas.drawBitmap(blurBitmap, 0, 0, null);

    // Replays the strokes oldest first, each with its own colour and width; text strokes go
    // straight onto the screen canvas, and path strokes clear the base.
    for (Stroke stroke : strokes) {
      strokePaint.setColor(stroke.getColor());
      strokePaint.setStrokeWidth(stroke.getBrushSize());
      Log.v("", "Color code : " + stroke.getColor() + " " + stroke.isText());
      if (stroke.isText()) {
        canvas.drawText(stroke.text, stroke.x, stroke.y, strokePaint);
      } else {
        strokeCanvas.drawPath(stroke.getPath(), strokePaint);
      }
    }
    // Shown once the strokes are cleared out of it, so a stroke shows in the frame it is made.
    canvas.drawBitmap(baseBitmap, 0, 0, bitmapPaint);
    if (showCursor) {
      // The ring is centred on the drawn point above the finger, with the brush size as its
      // radius; the red dot marks the finger itself.
      canvas.drawCircle(touchX, touchY - touchOffsetY, brushSize, cursorRingPaint);
      canvas.drawCircle(lastTouchX, lastTouchY, 10, cursorDotPaint);
    }
    super.onDraw(canvas);
  }

  /**
   * Resets and reuses the current Path and appends a stroke that holds it, so the stored stroke
   * grows as move events extend that path.
   */
  private void startStroke(float x, float y) {
    currentPath.reset();
    currentPath.moveTo(x, y);
    lastX = x;
    lastY = y;
    strokes.add(new Stroke(currentPath, color, false, brushSize));
  }

  /**
   * Smooths the line with a quadratic curve whose control point is the previous touch and whose
   * end is the midpoint to the new one: going from (0,0) to (10,20) ends the curve at (5,10). The
   * test holds for any pair of points, so every move adds a segment.
   */
  private void extendStroke(float x, float y) {
    float dx = Math.abs(x - lastX);
    float dy = Math.abs(y - lastY);
    if (dx >= 0 || dy >= 0) {
      currentPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
      lastX = x;
      lastY = y;
    }
  }

  /**
   * Ends the path at the last touch and clears it into the canvas right away. A fresh Path then
   * starts, so the stored stroke keeps its own path.
   */
  private void finishStroke() {
    currentPath.lineTo(lastX, lastY);
    strokeCanvas.drawPath(currentPath, strokePaint);
    currentPath = new Path();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View view, MotionEvent event) {

    // x is the finger position, while y is shifted up by touchOffsetY so the brush draws above the
    // finger.
    float x = event.getX();
    float y = event.getY() - touchOffsetY;
    touchHistory.add(1);

    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN:
        if (!isLocked) {
          startStroke(x, y);
          touchX = event.getX();
          touchY = event.getY();
          lastTouchX = event.getX();
          lastTouchY = event.getY();
          // A new stroke drops the redo history, so below redo always ends up disabled and undo
          // enabled, because startStroke has just added a stroke.
          undoneStrokes.clear();
          if (strokes.size() > 0) {
            CreateBlur.undoButton.setClickable(true);
            CreateBlur.undoButton.setAlpha(1F);
          } else {
            CreateBlur.undoButton.setClickable(false);
            CreateBlur.undoButton.setAlpha(0.5F);
          }
          if (undoneStrokes.size() > 0) {
            CreateBlur.redoButton.setClickable(true);
            CreateBlur.redoButton.setAlpha(1F);
          } else {
            CreateBlur.redoButton.setClickable(false);
            CreateBlur.redoButton.setAlpha(0.5F);
          }

          invalidate();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (!isLocked) {
          extendStroke(x, y);
          touchX = event.getX();
          touchY = event.getY();
          lastTouchX = event.getX();
          lastTouchY = event.getY();
          invalidate();
        }
        break;
      case MotionEvent.ACTION_UP:
        if (isLocked) {

          invalidate();
        } else {
          finishStroke();
          invalidate();
        }
        break;
    }
    // Returning true keeps the move and up events of the gesture coming to this listener.
    return true;
  }

  /**
   * Moves the newest stroke onto the redo list and does nothing when no strokes remain; the next
   * draw rebuilds the image without that stroke.
   */
  public void undo() {
    if (strokes.size() > 0) {
      undoneStrokes.add(strokes.remove(strokes.size() - 1));
      invalidate();
    }
  }

  /**
   * Puts the most recently undone stroke back at the end of the list.
   */
  public void redo() {
    if (undoneStrokes.size() > 0) {
      strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
      invalidate();
    }
  }

  public void setTouchOffset(int value, CreateBlur create) {
    touchOffsetY = value;
    invalidate();
  }

  public void setBrushSize(int value, CreateBlur createBlur) {
    // Affects only strokes begun afterwards and the cursor ring, because onDraw sets the width
    // from each stored stroke.
    brushSize = value;
    strokePaint.setStrokeWidth(brushSize);
    invalidate();
  }

  /**
   * A recorded stroke: a path with its colour and width or, when isText is set, text drawn at x,y.
   */
  class Stroke {
    private Path path;
    private int color;
    private int brushSize = 20;

    public int getBrushSize() {
      return brushSize;
    }

    private boolean isText;
    String text;
    int x, y;

    public Stroke(Path path, int paintColor, boolean isText, int brushSize) {
      this.path = path;
      this.color = paintColor;
      this.isText = isText;
      this.brushSize = brushSize;
    }

    public Path getPath() {
      return path;
    }

    public int getColor() {
      return color;
    }

    public boolean isText() {
      return isText;
    }
  }
}
