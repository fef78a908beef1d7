/*
 * Hosts the eraser screen. Once the root layout has been measured, it takes the bitmap left in
 * CroppingActivity.resultBitmap, scales it to fit the screen width and layout height, and places
 * an EraserView for it. Three seek bars feed erase offset, circle size and soft edge into that
 * view, and undo, redo, reset and done buttons act on it through touch listeners. The canvas, both
 * bitmaps and the undo, redo and reset buttons are static, so the static update methods need no
 * instance. They work only after onCreate has assigned the buttons and the canvas exists. Done
 * stores the erased result and, after an interstitial, opens BgActivity.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ScreenUtil;
import com.ralrodor.dslr.camera.effect.blur.image.PrefUtil;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.views.EraserView;

public class MainActivity extends Activity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so the static helpers can reach it. It can still hold a view from an earlier
     * instance of this activity, which is why onCreate checks it for null.
     */
    public static EraserView canvasView;
    /**
     * Starts as the cropped bitmap and is replaced by its scaled copy in InitCanvasRunnable. Reset
     * then builds its new view from that scaled copy.
     */
    public static Bitmap sourceBitmap;
    public static int layoutPass = 0;
    public static ImageButton undoButton, redoButton;
    /**
     * Filled from the canvas when done is released; as a static it stays readable after BgActivity
     * is started.
     */
    public static Bitmap resultBitmap;
    private static ImageButton resetButton;
    /**
     * Set in computeSizes, which turns 110 and 60 into pixels by multiplying by density; at
     * density 2.0 they become 220 and 120 px.
     */
    double density;
    int bigSizePx;
    int smallSizePx;
    /**
     * Copied from layoutHeight, the measured height of the root layout, and used as the eraser
     * view's height both at first creation and on reset.
     */
    int viewHeight;
    int screenWidth;
    private SeekBar circleSeekBar;
    private SeekBar softEdgeSeekBar;
    private SeekBar offsetSeekBar;
    /**
     * Height of the scaled bitmap; with canvasWidth it is kept so reset can build a new EraserView
     * with the same dimensions.
     */
    private int canvasHeight;
    private RelativeLayout layout;
    private ImageButton doneButton;
    int layoutHeight = 0;
    int canvasWidth = 0;
    private SharedPreferences prefs;
    private Dialog helpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainactivity);

        layout = (RelativeLayout) findViewById(R.id.mainLayout);

        offsetSeekBar = (SeekBar) findViewById(R.id.seek1);
        circleSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        softEdgeSeekBar = (SeekBar) findViewById(R.id.seekBar2);

        undoButton = (ImageButton) findViewById(R.id.erase_undo);
        undoButton.setImageResource(R.drawable.ic_undo_black);

        redoButton = (ImageButton) findViewById(R.id.erase_redo);
        redoButton.setImageResource(R.drawable.ic_redo);

        resetButton = (ImageButton) findViewById(R.id.eraser_reset);
        resetButton.setImageResource(R.drawable.ic_reset);

        doneButton = (ImageButton) findViewById(R.id.eraser_back);
        doneButton.setImageResource(R.drawable.ic_done);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // Must follow the prefs assignment, because the dialog reads its show flag from prefs as
        // it is built.
        setupHelpDialog();

        offsetSeekBar.setOnSeekBarChangeListener(new EraseOffsetListener());

        // Applies only when a canvas survives from an earlier instance. On a fresh start
        // InitCanvasRunnable sets canvasView later and copies the seek bar values itself.
        if (canvasView != null) {
            canvasView.setCircleSpace(circleSeekBar.getProgress());
            canvasView.setSoftEdge(softEdgeSeekBar.getProgress());
            canvasView.setEraseOffset(offsetSeekBar.getProgress());
        }

        circleSeekBar.setOnSeekBarChangeListener(new CircleSpaceListener());
        softEdgeSeekBar.setOnSeekBarChangeListener(new SoftEdgeListener());

        // All three start dimmed at 0.3 alpha, since there is nothing to undo, redo or reset
        // before the user erases.
        undoButton.setAlpha(0.3f);
        redoButton.setAlpha(0.3f);
        resetButton.setAlpha(0.3f);

        undoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes ACTION_DOWN, which is what lets ACTION_UP reach this
                // listener. The 0x77000000 filter darkens the icon while it is pressed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        undoButton.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Undo runs first so canUndo reflects the new history. The alpha set here
                        // is then set again, along with reset's, by updateUndoButtons.
                        canvasView.undo();


                        if (canvasView.canUndo()) {
                            Log.e("TAG", "if");
                            undoButton.setAlpha(1f);
                        } else {
                            Log.e("TAG", "else");
                            undoButton.setAlpha(0.3f);
                        }

                        updateUndoButtons();
                        updateRedoButtons();
                    // ACTION_UP has no break and falls through to this case, so a finished press
                    // clears the pressed tint just as a cancelled one does.
                    case MotionEvent.ACTION_CANCEL:
                        //Clear the filter
                        undoButton.getDrawable().clearColorFilter();
                        undoButton.invalidate();
                        break;
                }
                return true;
            }
        });

        redoButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        redoButton.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Redo can make undo possible again, so both button states are refreshed.
                        canvasView.redo();
                        updateUndoButtons();
                        updateRedoButtons();

                    case MotionEvent.ACTION_CANCEL:
                        //Clear the filter
                        redoButton.getDrawable().clearColorFilter();
                        redoButton.invalidate();
                        break;
                }

                return true;
            }
        });

        resetButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetButton.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Reset discards the old view and builds a new EraserView from the scaled
                        // sourceBitmap and the stored sizes, dropping all erasing and its history.
                        // The three seek bar values are then copied into the new view, as at first
                        // creation.
                        layout.removeView(canvasView);
                        canvasView = new EraserView(
                                getApplicationContext(), sourceBitmap,
                                canvasWidth, canvasHeight, screenWidth,
                                viewHeight);
                        layout.addView(canvasView);
                        canvasView.reset();
                        canvasView.setEraseOffset(offsetSeekBar.getProgress());
                        canvasView.setCircleSpace(circleSeekBar.getProgress());
                        canvasView.setSoftEdge(softEdgeSeekBar
                                .getProgress());

                        // After a reset there is no history, so all three buttons return to their
                        // dimmed state.
                        undoButton.setAlpha(0.3f);
                        redoButton.setAlpha(0.3f);
                        resetButton.setAlpha(0.3f);
                        layout.invalidate();


                    case MotionEvent.ACTION_CANCEL:
                        //Clear the filter
                        resetButton.getDrawable().clearColorFilter();
                        resetButton.invalidate();
                        break;
                }

                return true;
            }
        });

        doneButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        doneButton.getDrawable().setColorFilter(0x77000000,
                                PorterDuff.Mode.SRC_ATOP);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The result is read at the moment of release, before the interstitial.
                        // BgActivity is started only from the completion callback.
                        resultBitmap = canvasView.getResultBitmap();

                        AdManager.showInterstitial(MainActivity.this, new AdManager.OnCompleteListener() {
                            @Override
                            public void onComplete() {
                                Intent i = new Intent(MainActivity.this, BgActivity.class);
                                startActivity(i);
                            }
                        }, 0);


                    case MotionEvent.ACTION_CANCEL:
                        //Clear the filter
                        doneButton.getDrawable().clearColorFilter();
                        doneButton.invalidate();
                        break;
                }

                return true;
            }
        });


        // for screen
        // measurement
        ViewTreeObserver vto = layout.getViewTreeObserver();
        // Sizing waits for a global layout pass because the layout has no measured height during
        // onCreate. Adding a listener to an observer that is no longer alive would throw.
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new GlobalLayoutListener());
        }
    }


    private void setupHelpDialog() {
        helpDialog = new Dialog(this);
        // Built once per onCreate as an untitled dialog, sized to its content and centred.
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.setContentView(R.layout.my_tosat_help1);
        if (helpDialog.getWindow() != null) {
            helpDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
            helpDialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
            helpDialog.getWindow().setGravity(Gravity.CENTER);
            helpDialog.getWindow().setBackgroundDrawableResource(R.drawable.border12345);
        }

        // The back key can dismiss it, but a tap outside cannot; the OK button cancels it.
        helpDialog.setCancelable(true);
        helpDialog.setCanceledOnTouchOutside(false);

        ImageView helpImage = (ImageView) helpDialog.findViewById(R.id.image_dailog1);
        helpImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.helpmainact));
        CheckBox checkBox = (CheckBox) helpDialog.findViewById(R.id.check1);
        Button okButton = (Button) helpDialog.findViewById(R.id.ok_close1);

        // The flag defaults to true, so the dialog appears until the user ticks the box.
        if (prefs.getBoolean("dialog1", true)) {
            helpDialog.show();
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Ticking stores false so later launches skip the dialog, and unticking stores
                // true again. Both writes use apply, which saves asynchronously.
                if (isChecked) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dialog1", false);
                    editor.apply();
                } else {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("dialog1", true);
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
     * Forwards every progress change, including programmatic ones, because fromUser is ignored.
     */
    private class EraseOffsetListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            canvasView.setEraseOffset(progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class CircleSpaceListener implements SeekBar.OnSeekBarChangeListener {

        CircleSpaceListener() {

        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // The new size takes effect only in mode 0 or ERASER_MODE, and is then also saved
            // under eraser_size. In any other mode the move changes nothing.
            if (canvasView.getMode() == 0
                    || EraserView.ERASER_MODE == canvasView.getMode()) {
                canvasView.setCircleSpace(progress);
                PrefUtil.saveInt(getApplicationContext(),
                        "eraser_size", progress);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class SoftEdgeListener implements SeekBar.OnSeekBarChangeListener {

        SoftEdgeListener() {

        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Same mode check as CircleSpaceListener; in other modes the soft edge is left as it
            // was.
            if (canvasView.getMode() == 0
                    || EraserView.ERASER_MODE == canvasView.getMode()) {
                canvasView.setSoftEdge(progress);
                PrefUtil.saveInt(getApplicationContext(),
                        "eraser_size", progress);
            }

        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    private class GlobalLayoutListener implements
            ViewTreeObserver.OnGlobalLayoutListener {

        @SuppressWarnings("deprecation")
        @Override
        public void onGlobalLayout() {
            // On versions below JELLY_BEAN the body is skipped, the listener stays registered and
            // no canvas is created.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                layoutPass = 9;
                // Removing the listener first makes this run once; otherwise later layout passes,
                // including the one caused by adding the canvas, would repeat it.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                layoutHeight = layout.getMeasuredHeight();
                Log.e("TAG", "relative height view tree:==>" + layoutHeight);

                Log.e("TAG", "isAlive baaar");
                // The source is read here, after layout, rather than in onCreate.
                sourceBitmap = CroppingActivity.resultBitmap;
                computeSizes();

            }
        }

    }

    /**
     * Posted by computeSizes, so it runs after the layout callback, once layoutHeight is known.
     */
    private class InitCanvasRunnable implements Runnable {

        InitCanvasRunnable() {

        }

        @Override
        public void run() {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            viewHeight = layoutHeight;

            int possibleWidth = ScreenUtil.getScreenWidth();

            // fit the bitmap to the screen width, but no taller than the layout
            canvasHeight = (possibleWidth * sourceBitmap.getHeight())
                    / sourceBitmap.getWidth();
            // For example, a width of 1080 and a 2000x3000 bitmap give canvasHeight 1080*3000/2000
            // = 1620. With layoutHeight 1400 that is clamped to 1400, and canvasWidth becomes
            // ceil(1400*2000/3000) = ceil(933.3) = 934, keeping the aspect ratio.
            if (canvasHeight > layoutHeight) {
                canvasHeight = layoutHeight;
            }
            // Width is worked out again from the final height, so when no clamp occurs it equals
            // the screen width up to rounding.
            canvasWidth = (int) (Math.ceil(((float) canvasHeight
                    * sourceBitmap.getWidth() / sourceBitmap.getHeight())));

            // Scaled without filtering. The copy replaces sourceBitmap so that reset uses the same
            // size.
            sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, canvasWidth,
                    canvasHeight, false);
            canvasView = new EraserView(getApplicationContext(), sourceBitmap,
                    canvasWidth, canvasHeight, screenWidth, viewHeight);
            // The view spans the screen width and the layout height and is centred; the scaled
            // bitmap is no larger than that area.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, viewHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            canvasView.setLayoutParams(params);
            layout.addView(canvasView);
            // Mode 0 is one of the two modes in which the circle and soft edge seek bars take
            // effect.
            canvasView.setMode(0);

            canvasView.setCircleSpace(circleSeekBar.getProgress());
            canvasView.setSoftEdge(softEdgeSeekBar.getProgress());

            canvasView.setEraseOffset(offsetSeekBar.getProgress());
        }

    }

    private void computeSizes() {
        density = getResources().getDisplayMetrics().density;

        bigSizePx = (int) (110.0 * density);
        smallSizePx = (int) (60.0 * density);
        // Posting defers canvas creation until the current layout callback has returned.
        layout.post(new InitCanvasRunnable());
    }

    /**
     * Reset's brightness follows undo, so it is bright only while there is history to undo. It
     * reads static fields only, so callers need no activity reference, but canvasView and the
     * buttons must already be set.
     */
    public static void updateUndoButtons() {
        if (canvasView.canUndo()) {
            Log.e("TAG", "updateUndoButton if");
            undoButton.setAlpha(1f);
            resetButton.setAlpha(1f);
        } else {
            undoButton.setAlpha(0.3f);
            resetButton.setAlpha(0.3f);
        }
    }

    /**
     * Bright only while the canvas reports something to redo.
     */
    public static void updateRedoButtons() {
        if (canvasView.canRedo()) {
            Log.e("TAG", "updateRedoButton if");
            redoButton.setAlpha(1f);
        } else {
            Log.e("TAG", "updateRedoButton else");
            redoButton.setAlpha(0.3f);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so its window is not left attached to the destroyed activity.
        helpDialog.dismiss();
    }


}
