/*
 * Implements the second safeguard screen, where the user enters the code that was sent by mail. A
 * locally accepted code is sent through a VerifyLink request whose listener, VerifyLinkListener,
 * holds a reference to this fragment. That listener hides the spinner and shows errors or
 * follow-up dialogs on this fragment. The close icon finishes the activity without setting a
 * result, so the first screen stays open.
 */
package com.quabetra.letterpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.VerifyLink;

import com.quabetra.letterpress.R;

public class SafeguardStep2 extends AbsBaseFragment {

    /**
     * Null or empty input is rejected before the length check. For example, "abc12" (5 characters)
     * fails and "abc123" (6) passes.
     */
    private boolean isValidPassword(final String pw) {
        if (TextUtils.isEmpty(pw))
            return false;
        return pw.length() >= 6;
    }

    private void showKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * The keyboard is hidden and the spinner shown only when the code passes the check; otherwise
     * just a hint is animated.
     */
    private void submitCode(EditText edCode, View view) {
        final String code = edCode.getText().toString();
        if (isValidPassword(code)) {
            hideKeyboard(edCode.getWindowToken());
            showSpinner();
            RunnableHelper.runInScope(new VerifyLink(code, new VerifyLinkListener(this)));
        } else {
            animateMessage(getString(2131821089));
        }
    }

    /**
     * The activity finishes without setResult, so the caller receives a cancelled result and its
     * onActivityResult does not close it.
     */
    private void closeSafeguard(View view) {
        QuabetraApp.soundPlayer.playClick();
        requireActivity().finish();
        requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundPlayer.play(2131755024);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427418, container, false);
        applyTheme();

        // Title
        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setText(2131821090);

        // Prompt
        TextView hint = rootView.findViewById(2131231095);
        hint.setTypeface(FontHelper.getLight());
        hint.setTextColor(ThemeHelper.accentColor);

        // Email
        TextView confirm = rootView.findViewById(2131230803);
        confirm.setTypeface(FontHelper.getLight());
        confirm.setTextColor(ThemeHelper.accentColor);

        // Edittext
        EditText edCode = rootView.findViewById(2131231052);
        edCode.setTypeface(FontHelper.getLight());
        edCode.setTextColor(ThemeHelper.accentColor);
        edCode.requestFocus(View.FOCUS_DOWN);
        // The field takes focus right away, but the keyboard request is posted to run 100 ms later
        // instead of during view creation.
        QuabetraApp.postDelayedToUiHandler(() -> showKeyboard(edCode), 100);

        // Buttons
        TextView button = rootView.findViewById(2131230862);
        button.setTypeface(FontHelper.getBold());
        button.setTextColor(ThemeHelper.getButtonColorStateList());
        button.setBackgroundResource(ThemeHelper.tileResId);
        button.setOnClickListener(v -> submitCode(edCode, v));

        ImageView close = rootView.findViewById(2131230842);
        close.setOnClickListener(this::closeSafeguard);

        return rootView;
    }

    @Override
    public void onPause() {
        // The token is taken from the code field, so the keyboard opened for it is dismissed when
        // the screen pauses.
        hideKeyboard(((EditText)rootView.findViewById(2131231052)).getWindowToken());
        super.onPause();
    }

    @Override
    public String getLogTag() { return "SafeguardStep2"; }
}
