/*
 * Shows a section header in the theme accent color, in the thin font unless a subclass replaces
 * it.
 */
package com.quabetra.letterpress.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class HeaderItem extends ListItem {

  public HeaderItem(String title) {
    super(title);
    this.typeface = FontHelper.getThin();
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    if (convertView == null || convertView.getId() != R.id.header_item) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // The font and the clickable flag are set only on inflation, while color, size and text are
      // set on every call.
      convertView = inflater.inflate(getLayoutId(), parent, false);
      TextView textView = (TextView) convertView.findViewById(R.id.item_text);
      textView.setTypeface(typeface);
      convertView.setId(R.id.header_item);
      convertView.setClickable(true);
    }
    TextView textView = (TextView) convertView.findViewById(R.id.item_text);
    textView.setTextColor(ThemeHelper.accentColor);
    // The int goes through TextView.setTextSize(float), which reads it in scaled pixels; the
    // default is 15.
    textView.setTextSize(textSize);
    textView.setText(title);
    return convertView;
  }

  public int getLayoutId() {
    return R.layout.header_item;
  }
}
