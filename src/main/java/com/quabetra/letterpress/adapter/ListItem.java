package com.quabetra.letterpress.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.quabetra.letterpress.helper.FontHelper;

/**
 * Base for adapter rows. The base getView returns null and bind does nothing, so subclasses
 * override them.
 */
public class ListItem {

  protected CharSequence title;
  protected String userId;
  protected Typeface typeface = FontHelper.getLight();
  /**
   * Paddings and margins are in dp, converted with Utils.dpToPx when bound; textSize is in sp.
   */
  protected int paddingTop = 0;
  protected int paddingBottom = 0;
  protected int marginTop = 0;
  protected int marginBottom = 0;
  protected int marginLeft = 0;
  protected int marginRight = 0;
  protected int textSize = 15;

  public ListItem(CharSequence title) {
    this.title = title;
  }

  public ListItem(CharSequence title, String userId) {
    this.title = title;
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }

  /**
   * Types that do not override this report 0; subclasses use 201, 202, 204 and 205.
   */
  public int getViewType() {
    return 0;
  }

  public View getView(View convertView, ViewGroup parent) {
    return null;
  }

  public String getTitle() {
    // Throws when title is null, which several constructors leave it.
    return title.toString();
  }

  public void bind(View view) {
  }

  /**
   * The setters only store values and return this for chaining; they take effect at the next bind.
   */
  public ListItem setHorizontalMargins(int left, int right) {
    this.marginLeft = left;
    this.marginRight = right;
    return this;
  }

  public ListItem setVerticalMargins(int top, int bottom) {
    this.marginTop = top;
    this.marginBottom = bottom;
    return this;
  }

  public ListItem setTextSize(int size) {
    this.textSize = size;
    return this;
  }

  public ListItem setTypeface(Typeface typeface) {
    this.typeface = typeface;
    return this;
  }

  public ListItem setPadding(int paddingTop, int paddingBottom) {
    this.paddingTop = paddingTop;
    this.paddingBottom = paddingBottom;
    return this;
  }

  /**
   * The row's key: the second constructor argument, such as a match id, action id or user id.
   */
  public String getKey() {
    return userId;
  }

  public Typeface getTypeface() {
    return typeface;
  }

  /**
   * Binds the row in a RecyclerView holder; rows with their own binding override it.
   */
  public void bindView(View view) {
    bind(view);
  }

  /**
   * Called when a list reports a tap on the row; the base row does nothing.
   */
  public void onClick() {
  }

  // Other names callers use for the setters above: the text is inset from the sides by the
  // horizontal margins and from the top and bottom by the paddings.
  public ListItem setHorizontalPadding(int left, int right) {
    return setHorizontalMargins(left, right);
  }

  public ListItem setVerticalPadding(int top, int bottom) {
    return setPadding(top, bottom);
  }

  public ListItem withTextSize(int size) {
    return setTextSize(size);
  }

  public ListItem withHorizontalMargin(int left, int right) {
    return setHorizontalMargins(left, right);
  }
}
