/*
 * Shows the PNG files in the app's folder on external storage as a grid, in reverse of the
 * directory listing order, with a banner ad and an empty-state button. Tapping an item shows an
 * interstitial, then opens MyShareActivity for that file with request code 12345. When that
 * returns OK and MyShareActivity.imageDeleted is set, the entry at the remembered selectedPosition
 * is removed so the grid drops the deleted image.
 */
package com.ralrodor.dslr.camera.effect.blur.image.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects;
import com.ralrodor.dslr.camera.effect.blur.image.adapter.CreationsAdapter;
import com.ralrodor.dslr.camera.effect.blur.image.ads.AdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationsActivity extends AppCompatActivity {

    GridView gridView;
    ImageButton noImageView;
    /**
     * Remembered on tap because onActivityResult gets no position; the deleted entry is removed at
     * this index.
     */
    public int selectedPosition;
    private CreationsAdapter adapter;
    private ArrayList<String> allFiles = new ArrayList<>();
    /**
     * Names ending in png, in reversed order; grid positions index into this list.
     */
    private ArrayList<String> pngFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        setContentView(R.layout.activity_my_creations);

        noImageView = (ImageButton) findViewById(R.id.noImage);
        noImageView.setVisibility(View.GONE);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // The device id from the test_device string is registered as a test device for this
        // request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getString(R.string.test_device))
                .build();
        mAdView.loadAd(adRequest);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        gridView = (GridView) findViewById(R.id.creations_gridview);

        File mediaStorageDir = new File(
                Environment.getExternalStorageDirectory().toString() + "/"
                        + ImageEffects.storageDirName);
        // Creates the folder if it is absent; mkdirs returns false and changes nothing when the
        // folder already exists.
        mediaStorageDir.mkdirs();

        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }

        // list returns null when the path is not a readable directory, in which case allFiles
        // stays empty.
        String[] fileNames = mediaStorageDir.list();
        if (fileNames != null) {
            Collections.addAll(allFiles, fileNames);
        }
        Collections.reverse(allFiles);
        pngFiles.clear();
        for (int i = 0; i < allFiles.size(); i++) {
            String pngPath = allFiles.get(i);
            // Any name ending in png is kept, such as a.png; all other files in the folder are
            // skipped.
            if (pngPath.endsWith("png")) {
                pngFiles.add(pngPath);
            }
        }
        adapter = new CreationsAdapter(this, pngFiles,
                mediaStorageDir.getAbsolutePath(), displayMetrics);
        // With no PNGs the empty-state button is shown and a toast tells the user.
        if (pngFiles.size() == 0) {
            noImageView.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),
                    "You don't have any Creations", Toast.LENGTH_SHORT).show();
        } else {
            noImageView.setVisibility(View.GONE);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                selectedPosition = position;
                AdManager.showInterstitial(MyCreationsActivity.this, new AdManager.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        Intent i = new Intent(getApplicationContext(),
                                MyShareActivity.class);
                        // The full path is rebuilt from the storage directory and the tapped name.
                        i.putExtra("share_path", Environment
                                .getExternalStorageDirectory().toString()
                                + "/"
                                + ImageEffects.storageDirName
                                + "/" + pngFiles.get(position));
                        i.putExtra("isFrom", true);
                        startActivityForResult(i, 12345);
                    }
                }, 4);

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 12345
                && resultCode == RESULT_OK) {
            if (data.getExtras() != null) {

                boolean isDeleted = MyShareActivity.imageDeleted;
                if (isDeleted) {

                    // The bounds check stops remove from throwing when the list is shorter than
                    // the remembered position.
                    if(pngFiles.size() > selectedPosition)
                    {
                        pngFiles.remove(selectedPosition);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.notifyDataSetChanged();
                }

            }
        }
        // Runs after any result, so the empty-state button appears once the last image is gone.
        // Nothing here hides it again.
        if (adapter.getCount() == 0)
            noImageView.setVisibility(View.VISIBLE);

    }

}
