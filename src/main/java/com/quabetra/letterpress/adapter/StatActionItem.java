/*
 * An action row on the stat layout; its bold typeface matches ActionItem's, so only the layout
 * differs.
 */
package com.quabetra.letterpress.adapter;

import android.graphics.Typeface;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.helper.FontHelper;

public class StatActionItem extends ActionItem {

  public StatActionItem(String title, String userId) {
    super(title, userId);
  }

  @Override
  public Typeface getTypeface() {
    return FontHelper.getBold();
  }

  @Override
  public int getLayoutId() {
    return R.layout.stat_action_item;
  }

}
