/*
 * A static credits screen that shows a title and the credits text over the themed background, with
 * the close button leaving the host activity. The text sits in a ScrollViewEx passed to
 * bindScrollViewScroll.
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

public class CreditsFragment extends AbsBaseFragment {

    /**
     * Finishes the host activity, then sets its exit transition; getActivity() is used unchecked,
     * so the fragment must be attached.
     */
    private void onBackClicked(View v) {
        QuabetraApp.soundHelper.playClick();
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
        QuabetraApp.soundHelper.playSound(R.raw.createalert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_credits, container, false);
        applyTheme();

        TextView textView = rootView.findViewById(R.id.title);
        textView.setTypeface(FontHelper.getLight());
        textView.setText(R.string.credits);

        textView = rootView.findViewById(R.id.message);
        textView.setTypeface(FontHelper.getLight());
        textView.setText(R.string.credits_content);
        textView.setTextColor(ThemeHelper.accentColor);

        ImageView imageView = rootView.findViewById(R.id.close);
        imageView.setColorFilter(ThemeHelper.accentColor);
        imageView.setOnClickListener(this::onBackClicked);

        // The scroll view must exist in fragment_credits under the scroll id, or the binding gets
        // null.
        ScrollViewEx scrollViewEx = rootView.findViewById(R.id.scroll);
        bindScrollViewScroll(scrollViewEx);
        return rootView;
    }

    @Override
    public String getLogTag() {
        return "CreditsFragment";
    }
}
