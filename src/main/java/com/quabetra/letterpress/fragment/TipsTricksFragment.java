/*
 * Static tutorial screen: it inflates the tips layout, applies the theme, and sets a title plus a
 * tip subtitle drawn in the current accent color. It also wires the back button and binds the
 * scroll view through the base class.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.widget.ScrollViewEx;

import com.quabetra.letterpress.R;

public class TipsTricksFragment extends AbsBaseFragment {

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
        rootView = inflater.inflate(R.layout.fragment_tips_and_tricks, container, false);
        applyTheme();

        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setText(R.string.G_m_tutorial);

        TextView subtitle = rootView.findViewById(R.id.messageText);
        subtitle.setTypeface(FontHelper.getLight());
        subtitle.setText(R.string.treasure_chest_tip);
        // The accent color is read once, when the view is created; a later theme change does not
        // recolor the subtitle until the view is recreated.
        subtitle.setTextColor(ThemeHelper.currentAccentColor);

        ImageView back = rootView.findViewById(R.id.leftButton);
        back.setOnClickListener(this::onBackClick);

        ScrollViewEx scrollView = rootView.findViewById(R.id.tips_tricks_scrollView);
        bindScrollViewScroll(scrollView);

        return rootView;
    }

    @Override
    public String getLogTag() {
        return "TipsTricksFragment";
    }
}
