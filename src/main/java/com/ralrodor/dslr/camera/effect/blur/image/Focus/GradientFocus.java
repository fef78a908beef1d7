/*
 * Shows a blurred copy of a photo in which a movable, feather-edged band or circle is made
 * transparent, then saves the composed view as a PNG and opens a share screen. onCreate decodes
 * the photo named by the "path" extra, fits it to the screen, builds a blurred copy and a
 * soft-edged mask, and wires the buttons, seek bars and gesture listener. Every gesture and seek
 * bar change ends in applyEraseMask, which cuts the mask out of blurredBitmap at the place given
 * by the shared imageMatrix and shows the result in backgroundView. The blur seek bar rebuilds
 * blurredBitmap and the feather seek bar rebuilds blurMaskBitmap before that call, so both must
 * exist before any touch arrives. Saving goes through SaveScreenshotTask, which captures on the UI
 * thread and crops and writes in the background.
 */
package com.ralrodor.dslr.camera.effect.blur.image.Focus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.activity.LauncherActivity;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyShareActivity;
import com.ralrodor.dslr.camera.effect.blur.image.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;

public class GradientFocus extends AppCompatActivity
{
    int screenWidth;
    int screenHeight;
    Paint paint;
    int photoWidth;
    int photoHeight;
    ImageView featherView;
    ImageView blurView;
    /**
     * True while a finger is down on the touch view, so applyEraseMask also draws the outline
     * overlay; UP sets it false so the last redraw shows the plain result.
     */
    boolean showResult = true;
    LinearLayout blurSeekLayout;
    LinearLayout featherSeekLayout;
    Animation slideOutAnimation;
    /**
     * 0 when neither seek panel is open, otherwise blurMode or featherMode; onBackPressed reads it
     * to close the open panel before leaving the screen.
     */
    public int currentMode = 0;
    public int blurMode = 1;
    public int featherMode = 2;
    Animation slideInAnimation;
    private Dialog homeDialog;
    private ImageButton homeButton;
    private Button noButton;
    private Button yesButton;
    private Bitmap screenshotBitmap;
    private LoadingDialog loadingDialog;
    private String sharePath;
    /**
     * Stack blur radius taken from the blur seek bar; the mapping is worked in that listener.
     */
    private int blurStrength;
    /**
     * Placement of the mask, shared by the touch view and applyEraseMask: MatrixTouchListener
     * edits it and each redraw uses it for both the mask and the overlay, so the two stay aligned.
     */
    private Matrix imageMatrix = new Matrix();
    SeekBar featherSeekBar;
    SeekBar blurSeekBar;
    private ImageView backgroundView;
    BlurMaskFilter blurMaskFilter;
    Canvas maskCanvas;
    Paint maskPaint;
    /**
     * Soft-edged mask from createBlurMask, rebuilt when the feather value changes; its opaque area
     * is where the blur is removed.
     */
    Bitmap blurMaskBitmap;
    Bitmap photoBitmap;
    Bitmap resultBitmap;
    /**
     * Always scaled to the photo size by fastBlur, so the masked and result bitmaps are both
     * photoWidth by photoHeight.
     */
    Bitmap blurredBitmap;
    /**
     * Outline drawn over the result while touching, scaled to the mask bitmap's pixel size so the
     * same imageMatrix places it over the mask.
     */
    Bitmap overlayBitmap;
    Canvas resultCanvas;
    int maskWidth;
    int maskHeight;
    private RelativeLayout captureLayout;
    private ImageView doneView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.maskPaint = new Paint();
        this.setContentView(R.layout.gradientfocus);
        this.doneView = (ImageView)this.findViewById(R.id.done);
        this.captureLayout = (RelativeLayout)this.findViewById(R.id.capturerelative);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenWidth = displaymetrics.widthPixels;
        this.screenHeight = displaymetrics.heightPixels;
        this.loadingDialog = new LoadingDialog(this);
        this.featherView = (ImageView)this.findViewById(R.id.featherlinear);
        this.blurView = (ImageView)this.findViewById(R.id.blurlinear);
        this.homeButton = (ImageButton)this.findViewById(R.id.home);
        // Requires the starting intent to carry a "path" extra naming a decodable image; without
        // extras, or if decodeFile returns null, the following lines throw.
        Bundle extras = this.getIntent().getExtras();
        String path = extras.getString("path");
        this.photoBitmap = BitmapFactory.decodeFile(path);
        // Scaling first means every later bitmap is built from the screen-fitted size, not the
        // file's size.
        this.photoBitmap = this.scaleToScreen(this.photoBitmap);
        this.photoWidth = this.photoBitmap.getWidth();
        this.photoHeight = this.photoBitmap.getHeight();
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        // First blurred copy at a 0.3 downscale with radius 6, used until the blur seek bar is
        // released.
        this.blurredBitmap = this.fastBlur(this.photoBitmap, 0.3f, 6);
        this.featherSeekBar = (SeekBar)this.findViewById(R.id.feathervalue);
        this.blurSeekBar = (SeekBar)this.findViewById(R.id.blurvale);
        this.featherSeekLayout = (LinearLayout)this.findViewById(R.id.featherseeklinear);
        this.blurSeekLayout = (LinearLayout)this.findViewById(R.id.blurseeklinear);
        this.backgroundView = (ImageView)this.findViewById(R.id.background);
        ImageView photoView = (ImageView)this.findViewById(R.id.holephotoiv);
        ImageView imageView = (ImageView)this.findViewById(R.id.touchiv);
        // Feather 20 matches the feather seek bar's start value; that setProgress runs before the
        // listener is attached, so it does not trigger a rebuild.
        this.blurMaskBitmap = this.createBlurMask(20);
        photoView.setImageBitmap(this.photoBitmap);
        imageView.setOnTouchListener(new MatrixTouchListener());
        this.featherSeekBar.setProgress(20);
        this.blurSeekBar.setProgress(40);
        // With the SeekBar default maximum of 100, setting progress before the maximum keeps the
        // value 40.
        this.blurSeekBar.setMax(100);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.overlayBitmap = loadDrawableBitmap(this.getApplicationContext(), R.drawable.ic_rectangle);
        // Giving the outline the mask's pixel size lets one matrix place both.
        this.overlayBitmap = Bitmap.createScaledBitmap(this.overlayBitmap, this.blurMaskBitmap.getWidth(), this.blurMaskBitmap.getHeight(), true);

        // Home confirmation dialog, built once here and reused by every home press.
        this.homeDialog = new Dialog(this, R.style.DialogSlideAnimationTopDown1);
        // Must be requested before setContentView.
        this.homeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.homedialog, null);
        this.homeDialog.setContentView(dialogView);
        this.homeDialog.setCancelable(true);
        if (this.homeDialog.getWindow() != null) {
            // A transparent, centred window leaves only the inflated layout visible.
            this.homeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.homeDialog.getWindow().setGravity(Gravity.CENTER);
        }
        this.noButton = (Button)dialogView.findViewById(R.id.nohome);
        this.yesButton = (Button)dialogView.findViewById(R.id.yeshome);

        //YOU WILL GET NOTIFY WHEN USER CHANGING PROGRESS OF SEEKBAR

        this.featherSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Zero is skipped because BlurMaskFilter needs a radius above zero; the old mask
                // and the last frame stay in place.
                if (progress != 0) {
                    GradientFocus.this.blurMaskBitmap = GradientFocus.this.createBlurMask(seekBar.getProgress());
                    GradientFocus.this.applyEraseMask(GradientFocus.this.blurredBitmap);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The blur is rebuilt only on release because fastBlur rescales and blurs the
                // whole photo. Progress maps to progress*2/10 with integer division: 40 gives 8,
                // 100 gives 20, and 0 to 4 give 0, which is raised to 1.
                int progress = seekBar.getProgress();
                blurStrength = (progress * 2) / 10;
                if (blurStrength == 0) blurStrength = 1;
                if (blurStrength >= 1) {
                    blurredBitmap = fastBlur(photoBitmap, 0.3f, blurStrength);
                    // The new blurred copy must be re-masked, or the old frame would stay on
                    // screen.
                    applyEraseMask(blurredBitmap);
                }
            }
        });

        this.featherView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                // DOWN tints the icon, UP switches panels, and CANCEL only clears the tint. MOVE
                // and other actions return early, so the tint lasts for the whole press.
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        GradientFocus.this.featherView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        return true;
                    case MotionEvent.ACTION_UP:
                        currentMode = GradientFocus.this.featherMode;
                        // Showing one panel always slides the other one out.
                        if (GradientFocus.this.featherSeekLayout.getVisibility() == View.INVISIBLE) {
                            GradientFocus.this.featherSeekLayout.setVisibility(View.VISIBLE);
                            GradientFocus.this.featherSeekLayout.startAnimation(GradientFocus.this.slideInAnimation);
                        }
                        if (GradientFocus.this.blurSeekLayout.getVisibility() == View.VISIBLE) {
                            GradientFocus.this.blurSeekLayout.setVisibility(View.INVISIBLE);
                            GradientFocus.this.blurSeekLayout.startAnimation(GradientFocus.this.slideOutAnimation);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        return true;
                }
                featherView.getDrawable().clearColorFilter();
                featherView.invalidate();
                return true;
            }
        });
        this.doneView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        doneView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        // The task's constructor captures captureLayout synchronously on this
                        // thread, so the capture is taken while the done icon is invisible, and
                        // the icon is shown again right after.
                        GradientFocus.this.doneView.setVisibility(View.INVISIBLE);
                        new SaveScreenshotTask().execute(new Void[0]);
                        GradientFocus.this.doneView.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                doneView.getDrawable().clearColorFilter();
                doneView.invalidate();
                return true;
            }
        });
        this.homeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        homeButton.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // UP opens the confirmation dialog; its yes and no buttons are wired
                        // below.
                        GradientFocus.this.homeDialog.show();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        return true;
                }
                homeButton.getDrawable().clearColorFilter();
                homeButton.invalidate();
                return true;
            }
        });

        this.noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GradientFocus.this.homeDialog.cancel();
            }
        });

        this.yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GradientFocus.this.homeDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to an existing launcher instance in the task,
                // closing the activities above it, instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        this.blurView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        GradientFocus.this.blurView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Mirror of the feather handler: the blur panel slides in and the feather
                        // panel slides out.
                        GradientFocus.this.currentMode = GradientFocus.this.blurMode;
                        if (GradientFocus.this.blurSeekLayout.getVisibility() == View.INVISIBLE) {
                            GradientFocus.this.blurSeekLayout.setVisibility(View.VISIBLE);
                            GradientFocus.this.blurSeekLayout.startAnimation(GradientFocus.this.slideInAnimation);
                        }
                        if (GradientFocus.this.featherSeekLayout.getVisibility() == View.VISIBLE) {
                            GradientFocus.this.featherSeekLayout.setVisibility(View.INVISIBLE);
                            GradientFocus.this.featherSeekLayout.startAnimation(GradientFocus.this.slideOutAnimation);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        return true;
                }
                blurView.getDrawable().clearColorFilter();
                blurView.invalidate();
                return true;
            }
        });
    }

    /**
     * Rasterises a drawable resource, vector drawables included through AppCompatDrawableManager,
     * into an ARGB_8888 bitmap at its intrinsic size. The drawable must report a positive
     * intrinsic width and height, or createBitmap throws. Before Lollipop it is wrapped by
     * DrawableCompat and mutated so this copy has its own state.
     */
    private static Bitmap loadDrawableBitmap(Context context, int resId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, resId);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the frame shown in backgroundView from the given blurred bitmap, cutting out
     * blurMaskBitmap at imageMatrix, and adds the overlay outline while showResult is true. Any
     * exception shows a toast and returns whatever was built, possibly null.
     */
    public Bitmap applyEraseMask(Bitmap bitmap) {
        Bitmap maskedBitmap = null;

        try {
            this.maskCanvas = new Canvas();
            maskedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            this.maskCanvas.setBitmap(maskedBitmap);
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.paint.setAntiAlias(true);
            this.paint.setFilterBitmap(true);
            this.paint.setDither(true);
            this.maskCanvas.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
            // DST_OUT keeps each pixel already drawn scaled by one minus the mask's alpha, so the
            // band's core becomes transparent and its feathered edge fades back into blur; the
            // mask's colour has no effect.
            this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            this.maskCanvas.drawBitmap(this.blurMaskBitmap, this.imageMatrix, this.paint);
            this.paint.setXfermode(null);
            if (this.showResult) {
                // Same size as maskedBitmap because fastBlur scales blurredBitmap to the photo
                // size.
                this.resultBitmap = Bitmap.createBitmap(this.photoWidth, this.photoHeight, Bitmap.Config.ARGB_8888);
                this.resultCanvas = new Canvas(this.resultBitmap);
                this.resultCanvas.drawBitmap(maskedBitmap, 0.0f, 0.0f, null);
                this.resultCanvas.drawBitmap(this.overlayBitmap, this.imageMatrix, null);
                this.backgroundView.setImageBitmap(this.resultBitmap);
            } else {
                this.backgroundView.setImageBitmap(maskedBitmap);
            }
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Large Image", Toast.LENGTH_SHORT).show();
        }
        return maskedBitmap;
    }

    /**
     * Draws a soft-edged shape, feathered by maskValue pixels through a NORMAL BlurMaskFilter,
     * into a bitmap sized from the screen width alone. On a 1080 px wide screen the bitmap is 2000
     * by 500 and the rect runs from x -400 to 2800 and y 100 to 400, so it is clipped to the full
     * bitmap width and leaves 100 px above and below for the feather. The circle case is centred
     * at (540, 250) with radius 150. maskValue must be above zero.
     */
    public Bitmap createBlurMask(int maskValue) {
        Rect rect = new Rect(-(int) (screenWidth / 2.7), (int) (screenWidth / 10.8), (int) (screenWidth / 0.3857), (int) (screenWidth / 2.7));
        BlurMaskFilter.Blur blurType = BlurMaskFilter.Blur.NORMAL;
        this.blurMaskFilter = new BlurMaskFilter(maskValue, blurType);
        Bitmap bitmap = Bitmap.createBitmap((int) (screenWidth / 0.54), (int) (screenWidth / 2.16), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        this.maskPaint.setMaskFilter(this.blurMaskFilter);
        this.maskPaint.setColor(Color.parseColor("#CD5C5C"));
        // The circle button (gallery position 4) focuses a circle as high as the band, centred on
        // the screen width; the gradient button keeps the band.
        if (LauncherActivity.galleryPosition == 4) {
            canvas.drawCircle(screenWidth / 2f, rect.exactCenterY(), rect.height() / 2f, this.maskPaint);
        } else {
            canvas.drawRect(rect, this.maskPaint);
        }
        this.maskWidth = bitmap.getWidth();
        this.maskHeight = bitmap.getHeight();
        return bitmap;
    }

    /**
     * Fits the bitmap to the screen keeping its aspect: landscape images take the screen width,
     * portrait ones the screen height, and square ones become screenWidth by screenWidth. Example:
     * 4000 by 3000 on a 1080 wide screen gives a ratio of about 3.704 and a 1080 by 810 result.
     * Smaller images are scaled up the same way.
     */
    private Bitmap scaleToScreen(Bitmap bitmap) {
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int newHeight;
        int newWidth;
        if (bmpWidth > bmpHeight) {
            float ratio = (float) bmpWidth / (float) this.screenWidth;
            newWidth = this.screenWidth;
            newHeight = (int) (((float) bmpHeight) / ratio);
        } else if (bmpHeight > bmpWidth) {
            float ratio = (float) bmpHeight / (float) this.screenHeight;
            newHeight = this.screenHeight;
            newWidth = (int) (((float) bmpWidth) / ratio);
        } else {
            newHeight = this.screenWidth;
            newWidth = this.screenWidth;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * Renders the view as currently laid out into a new bitmap of its size. Returns null for a
     * null view or when drawing fails, for example a view of zero size, which createBitmap
     * rejects.
     */
    public Bitmap captureView(View v) {
        Bitmap screenshot = null;
        try {
            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(screenshot));
            }
        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
        }
        System.gc();
        return screenshot;
    }

    /**
     * Crop the bitmap to the bounds of the opaque pixels.
     */
    Bitmap cropToOpaque(Bitmap bmp) {
        // Bounds start inverted so the first visible pixel sets all four; for instance visible
        // pixels spanning x 10 to 19 give a crop width of 19 - 10 + 1 = 10. The scan reads every
        // pixel with getPixel.
        int minX = bmp.getWidth();
        int minY = bmp.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // The top byte of the ARGB colour is alpha; any value above zero, however faint,
                // widens the bounds.
                int alpha = (bmp.getPixel(x, y) >> 24) & 255;
                if (alpha > 0) // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // crop bitmap to non-transparent area and return:
        return Bitmap.createBitmap(bmp, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Writes the bitmap as PNG into ImageEffects.storageDirName under external storage, named with
     * the current millisecond time plus "vertical.png", and returns its absolute path. The path is
     * set only after compress and flush finish, so any failure, a null bitmap included, is printed
     * and gives null. PNG is lossless, so the quality of 100 is ignored.
     */
    protected String saveBitmap(Bitmap bitmap) {
        String path = null;
        try {
            File storageLocation = new File(Environment.getExternalStorageDirectory().toString() + "/" + ImageEffects.storageDirName);
            storageLocation.mkdirs();
            String fileName = System.currentTimeMillis() + "" + "vertical" + ".png";
            File file = new File(storageLocation, fileName);
            // A file already holding the same millisecond name is removed before writing.
            if (file.exists()) {
                file.delete();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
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

    // Stack blur on a downscaled copy, scaled back up to the photo size
    public Bitmap fastBlur(Bitmap source, float scale, int radius) {
        // At scale 0.3 a 1080 by 810 photo is blurred at 324 by 243, which cuts the work and
        // widens the visible blur: radius 8 spans about 27 px once scaled back.
        source = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale), false);
        // A radius below 1 returns null without blurring; both callers pass at least 1.
        if (radius < 1) {
            return null;
        }
        Bitmap bitmap = ImageEffects.stackBlur(source, radius);
        // Scaling to photoBitmap rather than to the source undoes any rounding in the downscale,
        // so the result always matches the photo size.
        return Bitmap.createScaledBitmap(bitmap, this.photoBitmap.getWidth(), this.photoBitmap.getHeight(), true);
    }

    /**
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back first closes whichever seek panel is open and resets currentMode; only with no
        // panel open does it leave the screen.
        if (this.currentMode == this.blurMode) {
            this.blurSeekLayout.startAnimation(this.slideOutAnimation);
            this.blurSeekLayout.setVisibility(View.INVISIBLE);
            this.currentMode = 0;
        } else if (this.currentMode == this.featherMode) {
            this.featherSeekLayout.startAnimation(this.slideOutAnimation);
            this.featherSeekLayout.setVisibility(View.INVISIBLE);
            this.currentMode = 0;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Turns gestures on the touch view into edits of the shared imageMatrix and redraws after
     * every event. touchMode is 0 when idle, 1 for a one-finger drag and 2 for a two-finger pinch
     * and rotate. Each move rebuilds the matrix from savedMatrix, the snapshot taken when the
     * gesture began, plus the total change since then, so changes do not compound from event to
     * event.
     */
    public class MatrixTouchListener implements View.OnTouchListener {
        Matrix savedMatrix = new Matrix();
        int touchMode = 0;
        float startRotation = 0.0f;
        PointF startPoint = new PointF();
        PointF midPoint = new PointF();
        float startDistance = 1.0f;
        float[] pointerCoords = null;
        float rotationAngle = 0.0f;

        public boolean onTouch(View v, MotionEvent motion) {
            ImageView imageView = (ImageView) v;
            this.logEvent(motion);
            // Masking drops the pointer index, so POINTER_DOWN and POINTER_UP match for any
            // finger.
            switch (motion.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    this.savedMatrix.set(GradientFocus.this.imageMatrix);
                    this.startPoint.set(motion.getX(), motion.getY());
                    this.touchMode = 1;
                    this.pointerCoords = null;
                    GradientFocus.this.showResult = true;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // A second finger starts a pinch: distance, midpoint and angle are read from
                    // pointers 0 and 1, and the matrix is snapshotted again so the drag so far is
                    // kept.
                    this.startDistance = this.calcSpacing(motion);
                    this.savedMatrix.set(GradientFocus.this.imageMatrix);
                    this.setMidPoint(this.midPoint, motion);
                    this.touchMode = 2;
                    this.pointerCoords = new float[4];
                    this.pointerCoords[0] = motion.getX(0);
                    this.pointerCoords[1] = motion.getX(1);
                    this.pointerCoords[2] = motion.getY(0);
                    this.pointerCoords[3] = motion.getY(1);
                    this.startRotation = this.calcRotation(motion);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // UP falls through to POINTER_UP so it also resets the mode; the redraw below
                    // then drops the overlay.
                    GradientFocus.this.showResult = false;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // After one of two fingers lifts, the mode stays 0, so moves do nothing until
                    // a new DOWN.
                    this.touchMode = 0;
                    this.pointerCoords = null;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (this.touchMode == 1) {
                        GradientFocus.this.imageMatrix.set(this.savedMatrix);
                        GradientFocus.this.imageMatrix.postTranslate(motion.getX() - this.startPoint.x, motion.getY() - this.startPoint.y);
                        break;
                    }
                    if (this.touchMode != 2 || motion.getPointerCount() != 2)
                        break;
                    float distance = this.calcSpacing(motion);
                    GradientFocus.this.imageMatrix.set(this.savedMatrix);
                    // Scale is applied only when the fingers are more than 50 px apart; closer
                    // than that the snapshot's scale is kept. Example: 200 px at start and 300 px
                    // now scales by 1.5 about the starting midpoint.
                    if (distance > 50.0f) {
                        float scale = distance / this.startDistance;
                        GradientFocus.this.imageMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                    }
                    // pointerCoords is set only by POINTER_DOWN, so rotation applies only within a
                    // pinch; turning the fingers by 90 degrees turns the matrix by 90 degrees
                    // about the view centre.
                    if (this.pointerCoords != null) {
                        this.rotationAngle = this.calcRotation(motion);
                        float rotation = this.rotationAngle - this.startRotation;
                        GradientFocus.this.imageMatrix.postRotate(rotation, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                        break;
                    } else {
                        break;
                    }
                }
                default: {
                    break;
                }
            }
            // Redraws on every event, DOWN and UP included, so a change of showResult shows at
            // once.
            imageView.setImageMatrix(GradientFocus.this.imageMatrix);
            GradientFocus.this.applyEraseMask(GradientFocus.this.blurredBitmap);
            return true;
        }

        /**
         * Angle in degrees of the line from pointer 1 to pointer 0, from atan2, so between -180
         * and 180; needs two pointers.
         */
        private float calcRotation(MotionEvent motion) {
            double deltaX = motion.getX(0) - motion.getX(1);
            double deltaY = motion.getY(0) - motion.getY(1);
            return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
        }

        /**
         * Distance between the first two pointers; an offset of 30 by 40 px gives 50.
         */
        private float calcSpacing(MotionEvent motion) {
            float x = motion.getX(0) - motion.getX(1);
            float y = motion.getY(0) - motion.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        }

        private void logEvent(MotionEvent motion) {
            String[] actionNames = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
            StringBuilder sb = new StringBuilder();
            int action = motion.getAction();
            int actionCode = action & MotionEvent.ACTION_MASK;
            sb.append("event ACTION_");
            sb.append(actionNames[actionCode]);
            if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
                sb.append("(pid ");
                sb.append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
                sb.append(")");
            }
            sb.append("[");
            for (int i = 0; i < motion.getPointerCount(); ++i) {
                sb.append("#");
                sb.append(i);
                sb.append("(pid ");
                sb.append(motion.getPointerId(i));
                sb.append(")=");
                sb.append((int) motion.getX(i));
                sb.append(",");
                sb.append((int) motion.getY(i));
                if (i + 1 >= motion.getPointerCount()) continue;
                sb.append(";");
            }
            sb.append("]");
        }

        /**
         * Stores the average of the first two pointers' positions in the given PointF instead of
         * allocating a new one.
         */
        private void setMidPoint(PointF point, MotionEvent motion) {
            float x = motion.getX(0) + motion.getX(1);
            float y = motion.getY(0) + motion.getY(1);
            point.set(x / 2.0f, y / 2.0f);
        }
    }

    /**
     * Captures captureLayout on the UI thread, crops it to its opaque area and saves it in the
     * background. It then opens the share screen once the interstitial completes.
     */
    private class SaveScreenshotTask extends AsyncTask<Void, Void, Void> {
        /**
         * Taken in the constructor, on the thread that creates the task.
         */
        private Bitmap capturedBitmap;

        /**
         * Created in the done icon's touch handler on the UI thread, so the loading dialog shows
         * and the view is drawn before execute starts the background work.
         */
        SaveScreenshotTask()
        {
            GradientFocus.this.loadingDialog.show();
            capturedBitmap = GradientFocus.this.captureView(captureLayout);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return captureAndSave(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            finishSave(result);
        }

        /**
         * Runs off the UI thread: the crop reads every pixel, then the PNG is written; results go
         * to fields that finishSave reads afterwards.
         */
        protected Void captureAndSave(Void... params) {
                GradientFocus.this.screenshotBitmap = GradientFocus.this.cropToOpaque(capturedBitmap);
            try {
                // sharePath becomes null if saving fails, and the user is told so.
                GradientFocus.this.sharePath = GradientFocus.this.saveBitmap(GradientFocus.this.screenshotBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread after saving. A null sharePath stops with a toast; otherwise the
         * share screen opens with the path as "share_path" only once the interstitial completes.
         */
        protected void finishSave(Void result) {
            GradientFocus.this.loadingDialog.dismiss();
            if (GradientFocus.this.sharePath == null) {
                Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }
            AdManager.showInterstitial(GradientFocus.this, new AdManager.OnCompleteListener() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent(GradientFocus.this.getApplicationContext(), MyShareActivity.class);
                    intent.putExtra("share_path", GradientFocus.this.sharePath);
                    GradientFocus.this.startActivity(intent);
                }
            }, 4);
            GradientFocus.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }
}
