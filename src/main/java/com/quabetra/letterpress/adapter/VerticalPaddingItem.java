/*
 * An empty text row whose height comes only from the bottom padding passed in.
 */
package com.quabetra.letterpress.adapter;

public class VerticalPaddingItem extends TextItem {

  public VerticalPaddingItem() {
    super("");
  }

  public VerticalPaddingItem(int padding) {
    super("");
    setPadding(0, padding);
  }
}
