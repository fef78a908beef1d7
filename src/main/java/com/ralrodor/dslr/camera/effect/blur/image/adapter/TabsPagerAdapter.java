/*
 * Supplies the pages of a tabbed pager: colour, shadow and font fragments at positions 0 to 2,
 * each created anew by getItem, with page titles read from the given array by position.
 */
package com.ralrodor.dslr.camera.effect.blur.image.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralrodor.dslr.camera.effect.blur.image.tabs.ColorTabFragment;
import com.ralrodor.dslr.camera.effect.blur.image.tabs.FontTabFragment;
import com.ralrodor.dslr.camera.effect.blur.image.tabs.ShadowTabFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

  private final String[] titles;
  private int count;


  public TabsPagerAdapter(FragmentManager fm, int count, String[] titles) {
    super(fm);
    this.count = count;
    this.titles = titles;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return titles[position];
  }

  @Override
  public Fragment getItem(int position) {
    // Positions past 2 return null, so a fragment exists for every page only when count is 3 or
    // less.
    switch (position) {
      case 0:
        return new ColorTabFragment();
      case 1:
        return new ShadowTabFragment();
      case 2:
        return new FontTabFragment();
    }
    return null;
  }

  @Override
  public int getCount() {
    // The count comes from the caller and is not checked against the titles array.
    return count;
  }
}
