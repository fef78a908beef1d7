/*
 * Composes the final picture for background and shapes blur. onCreate takes the cut-out from
 * MainActivity and the source photo from CroppingActivity through their static fields, so both
 * must be set before this screen starts. It scales the photo to the cut-out's size and blurs it.
 * Choosing a strength or a shape, or returning with text, changes one layer and recomposes the
 * preview. Done composes once more, saves a PNG in the background and, after an interstitial,
 * opens the share screen with its path.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.BlurHelper;
import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.adapter.EffectAdapter;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;
import com.ralrodor.dslr.camera.effect.blur.image.dialog.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The last step of background and shapes blur: the sharp cut-out from MainActivity over the
 * photo, blurred, with a choice of blur strengths (or, for shapes blur, of shapes laid over the
 * blurred background), an optional text, and Done to save and share.
 */
public class BgActivity extends AppCompatActivity implements
        EffectAdapter.OnBackgroundSelectedListener, EffectAdapter.ShapeSelectListener {

    /**
     * Blur radii of the background choices, weakest first; the third is used at the start.
     */
    static final int[] BLUR_RADII = {2, 4, 6, 10, 15};
    /**
     * The shape drawables offered in shapes-blur mode, indexed by the adapter's selection.
     */
    static final int[] SHAPES = {R.drawable.shape_oval, R.drawable.shape_square, R.drawable.shape_ring};
    /**
     * Request code that ties onActivityResult to the text screen.
     */
    private static final int TEXT_REQUEST = 7;

    /**
     * subject is the sharp cut-out and sets the output size. photo is the source scaled to that
     * size, and background is photo blurred. shape and text are optional layers that stay null
     * until chosen.
     */
    private Bitmap subject;
    private Bitmap photo;
    private Bitmap background;
    private Drawable shape;
    private Bitmap text;
    private ImageView pictureView;
    private LoadingDialog loadingDialog;
    /**
     * Set only after a successful write; onPostExecute treats null as a failure.
     */
    private String sharePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_activity);
        pictureView = (ImageView) findViewById(R.id.bg_picture);
        loadingDialog = new LoadingDialog(this);

        // The traced photo shares the cut-out's coordinates from before MainActivity scaled it.
        subject = MainActivity.resultBitmap;
        photo = Bitmap.createScaledBitmap(CroppingActivity.sourceBitmap, subject.getWidth(),
                subject.getHeight(), true);
        background = blurPhoto(BLUR_RADII[2], subject.getWidth(), subject.getHeight());

        RecyclerView choices = (RecyclerView) findViewById(R.id.bg_effects);
        choices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // 6 is shapes-blur mode; any other mode lists blur strengths instead.
        if (LauncherActivity.galleryPosition == 6) {
            choices.setAdapter(new EffectAdapter(this, SHAPES, ImageEffects.EffectTab.SHAPES, null));
        } else {
            // Thumbnails are 120 pixels wide and keep the cut-out's aspect, so a 1000x750 cut-out
            // gives 120x90. Math.max keeps a very wide cut-out at least 1 pixel tall.
            int thumbWidth = 120, thumbHeight = Math.max(1, 120 * subject.getHeight() / subject.getWidth());
            ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>();
            // One thumbnail per radius in BLUR_RADII order, so the adapter's index maps straight
            // back to a radius in onBackgroundSelected.
            for (int radius : BLUR_RADII) {
                thumbnails.add(blurPhoto(radius, thumbWidth, thumbHeight));
            }
            choices.setAdapter(new EffectAdapter(this, thumbnails, ImageEffects.EffectTab.EFFECTS));
        }

        findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text screen's shadow tab starts from zero.
                ImageEffects.resetShadowOffset = true;
                startActivityForResult(new Intent(BgActivity.this, MyTextActivity.class), TEXT_REQUEST);
            }
        });
        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SaveTask().execute();
            }
        });
        showPicture();
    }

    private Bitmap blurPhoto(int radius, int width, int height) {
        // Each call blurs photo from scratch at 30% scale; nothing is cached between strengths.
        return BlurHelper.getInstance().blur(photo, 0.3f, radius, width, height);
    }

    @Override
    public void onBackgroundSelected(int index) {
        // Rebuilds the background from photo at the chosen radius and output size, then
        // recomposes.
        background = blurPhoto(BLUR_RADII[index], subject.getWidth(), subject.getHeight());
        showPicture();
    }

    @Override
    public void onShapeSelected(int index) {
        // mutate() gives this drawable its own state, so the alpha set next does not change other
        // users of the same resource; 110 of 255 leaves the shape a little under half opaque.
        shape = ContextCompat.getDrawable(this, SHAPES[index]).mutate();
        shape.setAlpha(110);
        showPicture();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return with a bitmap replaces the text; cancelling keeps any earlier
        // text.
        if (requestCode == TEXT_REQUEST && resultCode == RESULT_OK && MyTextActivity.resultBitmap != null) {
            text = MyTextActivity.resultBitmap;
            showPicture();
        }
    }

    private void showPicture() {
        // A new bitmap is composed on every change.
        pictureView.setImageBitmap(compose());
    }

    /**
     * The blurred background, the translucent shape over it, the sharp subject, then the text
     * centred on top.
     */
    Bitmap compose() {
        // Sized from subject, which background also matches, so every layer drawn at 0,0 lines up.
        Bitmap picture = Bitmap.createBitmap(subject.getWidth(), subject.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawBitmap(background, 0, 0, null);
        if (shape != null) {
            // The shape is stretched over the whole picture.
            shape.setBounds(0, 0, picture.getWidth(), picture.getHeight());
            shape.draw(canvas);
        }
        canvas.drawBitmap(subject, 0, 0, null);
        if (text != null) {
            // A 400x100 text on a 1000x750 picture is drawn at (300, 325).
            canvas.drawBitmap(text, (picture.getWidth() - text.getWidth()) / 2f,
                    (picture.getHeight() - text.getHeight()) / 2f, null);
        }
        return picture;
    }

    private class SaveTask extends AsyncTask<Void, Void, Void> {
        /**
         * Composed when the task is constructed, on the calling thread, so the background thread
         * only compresses and writes.
         */
        private final Bitmap picture = compose();

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                File folder = new File(Environment.getExternalStorageDirectory(), ImageEffects.storageDirName);
                // The result of mkdirs is ignored; a missing folder surfaces as an exception when
                // the stream opens.
                folder.mkdirs();
                // Millisecond time names the file.
                File file = new File(folder, System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
                sharePath = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadingDialog.dismiss();
            if (sharePath == null) {
                Toast.makeText(getApplicationContext(), "Could not save the image", Toast.LENGTH_SHORT).show();
                return;
            }
            // 3 is the shapes slot, 0 the background one.
            AdManager.showInterstitial(BgActivity.this, new AdManager.OnCompleteListener() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent(getApplicationContext(), MyShareActivity.class);
                    intent.putExtra("share_path", sharePath);
                    startActivity(intent);
                }
            }, LauncherActivity.galleryPosition == 6 ? 3 : 0);
        }
    }
}
