/*
 * Shows a titled row with a tinted checkbox image whose state comes either from a stored boolean
 * setting keyed by userId or from the flag passed to the second constructor. getView only draws
 * that state; changing it is left to the click listener handed in.
 */
package com.quabetra.letterpress.adapter;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class CheckableItem extends ListItem {

  private Typeface labelTypeface = FontHelper.getBold();
  /**
   * Attached only when a view is inflated, so a reused view keeps the listener of the item that
   * first created it.
   */
  private View.OnClickListener clickListener;
  /**
   * Null means no flag was given, and the checkbox image is then left alone.
   */
  private Boolean checked;

  public CheckableItem(String title, String userId, View.OnClickListener clickListener) {
    super(title, userId);
    this.clickListener = clickListener;
  }

  public CheckableItem(String title, boolean checked, View.OnClickListener clickListener) {
    super(title, null);
    this.clickListener = clickListener;
    this.checked = checked;
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    if (convertView == null || convertView.getId() != R.id.checkable_item) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(R.layout.checkable_item, null);
      convertView.setId(R.id.checkable_item);
      if (clickListener != null) {
        convertView.setOnClickListener(clickListener);
      }
    }
    TextView textView = (TextView) convertView.findViewById(R.id.item_text);
    textView.setTypeface(labelTypeface);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setText(title);
    ImageView checkBox = (ImageView) convertView.findViewById(R.id.checkbox);
    checkBox.setColorFilter(ThemeHelper.accentColor);
    // A non-empty userId is used as the key of a stored boolean setting
    if (!TextUtils.isEmpty(userId)) {
      // A setting that was never stored reads as true, so the box starts checked.
      checkBox.setImageResource(Utils.getPrefBoolean(userId, true)
          ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    } else if (checked != null) {
      checkBox.setImageResource(checked
          ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
    }
    convertView.setTag(this);
    return convertView;
  }

  /**
   * Stores the font in this class's own field, which getView applies to the label on every call,
   * and returns the item typed as CheckableItem for chaining.
   */
  @Override
  public CheckableItem setTypeface(Typeface typeface) {
    this.labelTypeface = typeface;
    return this;
  }
}
