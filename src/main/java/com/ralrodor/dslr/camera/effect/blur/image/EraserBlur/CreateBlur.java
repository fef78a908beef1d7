/*
 * Runs the blur-eraser editor for the bitmap that CaptureLayout leaves in its static
 * capturedBitmap. onCreate finds the views and wires the listeners, but it builds the image layers
 * only on the button bar's first global layout, when the bar's height is known. At that point the
 * capture is scaled to fit above the bar and centred on a screen-sized canvas. It is then shown as
 * an EraserView over a blurred copy in blurLayout and as a BlurView over an unblurred copy in
 * mainLayout. The toolbar buttons share one press pattern and set mode, which decides which
 * slide-in panel is open and what Back does. Done captures captureContainer and hands it to
 * SaveAndShareTask, which crops the image, saves it and opens the share screen.
 */
package com.ralrodor.dslr.camera.effect.blur.image.EraserBlur;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.ralrodor.dslr.camera.effect.blur.image.BlurHelper;
import com.ralrodor.dslr.camera.effect.blur.image.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

public class CreateBlur extends AppCompatActivity {

   /**
    * Static, and used together with BlurView's static stroke lists; a button at half alpha and not
    * clickable counts as disabled, which is how both start in onCreate and again after the layers
    * are built.
    */
   public  static ImageView undoButton,redoButton;
    /**
     * Filled in onCreate and refreshed in the layout callback, where they size the canvas the
     * capture is centred on.
     */
    static  int screenWidth,screenHeight;
	/**
	 * brushSize follows brushSizeBar and goes to setTouchOffset; circleRadius follows
	 * circleSizeBar and goes to setBrushSize, starting at 20 like the first preview circle.
	 */
	public static int brushSize = 120,circleRadius = 20;
	 /**
	  * The names cross the types: eraserView is the BlurView over the unblurred copy in
	  * mainLayout, and blurView is the EraserView over the blurred bitmap in blurLayout, replaced
	  * on each blur slider release.
	  */
	 BlurView eraserView;
	 EraserView blurView;
	 RelativeLayout blurLayout, circleSizeLayout;
	 LinearLayout brushValuesLayout,allButtonsLayout,blurSeekLayout;
	 /**
	  * Measured size of the button bar; its height is taken off the screen height when the capture
	  * is scaled.
	  */
	 int layoutWidth,layoutHeight;
	 ImageView blurButton,brushButton;
	 Paint circlePaint;
	 SeekBar circleSizeBar,brushSizeBar,blurSeekBar;
	 /**
	  * Set true on the first drag of circleSizeBar and never reset, so progress changes before any
	  * drag leave the brush and the preview circle alone.
	  */
	 boolean tracking;
	 Bitmap baseBitmap,eraserBitmap;
	 RelativeLayout mainLayout;
	 /**
	  * mode is 0 when no panel is open, blurMode while the blur slider panel is shown and
	  * brushMode while the brush values panel is shown; onBackPressed returns it to 0.
	  */
	 public int mode = 0,blurMode =1,brushMode=2;
	 BlurHelper blurProcessor = BlurHelper.getInstance();
	 private ImageView doneButton;
	    private ImageButton homeButton;
	    private Dialog homeDialog;
	    private Button yesHomeButton;
	    private Button noHomeButton;
	 private Animation slideInAnimation;
	    private Animation slideOutAnimation;
	    private RelativeLayout captureContainer;
	    private String sharePath;
	    private LoadingDialog progressHelper;
	    /**
	     * Third argument to blurProcessor.blur, set as progress/8 with integer division: progress
	     * 10 gives 1, 40 gives 5 and 100 gives 12.
	     */
	    private int seekValue;
	 
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// White 2-pixel outline; CircleCursorView draws its preview circle with this paint.
		circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2);
		// Must come before setContentView, as window features are fixed once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.createblur);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		doneButton=(ImageView) findViewById(R.id.done);
		 homeButton = (ImageButton)findViewById(R.id.home);
		 homeButton.setImageResource(R.drawable.ic_home);
		 progressHelper = new LoadingDialog(this);
		 captureContainer = (RelativeLayout)findViewById(R.id.capturerelative);
		mainLayout = (RelativeLayout)findViewById(R.id.main_layout);
		blurLayout = (RelativeLayout)findViewById(R.id.blur_layout);		
		brushValuesLayout = (LinearLayout)findViewById(R.id.brushvalues);
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
		blurSeekLayout = (LinearLayout)findViewById(R.id.blurseeklinearrr);		
		circleSizeBar = (SeekBar)findViewById(R.id.brush_size);
		brushSizeBar = (SeekBar)findViewById(R.id.brush_size2);
		blurSeekBar = (SeekBar)findViewById(R.id.blurseek);
		allButtonsLayout = (LinearLayout)findViewById(R.id.allbuttons);
		circleSizeLayout = (RelativeLayout)findViewById(R.id.circlesize);
		undoButton = (ImageView) findViewById(R.id.icundo);
		redoButton = (ImageView) findViewById(R.id.redo);
		blurButton = (ImageView)findViewById(R.id.blur);
		brushButton = (ImageView)findViewById(R.id.bresh);
	
		// First preview circle, radius 20 to match the circleRadius default.
		circleSizeLayout.addView(new CircleCursorView(getApplicationContext(), 20));
		undoButton.setAlpha(0.5f);
		undoButton.setClickable(false);
		redoButton.setAlpha(0.5f);
		redoButton.setClickable(false);
		
		// Confirmation for the home button: No cancels it, Yes returns to LauncherActivity.
		homeDialog = new Dialog(this,R.style.DialogSlideAnimationTopDown1);
	    homeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	    View dialogView = inflater.inflate(R.layout.homedialog, null);
	    homeDialog.setContentView(dialogView);
	    homeDialog.setCancelable(true);

	    if (homeDialog.getWindow() != null) {
	        homeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        homeDialog.getWindow().setGravity(Gravity.CENTER);
	    }

	    noHomeButton = (Button) dialogView.findViewById(R.id.nohome);
	    yesHomeButton = (Button) dialogView.findViewById(R.id.yeshome);
	    


		// The bar's measured height, needed to scale the capture, exists only after layout, so the
		// layers are built here rather than directly in onCreate.
		allButtonsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	         
			@SuppressWarnings({ "unused", "deprecation" })
			@Override
            public void onGlobalLayout() {
                // Ensure we call this only once
            	
            	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            		// removeGlobalOnLayoutListener is the older name of the same call;
            		// removeOnGlobalLayoutListener exists only from Jelly Bean on.
            		allButtonsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                 }
                 else {
                	 allButtonsLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                 }
            	
                layoutWidth = allButtonsLayout.getMeasuredWidth();
                layoutHeight = allButtonsLayout.getMeasuredHeight();
                DisplayMetrics metrics = new DisplayMetrics();
        		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        		screenWidth = metrics.widthPixels;
        		screenHeight = metrics.heightPixels;
    	
                // Every step from scaling to adding the views sits inside the try, so a failure at
                // any of them ends in the catch.
                baseBitmap = CaptureLayout.capturedBitmap;
                Bitmap bmp = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                try {
                	baseBitmap = blurProcessor.scaleToFit(baseBitmap, screenWidth, screenHeight-layoutHeight);
            		// The offsets centre the scaled image on the whole screen, not on the area
            		// above the bar. Example: a 1080x1920 screen, a 200-pixel bar and a capture
            		// scaled to 1080x810 give offsets (0, 555), from (1920 - 810) / 2 with integer
            		// division.
            		canvas.drawBitmap(baseBitmap, (canvas.getWidth() - baseBitmap.getWidth()) / 2, (canvas.getHeight() - baseBitmap.getHeight()) / 2, null);
            		// From here on, baseBitmap is the screen-sized canvas, which both layers and
            		// every later blur use as their source.
            		baseBitmap = bmp;
            		// A mutable copy, so the BlurView gets a bitmap of its own apart from
            		// baseBitmap.
            		eraserBitmap = baseBitmap.copy(baseBitmap.getConfig(), true);
            		// Puts the slider at 10; the first blurred layer is built with 4 as the blur
            		// argument rather than from seekValue.
            		blurSeekBar.setProgress(10);
            		blurView = new EraserView(getApplicationContext(), blurProcessor.blur(baseBitmap,0.3f,4,baseBitmap.getWidth(), baseBitmap.getHeight()));
            		blurLayout.addView(blurView);
            		eraserView = new BlurView(getApplicationContext(), eraserBitmap);
            		// Undo and redo are disabled again just below, after clearStrokes, so both
            		// buttons start off with the new image.
            		eraserView.clearStrokes();
            		eraserView.showCursor = true;
            		mainLayout.addView(eraserView);
            		
            		undoButton.setAlpha(0.5f);
            		undoButton.setClickable(false);
            		redoButton.setAlpha(0.5f);
            		redoButton.setClickable(false);
                }catch (Exception e) {
					e.printStackTrace();
					// Without the image there is nothing to edit.
					Toast.makeText(getApplicationContext(), "Could not open the image", Toast.LENGTH_SHORT).show();
					finish();
				}
                
            }

        });
		
		// Each toolbar listener follows one pattern: ACTION_DOWN tints the icon with translucent
		// black and returns true so the rest of the gesture arrives, ACTION_CANCEL clears the
		// tint, and ACTION_UP does the action and clears it.
		undoButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	undoButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					
	                return true;
	            case MotionEvent.ACTION_CANCEL:
	            	undoButton.getDrawable().clearColorFilter();
					undoButton.invalidate(); 
					
	                return true;                                                                 
	            case MotionEvent.ACTION_UP:
					// Undo runs only when BlurView.strokes is not empty, and the size is read
					// again afterwards: with one stroke left, the undo empties the list and the
					// button is disabled, while redo is enabled.
					if (BlurView.strokes.size() > 0) 
					{
						eraserView.undo();
						int size = BlurView.strokes.size();
						if (size <= 0) 
						{
							undoButton.setAlpha(0.5f);
							undoButton.setClickable(false);
						}
					}
					redoButton.setAlpha(1f);
					redoButton.setClickable(true);
					undoButton.getDrawable().clearColorFilter();
					undoButton.invalidate();
	                break;
	                
	            
	            }
			
				// Returning true consumes every event, moves included, so no click listener on
				// this view would fire.
				return true;
			}
			
		});
		
		 homeButton.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 switch (event.getAction()) {
                     case MotionEvent.ACTION_DOWN:
                         homeButton.getDrawable().setColorFilter(0x77000000,
                                 PorterDuff.Mode.SRC_ATOP);
                         return true;

                     case MotionEvent.ACTION_CANCEL:
                         homeButton.getDrawable().clearColorFilter();
                         homeButton.invalidate();
                         return true;

                     case MotionEvent.ACTION_UP:

                         homeDialog.show();
                         homeButton.getDrawable().clearColorFilter();
                         homeButton.invalidate();
                         break;
                 }

                 return true;
             }
         });
		 
		 
		 noHomeButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {

	                homeDialog.cancel();
	            }
	        });


	        yesHomeButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	homeDialog.dismiss();
	            	Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
	        		// With CLEAR_TOP and SINGLE_TOP, if LauncherActivity is already in the task,
	        		// everything above it, this editor included, is finished, and the existing
	        		// instance gets the intent in onNewIntent instead of being recreated.
	        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        		startActivity(intent); 
	            }
	        });

		

		redoButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	redoButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					
	                return true;
	            case MotionEvent.ACTION_CANCEL:
	            	redoButton.getDrawable().clearColorFilter();
					redoButton.invalidate(); 
					
	                return true;                                                                 
	            case MotionEvent.ACTION_UP:
					// Redo mirrors undo on BlurView.undoneStrokes: it runs only on a non-empty
					// list, disables itself when the list empties and enables undo.
					if (BlurView.undoneStrokes.size() > 0) 
					{
						eraserView.redo();
						int size = BlurView.undoneStrokes.size();
						if (size <= 0) 
						{
							redoButton.setAlpha(0.5f);
							redoButton.setClickable(false);
						}
					}
					undoButton.setAlpha(1f);
					undoButton.setClickable(true);
					redoButton.getDrawable().clearColorFilter();
					redoButton.invalidate();
	                break;
	                
	            
	            }
			
				return true;
			}
			
		});
		
		brushButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	brushButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					
	                return true;
	            case MotionEvent.ACTION_CANCEL:
	            	brushButton.getDrawable().clearColorFilter();
					brushButton.invalidate(); 
					
	                return true;                                                                 
	            case MotionEvent.ACTION_UP:
					
					// Only a panel whose visibility changes is animated: the brush panel slides in
					// if hidden and the blur panel slides out if shown, so repeated taps change
					// nothing visible.
					mode = brushMode;
					if(brushValuesLayout.getVisibility() == View.INVISIBLE)
					{
						brushValuesLayout.setVisibility(View.VISIBLE);
						brushValuesLayout.startAnimation(slideInAnimation);
					}
					
					if(blurSeekLayout.getVisibility() == View.VISIBLE)
					{
						blurSeekLayout.setVisibility(View.INVISIBLE);
						blurSeekLayout.startAnimation(slideOutAnimation);
					}
					brushButton.getDrawable().clearColorFilter();
					brushButton.invalidate();
	                break;
	        }
				return true;
			}
			
		});
		
		blurButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	blurButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					
	                return true;
	            case MotionEvent.ACTION_CANCEL:
	            	blurButton.getDrawable().clearColorFilter();
					blurButton.invalidate(); 
					
	                return true;                                                                 
	            case MotionEvent.ACTION_UP:
					// Mirror of the brush button: it shows the blur slider panel and hides the
					// brush panel, each only if it needs to change.
					mode = blurMode;
					if(blurSeekLayout.getVisibility() == View.INVISIBLE)
					{
						blurSeekLayout.setVisibility(View.VISIBLE);
						blurSeekLayout.startAnimation(slideInAnimation);
					}
					
					if(brushValuesLayout.getVisibility() == View.VISIBLE)
					{
						brushValuesLayout.setVisibility(View.INVISIBLE);
						brushValuesLayout.startAnimation(slideOutAnimation);
					}
					blurButton.getDrawable().clearColorFilter();
					blurButton.invalidate();
	                break;
	           
	        }
				return true;
			}
			
		});
		
		doneButton.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	doneButton.getDrawable().setColorFilter(0x77000000,
							PorterDuff.Mode.SRC_ATOP);
					
	                return true;
	            case MotionEvent.ACTION_CANCEL:
	            	doneButton.getDrawable().clearColorFilter();
					doneButton.invalidate(); 
					
	                return true;                                                                 
	            case MotionEvent.ACTION_UP:
					
					// Hidden before the task is constructed, because its constructor draws
					// captureContainer into a bitmap on this thread; view.draw skips invisible
					// children, so these stay out of the capture if they sit inside it. The done
					// button can be shown again right after, as the capture is already taken by
					// then.
					circleSizeLayout.setVisibility(View.INVISIBLE);
					doneButton.setVisibility(View.INVISIBLE);
					mainLayout.invalidate();
					
					// execute returns at once. The save runs on a background thread, so the lines
					// after it run before the image is saved.
					new SaveAndShareTask().execute(new Void[0]);
					doneButton.setVisibility(View.VISIBLE);
					doneButton.getDrawable().clearColorFilter();
					doneButton.invalidate();
	                break;
	            
	       		}
				return true;
			}
			
		});

		
        //SeekBar
		blurSeekBar.setMax(100);
		// Progress runs from 0 to 100 and starts at 10; the blur is redone only when the thumb is
		// released, not while dragging.
		blurSeekBar.setProgress(10);
		blurSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress 0 shows the unblurred baseBitmap; any other value rebuilds the blurred
				// layer with seekValue, so progress 1 to 7 still takes the blur branch with
				// seekValue 0. removeAllViews drops the old EraserView before the new one is
				// added.
				if(blurSeekBar.getProgress() == 0){
					blurLayout.removeAllViews();
					blurView = new EraserView(getApplicationContext(), baseBitmap);
					blurLayout.addView(blurView);
				}
					else{
						blurLayout.removeAllViews();
						blurView = new EraserView(getApplicationContext(),blurProcessor.blur(baseBitmap, 0.3f, seekValue, baseBitmap.getWidth(), baseBitmap.getHeight()));
						blurLayout.addView(blurView);
					}
				
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				 seekValue = progress/8;
				 
			}
						
		});
		
		brushSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
				
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Feeds setTouchOffset, while the circle size bar feeds setBrushSize; both go
				// through eraserView, which exists only once the layout callback has run.
				brushSize = progress;
				eraserView.setTouchOffset(brushSize, CreateBlur.this);
			}			
		});
		
		
		  
		circleSizeBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {		
						
					circleSizeLayout.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {			
					
					tracking = true;					
					circleSizeLayout.setVisibility(View.VISIBLE);
				}
				
				@SuppressWarnings("deprecation")
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

					// Each change rebuilds the preview circle at the new radius and passes the
					// same value to setBrushSize; circleSizeLayout is hidden again when the drag
					// stops.
					if (tracking) {
						circleSizeLayout.setVisibility(View.VISIBLE);
						circleRadius = progress;
						eraserView.setBrushSize(circleRadius, CreateBlur.this);
						circleSizeLayout.removeAllViews();
						circleSizeLayout.addView(new CircleCursorView(getApplicationContext(), progress));
					
					}
				}
			});
				
		
}
	/**
	 * Draws the view at its current size into a new ARGB_8888 bitmap. It returns null when the
	 * view is null or drawing fails, for instance for a view of width 0, which createBitmap
	 * rejects with an exception. System.gc only asks for a collection.
	 */
	public Bitmap captureView(View view) {
	    Bitmap bm = null;

	    if (view != null) {
	        try {
	            bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
	                    Bitmap.Config.ARGB_8888);
	            Canvas canvas = new Canvas(bm);
	            view.draw(canvas);
	        } catch (Exception e) {
	            Log.d("ScreenShotActivity",
	                    "Failed to capture screenshot because:" + e.getMessage());
	        }

	    }
	    System.gc();
	    return bm;
	}
	
	// Crops the bitmap to the bounds of its non-transparent pixels, or returns null if there are none
	Bitmap cropToContent(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight(), left = w, top = h, bottom = -1, right = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Alpha is the top byte of the ARGB int, so 0x80FF0000 gives 0x80; any alpha above
                // 0 counts as content, and only fully transparent pixels are ignored.
                if (((bitmap.getPixel(x, y) >> 24) & 0xFF) > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        // With no content pixels, right stays -1, which is below left = w. Example: content
        // spanning x 10..19 and y 5..8 gives a 10x4 crop at (10, 5). Every pixel is read, so about
        // 2 million getPixel calls on 1080x1920.
        if (right < left || bottom < top) return null;
        // The bounds are inclusive, hence the +1 on width and height.
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }



    /**
     * Writes the bitmap as a PNG into ImageEffects.storageDirName under external storage and
     * returns its absolute path, or null on failure. A null bitmap from cropToContent makes
     * compress throw a NullPointerException, which the inner catch takes, so null comes back and
     * the share step shows its toast.
     */
    protected String saveBitmap(Bitmap bitmap) {

        String path = null;
        try {
            File file;
            File root = new File(Environment.getExternalStorageDirectory() + "/" + ImageEffects.storageDirName);
            // The mkdirs result is not checked; it is false when the folder already exists, and a
            // folder that cannot be made shows up as an exception when the stream is opened.
            root.mkdirs();
            // Millisecond timestamp followed by "vertical.png", so two saves share a name only
            // within the same millisecond.
            String filename = System.currentTimeMillis() + "vertical" + ".png";
            file = new File(root, filename);
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect; path is set only after
                // compress and flush return without throwing.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                path = file.getAbsolutePath();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever panel mode says is open and resets mode to 0; only with no
        // panel open does it leave the screen.
        if (mode == blurMode) {
            blurSeekLayout.startAnimation(slideOutAnimation);
            blurSeekLayout.setVisibility(View.INVISIBLE);
            mode = 0;
        } else if (mode == brushMode) {
            brushValuesLayout.startAnimation(slideOutAnimation);
            brushValuesLayout.setVisibility(View.INVISIBLE);
            mode = 0;
        } else {
            super.onBackPressed();
        }
    }

    
	/**
	 * An inner, non-static class, so it can draw with the activity's circlePaint; it draws one
	 * circle of the given radius at the centre of its bounds.
	 */
	public class CircleCursorView extends View
	{
		 Paint paint = null;
		 int radius = 20;
		public CircleCursorView(Context context, int radius){
			super(context);
			paint = new Paint();
			this.radius = radius;
		}
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);		
			int width = this.getWidth();
			int height = this.getHeight();		
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setColor(Color.parseColor("#CD5C5C"));
			canvas.drawCircle(width/2, height/2, radius, circlePaint);
		}
	}
	
	
	     /**
	      * The constructor runs on the calling (UI) thread, shows the loading dialog and captures
	      * the views. The background step crops and saves; the result is always null. sharePath
	      * is written in the background and read in onPostExecute after the save completes.
	      */
	     private class SaveAndShareTask extends AsyncTask<Object, Object, Object> {
	            private Bitmap bitmap;
			
	            SaveAndShareTask() {
	                progressHelper.show();
	                // The cursor is switched off only around this synchronous capture and switched
	                // on again right after it.
	                eraserView.showCursor = false;
	                bitmap = captureView(captureContainer);
	                eraserView.showCursor = true;
	            }

				@Override
				protected Object doInBackground(Object... params) 
				{
					// The cast holds because execute is given a Void[] array, which Java passes on
					// as the varargs array itself.
					return saveImage((Void[]) params);
				}
				
				@Override
				protected void onPostExecute(Object result) {
					showShareScreen((Void) result);
				}

	            protected Void saveImage(Void... v) {

	                // Runs on the background thread and reads every pixel; null here means no
	                // pixel had any alpha.
	                Bitmap trimmedBitmap = cropToContent(bitmap);
	                try {
	                    sharePath = saveBitmap(trimmedBitmap);
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                return null;
	            }

	            protected void showShareScreen(Void v) {

	                progressHelper.dismiss();
	                // sharePath is null when saveBitmap failed, so only a toast is shown and the
	                // share screen is not opened.
	                if (sharePath == null) {
	                    Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
	                    return;
	                }
	                // MyShareActivity starts only from onComplete, carrying the saved path under
	                // "share_path"; overridePendingTransition runs as soon as showInterstitial
	                // returns.
	                AdManager.showInterstitial(CreateBlur.this,
	                        new AdManager.OnCompleteListener() {
	                            @Override
	                            public void onComplete() {


	                                Intent intent = new Intent(
	                                        getApplicationContext(),
	                                        MyShareActivity.class);
	                                intent.putExtra("share_path", sharePath);
	                                startActivity(intent);
	                            }
	                        }, 4);
	                 overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

	            }

	        }
	    }
