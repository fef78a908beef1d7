/*
 * Shows a bitmap and lets the user rub parts of it away with a soft clearing brush. Touch-down
 * moves the path to the point touchOffsetY pixels above the finger, and each move adds a smoothed
 * curve. Lift-up clears the whole path out of the bitmap in one go, so the erasing is permanent
 * and nothing is kept for undo. The drawing canvas targets the bitmap only after onSizeChanged has
 * run, and onDraw just copies the bitmap to the screen.
 */
package com.ralrodor.dslr.camera.effect.blur.image.EraserBlur;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class EraserView extends View implements View.OnTouchListener {
  /**
   * Exposes the screen-sized mask bitmap to other classes; nothing in this class draws into it.
   */
  public static Bitmap maskBitmap;
  Bitmap bitmap;
  /**
   * Pixels between the finger and the erased point: with the default 120, a touch at y=500 erases
   * at y=380.
   */
  int touchOffsetY = 120;
  private Canvas drawCanvas;
  private Bitmap mask;
  private Paint paint;
  private Path path;
  private float lastX;
  private float lastY;
  private int strokeWidth = 20;
  private boolean isLocked = false;
  float touchX = 0;
  float touchY = 0;
  float lastTouchX = 0;
  float lastTouchY = 0;
  private ArrayList<Integer> history = new ArrayList<Integer>();
  private Canvas maskCanvas;
  private float scaleX;
  private float scaleY;

  @SuppressLint("ClickableViewAccessibility")
  public EraserView(Context context, Bitmap bitmap) {
    super(context);
    this.bitmap = bitmap;
    setFocusable(true);
    setFocusableInTouchMode(true);
    this.setOnTouchListener(this);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(strokeWidth);
    paint.setTextSize(30);
    paint.setAlpha(0);
    paint.setXfermode(new PorterDuffXfermode(
        PorterDuff.Mode.CLEAR));
    paint.setMaskFilter(new BlurMaskFilter(
        20, BlurMaskFilter.Blur.NORMAL));

    maskCanvas = new Canvas();
    mask = Bitmap.createBitmap(CreateBlur.screenWidth,
        CreateBlur.screenHeight, Bitmap.Config.ARGB_8888);
    maskCanvas.setBitmap(mask);

    path = new Path();
    drawCanvas = new Canvas();
    maskBitmap = mask;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    try {
      // The -10 on both ratios does not change the comparison, so the bitmap is stretched to the
      // screen only when the view is relatively wider than the image; any exception is printed,
      // and drawCanvas may then have no bitmap.
      scaleX = ((float) w) / bitmap.getWidth() - 10;
      scaleY = ((float) h) / bitmap.getHeight() - 10;
      if (scaleX > scaleY) {
        bitmap = Bitmap.createScaledBitmap(bitmap, CreateBlur.screenWidth, CreateBlur.screenHeight, true);
      }
      drawCanvas.setBitmap(bitmap);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onDraw(Canvas canvas) {
    try {
      canvas.drawBitmap(bitmap, 0, 0, null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void smoothTo(float x, float y) {
    float dx = Math.abs(x - lastX);
    float dy = Math.abs(y - lastY);
    // Always true, so each move adds a curve that ends halfway between the previous and current
    // points: going from (0,0) to (10,20) ends at (5,10).
    if (dx >= 0 || dy >= 0) {
      path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
      lastX = x;
      lastY = y;
    }
  }

  private void endStroke() {
    path.lineTo(lastX, lastY);

    // Pixels change only here, when the finger lifts; a new Path then starts the next stroke.
    drawCanvas.drawPath(path, paint);

    path = new Path();
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouch(View view, MotionEvent event) {

    float x = event.getX();
    float y = event.getY() - touchOffsetY;
    history.add(1);
    switch (event.getAction()) {

      case MotionEvent.ACTION_DOWN:
        if (!isLocked) {
          // The path is not reset, so this starts a new subpath inside it.
          path.moveTo(x, y);
          lastX = x;
          lastY = y;
          touchX = event.getX();
          touchY = event.getY();
          lastTouchX = event.getX();
          lastTouchY = event.getY();
          invalidate();
        }
        break;
      case MotionEvent.ACTION_MOVE:
        if (!isLocked) {
          smoothTo(x, y);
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
          endStroke();
          invalidate();
        }
        break;
    }
    // Consuming the event keeps the rest of the gesture coming here.
    return true;
  }
}
