/*
 * Shows free text that may hold tappable links, with per-item padding, margins, font and size;
 * getView reuses a view with the text_item id or calls createView, and bind reapplies every
 * setting so a reused view takes on the new item's look.
 */
package com.quabetra.letterpress.adapter;

import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabetra.letterpress.R;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.ThemeHelper;

public class TextItem extends ListItem {

  public TextItem() {
    super(null, null);
  }

  public TextItem(CharSequence text) {
    super(text);
  }

  @Override
  public int getViewType() {
    return 201;
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    if (convertView == null || convertView.getId() != R.id.text_item) {
      convertView = createView(parent);
    }
    bind(convertView);
    return convertView;
  }

  @Override
  public void bind(View convertView) {
    TextView textView;
    textView = (TextView) convertView.findViewById(R.id.item_text);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setLinkTextColor(ThemeHelper.highlightColor);
    // Only top and bottom padding come from the item; the sides stay 0, and side insets come from
    // the margins instead.
    textView.setPadding(0, Utils.dpToPx(paddingTop), 0, Utils.dpToPx(paddingBottom));
    textView.setTypeface(typeface);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    // After the text, the margins are written into the text view's layout params, which are cast
    // to LinearLayout's, so the layout must place it directly inside a LinearLayout.
    textView.setText(title);
    ((LinearLayout.LayoutParams) textView.getLayoutParams()).leftMargin = Utils.dpToPx(marginLeft);
    ((LinearLayout.LayoutParams) textView.getLayoutParams()).rightMargin = Utils.dpToPx(marginRight);
    convertView.setTag(this);
  }

  public View createView(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View convertView = inflater.inflate(getLayoutId(), null);
    TextView textView = (TextView) convertView.findViewById(R.id.item_text);
    // The movement method makes link spans in the text respond to taps, and the transparent
    // highlight hides the tint shown while one is pressed.
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    textView.setHighlightColor(Color.TRANSPARENT);
    convertView.setId(R.id.text_item);
    return convertView;
  }

  public int getLayoutId() {
    return R.layout.text_item;
  }
}
