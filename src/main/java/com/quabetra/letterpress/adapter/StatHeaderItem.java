/*
 * A header row on the stat layout, with a bold font replacing the thin one HeaderItem sets.
 */
package com.quabetra.letterpress.adapter;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.helper.FontHelper;

public class StatHeaderItem extends HeaderItem {

  public StatHeaderItem(String title) {
    super(title);
    typeface = FontHelper.getBold();
  }

  @Override
  public int getLayoutId() {
    return R.layout.stat_header_item;
  }
}
