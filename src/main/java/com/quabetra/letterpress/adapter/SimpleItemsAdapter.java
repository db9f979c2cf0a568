package com.quabetra.letterpress.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * ListView adapter over ListItem rows. Subclasses fill items and call notifyDataSetChanged; each
 * row builds or reuses its own view in ListItem.getView.
 */
public class SimpleItemsAdapter extends BaseAdapter {

  protected ArrayList<ListItem> items = new ArrayList<>();

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  /**
   * A row recycled from another kind of item is replaced by the item itself, which checks the id
   * it stamps on its views.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    return items.get(position).getView(convertView, parent);
  }
}
