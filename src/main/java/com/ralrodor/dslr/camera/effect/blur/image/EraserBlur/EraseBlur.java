/*
 * Lets the user erase a blurred copy of a photo with finger strokes and then save the result.
 * onCreate decodes the image named by the "path" extra and shows it plain in backImage and
 * stack-blurred in frontImage. After the first layout pass it snapshots frontImage into an
 * EraseView laid over them. Each stroke becomes a BlurPath on undoStack, which EraseView replays
 * with a clearing paint into its own bitmap; undo and redo move paths between the two stacks and
 * rebuild the view from the unerased copy in erasedBitmap. BlurTask re-blurs at a newly confirmed
 * radius and drops all strokes, and SaveTask captures midLayout, crops it to its non-transparent
 * pixels and writes a PNG before opening the share screen.
 */
package com.ralrodor.dslr.camera.effect.blur.image.EraserBlur;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;
import com.ralrodor.dslr.camera.effect.blur.image.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Holds the editor state shared by the button listeners, the slider listeners, both AsyncTasks and
 * the inner EraseView.
 */
public class EraseBlur extends AppCompatActivity {
	Paint strokePaint;
	/**
	 * Tells which slider panel is open: 0 for none, blurMode (1) for the blur panel, brushMode (2)
	 * for the brush panel. onBackPressed closes the open panel and sets this back to 0.
	 */
	public int mode = 0;
	public int blurMode = 1;
	public int brushMode = 2;
	
	/**
	 * The blur slider's position when a drag starts, so that cancelling the confirmation dialog
	 * can move the slider back.
	 */
	private int lastProgress = 40;
	
	/**
	 * Shift in pixels between the finger and the point where strokes land, set from the two move
	 * sliders; the slider mapping gives -100 to 100.
	 */
	private float offsetX;
	private float offsetY;
	
	/**
	 * Stroke width in pixels for new strokes and the diameter of the cursor ring; the size slider
	 * sets it to progress times 1.5, so 1 to 150.
	 */
	private int brushSize = 50;
	/**
	 * Radius passed to ImageEffects.stackBlur. It starts at 8, and the blur slider sets it to
	 * progress / 8 in integer division, so 0 to 12.
	 */
	public int blurRadius = 8;
	/**
	 * Set when any of the size or move sliders is first touched and never cleared; until then
	 * their change listeners ignore progress changes.
	 */
	private boolean seekActive;
	
	private Button yesHomeButton;
	private Button noHomeButton;
	
	static int screenWidth;
	static int screenHeight;
	
	private Bitmap blurredBitmap;
	/**
	 * Capture of frontImage after layout. It becomes the EraseView's drawing bitmap, so strokes
	 * are erased directly into it.
	 */
	private Bitmap snapshot;
	private Bitmap originalBitmap;
	/**
	 * Unerased copy that every EraseView constructor makes from its source before any stroke is
	 * applied. Undo and redo build the next EraseView from it and replay the remaining strokes.
	 */
	private Bitmap erasedBitmap;
	private ImageView backImage;
	private ImageView frontImage;
	
	SeekBar sizeSeekBar;
	SeekBar blurSeekBar;
	LinearLayout brushValues;
	LinearLayout allButtons;
	LinearLayout blurValues;
	ImageView undoView;
	ImageView redoView;
	ImageView blurButton;
	private ImageView doneView;
	ImageView brushButton;
	RelativeLayout midLayout;
	private ImageButton homeButton;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;
	
	/**
	 * Strokes currently applied, oldest first. EraseView.onDraw replays this whole list, so it is
	 * both the drawing and the undo history.
	 */
	private ArrayList<BlurPath> undoStack = new ArrayList<BlurPath>();
	/**
	 * Strokes taken off undoStack by undo, with the most recently undone at the end; emptied when
	 * a new stroke starts or on clear.
	 */
	private ArrayList<BlurPath> redoStack = new ArrayList<BlurPath>();
	private int displayWidth;
	private int displayHeight;
	private  EraseView drawView;
	RelativeLayout eraseLayout;
	private RelativeLayout.LayoutParams layoutParams;
	private LoadingDialog loader;
	private String savedPath;
	private Dialog blurDialog;
	private Dialog homeDialog;
	
	

	/**
	 * Returns null when source is null or when stackBlur runs out of memory, so callers must allow
	 * a null result.
	 */
	static Bitmap blurBitmap(Bitmap source, int radius) {
		if (source == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			 bitmap = ImageEffects.stackBlur(source, radius);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * A stroke path that also carries the width and soft-edge mask it was made with, so each
	 * replay in onDraw uses the same settings.
	 */
	private class BlurPath extends Path {

		int strokeWidth;
		protected BlurMaskFilter mask;

		BlurPath(int strokeWidth, float blurRadius) {
			this.strokeWidth = strokeWidth;
			// Edge softness scales with the outer brushSize at construction and has a floor of 1.
			// EraseView passes 50, so brushSize 50 gives 50 * 50 / 200 = 12.5.
			float radius = (blurRadius * brushSize) / 200;
			if (radius <= 0)
				radius = 1;
			mask = new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		strokePaint = new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(2);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.eraseblur);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		
		doneView = (ImageView) findViewById(R.id.done);
		homeButton = (ImageButton) findViewById(R.id.home);
		loader = new LoadingDialog(this);
		eraseLayout = (RelativeLayout) findViewById(R.id.eraseLayout);
		midLayout = (RelativeLayout) findViewById(R.id.midRelative);
		brushValues = (LinearLayout) findViewById(R.id.brushvalues);
		slideInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_in);

		slideOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);
		blurValues = (LinearLayout) findViewById(R.id.blurseeklinearrr);
		sizeSeekBar = (SeekBar) findViewById(R.id.sizeSeekBar);
		
		SeekBar xMoveSeekBar = (SeekBar) findViewById(R.id.xMoveSeekBar);
		SeekBar yMoveSeekBar = (SeekBar) findViewById(R.id.yMoveSeekBar);
		blurSeekBar = (SeekBar) findViewById(R.id.blurseek);

		allButtons = (LinearLayout) findViewById(R.id.allbuttons);
		undoView = (ImageView) findViewById(R.id.icundo);
		redoView = (ImageView) findViewById(R.id.redo);
		blurButton = (ImageView) findViewById(R.id.blur);
		brushButton = (ImageView) findViewById(R.id.bresh);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		backImage = (ImageView) findViewById(R.id.backImage);
		frontImage = (ImageView) findViewById(R.id.frontImage);
		Bundle bundle = getIntent().getExtras();
		String imagePath = bundle.getString("path");
		// This dialog is not cancelable, so it closes only through its yes or no button, which
		// keeps blurRadius and the slider position in step.
		blurDialog = new Dialog(this,R.style.DialogSlideAnimationTopDown1);
		blurDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View blurDialogView = li.inflate(R.layout.blurdialog, null);
		blurDialog.setContentView(blurDialogView);
		blurDialog.setCancelable(false);

		if (blurDialog.getWindow() != null) {
			blurDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			blurDialog.getWindow().setGravity(Gravity.CENTER);
		}
		originalBitmap = BitmapFactory.decodeFile(imagePath);
		Button no = (Button) blurDialogView.findViewById(R.id.no);
		Button yes = (Button) blurDialogView.findViewById(R.id.yes);
		 homeDialog = new Dialog(this,R.style.DialogSlideAnimationTopDown1);
		 homeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							LayoutInflater layoutInflater = (LayoutInflater) getSystemService
									(LAYOUT_INFLATER_SERVICE);
							View dialogView = layoutInflater.inflate(R
									.layout.homedialog, null);
							homeDialog.setContentView(dialogView);
							homeDialog.setCancelable(true);
							if (homeDialog.getWindow()!=null) {
								homeDialog.getWindow().setBackgroundDrawable
										(new ColorDrawable(Color.TRANSPARENT));
								homeDialog.getWindow().setGravity(Gravity
										.CENTER);
							}
							 noHomeButton = (Button) 
									 dialogView.findViewById(R.id.nohome);
							 yesHomeButton= (Button) dialogView.findViewById(R.id.yeshome);
		
							 
		undoView.setAlpha(0.5f);
		undoView.setClickable(false);
		redoView.setAlpha(0.5f);
		redoView.setClickable(false);
		blurredBitmap = ImageEffects.stackBlur(originalBitmap, blurRadius);
		backImage.setImageBitmap(originalBitmap);
		frontImage.setImageBitmap(blurredBitmap);

		// The views have no size until the first layout pass, and captureView needs a nonzero
		// width and height, so the snapshot and EraseView are made here. The listener removes
		// itself so this runs once.
		midLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						midLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);

						snapshot = captureView(frontImage);
						if (drawView == null) {
							drawView = new EraseView(getApplicationContext(),
									displayWidth, displayHeight,snapshot);
						}

						// clear empties both shared stacks, which is why the undo and redo buttons
						// are dimmed again just below.
						drawView.clear();
						drawView.showCursor = true;

						eraseLayout.addView(drawView);
						eraseLayout.setLayoutParams(layoutParams);

						undoView.setAlpha(0.5f);
						undoView.setClickable(false);
						redoView.setAlpha(0.5f);
						redoView.setClickable(false);

					}

				});
		// Each button listener darkens its icon with a translucent black filter on ACTION_DOWN.
		// ACTION_UP has no break and falls into ACTION_CANCEL, so the filter is cleared after the
		// action runs.
		undoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				undoView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP:
					// setClickable(false) does not stop this OnTouchListener, so this size check
					// is what makes undo do nothing on an empty stack. Erasing cannot be taken
					// back inside the bitmap, so the last stroke moves to redoStack and the view
					// is rebuilt. Example: with strokes A, B, C, undo leaves A and B on undoStack
					// and C on redoStack.
					if (undoStack.size() > 0) {
						eraseLayout.removeView(drawView);

						redoStack.add(undoStack
								.remove(undoStack.size() - 1));
						// erasedBitmap comes from a chain of copies going back to the snapshot,
						// each made before any stroke, so the new view starts unerased and its
						// onDraw replays only the strokes left on undoStack.
						drawView = new EraseView(getApplicationContext(),
								displayWidth, displayHeight,erasedBitmap);
						eraseLayout.addView(drawView);
						eraseLayout.invalidate();

						
						if (undoStack.size() <= 0) {
							undoView.setAlpha(0.5f);
							undoView.setClickable(false);

						}

						redoView.setAlpha(1.0f);
						redoView.setClickable(true);

					}
					System.gc();
				case MotionEvent.ACTION_CANCEL:
					undoView.getDrawable().clearColorFilter();
					undoView.invalidate();
				}
				return true;
			}
		});
		// Releasing home only opens the confirmation dialog. Its yes button starts
		// LauncherActivity with CLEAR_TOP and SINGLE_TOP, so if that activity is already in the
		// task, the activities above it are finished and it is reused.
		homeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				homeButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP:
					homeDialog.show();
				case MotionEvent.ACTION_CANCEL:
					homeButton.getDrawable().clearColorFilter();
					homeButton.invalidate();
				}
				return true;
			}
		});
		
		noHomeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				homeDialog.cancel();
			}
		});
		
		yesHomeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		homeDialog.dismiss();
		Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);	
			}
		});
		
		redoView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					redoView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP:
					// Mirrors undo: the most recently undone stroke goes back onto undoStack, and
					// the rebuilt view replays it along with the others.
					if (redoStack.size() > 0) {
						if (drawView != null && redoStack.size() > 0) {
							undoStack.add(redoStack
									.remove(redoStack.size() - 1));
							eraseLayout
									.removeView(drawView);
							drawView = new EraseView(
									getApplicationContext(), displayWidth,
									displayHeight,erasedBitmap);
							eraseLayout.addView(drawView);
							eraseLayout.invalidate();
							System.gc();
							if (redoStack.size() <= 0) {
								redoView.setAlpha(0.5f);
								redoView.setClickable(false);
							}

							undoView.setAlpha(1.0f);
							undoView.setClickable(true);

						}
					}
				case MotionEvent.ACTION_CANCEL:
					redoView.getDrawable().clearColorFilter();
					redoView.invalidate();
				}
				return true;
			}
		});
		doneView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					doneView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP:
					// The done icon is hidden while the SaveTask constructor draws midLayout into
					// a bitmap on this thread, and it is shown again right after; only the crop
					// and the write run in the background.
					doneView.setVisibility(View.INVISIBLE);
					midLayout.invalidate();
					new SaveTask().execute(new Void[0]);
					doneView.setVisibility(View.VISIBLE);
				case MotionEvent.ACTION_CANCEL:
					doneView.getDrawable().clearColorFilter();
					doneView.invalidate();
				}
				return true;
			}
		});

		brushButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					brushButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP:
					// Opening the brush panel also slides out the blur panel if it is visible, so
					// at most one panel shows at a time; the blur button below does the reverse.
					mode = brushMode;

					if (brushValues.getVisibility() == View.INVISIBLE) {
						brushValues.setVisibility(View.VISIBLE);
						brushValues.startAnimation(slideInAnimation);
					}

					if (blurValues.getVisibility() == View.VISIBLE) {
						blurValues.setVisibility(View.INVISIBLE);
						blurValues.startAnimation(slideOutAnimation);

					}
				case MotionEvent.ACTION_CANCEL:
					brushButton.getDrawable().clearColorFilter();
					brushButton.invalidate();

				}
				return true;
			}
		});
		blurButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					blurButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					return true;
				case MotionEvent.ACTION_UP:
					mode = blurMode;

					if (blurValues.getVisibility() == View.INVISIBLE) {

						blurValues.setVisibility(View.VISIBLE);
						blurValues.startAnimation(slideInAnimation);
					}
					if (brushValues.getVisibility() == View.VISIBLE) {
						brushValues.setVisibility(View.INVISIBLE);
						brushValues.startAnimation(slideOutAnimation);
					}

				case MotionEvent.ACTION_CANCEL:
					blurButton.getDrawable().clearColorFilter();
					blurButton.invalidate();

				}
				return true;
			}
		});

		// setProgress(40) runs before the listener is attached, so it leaves blurRadius at 8 until
		// the user drags the slider.
		blurSeekBar.setMax(100);
		blurSeekBar.setProgress(40);

		blurSeekBar
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						// Integer division: progress 40 gives radius 5, and any progress below 8
						// gives 0.
						blurRadius = progress / 8;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						lastProgress = seekBar.getProgress();

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// Releasing the slider only asks for confirmation; nothing is blurred
						// until yes is pressed.
						blurDialog.show();

					}
				});

		no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				blurDialog.cancel();
				// Setting the progress back fires onProgressChanged, which restores blurRadius to
				// lastProgress / 8.
				blurSeekBar.setProgress(lastProgress);

			}
		});

		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				undoView.setAlpha(0.5f);
				undoView.setClickable(false);
				redoView.setAlpha(0.5f);
				redoView.setClickable(false);
				// The task blurs the current blurredBitmap in the background. Its post step then
				// rebuilds both images and a fresh EraseView with no strokes, which is why undo
				// and redo are dimmed here.
				new BlurTask(blurredBitmap, blurRadius).execute(new String[0]);
				blurDialog.cancel();

			}
		});

		xMoveSeekBar.setMax(100);
		// The X slider starts at brushSize, 50, its centre, which means no horizontal shift.
		xMoveSeekBar.setProgress(brushSize);
		xMoveSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (seekActive) {

					if (progress < 50) {
						// Each step away from the centre 50 shifts the brush 2 pixels: progress 20
						// gives -60, and progress 80 gives 60.
						offsetX = -((50 - progress) * 2.0f);
					} else if (progress > 50) {
						offsetX = (progress - 50) * 2;
					} else {
						offsetX = 0.0f;
					}

					if (drawView != null) {
						drawView.invalidate();

					}

				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekActive = true;

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		yMoveSeekBar.setMax(100);
		yMoveSeekBar.setProgress(10);
		yMoveSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (seekActive) {

					if (progress < 50) {
						offsetY = -(50 - progress) * (2.0f);
					} else if (progress > 50) {
						offsetY = (progress - 50) * (2.0f);
					} else {
						offsetY = 0.0f;
					}

					if (drawView != null) {
						drawView.invalidate();

					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekActive = true;

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// These starting offsets use 3 pixels per step, while the slider listeners use 2. X at 50
		// gives 0, and Y at 10 gives -(50 - 10) * 3 = -120; dragging Y to 10 later gives -80.
		int xprogress = xMoveSeekBar.getProgress();
		if (xprogress < 50) {
			offsetX = -(50 - xprogress) * (3.0f);
		} else if (xprogress > 50) {
			offsetX = (xprogress - 50) * (3.0f);
		} else {
			offsetX = 0.0f;
		}
		int yprogress = yMoveSeekBar.getProgress();
		if (yprogress < 50) {
			offsetY = -(50 - yprogress) * (3.0f);
		} else if (yprogress > 50) {
			offsetY = (yprogress - 50) * (3.0f);
		} else {
			offsetY = 0.0f;
		}

		sizeSeekBar.setMax(100);
		sizeSeekBar.setProgress(brushSize);
		sizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (seekActive) {
					// Progress 0 is raised to 1 so that the stroke width is not zero; otherwise
					// progress 40 gives 60 and progress 100 gives 150.
					if (progress <= 0) {
						brushSize = 1;
					} else {
						brushSize = (int) (progress *1.5);
					}



					drawView.invalidate();

				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekActive = true;

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

	}

	/**
	 * This is a raw AsyncTask whose Object-typed callbacks forward to runBlur and applyBlurred.
	 * The loader is shown in onPreExecute and dismissed at the end of the UI step.
	 */
	class BlurTask extends AsyncTask {
		private final int radius;
		private final Bitmap source;

		BlurTask(Bitmap bitmap, int radius) {
			this.radius = radius;
			this.source = bitmap;
		}

		@Override
		protected void onPreExecute() {
			loader.show();

		}

		/**
		 * Blurs the bitmap and radius captured at construction; the result is null if the source
		 * is null or memory runs out.
		 */
		protected Bitmap runBlur(String... args) {
			return blurBitmap(source, radius);
		}

		protected void applyBlurred(final Bitmap result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Reads originalBitmap and the current blurRadius field, blurs again on the UI
					// thread and swaps both image views. It then discards the old EraseView and
					// all strokes and snapshots frontImage into a new view, so editing restarts on
					// the new blur.
					blurredBitmap = ImageEffects.stackBlur(originalBitmap,
							blurRadius);
					backImage.setImageBitmap(originalBitmap);
					frontImage.setImageBitmap(blurredBitmap);

					drawView.clear();
					eraseLayout.removeView(drawView);
					drawView = null;
					snapshot = captureView(frontImage);
					if (drawView == null) {
						drawView = new EraseView(getApplicationContext(),
								displayWidth, displayHeight,snapshot);
					}
					drawView.showCursor = true;
					eraseLayout.addView(drawView);
					eraseLayout.setLayoutParams(layoutParams);
					if (loader != null && loader.isShowing()) {
						loader.dismiss();
					}

				}
			});
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// execute was given a String[] as its varargs array, so this cast holds; SaveTask
			// relies on the same with a Void[].
			return runBlur((String[]) params);

		}

		@Override
		protected void onPostExecute(Object o) {
			applyBlurred((Bitmap) o);
		}

	}

	/**
	 * Draws the view into a new ARGB_8888 bitmap of its current size, which is mutable and so can
	 * back EraseView's Canvas. A failure, such as a zero size before layout, is logged and gives
	 * null, as does a null view.
	 */
	public Bitmap captureView(View view) {
		Bitmap screenshot = null;		
		if (view != null) {
			try {
				screenshot = Bitmap.createBitmap(view.getWidth(),
						view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(screenshot));
				
				

			} catch (Exception e) {
				Log.d("ScreenShotActivity",
						"Failed to capture screenshot because:"
								+ e.getMessage());

			}
		}
		System.gc();
		return screenshot;
	}

	private class SaveTask extends AsyncTask {
		/**
		 * Capture of midLayout made on the UI thread in the constructor; the background step
		 * replaces it with its cropped version.
		 */
		private Bitmap shot;

		protected Void saveInBackground(Void... nothing) {
			// An image with no pixel of nonzero alpha crops to null. saveBitmap then fails on
			// compress and returns null, and no share screen opens.
			shot = cropToContent(shot);
			try {
				savedPath = saveBitmap(shot);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the UI thread after saving and reads the savedPath field set by the background
		 * step. On success an interstitial is requested, and its completion callback opens
		 * MyShareActivity with the path as "share_path".
		 */
		protected void onSavePosted(Void nothing) {
			loader.dismiss();
			if (savedPath == null) {
				Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
				return;
			}

			AdManager.showInterstitial(EraseBlur.this,new AdManager.OnCompleteListener(){
				@Override
				public void onComplete(){
					Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
					intent.putExtra("share_path", savedPath);
					startActivity(intent);

				}
			},4);



			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}

		/**
		 * The loader is shown and the views are captured when the task is constructed, so
		 * construction has to happen on the UI thread.
		 */
		SaveTask() {
			// Hiding the cursor around captureView keeps the dot and the brush ring out of the
			// capture, because EraseView.onDraw checks showCursor while midLayout draws its
			// children.
			loader.show();
			drawView.showCursor = false;
			shot = captureView(midLayout);
			drawView.showCursor = true;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return saveInBackground((Void[]) params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onSavePosted((Void) o);
		}

	}

	// Crops the bitmap to the bounds of its non-transparent pixels
	Bitmap cropToContent(Bitmap in) {
		final int width = in.getWidth();
		final int height = in.getHeight();
		// The bounds start past the opposite edges, so the first pixel with nonzero alpha sets all
		// four; if there is none, right stays at -1, below left.
		int top = height;
		int bottom = -1;
		int left = width;
		int right = -1;
		for (int y = 0; y < in.getHeight(); ++y) {
			for (int x = 0; x < in.getWidth(); ++x) {
				// The top byte of an ARGB pixel is its alpha, and any alpha above 0, however
				// faint, counts as content. Every pixel is read with getPixel, so the cost grows
				// with width times height.
				if (((in.getPixel(x, y) >> 24) & 0xff) > 0) {
					if (x < left)
						left = x;
					if (x > right)
						right = x;
					if (y < top)
						top = y;
					if (y > bottom)
						bottom = y;
				}
			}
		}

		// Example: if only the pixel at x 3, y 5 has nonzero alpha, then left = right = 3 and top
		// = bottom = 5, which gives a 1 by 1 bitmap.
		if (right < left || bottom < top)
			return null;
		return Bitmap.createBitmap(in, left, top, right - left + 1, bottom
				- top + 1);
	}

	/**
	 * Writes the bitmap as a PNG into the folder named by ImageEffects.storageDirName under
	 * external storage. It returns the absolute path, or null if any step throws.
	 */
	protected String saveBitmap(Bitmap bitmap) {
		String savedPath = null;
		try {
			File path = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/" + ImageEffects.storageDirName);

			// The mkdirs result is not checked; a missing folder makes the FileOutputStream
			// constructor throw, which leaves the result null.
			path.mkdirs();

			// The name is the current time in milliseconds followed by "vertical.png". A file with
			// that name is deleted first, so two saves in the same millisecond keep only the
			// second.
			String uniqueFilename = System.currentTimeMillis() + "vertical"
					+ ".png";
			File file = new File(path, uniqueFilename);

			try {
				if (file.exists()) {
					file.delete();

				}

				// try-with-resources closes the stream even if compress throws; PNG is lossless,
				// so the quality value 100 has no effect.
				try (FileOutputStream out = new FileOutputStream(file)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
				}

				// Reached only when opening, compressing and closing raise no exception.
				savedPath = file.getAbsolutePath();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return savedPath;
	}
	
	/**
	 * Overlay view that draws the snapshot stretched over backImage's area, applies every stroke
	 * in undoStack to that bitmap with a clearing paint, and draws the cursor. Touches become
	 * strokes shifted from the finger by offsetX and offsetY.
	 */
	public class EraseView extends View {
		private BlurPath currentPath;
		private Bitmap bitmap;
		private Canvas canvas;
		private float cursorX, cursorY;
		private float touchX, touchY;
		Context context;

		Paint circlePaint;

		Paint dotPaint;
		public boolean showCursor = true;
		private Paint erasePaint;

		public EraseView(Context context, int width, int height,
				Bitmap source) {
			super(context);
			this.context = context;
			// The source is used directly, so it must be mutable for the Canvas below, and every
			// erase changes it.
			bitmap = source;
			// This copy is taken before any stroke touches the source; undo and redo build their
			// next EraseView from it.
			erasedBitmap= bitmap.copy(Bitmap.Config.ARGB_8888,true);
			canvas = new Canvas(bitmap);
			canvas.save();
			// The cursor starts at the centre of the width and height passed in, which the
			// activity fills with the display size.
			this.cursorX = width / 2;
			this.cursorY = height / 2;
			touchX = cursorX + offsetX;
			touchY = cursorY + offsetY;
			circlePaint = new Paint();
			circlePaint.setColor(0xffff0000);
			circlePaint.setAntiAlias(true);
			circlePaint.setStyle(Paint.Style.STROKE);
			circlePaint.setStrokeWidth(3);
			dotPaint = new Paint();
			dotPaint.setColor(0xff00ff00);
			dotPaint.setAntiAlias(true);
			dotPaint.setStyle(Paint.Style.FILL);
			erasePaint = new Paint();
			erasePaint.setDither(true);
			erasePaint.setColor(0x00000000);
			erasePaint.setAntiAlias(true);
			// CLEAR makes covered pixels of the bitmap fully transparent whatever the paint
			// colour, letting the views below show through; the round join, round cap and corner
			// effect smooth the stroke.
			erasePaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.CLEAR));
			erasePaint.setStyle(Paint.Style.STROKE);
			erasePaint.setStrokeJoin(Paint.Join.ROUND);
			erasePaint.setStrokeCap(Paint.Cap.ROUND);
			erasePaint.setPathEffect(new CornerPathEffect(10));
			erasePaint.setAntiAlias(true);

		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// The bitmap is stretched to backImage's current width and height.
			canvas.drawBitmap(bitmap, null, new Rect(0, 0,
					backImage.getWidth(),
					backImage.getHeight()), null);
			// Erase strokes are cleared out of the blurred bitmap
			for (BlurPath p : undoStack) {
				// Strokes go to this.canvas, which wraps bitmap, and not to the screen canvas
				// parameter. Because bitmap was already drawn above, changes made here appear on
				// the next onDraw, and each call applies every stroke in undoStack again.
				erasePaint.setStrokeWidth(p.strokeWidth);
				erasePaint.setMaskFilter(p.mask);
				this.canvas.save();
				this.canvas.drawPath(p, erasePaint);
				this.canvas.restore();

			}
			// The green dot marks the finger, and the red ring, brushSize / 2 in radius, marks
			// where the stroke lands after the offsets.
			if (showCursor) {
				canvas.drawCircle(cursorX, cursorY, 10, dotPaint);
				canvas.drawCircle(cursorX + offsetX, cursorY + offsetY,
						brushSize / 2, circlePaint);

			}

		}

		/**
		 * Empties the activity's shared stacks, not only this view's state; pixels already erased
		 * from the bitmap stay erased.
		 */
		public void clear() {
			undoStack.clear();
			redoStack.clear();
			invalidate();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Each event moves the cursor to the finger and the stroke point by the current
			// offsets; with offsetY at -120, a touch at y 500 draws at y 380.
			cursorX = event.getX();
			cursorY = event.getY();
			touchX = cursorX + offsetX;
			touchY = cursorY + offsetY;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A new stroke ends the redo history. Its width is brushSize and its edge softness
				// uses 50, which gives brushSize / 4. After the add, undoStack is not empty and
				// redoStack is empty, so undo is enabled and redo dimmed.
				redoStack.clear();
				currentPath = new BlurPath(brushSize, 50);
				currentPath.moveTo(touchX, touchY);
				undoStack.add(currentPath);
				if (undoStack.size() > 0) {
					undoView.setClickable(true);
					undoView.setAlpha(1.0f);
				} else {
					undoView.setClickable(false);
					undoView.setAlpha(0.5f);
				}

				if (redoStack.size() > 0) {
					redoView.setClickable(true);
					redoView.setAlpha(1.0f);
				} else {
					redoView.setClickable(false);
					redoView.setAlpha(0.5f);
				}

				break;

			case MotionEvent.ACTION_MOVE:
				currentPath.lineTo(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				// The finished path stays in undoStack; only the reference used for ACTION_MOVE is
				// dropped.
				currentPath = null;
				break;

			}

			invalidate();
			return true;

		}

	}
	/**
	 * Back first closes whichever slider panel mode marks as open and consumes the press; only
	 * when no panel is open does it leave the activity.
	 */
	@Override
	public void onBackPressed() {
		
		if(mode == blurMode)
		{
			blurValues.startAnimation(slideOutAnimation);
			blurValues.setVisibility(View.INVISIBLE);
			mode = 0;
			return;
		}
		if(mode == brushMode)
		{
			brushValues.startAnimation(slideOutAnimation);
			brushValues.setVisibility(View.INVISIBLE);
			mode = 0;
			return;
		}
		super.onBackPressed();
		
	}
}
