/*
 * Builds the font tab: a grid of twenty sample labels, each shown in its own font asset. Tapping a
 * cell applies that font to the preview text that MyTextActivity holds in a static field and
 * highlights the tapped cell. Position p maps to fonts/font(p+1) in both the click handler and the
 * adapter, so the two ladders must be changed together. After the first layout pass the first cell
 * is highlighted. From then on, index tracks the highlighted position so that the next tap can
 * restore the old cell's color.
 */
package com.ralrodor.dslr.camera.effect.blur.image.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralrodor.dslr.camera.effect.blur.image.R;
import com.ralrodor.dslr.camera.effect.blur.image.activity.MyTextActivity;

public class FontTabFragment extends Fragment {
	/**
	 * Scratch holder that both the click handler and the adapter overwrite. It holds whichever
	 * font was loaded last, which is not always the selected one.
	 */
	private Typeface typeface;
	private boolean highlightPending = true;
	/**
	 * Position of the highlighted cell, used to find and clear that cell on the next tap; the
	 * first layout pass resets it to 0.
	 */
	private int index = 0;
	/**
	 * The chosen font's number, which is position + 1. The only value ever tested is 1, in
	 * onCreateView, to decide whether to apply font1.
	 */
	private int style = 1;
	/**
	 * Twenty identical sample labels. The array's length sets the grid's item count, and each
	 * label's look comes only from the typeface the adapter gives it.
	 */
	String[] fonts = { "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC",
            "ABC", "ABC", "ABC", "ABC", "ABC" };

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.font_tab, container, false);
		// Reset on every view creation so that a recreated grid gets its first cell highlighted
		// again.
		highlightPending = true;
		final GridView gridView = (GridView) rootView.findViewById(R.id.listview);
		
		gridView.setAdapter(new FontAdapter(getActivity(), R.layout.custom_spinner,fonts));
		gridView.setSelected(true);
		// style keeps its value across view recreation for as long as this fragment instance
		// lives. Once another font has been picked, this branch is skipped and the preview keeps
		// its current typeface.
		if (style == 1) {

			typeface = Typeface.createFromAsset(getActivity().getAssets(),"fonts/font1.ttf");
			MyTextActivity.previewText.setTypeface(typeface);
		}

		
        // Global layout fires repeatedly. highlightPending limits the highlight to the first pass,
        // which needs at least one laid-out child.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // highlight the first font once the grid has been laid out
                if (highlightPending) {
                	index = 0;
                    // colorAccent1 marks the selected cell; colorAccent is the unselected color
                    // restored on the next tap.
                    gridView.getChildAt(index).setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.colorAccent1));
                    highlightPending = false;
                }
            }
        });
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The old cell is cleared before index is overwritten; swapping these would clear
				// the new cell. getChildAt counts visible children, so the old cell is found from
				// the first visible position, and is null when scrolled off screen.
				View oldCell = gridView.getChildAt(index - gridView.getFirstVisiblePosition());
				if (oldCell != null) oldCell.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorAccent));
				index = position;
				
				// view is the tapped cell itself, so it is highlighted directly, with no position
				// arithmetic.
				view.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(),R.color.colorAccent1));
				// Each branch loads font(position+1) from the assets and stores position+1 in
				// style. For example, tapping the seventh cell (position 6) loads fonts/font7.TTF
				// and sets style to 7.
				if (position == 0) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font1.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 1;
				} else if (position == 1) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font2.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 2;
				} else if (position == 2) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font3.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 3;
				} else if (position == 3) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font4.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 4;
				} else if (position == 4) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font5.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 5;
				} else if (position == 5) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font6.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 6;
				} else if (position == 6) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font7.TTF");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 7;
				} else if (position == 7) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font8.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 8;
				} 
				else if (position == 8) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font9.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 9;
				} else if (position == 9) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font10.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 10;
				} else if (position == 10) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font11.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 11;
				} else if (position == 11) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font12.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 12;
				} else if (position == 12) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font13.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 13;
				} else if (position == 13) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font14.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 14;
				} else if (position == 14) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font15.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 15;
				} else if (position == 15) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font16.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 16;
				}  else if (position == 16) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font17.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 17;
				} 
				else if (position == 17) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font18.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 18;
				} else if (position == 18) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font19.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 19;
				} else if (position == 19) {
					typeface = Typeface.createFromAsset(getActivity().getAssets(),
							"fonts/font20.ttf");
					MyTextActivity.previewText.setTypeface(typeface);
					style = 20;
				}
				// Requests a redraw of the preview after its typeface has changed.
				MyTextActivity.previewText.invalidate();
				
			}
		});
		return rootView;

	}

	/**
	 * An inner, non-static class, so it can reach getActivity() and the fragment's fonts and
	 * typeface fields.
	 */
	public class FontAdapter extends ArrayAdapter<String> {



		FontAdapter(Context context, int resource,String[] labels) {
			super(context, resource, labels);

		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// The drop-down and the grid cell share one builder, so both show the label in its own
			// font.
			return getItemView(position, convertView, parent);
		}

		@Override
		public View  getView(int position, View convertView,
				ViewGroup parent) {
			return getItemView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on every call and never uses convertView, so each bind also loads the
		 * font asset again.
		 */
		View getItemView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity()
					.getLayoutInflater();
			// Passing false leaves attaching the row to the grid, which adds it itself.
			View row = inflater.inflate(R.layout.custom_spinner, parent, false);

			TextView label = (TextView) row.findViewById(R.id.gridbutton);
			// The text comes from the outer fonts array, not from getItem, so the array passed to
			// the constructor must be no longer than fonts.
			label.setText(fonts[position]);
			// Uses TextView's default unit of scaled pixels, so the labels follow the user's
			// font-size setting.
			label.setTextSize(14);
			switch (position) {
			case 0:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font1.ttf");

				// Also overwrites the fragment's typeface field, so after the grid draws, that
				// field holds the font of the last cell bound.
				label.setTypeface(typeface);
				break;
			case 1:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font2.ttf");
				label.setTypeface(typeface);
				break;
			case 2:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font3.ttf");
				label.setTypeface(typeface);
				break;
			case 3:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font4.ttf");
				label.setTypeface(typeface);
				break;
			case 4:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font5.ttf");
				label.setTypeface(typeface);
				break;
			case 5:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font6.ttf");
				label.setTypeface(typeface);
				break;
			case 6:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font7.TTF");
				label.setTypeface(typeface);
				break;
			case 7:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font8.ttf");
				label.setTypeface(typeface);
				break;
            case 8:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font9.ttf");
				label.setTypeface(typeface);
				break;
			case 9:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font10.ttf");
				label.setTypeface(typeface);
				break;
			case 10:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font11.ttf");
				label.setTypeface(typeface);
				break;
			case 11:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font12.ttf");
				label.setTypeface(typeface);
				break;
			case 12:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font13.ttf");
				label.setTypeface(typeface);
				break;
			case 13:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font14.ttf");
				label.setTypeface(typeface);
				break;
			case 14:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font15.ttf");
				label.setTypeface(typeface);
				break;
			case 15:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font16.ttf");
				label.setTypeface(typeface);
				break;
			case 16:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font17.ttf");
				label.setTypeface(typeface);
				break;
			case 17:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font18.ttf");
				label.setTypeface(typeface);
				break;
			case 18:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font19.ttf");
				label.setTypeface(typeface);
				break;
			case 19:
				typeface = Typeface.createFromAsset(getActivity().getAssets(),
						"fonts/font20.ttf");
				label.setTypeface(typeface);
				break;
			// A position past 19 keeps the layout's default typeface.
			default:
				break;
			}
			return row;
		}
	}
}
