/*
 * Lists the eight built-in themes, each row previewing its text, accent, highlight and tile
 * colors. Tapping a row passes that row's theme key to ThemeHelper.setCurrentTheme and logs the
 * event. The screen reuses the statistics layouts, which supply the title, back button and list
 * ids.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.adapter.ListItem;
import com.quabetra.letterpress.adapter.SimpleItemsAdapter;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.widget.ListViewEx;

import com.quabetra.letterpress.R;

public class ThemeFragment extends AbsBaseFragment {

    /**
     * Event handler for back click
     *
     * @param view View that was clicked
     */
    private void onBackClick(View view) {
        QuabetraApp.soundPlayer.playClick();

        // The transition override follows finish() so that it applies to this activity's close.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.dummy_anim, R.anim.fade_out);
        QuabetraApp.soundPlayer.play(2131755024);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(Utils.useAlternateLayout() ? R.layout.fragment_statistics_1 : R.layout.fragment_statistics, container, false);

        // Of the screens in these files, only this one registers the theme receiver; it is the
        // screen where the theme changes while the screen is still shown.
        registerThemeReceiver();
        applyTheme();

        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setText(R.string.G_m_theme);

        ImageView back = rootView.findViewById(R.id.leftButton);
        back.setOnClickListener(this::onBackClick);

        ThemeOptionsAdapter adapter = new ThemeOptionsAdapter();

        ListViewEx listView = rootView.findViewById(R.id.list);
        listView.setCacheColorHint(0);
        listView.setDividerHeight(0);
        listView.setBackground(null);
        listView.setAdapter(adapter);
        // The clicked view's tag is the ThemeOptionItem set in getView, so getUserId yields that
        // row's theme key, such as "dark". The row is looked up through the tag, not the position.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ThemeHelper.setCurrentTheme(((ListItem) view.getTag()).getUserId());
            QuabetraApp.logEvent("themeSet", null);
        });

        bindListScroll(listView);

        return rootView;
    }

    @Override
    public String getLogTag() {
        return "ThemeFragment";
    }

    /**
     * The theme option adapter
     */
    private class ThemeOptionsAdapter extends SimpleItemsAdapter {
        /**
         * The order here is the display order. The second argument of each item is the key that
         * ThemeHelper uses both for preview colors and for setCurrentTheme.
         */
        ThemeOptionsAdapter() {
            items.add(new ThemeOptionItem(getString(R.string.theme_light), "light"));
            items.add(new ThemeOptionItem(getString(R.string.theme_pop), "pop"));
            items.add(new ThemeOptionItem(getString(R.string.theme_retro), "retro"));
            items.add(new ThemeOptionItem(getString(R.string.theme_dark), "dark"));
            items.add(new ThemeOptionItem(getString(R.string.theme_forest), "forest"));
            items.add(new ThemeOptionItem(getString(R.string.theme_glow), "glow"));
            items.add(new ThemeOptionItem(getString(R.string.theme_pink), "pink"));
            items.add(new ThemeOptionItem(getString(R.string.theme_contrast), "contrast"));
        }
    }

    /**
     * The theme option item
     */
    private static class ThemeOptionItem extends ListItem {
        /**
         * The userId passed to ListItem holds a theme key, not a user identifier.
         */
        ThemeOptionItem(String title, String userId) {
            super(title, userId);
        }

        @Override
        public View getView(View convertView, ViewGroup parent) {
            // A recycled view is reused only if this class inflated it, which is marked by setting
            // its id to tag_view. Any other recycled view is replaced by a fresh inflation.
            if (convertView == null || convertView.getId() != R.id.tag_view) {
                // Inflating with a null parent means the layout params on view_theme's root are
                // not applied.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_theme, null);

                TextView titleTextView = convertView.findViewById(2131231053);
                // The typeface is set only at inflation because recycled views keep it. Text and
                // colors are set on every call because a recycled row may have shown a different
                // theme.
                titleTextView.setTypeface(FontHelper.getBold());
                convertView.setId(R.id.tag_view);
            }

            TextView titleTextView = convertView.findViewById(2131231053);
            titleTextView.setText(title);

            View accentColorView = convertView.findViewById(R.id.theme_accentColor);
            View highlightColorView = convertView.findViewById(R.id.theme_highlightColor);
            View tileColorView = convertView.findViewById(R.id.theme_tileColor);

            titleTextView.setTextColor(ThemeHelper.getTextColor(userId));
            accentColorView.setBackgroundColor(ThemeHelper.getAccentColor(userId));
            highlightColorView.setBackgroundColor(ThemeHelper.getHighlightColor(userId));
            tileColorView.setBackgroundColor(ThemeHelper.getTileColor(userId));
            // The tag points back at this item so the list's click listener can read its theme
            // key.
            convertView.setTag(this);

            return convertView;
        }
    }
}
