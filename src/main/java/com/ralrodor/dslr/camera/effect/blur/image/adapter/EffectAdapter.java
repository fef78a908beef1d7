/*
 * Lists the choices for one editing tab in a RecyclerView, taken either from a list of bitmaps or
 * from an array of drawable resource ids. The tab given at construction picks the row layout in
 * setup. On click, the tab also decides which listener interface the context is cast to, and that
 * listener gets the item position. The two constructors differ only in the data source.
 */
package com.ralrodor.dslr.camera.effect.blur.image.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.ImageEffects.EffectTab;

import java.util.ArrayList;

// Adapter for the frame, effect, shape, color and shadow items.
// The context implements the listener for its tab and is told which item was selected.
public class EffectAdapter extends RecyclerView.Adapter {
  /**
   * Set by the constructor: true reads from bitmaps and false from ids; getItemCount and
   * bindHolder both branch on it.
   */
  private final boolean fromBitmaps;
  private Context context;
  private LayoutInflater inflater;
  private ArrayList<Bitmap> bitmaps = new ArrayList<>();
  private int[] ids;
  private int layoutId;
  private EffectTab tab;

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return this.createHolder(viewGroup, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    this.bindHolder((ViewHolder) viewHolder, position);
  }

  /**
   * Uses the layoutId set in setup; a tab outside the handled cases leaves it at 0.
   */
  public ViewHolder createHolder(ViewGroup parent, int viewType) {
    View view = inflater.inflate(layoutId, parent, false);
    return new ViewHolder(view);
  }

  public EffectAdapter(Context context, ArrayList<Bitmap> bitmaps, EffectTab tab) {
    this.bitmaps = bitmaps;
    fromBitmaps = true;
    setup(context, tab);
  }

  /**
   * ids are drawable resource ids, shown in bindHolder.
   */
  public EffectAdapter(Context context, int[] ids, EffectTab tab, String[] hsl) {
    fromBitmaps = false;
    this.ids = ids;
    setup(context, tab);
  }

  public void bindHolder(final ViewHolder holder, final int position) {
    if (fromBitmaps) {
      holder.imageView.setImageBitmap(bitmaps.get(position));
    } else {
      // SHAPES set the resource directly. Every other id-based tab goes through Glide
      // instead.
      if (tab == EffectTab.SHAPES) {
        holder.imageView.setImageResource(ids[position]);
      } else {
        Glide.with(context).load(ids[position]).centerCrop().thumbnail(0.1f).into(holder.imageView);
      }
    }

    // position is captured final, so a click reports the position this holder was bound at. The
    // context must implement the tab's listener or the cast throws ClassCastException; the colour
    // and shadow listeners also receive the clicked ImageView.
    holder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (tab) {
          case FRAMES:
            ((OnFrameSelectedListener) context).onFrameSelected(position);
            break;
          case EFFECTS:
            ((OnBackgroundSelectedListener) context).onBackgroundSelected(position);
            break;
          case SHAPES:
            ((ShapeSelectListener) context).onShapeSelected(position);
            break;
          case COLOR_TAB:
            ((OnColorSelectListener) context).onColorSelected(position, holder.imageView);
            break;
          case SHADOW_TAB:
            ((OnShadowSelectListener) context).onShadowSelected(position, holder.imageView);
            break;
          default:
            break;
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    // Size of whichever source the constructor supplied.
    if (fromBitmaps)
      return bitmaps.size();
    return ids.length;
  }

  private void setup(Context context, EffectTab tab) {
    inflater = LayoutInflater.from(context);
    this.context = context;
    this.tab = tab;
    // Frames and effects share one row layout, and colour and shadow share another.
    switch (this.tab) {
      case FRAMES:
        layoutId = R.layout.frame_item;
        break;
      case EFFECTS:
        layoutId = R.layout.frame_item;
        break;
      case SHAPES:
        layoutId = R.layout.shape_item;
        break;
      case COLOR_TAB:
        layoutId = R.layout.color_item;
        break;
      case SHADOW_TAB:
        layoutId = R.layout.color_item;
        break;
      default:
        break;
    }
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private final ImageView imageView;

    ViewHolder(View itemView) {
      super(itemView);
      // Every layout chosen in setup must contain an ImageView with id iv.
      imageView = (ImageView) itemView.findViewById(R.id.iv);
    }
  }

  // Implemented by the context given to the adapter.
  public interface OnFrameSelectedListener {
    void onFrameSelected(int index);
  }

  /**
   * Called for the EFFECTS tab with the clicked position.
   */
  public interface OnBackgroundSelectedListener {
    void onBackgroundSelected(int index);
  }

  public interface ShapeSelectListener {
    void onShapeSelected(int index);
  }

  public interface OnColorSelectListener {
    void onColorSelected(int index, ImageView view);
  }

  public interface OnShadowSelectListener {
    void onShadowSelected(int index, ImageView view);
  }
}
