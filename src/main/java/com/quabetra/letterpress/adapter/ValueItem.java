/*
 * Shows a label and its value side by side in the accent color; both take getTypeface, read only
 * when the view is inflated, so a subclass picks the font by overriding it.
 */
package com.quabetra.letterpress.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class ValueItem extends ListItem {

  private String value;

  public ValueItem(String label, String value) {
    super(label, "");
    this.value = value;
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    // A reused view keeps its fonts and clickable flag from inflation; the label and value texts
    // and colors are set on every call.
    if (convertView == null || convertView.getId() != R.id.value_item) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(getLayoutId(), null);
      TextView textView = (TextView) convertView.findViewById(R.id.item_text);
      textView.setTypeface(getTypeface());
      textView = (TextView) convertView.findViewById(R.id.item_value);
      textView.setTypeface(getTypeface());
      convertView.setId(R.id.value_item);
      convertView.setClickable(true);
    }
    TextView textView = (TextView) convertView.findViewById(R.id.item_text);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setText(title);
    textView = (TextView) convertView.findViewById(R.id.item_value);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setText(value);
    return convertView;
  }

  public Typeface getTypeface() {
    return FontHelper.getBold();
  }


  /**
   * StatValueItem overrides this to use its own layout while keeping this binding.
   */
  public int getLayoutId() {
    return R.layout.value_item;
  }
}
