/*
 * A value row on the stat layout whose label and value both take the light font, applied once when
 * ValueItem inflates the view.
 */
package com.quabetra.letterpress.adapter;

import android.graphics.Typeface;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.helper.FontHelper;

public class StatValueItem extends ValueItem {

  public StatValueItem(String title, String value) {
    super(title, value);
  }

  @Override
  public Typeface getTypeface() {
    return FontHelper.getLight();
  }

  @Override
  public int getLayoutId() {
    return R.layout.stat_value_item;
  }

}
