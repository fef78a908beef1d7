/*
 * Loads the image whose file path arrives in the "path" intent extra and lets the user trace a
 * region on a SomeView, then cuts that region out with a soft edge. Decoding waits for the first
 * layout pass, because that is when the image view has a size. The decoded photo is drawn through
 * the image view into a view-sized bitmap kept in the static sourceBitmap. Pressing OK runs
 * buildMaskedBitmap, which reads the traced points from SomeView.points and writes the static
 * resultBitmap, and then starts MainActivity. Touch listeners drive reset, undo, redo and two seek
 * bars that set the static offsetX and offsetY.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.views.SomeView;

public class CroppingActivity extends AppCompatActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	LinearLayout optionsLayout;
	/**
	 * View-sized rendering of the photo, set in the layout callback. buildMaskedBitmap needs it to
	 * be non-null. Being static, it outlives this activity instance.
	 */
	public static Bitmap sourceBitmap;
	private RelativeLayout cropPathLayout;
	private RelativeLayout mainLayout;
	/**
	 * Holds the last masked cut-out made by buildMaskedBitmap. It stays set across instances until
	 * something overwrites it.
	 */
	public static Bitmap resultBitmap;
	private SeekBar seekBarX, seekBarY;
	private ImageButton toggleSeekButton;
	/**
	 * Static, so the current instance's buttons are reachable without a reference to it.
	 * isClickable() is used as the enabled flag, and alpha shows that state.
	 */
	public static ImageButton resetButton, undoButton, redoButton;
	public Bitmap photo;
	/**
	 * Both start at (100, 0), but onCreate overwrites them from the seek bars' progress before the
	 * view is reset.
	 */
	public static float offsetX = 100, offsetY = 0;
	/**
	 * Set once in the first global layout callback. They stay zero until then.
	 */
	public static int screenWidth, screenHeight, viewWidth, viewHeight;
	/**
	 * Recomputed in onCreate as one twelfth of the larger screen side.
	 */
	int minSize = 40;
	private LinearLayout seekContainer;
	private ImageView cropImageView;
	private DisplayMetrics displayMetrics;
	private int measuredWidth, measuredHeight;
	/**
	 * Pixels of offset per seek bar step away from the centre value 50.
	 */
	private float seekScale = 4f;
	String imagePath = "";
	private SharedPreferences prefs;
	private Dialog helpDialog;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	private SomeView cropView;
	/**
	 * Tracks whether the seek bar panel is shown. It starts true because the panel is visible when
	 * the activity opens.
	 */
	private boolean seekVisible = true;

	/**
	 * Slides the seek bar panel out and switches the toggle icon to match. disableButtonsAndHide
	 * posts it with a delay.
	 */
	Runnable hideSeekRunnable = new Runnable() {

		@Override
		public void run() {
			seekContainer.startAnimation(slideOutAnimation);
			seekContainer.setVisibility(View.INVISIBLE);
			seekVisible = false;
			toggleSeekButton
					.setImageResource(R.drawable.ic_leftseek);
		}
	};
	Handler handler = new Handler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending hide stops it from running against views of a destroyed activity.
		handler.removeCallbacks(hideSeekRunnable);
		helpDialog.dismiss();
		// The bitmap is static, so it is recycled and nulled here. Otherwise a later instance
		// could reach a recycled bitmap.
		if (SomeView.bitmap != null) {
			try {
				SomeView.bitmap.recycle();
				SomeView.bitmap = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.croped_activity);
		cropPathLayout = (RelativeLayout) findViewById(R.id.main_crop_path);
		mainLayout = (RelativeLayout) findViewById(R.id.main_relative);

		cropView = (SomeView) findViewById(R.id.customview);
		cropImageView = (ImageView) findViewById(R.id.cropimage);
		optionsLayout = (LinearLayout) findViewById(R.id.crop_options);

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Measured sizes are zero until layout has run, so all decoding and the view-sized render
		// happen inside this callback rather than directly in onCreate.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener removes itself first so that it runs once, on the first
						// layout pass only.
						mainLayout.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);
						measuredWidth = mainLayout.getMeasuredWidth();
						measuredHeight = mainLayout.getMeasuredHeight();
						viewWidth = measuredWidth;
						viewHeight = measuredHeight;
						screenWidth = displayMetrics.widthPixels;
						optionsLayout.getMeasuredHeight();
						screenHeight = displayMetrics.heightPixels;
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;

						Bundle extra = getIntent().getExtras();
						// The "path" extra is the image file to decode; the code gives no fallback
						// if it is absent.
						imagePath = extra.getString("path");

						options = new BitmapFactory.Options();
						// A bounds-only decode fills outWidth and outHeight without allocating
						// pixels. Those sizes pick the sample size below.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						float width = options.outWidth, height = options.outHeight;
						options.inJustDecodeBounds = false;
						// Downsample large images so the longer side ends up near 1000px
						if (Math.max(width, height) > 3320f) {
							// Worked examples: a 4000 px side gives 4, and 4000/4 = 1000 is not
							// above 1000, so it stays 4. A 3500 px side gives (int)3.5 = 3, but
							// 3500/3 ≈ 1167 exceeds 1000, so it becomes 4.
							options.inSampleSize = (int) (Math.max(width,
									height) / 1000f);
							if (Math.max(width, height) / options.inSampleSize > 1000f)
								options.inSampleSize++;
						} else options.inSampleSize = 1;

						// On OutOfMemoryError or any other exception, photo keeps its previous
						// value, which is null on a fresh instance; there is nothing to trace then.
						try {
							photo = BitmapFactory.decodeFile(imagePath, options);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						} catch (Exception exception) {
							exception.printStackTrace();
						}
						// Without a decoded photo there is nothing to draw, so the activity shows
						// a message and closes.
						if (photo == null) {
							Toast.makeText(getApplicationContext(), "Could not open the image", Toast.LENGTH_SHORT).show();
							finish();
							return;
						}

						cropImageView.setImageBitmap(photo);
						// Drawing the ImageView into a bitmap of its own measured size captures
						// the photo as the view displays it. Pixel positions in sourceBitmap then
						// match positions on screen.
						Bitmap bitmap = Bitmap.createBitmap(
								cropImageView.getMeasuredWidth(),
								cropImageView.getMeasuredHeight(),
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						cropImageView.draw(canvas);
						sourceBitmap = bitmap;
						// The static image view is hidden once captured, and the tracing view
						// takes its place.
						cropImageView.setVisibility(View.INVISIBLE);
						cropView.setVisibility(View.VISIBLE);
					}
				});

		System.gc();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Example: on a 1080 × 1920 screen this is max(90, 160) = 160.
		minSize = Math.max(width / 12, height / 12);
		// prefs must be assigned before showHelpDialog below, which reads the "dialog" flag from
		// it.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.registerOnSharedPreferenceChangeListener(this);

		seekContainer = (LinearLayout) findViewById(R.id.crop_seek);
		seekBarX = (SeekBar) findViewById(R.id.seekBar3);
		seekBarY = (SeekBar) findViewById(R.id.seekBar4);
		toggleSeekButton = (ImageButton) findViewById(R.id.show_seekbar);
		final ImageButton cropOkButton = (ImageButton) findViewById(R.id.crop_ok);
		undoButton = (ImageButton) findViewById(R.id.crop_undo);
		redoButton = (ImageButton) findViewById(R.id.crop_redo);
		resetButton = (ImageButton) findViewById(R.id.crop_reset);
		slideInAnimation = AnimationUtils.loadAnimation(
				this.getApplicationContext(),
				R.anim.slide_left_in);
		slideOutAnimation = AnimationUtils.loadAnimation(
				this.getApplicationContext(),
				R.anim.slide_right_out);
		showHelpDialog();

		// resultBitmap is static, so here it can only hold a cut-out left by an earlier instance.
		if (resultBitmap != null)
			Toast.makeText(this.getApplicationContext(),
					"Please Select Through Out The Edge To Focus", Toast.LENGTH_SHORT).show();
		try {
			// The layout callback has not run yet at this point, so a non-null sourceBitmap was
			// left by an earlier instance. In that case the panel is shown, and the buttons are
			// dimmed and scheduled to hide.
			if (sourceBitmap != null) {
				seekContainer.setVisibility(View.VISIBLE);
				disableButtonsAndHide();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		resetButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true on ACTION_DOWN keeps the gesture coming to this listener, so
				// ACTION_UP arrives. The press tint is removed on both UP and CANCEL.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A translucent black tint drawn over the icon marks it as pressed.
					resetButton.getDrawable()
							.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP: {
					// The reset is applied only when the button counts as enabled, since
					// disableButtonsAndHide turns clickability off.
					if (resetButton.isClickable() && cropView != null) cropView.reset();
					resetButton.getDrawable().clearColorFilter();
					resetButton.invalidate();
					return true;
				}
				case MotionEvent.ACTION_CANCEL: {
					resetButton.getDrawable().clearColorFilter();
					resetButton.invalidate();
					return true;
				}
				}
				return true;
			}
		});

		undoButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					undoButton.getDrawable()
							.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP: {
					// An undo leaves a step to redo, so redo is enabled before undoing. A dimmed
					// button does nothing.
					if (undoButton.isClickable()) {
						redoButton.setAlpha(1.0f);
						redoButton.setClickable(true);
						if (cropView != null) cropView.undo();
					}
					undoButton.getDrawable().clearColorFilter();
					undoButton.invalidate();
					return true;
				}
				case MotionEvent.ACTION_CANCEL: {
					undoButton.getDrawable().clearColorFilter();
					undoButton.invalidate();
					return true;
				}
				}
				return true;
			}
		});

		redoButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					redoButton.getDrawable()
							.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP: {
					// Redo follows the same rule. It only acts while clickable, which undo
					// switches on.
					if (redoButton.isClickable() && cropView != null) cropView.redo();
					redoButton.getDrawable().clearColorFilter();
					redoButton.invalidate();
					return true;
				}
				case MotionEvent.ACTION_CANCEL: {
					redoButton.getDrawable().clearColorFilter();
					redoButton.invalidate();
					return true;
				}
				}
				return true;
			}
		});

		cropOkButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					cropOkButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					return true;
				}
				case MotionEvent.ACTION_UP: {
					// maskedBitmap is null when no points were traced or the build throws. In that
					// case nothing is started. On success MainActivity is started and the result
					// set, but this activity is not finished.
					cropView.invalidate();
					Bitmap maskedBitmap = null;
					try {
						maskedBitmap = buildMaskedBitmap();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (maskedBitmap != null) {
						Intent data = new Intent(getApplicationContext(),
								MainActivity.class);
						startActivity(data);
						CroppingActivity.this.setResult(RESULT_OK);

					}
					cropOkButton.getDrawable().clearColorFilter();
					cropOkButton.invalidate();
					return true;
				}
				case MotionEvent.ACTION_CANCEL: {
					cropOkButton.getDrawable().clearColorFilter();
					cropOkButton.invalidate();
					return true;
				}
				}
				return true;
			}
		});

		toggleSeekButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					toggleSeekButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP: {
					// The flag flips first, and the icon and animation then follow its new value.
					seekVisible = !seekVisible;
					if (seekVisible) {
						toggleSeekButton
								.setImageResource(R.drawable.ic_rightseek);
						// Posting defers the visibility change and animation to a later pass of
						// the UI thread's message queue.
						cropPathLayout.post(new Runnable() {

							@Override
							public void run() {
								seekContainer.setVisibility(View.VISIBLE);
								seekContainer
										.startAnimation(slideInAnimation);
							}
						});

					} else {
						toggleSeekButton
								.setImageResource(R.drawable.ic_leftseek);
						cropPathLayout.post(new Runnable() {

							@Override
							public void run() {
								seekContainer
										.startAnimation(slideOutAnimation);
								seekContainer.setVisibility(View.INVISIBLE);
							}
						});

					}
					toggleSeekButton.getDrawable().clearColorFilter();
					toggleSeekButton.invalidate();
					return true;
				}
				case MotionEvent.ACTION_CANCEL: {
					toggleSeekButton.getDrawable().clearColorFilter();
					toggleSeekButton.invalidate();
					return true;
				}
				}
				return true;
			}
		});

		seekBarX.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 50 means no offset. Progress 30 gives -(20 × 4) = -80, and progress 75
				// gives 25 × 4 = 100.
				if (progress < 50) {
					offsetX = -((50 - progress) * seekScale);
				} else if (progress > 50) {
					offsetX = ((progress - 50) * seekScale);
				} else {
					offsetX = 0;
				}
				if (cropView != null) cropView.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		seekBarY.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (progress < 50) {
					offsetY = -((50 - progress) * seekScale);
				} else if (progress > 50) {
					offsetY = ((progress - 50) * seekScale);
				} else {
					offsetY = 0;
				}
				if (cropView != null) cropView.invalidate();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// The listeners fire only on change, so the starting progress is converted here with the
		// same formula. This keeps offsetX and offsetY in step with the bars.
		int pX = seekBarX.getProgress();
		if (pX < 50) {
			offsetX = -((50 - pX) * seekScale);
		} else if (pX > 50) {
			offsetX = ((pX - 50) * seekScale);
		} else {
			offsetX = 0;
		}
		int pY = seekBarY.getProgress();
		if (pY < 50) {
			offsetY = -((50 - pY) * seekScale);
		} else if (pY > 50) {
			offsetY = ((pY - 50) * seekScale);
		} else {
			offsetY = 0;
		}
		// The view is reset only after both offsets hold their starting values.
		if (cropView != null) cropView.reset();
	}

	/**
	 * Builds the help dialog and shows it only while the "dialog" preference is true, which is the
	 * default. Its checkbox writes that preference, and its OK button cancels the dialog.
	 */
	private void showHelpDialog() {
		helpDialog = new Dialog(this);
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		helpDialog
				.setContentView(R.layout.my_tosat_help);

		if (helpDialog.getWindow() != null) {
			helpDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			helpDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			helpDialog
					.getWindow()
					.setGravity(Gravity.CENTER);
			helpDialog
					.getWindow()
					.setBackgroundDrawableResource(R.drawable.border12345);
		}

		// The dialog can be closed with back or its button, but not by tapping outside it.
		helpDialog.setCancelable(true);
		helpDialog.setCanceledOnTouchOutside(false);
		ImageView helpImage = (ImageView) helpDialog
				.findViewById(R.id.image_dailog);
		helpImage.setImageBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.help2));

		CheckBox check = (CheckBox) helpDialog.findViewById(R.id.check);
		Button okButton = (Button) helpDialog.findViewById(R.id.ok_close);
		if (prefs.getBoolean("dialog", true)) {
			helpDialog.show();
		}

		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box stores false, so the dialog stays hidden on later launches.
				// Unchecking stores true again.
				if (isChecked) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("dialog", false);
					editor.apply();
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("dialog", true);
					editor.apply();
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				helpDialog.cancel();
			}
		});
	}

	/**
	 * Returns null, after a message, when no points were traced, and leaves resultBitmap
	 * unchanged. Otherwise it fills a polygon through the points with a blurred edge, then draws
	 * sourceBitmap with SRC_IN, so only pixels inside the soft shape remain. The points are used
	 * as sourceBitmap pixel coordinates.
	 */
	protected Bitmap buildMaskedBitmap() {
		if (SomeView.points.size() == 0) {
			Toast.makeText(this.getApplicationContext(),
					"Please Select Through Out The Edge To Focus", Toast.LENGTH_SHORT).show();
			return null;
		}

		// The result matches sourceBitmap's size and config, so the source can be drawn at (0, 0)
		// without scaling.
		resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(),
				sourceBitmap.getHeight(), sourceBitmap.getConfig());
		Canvas canvas = new Canvas(resultBitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// A radius of 7 softens the shape's alpha at its edge, which gives the cut-out a feathered
		// border.
		paint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.NORMAL));
		Path path = new Path();
		if (SomeView.points.size() > 0) {
			// The first point starts the path and each later point adds a straight segment.
			// close() then joins the last point to the first, so (10,10), (100,10), (100,100) form
			// a triangle.
			for (int i = 0; i < SomeView.points.size(); i++) {
				if (i == 0) {
					path.moveTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
				} else {
					path.lineTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
				}
			}
			path.close();
		} else {
			path.moveTo(0, 0);
			path.lineTo(canvas.getWidth(), 0);
			path.lineTo(canvas.getWidth(), canvas.getHeight());
			path.lineTo(0, canvas.getHeight());
			path.close();
		}

		canvas.drawPath(path, paint);
		// SRC_IN keeps the source only where the drawn shape left alpha, scaled by that alpha.
		// Drawing this before the path would leave an empty bitmap.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		canvas.drawBitmap(sourceBitmap, 0f, 0f, paint);
		return resultBitmap;
	}

	/**
	 * Dims reset, undo and redo and makes them unclickable, so their ACTION_UP handlers do
	 * nothing. It also schedules the seek bar panel to slide out after 3000 ms.
	 */
	private void disableButtonsAndHide() {
		resetButton.setAlpha(0.5f);
		resetButton.setClickable(false);
		undoButton.setAlpha(0.2f);
		undoButton.setClickable(false);
		redoButton.setAlpha(0.2f);
		redoButton.setClickable(false);
		resetButton.setAlpha(0.2f);
		resetButton.setClickable(false);
		handler.postDelayed(hideSeekRunnable, 3000);
		toggleSeekButton
				.setImageResource(R.drawable.ic_rightseek);
	}

	/**
	 * Runs on any change to the default preferences, including the help checkbox writing "dialog".
	 * It installs touch listeners that swap the seek bar thumbs between a pressed and a normal
	 * drawable.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		seekBarX.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						seekBarX.setThumb(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.oval_clicked));
						// Touching the X seek bar makes reset clickable and fully opaque again.
						resetButton.setAlpha(1.0f);
						resetButton.setClickable(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_UP:
					try {
						seekBarX.setThumb(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.oval_shape));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						seekBarX.setThumb(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.oval_clicked));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// Returning false lets the seek bar's own touch handling keep working, so the
				// thumb still moves and the progress listener still fires.
				return false;

			}
		});

		seekBarY.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					try {
						seekBarY.setThumb(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.oval_clicked));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				// On release the Y thumb goes back to oval_shape1, while the X thumb uses
				// oval_shape.
				case MotionEvent.ACTION_UP:
					try {
						seekBarY.setThumb(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.oval_shape1));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						seekBarY.setThumb(ContextCompat.getDrawable(getApplicationContext(),
								R.drawable.oval_clicked));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				return false;

			}
		});

	}

}
