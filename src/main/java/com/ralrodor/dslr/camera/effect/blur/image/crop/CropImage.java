/*
 * Crop screen: it decodes the file named by extra "image-path", shows it in a CropView and on Done
 * cuts the rectangle from the full-size bitmap. The crop is optionally scaled to outputX x outputY
 * and saved as a PNG in the input folder. It is then handed to the editor that editorFor picks
 * from LauncherActivity.galleryPosition. CropView keeps the rectangle in photo pixels and converts
 * to view coordinates only with the scale and offsets set in onSizeChanged.
 */
package com.ralrodor.dslr.camera.effect.blur.image.crop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.CaptureLayout;
import com.ralrodor.dslr.camera.effect.blur.image.EraserBlur.EraseBlur;
import com.ralrodor.dslr.camera.effect.blur.image.Focus.GradientFocus;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.activity.CroppingActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.storage.ImageInputDirectory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picked photo with a rectangle that the user drags (inside it) and resizes (at a
 * corner), then opens the editor that the home screen chose with the crop in extra "path".
 * Leaving without Done gives RESULT_CANCELED.
 */
public class CropImage extends AppCompatActivity {

	/**
	 * The full-resolution photo; the crop is cut from this, not from the view's fitted image.
	 */
	private Bitmap bitmap;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_image);
		Bundle extras = getIntent().getExtras();
		// A missing or unreadable file closes the screen at once.
		bitmap = BitmapFactory.decodeFile(extras.getString("image-path"));
		if (bitmap == null) {
			finish();
			return;
		}
		// An aspect of 0, which is also what getInt returns for a missing extra, leaves the crop
		// free.
		cropView = new CropView(this, bitmap, extras.getInt("aspectX"), extras.getInt("aspectY"));
		((FrameLayout) findViewById(R.id.crop_frame)).addView(cropView);

		findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
	}

	private void done() {
		Bundle extras = getIntent().getExtras();
		Rect rect = cropView.getCropRect();
		// getCropRect has clipped the rectangle to the photo, so createBitmap stays within bounds.
		Bitmap crop = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
		int outputX = extras.getInt("outputX"), outputY = extras.getInt("outputY");
		// 0 keeps the crop's own size.
		if (extras.getBoolean("scale") && outputX > 0 && outputY > 0) {
			crop = Bitmap.createScaledBitmap(crop, outputX, outputY, true);
		}
		// Named by millisecond time, in the input folder.
		File file = new File(ImageInputDirectory.getImageInputPath(), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			crop.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Could not save the crop", Toast.LENGTH_SHORT).show();
			return;
		}
		// galleryPosition is read at Done time, so the choice current then decides the editor.
		Intent intent = new Intent(getApplicationContext(), editorFor(LauncherActivity.galleryPosition));
		intent.putExtra("path", file.getAbsolutePath());
		startActivity(intent);
		// RESULT_OK tells the caller that a crop was made before this screen closes.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 1 background and 6 shapes blur trace the subject first; 2 erase, 3 create, 4 circle and 5
	 * gradient blur have editors of their own.
	 */
	static Class<?> editorFor(int galleryPosition) {
		// Any other value, including 1 and 6, opens CroppingActivity.
		switch (galleryPosition) {
			case 2:
				return EraseBlur.class;
			case 3:
				return CaptureLayout.class;
			case 4:
			case 5:
				return GradientFocus.class;
			default:
				return CroppingActivity.class;
		}
	}

	/**
	 * Shows the photo fitted in the view and the crop rectangle, kept in photo pixels.
	 */
	static class CropView extends View {
		private final Bitmap bitmap;
		private final int aspectX, aspectY;
		private final RectF crop = new RectF();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint shadePaint = new Paint();
		/**
		 * scale maps photo pixels to view pixels, and offsetX and offsetY centre the fitted photo;
		 * they stay 1, 0 and 0 until onSizeChanged runs.
		 */
		private float scale = 1, offsetX, offsetY;
		/**
		 * The last touch point in photo pixels; moves use the difference from it.
		 */
		private float lastX, lastY;
		/**
		 * 0 none, 1 moving, 2 resizing at the corner that cornerRight and cornerBottom name.
		 */
		private int dragMode;
		private boolean cornerRight, cornerBottom;

		CropView(Context context, Bitmap bitmap, int aspectX, int aspectY) {
			super(context);
			this.bitmap = bitmap;
			this.aspectX = aspectX;
			this.aspectY = aspectY;
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
			framePaint.setColor(Color.WHITE);
			shadePaint.setColor(0x88000000);
			// Starts at 80% of the photo, centred; with an aspect it keeps that ratio.
			float width = bitmap.getWidth() * 0.8f, height = bitmap.getHeight() * 0.8f;
			if (aspectX > 0 && aspectY > 0) {
				// Compares width/height with aspectX/aspectY by cross-multiplying and shortens the
				// side that is too long: a 1000x800 photo at 1:1 starts at 800x640 and becomes
				// 640x640.
				if (width * aspectY > height * aspectX) {
					width = height * aspectX / aspectY;
				} else {
					height = width * aspectY / aspectX;
				}
			}
			// The 640x640 crop on a 1000x800 photo then spans 180 to 820 across and 80 to 720
			// down.
			crop.set((bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
					(bitmap.getWidth() + width) / 2, (bitmap.getHeight() + height) / 2);
		}

		Rect getCropRect() {
			Rect rect = new Rect();
			// round() takes each edge to the nearest int, and intersect clips the result to the
			// photo.
			crop.round(rect);
			rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return rect;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// A 2000x1500 photo in a 1080x1200 view scales by min(0.54, 0.8) = 0.54, so it shows
			// at 1080x810 with offsetY 195.
			scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			offsetX = (w - bitmap.getWidth() * scale) / 2;
			offsetY = (h - bitmap.getHeight() * scale) / 2;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Both rectangles map photo pixels to view pixels as offset + value * scale.
			RectF photo = new RectF(offsetX, offsetY, offsetX + bitmap.getWidth() * scale,
					offsetY + bitmap.getHeight() * scale);
			canvas.drawBitmap(bitmap, null, photo, null);
			RectF frame = new RectF(offsetX + crop.left * scale, offsetY + crop.top * scale,
					offsetX + crop.right * scale, offsetY + crop.bottom * scale);
			// Shades the photo outside the crop.
			Path outside = new Path();
			// With EVEN_ODD, the area inside both rectangles is left unfilled, so only the band
			// between the photo edge and the frame is shaded.
			outside.setFillType(Path.FillType.EVEN_ODD);
			outside.addRect(photo, Path.Direction.CW);
			outside.addRect(frame, Path.Direction.CW);
			canvas.drawPath(outside, shadePaint);
			canvas.drawRect(frame, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches are taken in photo pixels.
			float x = (event.getX() - offsetX) / scale;
			float y = (event.getY() - offsetY) / scale;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A corner takes touches within 24 dp of it.
					float reach = 24 * getResources().getDisplayMetrics().density / scale;
					// The nearer vertical and horizontal edges pick the one candidate corner, so
					// only one corner is tested.
					cornerRight = Math.abs(x - crop.right) < Math.abs(x - crop.left);
					cornerBottom = Math.abs(y - crop.bottom) < Math.abs(y - crop.top);
					float cornerX = cornerRight ? crop.right : crop.left;
					float cornerY = cornerBottom ? crop.bottom : crop.top;
					// The corner test comes first, so a touch near a corner inside the crop
					// resizes rather than moves.
					if (Math.abs(x - cornerX) <= reach && Math.abs(y - cornerY) <= reach) {
						dragMode = 2;
					} else if (crop.contains(x, y)) {
						dragMode = 1;
					} else {
						dragMode = 0;
					}
					break;
				}
				case MotionEvent.ACTION_MOVE:
					if (dragMode == 1) {
						// The rectangle moves with the finger but stays on the photo.
						float dx = Math.max(-crop.left, Math.min(x - lastX, bitmap.getWidth() - crop.right));
						float dy = Math.max(-crop.top, Math.min(y - lastY, bitmap.getHeight() - crop.bottom));
						crop.offset(dx, dy);
					} else if (dragMode == 2) {
						// The finger is clamped to the photo before resizing.
						resize(Math.max(0, Math.min(x, bitmap.getWidth())),
								Math.max(0, Math.min(y, bitmap.getHeight())));
					}
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					dragMode = 0;
					break;
			}
			// Updated on every event, DOWN included, so the first MOVE measures from the
			// touch-down point.
			lastX = x;
			lastY = y;
			// Returning true keeps this view receiving the rest of the gesture.
			return true;
		}

		/**
		 * Moves the dragged corner to (x, y); the opposite corner stays. The crop keeps at least 10
		 * pixels a side, and its aspect when one was given.
		 */
		private void resize(float x, float y) {
			// The anchor is the corner diagonally opposite the dragged one.
			float anchorX = cornerRight ? crop.left : crop.right;
			float anchorY = cornerBottom ? crop.top : crop.bottom;
			float width = Math.max(10, Math.abs(x - anchorX));
			float height = Math.max(10, Math.abs(y - anchorY));
			if (aspectX > 0 && aspectY > 0) {
				// With an aspect, width leads and height follows, so vertical finger motion alone
				// does not change the size.
				height = width * aspectY / aspectX;
			}
			float newX = cornerRight ? anchorX + width : anchorX - width;
			float newY = cornerBottom ? anchorY + height : anchorY - height;
			// A size that would push the dragged corner off the photo is rejected whole and the
			// crop stays as it was; with an aspect, height can leave the photo even when the
			// finger is inside.
			if (newX < 0 || newX > bitmap.getWidth() || newY < 0 || newY > bitmap.getHeight()) {
				return;
			}
			// min and max keep left below right and top above bottom, whichever corner moved.
			crop.set(Math.min(anchorX, newX), Math.min(anchorY, newY), Math.max(anchorX, newX),
					Math.max(anchorY, newY));
		}
	}
}
