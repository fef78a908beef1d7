/*
 * Feeds a grid with one square thumbnail per file name, each loaded by Glide from the given
 * directory. Views are recycled through a ViewHolder kept in the view tag, so inflating and sizing
 * happen only for new views.
 */
package com.ralrodor.dslr.camera.effect.blur.image.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.ralrodor.dslr.camera.effect.blur.image.R;

import java.io.File;
import java.util.ArrayList;

public class CreationsAdapter extends BaseAdapter {
  private Context context;
  private ArrayList<String> fileNames;
  private DisplayMetrics metrics;
  private final String directory;

  public CreationsAdapter(Context c, ArrayList<String> fNames, String dir, DisplayMetrics m) {
    context = c;
    fileNames = fNames;
    metrics = m;
    directory = dir;
  }

  @Override
  public int getCount() {
    return fileNames.size();
  }

  @Override
  public Object getItem(int position) {
    return fileNames.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Every item reports the same id, 0.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) context
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.gridview_item, parent, false);

      holder = new ViewHolder();
      convertView.setTag(holder);
      holder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_gridview_item);
      holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_griditem_creation1);

      // Each cell is a square half the screen width wide, so two fit across the screen.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          metrics.widthPixels / 2, metrics.widthPixels / 2);
      holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
      holder.container.setLayoutParams(params);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    // Runs on every bind, new or recycled, so a reused view gets the thumbnail for its current
    // position; the file path is the directory, a slash, then the name.
    Glide.with(context).load(new File(directory + "/" + fileNames.get(position))).into(holder.thumbnail);
    return convertView;
  }

  static class ViewHolder {
    ImageView thumbnail;
    RelativeLayout container;
  }
}
