/*
 * A text row that keeps TextItem's binding on a left-aligned layout and reports its own view type,
 * 204.
 */
package com.quabetra.letterpress.adapter;

import com.quabetra.letterpress.R;

public class LeftAlignedTextItem extends TextItem {

  public LeftAlignedTextItem() {
    super();
  }

  public LeftAlignedTextItem(CharSequence text) {
    super(text);
  }

  @Override
  public int getViewType() {
    return 204;
  }

  @Override
  public int getLayoutId() {
    return R.layout.text_item_left_aligned;
  }
}
