/*
 * Shows a row split into a main text and a detail text, both cut from one title, beside a tinted
 * icon; getView reuses a view with the formatted_action_item id or builds one with createView, and
 * bind then fills it in.
 */
package com.quabetra.letterpress.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class FormattedActionItem extends ListItem {
  public FormattedActionItem() {
    super(null, null);
  }

  @Override
  public int getViewType() {
    return 205;
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    if (convertView == null || convertView.getId() != R.id.formatted_action_item) {
      convertView = createView(parent);
    }
    bind(convertView);
    return convertView;
  }

  @Override
  public void bind(View convertView) {
    // The title holds two parts separated by "##"
    String text = getTitle();
    int index = text.indexOf("##");
    String mainText = text.substring(0, index);
    String detailText = text.substring(index + 2);
    TextView textView;
    textView = convertView.findViewById(R.id.item_text);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setText(mainText);
    textView = convertView.findViewById(R.id.item_detail);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setText(detailText);
    ImageView iv = convertView.findViewById(R.id.icon);
    iv.setColorFilter(ThemeHelper.accentColor);
    convertView.setTag(this);
  }

  public View createView(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View convertView = inflater.inflate(R.layout.formatted_action_item, parent, false);
    TextView textView;
    textView = (TextView) convertView.findViewById(R.id.item_text);
    // Fonts are set only here, so a reused view keeps the fonts of the item that created it; the
    // main text takes this item's typeface field.
    textView.setTypeface(typeface);
    textView = (TextView) convertView.findViewById(R.id.item_detail);
    textView.setTypeface(FontHelper.getBold());
    convertView.setId(R.id.formatted_action_item);
    return convertView;
  }

  public FormattedActionItem(String title, String userId) {
    super(title, userId);
  }
}
