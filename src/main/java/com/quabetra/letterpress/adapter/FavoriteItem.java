/*
 * Shows one favorite player: name, a match record line, an info button that opens that player's
 * profile, and an avatar on a set background color. getView reuses a view with the favorite_item
 * id or asks createView for a new one, which sets fonts once; bind then fills in everything taken
 * from the favorite. The no-argument constructor leaves favorite null, so setFavorite must come
 * before bind.
 */
package com.quabetra.letterpress.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.data.FavoriteObject;
import com.quabetra.letterpress.data.ImageCache;
import com.quabetra.letterpress.fragment.ProfileFragment;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ImageHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.widget.AvatarIcon;

public class FavoriteItem extends ListItem {

  private int backgroundColor;
  FavoriteObject favorite;

  public FavoriteItem() {
    super(null);
  }

  public FavoriteItem(FavoriteObject favorite, int backgroundColor) {
    super(favorite.userName, favorite.userId);
    this.backgroundColor = backgroundColor;
    this.favorite = favorite;
  }

  @Override
  public int getViewType() {
    // Kept apart from the 201, 204 and 205 returned by the text and formatted action rows.
    return 202;
  }

  @Override
  public View getView(View convertView, ViewGroup parent) {
    if (convertView == null || convertView.getId() != R.id.favorite_item) {
      convertView = createView(parent);
    }
    bind(convertView);
    return convertView;
  }

  @Override
  public void bind(View convertView) {
    AvatarIcon icon;
    TextView textView;
    textView = convertView.findViewById(R.id.item_text);
    textView.setTextColor(ThemeHelper.accentColor);
    textView.setText(favorite.userName);
    // A negative count hides the record line; zero shows "0 matches" with no win-loss part; 10
    // played and 7 won give "10 matches, 7W-3L".
    if (favorite.gamesPlayed >= 0) {
      StringBuilder sb = new StringBuilder();
      sb.append(favorite.gamesPlayed).append(" matches");
      if (favorite.gamesPlayed > 0) {
        sb.append(", ").append(favorite.gamesWon).append("W-")
            .append(favorite.gamesPlayed - favorite.gamesWon).append("L");
      }
      textView = convertView.findViewById(R.id.favorite_record);
      textView.setVisibility(View.VISIBLE);
      textView.setTextColor(ThemeHelper.accentColor);
      textView.setText(sb);
    } else {
      convertView.findViewById(R.id.favorite_record).setVisibility(View.GONE);
    }
    textView = convertView.findViewById(R.id.info);
    // Layouts without an info view get no profile button.
    if (textView != null) {
      textView.setTextColor(ThemeHelper.highlightColor);
      textView.setBackgroundResource(ThemeHelper.backgroundResId);
      // The listener reads this tag when tapped, so on a reused view it opens the profile of
      // whichever favorite was bound last.
      textView.setTag(this);
      textView.setOnClickListener(v -> {
        if (v.getTag() instanceof FavoriteItem) {
          Context context = v.getContext();
          Intent intent = new Intent(context, QuabetraActivity.class);
          // The activity receives the fragment class to show plus the player's name and user id.
          intent.putExtra("classname", ProfileFragment.class.getName());
          intent.putExtra("player-name", ((FavoriteItem) v.getTag()).getTitle());
          intent.putExtra("userid", ((FavoriteItem) v.getTag()).getUserId());
          launchActivity(context, intent);
        }
      });
    }
    icon = convertView.findViewById(R.id.icon);
    icon.setBackgroundColor(backgroundColor);
    // The result is set even when null, so a reused view drops the previous player's avatar before
    // any load starts.
    Bitmap avatar = ImageCache.getInstance().loadBitmap(favorite.getAvatarUrl());
    icon.setImageBitmap(avatar);
    if (avatar == null && !TextUtils.isEmpty(favorite.getAvatarUrl())) {
      // A fetch from the URL happens only on a cache miss with a non-empty URL; the view's context
      // must be an Activity or the cast fails.
      ImageHelper.loadUrl(favorite.getAvatarUrl(), (Activity) convertView.getContext(), icon);
    }
    convertView.setTag(this);
  }

  public View createView(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    // Inflating against the parent without attaching lets the row's root layout attributes take
    // effect.
    View convertView = inflater.inflate(getLayoutId(), parent, false);
    TextView textView;
    textView = convertView.findViewById(R.id.item_text);
    textView.setTypeface(FontHelper.getBold());
    textView = convertView.findViewById(R.id.favorite_record);
    textView.setTypeface(FontHelper.getLight());
    textView = convertView.findViewById(R.id.info);
    if (textView != null) {
      textView.setTypeface(FontHelper.getBold());
    }
    convertView.setId(R.id.favorite_item);
    return convertView;
  }

  public int getLayoutId() {
    return R.layout.favorite_item;
  }

  /**
   * Read on each bind, so a change shows the next time the row is bound.
   */
  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  /**
   * Another name for setBackgroundColor: the color behind the avatar.
   */
  public void setColor(int color) {
    setBackgroundColor(color);
  }

  public void setFavorite(FavoriteObject favorite) {
    this.favorite = favorite;
  }

  // Logs the call and starts the activity, skipping a null intent
  public static void launchActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }
}
