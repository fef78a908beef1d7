/*
 * Lets the user type text, style it through tabbed color, shadow and font pages, and export it as
 * a bitmap. Typing flows through a TextWatcher into the static previewText, padded with a space on
 * each side, with per-character random colors while rainbow mode is on. EffectAdapter callbacks
 * change the preview's text color or shadow and also store the chosen color in ImageEffects.
 * Pressing done draws previewText into a bitmap, trims its fully transparent margins, stores it in
 * the static resultBitmap and finishes with RESULT_OK.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.adapter.EffectAdapter;
import com.ralrodor.dslr.camera.effect.blur.image.adapter.TabsPagerAdapter;
import com.ralrodor.dslr.camera.effect.blur.image.tabs.ShadowTabFragment;

import java.util.Random;

/**
 * Implements the tab listener and EffectAdapter's color and shadow listeners, so tab taps and
 * palette picks are routed back to this activity.
 */
public class MyTextActivity extends AppCompatActivity implements
        TabLayout.OnTabSelectedListener, EffectAdapter.OnColorSelectListener,
        EffectAdapter.OnShadowSelectListener {

    private String[] tabTitles = {"TEXT", "SHADOW", "FONTS"};

    private ViewPager viewPager;

    /**
     * Static so the cropped result can be reached after finish(); it is assigned only in the done
     * handler, right before RESULT_OK is set.
     */
    public static Bitmap resultBitmap;
    public static TextView previewText;
    /**
     * Holds the last typed text with one space on each side; applyTextColor puts it back to drop
     * the rainbow spans.
     */
    public static String previewString;

    private EditText textInput;

    private ScrollView scrollView;
    /**
     * Set when the first palette entry is picked, which makes every keystroke recolor each
     * character; it is cleared again when a fixed color is chosen.
     */
    private boolean useRainbow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title must be removed before setContentView, because requesting a window feature
        // after content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.text_lay);

        textInput = (EditText) findViewById(R.id.text_enter);
        previewText = (TextView) findViewById(R.id.preview_text);

        ImageButton doneBtn = (ImageButton) findViewById(R.id.done);

        scrollView = (ScrollView) findViewById(R.id.scroll);

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The padding turns a typed "ab" into " ab " (length 4), so the preview is never
                // empty once anything is typed; the done check trims it for this reason.
                previewString = " " + textInput.getText().toString() + " ";

                if (useRainbow) {
                    // give every character its own random color
                    Spannable word = new SpannableString(previewString);
                    // Every keystroke picks fresh colors for all characters, padding spaces
                    // included, so letters typed earlier change color too.
                    for (int i = 0, len = previewString.length(); i < len; i++) {
                        word.setSpan(new ForegroundColorSpan(randomColor()), i, i + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    previewText.setText(word, TextView.BufferType.SPANNABLE);
                } else {
                    previewText.setText(previewString);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text size changed, so the view is redrawn and remeasured before the scroll
                // below uses its bottom edge.
                previewText.invalidate();
                previewText.requestLayout();

                // Scrolls to the bottom of the preview so the growing text stays in view. scrollTo
                // is clamped to the content size.
                scrollView.scrollTo(0, previewText.getBottom());
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(),
                tabTitles.length, tabTitles);
        viewPager.setAdapter(adapter);
        // Pager swipes move the tab indicator here, and onTabSelected moves the pager back, so the
        // two stay in step whichever one the user touches.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);

        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing is blocked while the preview still reads PREVIEW or holds no text.
                if(previewText.getText().equals("PREVIEW") || previewText.getText().toString().trim().isEmpty()){
                    Toast.makeText(getApplicationContext(),"Please enter some text",Toast.LENGTH_SHORT).show();
                }else {
                    // The view is drawn at its current size, and margins whose pixels are fully
                    // transparent are cut away before the bitmap is published.
                    resultBitmap = cropToContent(captureView(previewText));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });


    }

    /**
     * Indexed from palette position 1, because position 0 is the rainbow entry; position 1 maps to
     * index 0.
     */
    int[] textColors = new int[]{R.color.meterial0, R.color.meterial1, R.color.meterial2, R.color.meterial3, R.color.meterial4, R.color.meterial5, R.color.meterial6, R.color.meterial7,
            R.color.meterial8, R.color.meterial9, R.color.meterial10, R.color.meterial11, R.color.meterial12, R.color.meterial13, R.color.meterial14, R.color.meterial15, R.color.meterial16, R.color.meterial17, R.color.meterial19};
    /**
     * Indexed directly by the shadow palette position, with no offset.
     */
    int[] shadowColors = new int[]{R.color.meterial0, R.color.meterial1, R.color.meterial2, R.color.meterial3, R.color.meterial4, R.color.meterial5, R.color.meterial6, R.color.meterial7,
            R.color.meterial8, R.color.meterial9, R.color.meterial10, R.color.meterial11, R.color.meterial12, R.color.meterial13, R.color.meterial14, R.color.meterial15, R.color.meterial16, R.color.meterial17, R.color.meterial18, R.color.meterial19};

    /**
     * A new Random is created on each call, and alpha is fixed at 255 so every character is
     * opaque, with each channel between 0 and 255.
     */
    private int randomColor() {
        Random random = new Random();
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Returns null when the view is null or drawing fails; a view that has not been laid out has
     * zero width, which makes createBitmap throw and lands in the catch.
     */
    public Bitmap captureView(View view) {
        Bitmap screenshot = null;
        if (view != null) {//returns a bitmap of specified view.
            try {
                //creates a bitmap of the width and height of the view
                screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                //attaching a canvas to the bitmap
                Canvas canvas = new Canvas(screenshot);
                //drawing the view on the canvas/bitmap
                view.draw(canvas);
            } catch (Exception e) {
                Log.d("ScreenShotActivity", "Failed to capture screenshot because:" + e.getMessage());
            }
        }
        System.gc();

        return screenshot;//returning the bitmap
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Switches the page when a tab is tapped.
        viewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onColorSelected(int position, ImageView view) {

        // Position 0 turns on rainbow mode and colors the current preview at once; onTextChanged
        // then keeps applying it as the user types.
        if (position == 0) {
            useRainbow = true;
            Spannable word = new SpannableString(previewText.getText());
            for (int i = 0, len = previewText.length(); i < len; i++) {
                word.setSpan(new ForegroundColorSpan(randomColor()), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            previewText.setText(word, TextView.BufferType.SPANNABLE);
        } else {
            applyTextColor(position);
        }
    }

    @Override
    public void onShadowSelected(int position, ImageView view) {
        // The chosen color is also stored in ImageEffects.shadowColor, outside this screen.
        int colorRes = shadowColors[position];
        ImageEffects.shadowColor = ContextCompat.getColor(getApplicationContext(), colorRes);

        if (previewText != null) {
            // Uses a radius of 1.5 and the same ShadowTabFragment.shadowOffset for x and y, so the
            // shadow falls diagonally.
            previewText.setShadowLayer(1.5f, ShadowTabFragment.shadowOffset,
                    ShadowTabFragment.shadowOffset, ImageEffects.shadowColor);
            previewText.invalidate();
        }
    }

    public void applyTextColor(int position) {
        // position 0 is the random-color entry, so the color list starts at 1
        position = position - 1;
        // The chosen color is stored in ImageEffects.textColor as well as applied here.
        int colorRes = textColors[position];
        ImageEffects.textColor = ContextCompat.getColor(getApplicationContext(), colorRes);
        // Resetting the text from previewString drops the per-character spans, which would
        // otherwise override setTextColor.
        if (useRainbow) {
            previewText.setText(previewString);
            useRainbow = false;
        }
        previewText.setTextColor(ImageEffects.textColor);
        previewText.invalidate();
    }

    // crops the bitmap to the bounds of its non-transparent pixels
    Bitmap cropToContent(Bitmap bmp) {
        // The bounds start inverted (top = height, bottom = -1, left = width, right = -1), so the
        // first pixel with nonzero alpha sets all four.
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int top = height;
        int bottom = -1;
        int left = width;
        int right = -1;
        for (int y = 0; y < bmp.getHeight(); y++) {
            for (int x = 0; x < bmp.getWidth(); x++) {
                // Takes the alpha byte, and any pixel that is not fully transparent counts.
                // Example: opaque pixels spanning x 10..59 and y 5..24 give a 50 by 20 crop
                // starting at (10, 5).
                if (((bmp.getPixel(x, y) >> 24) & 0xff) > 0) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    if (y > bottom) {
                        bottom = y;
                    }
                }
            }
        }
        // If no pixel has nonzero alpha, the bounds stay inverted and null is returned instead of
        // an empty bitmap.
        if (right < left || bottom < top) {
            return null;
        }
        return Bitmap.createBitmap(bmp, left, top, right - left + 1, bottom
                - top + 1);
    }
}
