/*
 * Welcome screen whose only action, the get-started button, closes the hosting activity with a
 * fade and close-translate transition.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class WelcomeFragment extends AbsBaseFragment {

    /**
     * Bound to the get-started button, not a back button. It plays no click sound, unlike the back
     * handlers of the other screens.
     */
    private void onBackClick(View view) {
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.fade_out_2x, R.anim.activity_close_translate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        applyTheme();

        // Title and message text come from the layout; only their typefaces are set here.
        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getBold());

        TextView messageText = rootView.findViewById(R.id.messageText);
        messageText.setTypeface(FontHelper.getLight());

        TextView getStarted = rootView.findViewById(R.id.action);
        getStarted.setTypeface(FontHelper.getBold());
        getStarted.setOnClickListener(this::onBackClick);

        return rootView;
    }

    @Override
    public String getLogTag() {
        return "WelcomeFragment";
    }
}
