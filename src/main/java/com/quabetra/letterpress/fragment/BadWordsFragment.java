/*
 * Shows one on/off setting for bad words, stored in Preferences, and keeps the server in step with
 * it. onCreateView draws the icon and label from the stored value; a tap on the setting row shows
 * the spinner, flips the preference and its views through toggleSetting, and sends SetBadWords
 * with the new value. BadWordsToggleListener then hides the spinner and, if the request failed,
 * calls revertToggle to flip everything back. Both paths read rootView, so onCreateView must have
 * run first.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.SetBadWords;

import com.quabetra.letterpress.R;

public class BadWordsFragment extends AbsBaseFragment {

    /**
     * Finishes the host activity and only then overrides its transition, so the slide-down applies
     * to this exit. Expects an attached fragment, because getActivity() is used without a check.
     */
    private void onBackClicked(View v) {
        QuabetraApp.soundHelper.playClick();
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
        QuabetraApp.soundHelper.playSound(R.raw.createalert);
    }

    private void onToggleClicked(View v) {
        showSpinner();
        // The preference is flipped before the request is built, so SetBadWords carries the new
        // value. If the request fails, the listener flips it back through revertToggle.
        toggleSetting();
        RunnableHelper.runInScope(new SetBadWords(Preferences.isBadWordsEnabled(), new BadWordsToggleListener(this)));
    }

    /**
     * Static and package-visible so the listener in this package can reach the private
     * toggleSetting. A second flip restores the old state: enabled true becomes false on the tap,
     * then true again on failure.
     */
    static void revertToggle(BadWordsFragment fragment) {
        fragment.toggleSetting();
    }

    /**
     * Writes the inverted preference first and then reads it back for the icon and label, so the
     * views always show the value just stored.
     */
    private void toggleSetting() {
        // toggle bad words setting
        Preferences.setBadWordsEnabled(!Preferences.isBadWordsEnabled());

        // update icon
        ImageView imageView = rootView.findViewById(R.id.icon);
        imageView.setImageResource(Preferences.isBadWordsEnabled() ? R.drawable.content_good_words_check : R.drawable.content_good_words_close);

        // update text
        StringBuilder s = new StringBuilder(getString(R.string.prefs_bad_words)).append(Preferences.isBadWordsEnabled() ? " (Enabled)" : " (Disabled)");
        ((TextView) rootView.findViewById(R.id.setting_label)).setText(s);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bad_words, container, false);
        applyTheme();

        TextView textView = rootView.findViewById(R.id.title);
        textView.setTypeface(FontHelper.getLight());
        textView.setTextColor(ThemeHelper.accentColor);
        textView.setText(R.string.bad_words);

        textView = rootView.findViewById(R.id.message);
        textView.setTypeface(FontHelper.getLight());
        textView.setTextColor(ThemeHelper.accentColor);

        ImageView imageView = rootView.findViewById(R.id.close);
        imageView.setColorFilter(ThemeHelper.accentColor);
        imageView.setOnClickListener(this::onBackClicked);

        // Same label format and icon rule as toggleSetting, the prefs_bad_words text plus "
        // (Enabled)" or " (Disabled)", so the first draw and later toggles agree.
        StringBuilder content = new StringBuilder(getString(R.string.prefs_bad_words)).append(Preferences.isBadWordsEnabled() ? " (Enabled)" : " (Disabled)");

        textView = rootView.findViewById(R.id.setting_label);
        textView.setTypeface(FontHelper.getBold());
        textView.setTextColor(ThemeHelper.accentColor);
        textView.setText(content);

        imageView = rootView.findViewById(R.id.icon);
        imageView.setColorFilter(ThemeHelper.accentColor);
        imageView.setImageResource(Preferences.isBadWordsEnabled() ? R.drawable.content_good_words_check : R.drawable.content_good_words_close);

        View view = rootView.findViewById(R.id.setting);
        view.setOnClickListener(this::onToggleClicked);
        return rootView;
    }

    @Override
    public String getLogTag() {
        return "BadWordsFragment";
    }
}
