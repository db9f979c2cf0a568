/*
 * Builds or reuses a row showing the item's title and an icon, both tinted with the theme accent
 * color; getView asks getTypeface and getLayoutId, so a subclass changes the font or the layout by
 * overriding just those two.
 */
package com.quabetra.letterpress.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;

public class ActionItem extends ListItem {

  public ActionItem(String title, String userId) {
    super(title, userId);
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    // A view is reused only when it carries the id set below; any other view is replaced by a
    // freshly inflated one.
    if (convertView == null || convertView.getId() != R.id.action_item) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      convertView = inflater.inflate(getLayoutId(), null);
      convertView.setId(R.id.action_item);
    }
    TextView textView = (TextView) convertView.findViewById(R.id.item_text);
    textView.setTypeface(getTypeface());
    textView.setTextColor(ThemeHelper.accentColor);
    // The left inset is a fixed 12, while top and bottom come from the item's setPadding values.
    textView.setPadding(Utils.dpToPx(12.0), Utils.dpToPx(paddingTop), 0, Utils.dpToPx(paddingBottom));
    textView.setText(title);
    ImageView iv = convertView.findViewById(R.id.icon);
    iv.setColorFilter(ThemeHelper.accentColor);
    convertView.setTag(this);
    return convertView;
  }

  public Typeface getTypeface() {
    return FontHelper.getBold();
  }

  public int getLayoutId() {
    return R.layout.action_item;
  }
}
