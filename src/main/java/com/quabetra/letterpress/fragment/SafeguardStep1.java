/*
 * Implements the first safeguard screen, where the user enters an email address to protect the
 * account. A tap on the main button validates the address locally, then sends it to the server
 * through a CheckEmail request. That request's listener calls back into the static trigger
 * helpers, which lead to a dialog or to sendVerifyEmail. A successful verification request stores
 * the address as pending and opens step 2 for a result. When step 2 reports success, this screen
 * closes itself.
 */
package com.quabetra.letterpress.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.QuabetraActivity;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.CustomTypefaceSpan;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CheckEmail;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.server.VerifyEmail;

import com.quabetra.letterpress.R;

public class SafeguardStep1 extends AbsBaseFragment {
    /**
     * Set from the "connect-safeguard" argument in onCreateView. While it is true, an address
     * owned by another account is never offered for confirmation, and a mail is sent for it
     * instead.
     */
    private boolean connectSafeguard = false;

    /**
     * These static helpers give the package-level CheckEmailListener access to the fragment's
     * private state and dialog methods.
     */
    static boolean isConnectSafeguard(SafeguardStep1 step) {
        return step.connectSafeguard;
    }

    static void triggerChoiceDialog(SafeguardStep1 step) {
        step.showChoiceDialog();
    }

    static void triggerEmailConfirm(SafeguardStep1 step, String email) {
        step.showEmailConfirm(email);
    }

    static void triggerVerifyEmail(SafeguardStep1 step, String eMail) {
        step.sendVerifyEmail(eMail);
    }

    /**
     * Finishes the hosting activity with a slide transition and a sound. It is used both by the
     * close icon and after step 2 returns successfully.
     */
    private void closeActivity() {
        requireActivity().finish();
        requireActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        QuabetraApp.soundPlayer.play(2131755024);
    }

    /**
     * Failures here, such as the fragment having no activity, are only logged, so this can be
     * called from onPause and dialog paths without crashing.
     */
    private void hideVirtualKeyboard() {
        Debugging.log(getLogTag(), "hideVirtualKeyoard()");
        try {
            EditText edEmail = rootView.findViewById(2131231258);
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edEmail.getWindowToken(), 0);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * An address that fails the local format check never reaches the server and only animates a
     * hint. Otherwise the spinner stays up until the listener hides it.
     */
    private void checkEmail(final EditText edEmail, View view) {
        final String eMail = edEmail.getText().toString();
        if (Utils.isValidEmail(eMail)) {
            showSpinner();
            RunnableHelper.runInScope(new CheckEmail(eMail, new CheckEmailListener(this, eMail)));
        } else {
            animateMessage(getString(2131821083));
        }
    }

    /**
     * Step 2 is started without a request code here, so its outcome does not trigger
     * onActivityResult. Only the path through sendVerifyEmail closes this screen automatically.
     */
    private void openSafeguardStep2(View view) {
        Intent intent = new Intent(getActivity(), QuabetraActivity.class);
        intent.putExtra("classname", SafeguardStep2.class.getName());
        requireActivity().startActivity(intent);
    }

    private void skipSafeguard(View view) {
        QuabetraApp.soundPlayer.playClick();
        closeActivity();
    }

    /**
     * Only the button with the checked id sends the verification mail. Any other button returns
     * the user to the field by reopening the keyboard after 200 ms.
     */
    private void onChoiceDialogClick(final String email, int button) {
        if (button == 2131230863)
            sendVerifyEmail(email);
        else
            showKeyboardDelayed(200);
    }

    private void onEmailConfirmClick(final String email, int button) {
        if (button == 2131230863)
            sendVerifyEmail(email);
        else
            showKeyboardDelayed(200);
    }

    private void showKeyboard() {
        try {
            EditText edEmail = rootView.findViewById(2131231258);
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(edEmail, 0);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * The address is read from the field when the dialog opens, so edits made while the dialog is
     * showing do not change what gets sent.
     */
    private void showChoiceDialog() {
        hideVirtualKeyboard();
        final String email = ((EditText)rootView.findViewById(2131231258)).getText().toString();
        final Resources res = rootView.getResources();
        showMessageDialog(res.getString(2131820610),
                res.getString(2131820609),
                res.getString(2131820607),
                res.getString(2131820608), button -> {
            onChoiceDialogClick(email, button);
        });
    }

    /**
     * The email parameter is only displayed. Confirming sends a mail to the address typed in the
     * field, not to the one the server returned.
     */
    private void showEmailConfirm(final String email) {
        hideVirtualKeyboard();
        final String typedEmail = ((EditText)rootView.findViewById(2131231258)).getText().toString();
        final Resources res = rootView.getResources();

        // Builds "<user> <text> <email>." with the user name and the email in bold. For example,
        // with user "anna", the bold span covers 0..4, index is taken after the middle text, and
        // the second bold span starts at that space and runs to the end of the email, before the
        // period.
        SpannableStringBuilder text = new SpannableStringBuilder();
        text.append(Utils.getUsername());
        text.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), 0, text.length(), 0);
        text.append(" ");
        text.append(res.getString(2131821058));
        int index = text.length();
        text.append(" ");
        text.append(email);
        text.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), index, text.length(), 0);
        text.append(".");

        showMessageDialog(res.getString(2131821059), text,
                res.getString(2131821056),
                res.getString(2131821057), button -> {
            onEmailConfirmClick(typedEmail, button);
        });
    }

    /**
     * On success the address becomes the pending one and is marked unverified. CheckEmailListener
     * and onCreateView rely on that pending value to resend or pre-fill it.
     */
    private void sendVerifyEmail(final String eMail) {
        showSpinner();
        RunnableHelper.runInScope(new VerifyEmail(eMail, new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase server, int statusCode) {
                hideSpinner();
                if (server.isFailed()) {
                    String error = server.getErrorMessage();
                    if (!TextUtils.isEmpty(error)) {
                    }
                    showMessage(getString(2131821014), error, getString(2131821012), null);
                } else {
                    // Store email
                    Preferences.setPendingEmail(eMail);
                    Preferences.setEmailVerified(false);

                    // Open step 2
                    Intent intent = new Intent(getActivity(), QuabetraActivity.class);
                    intent.putExtra("classname", SafeguardStep2.class.getName());
                    // Request code 102 is matched in onActivityResult, so a successful step 2
                    // closes this screen too.
                    requireActivity().startActivityForResult(intent, 102);
                    // From now on the skip button leads straight to step 2, where the code that
                    // was sent can be entered without sending the mail again.
                    AnimationUtils.fadeIn(rootView.findViewById(2131230864), 2000);
                }
            }
        }));
    }

    /**
     * The keyboard is shown through a posted task after the given delay, not immediately.
     */
    private void showKeyboardDelayed(int delay) {
        Debugging.log(getLogTag(), "showVirtualKeyoard()");
        QuabetraApp.postDelayedToUiHandler(this::showKeyboard, delay);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as step 2 being closed, leaves this screen open. Closing is
        // delayed 500 ms on the UI handler.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK)
            QuabetraApp.postDelayedToUiHandler(this::closeActivity, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427417, container, false);
        applyTheme();

        Bundle bundle = getArguments();
        // Without arguments the flag keeps its default of false.
        if (bundle != null)
            connectSafeguard = bundle.getBoolean("connect-safeguard");

        // Title
        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getLight());
        title.setText(2131821085);

        // Prompt
        TextView hint = rootView.findViewById(2131231095);
        hint.setTypeface(FontHelper.getLight());
        hint.setTextColor(ThemeHelper.accentColor);

        // Edittext
        EditText edEmail = rootView.findViewById(2131231258);
        edEmail.setTypeface(FontHelper.getLight());
        edEmail.setTextColor(ThemeHelper.accentColor);

        // Buttons
        TextView button = rootView.findViewById(2131230862);
        button.setTypeface(FontHelper.getBold());
        button.setTextColor(ThemeHelper.getButtonColorStateList());
        button.setBackgroundResource(ThemeHelper.tileResId);
        button.setOnClickListener(v -> checkEmail(edEmail, v));

        TextView skipButton = rootView.findViewById(2131230864);
        skipButton.setTypeface(FontHelper.getBold());
        skipButton.setTextColor(ThemeHelper.getButtonColorStateList());
        skipButton.setBackgroundResource(ThemeHelper.tileResId);
        skipButton.setOnClickListener(this::openSafeguardStep2);

        // Pre-fill email address if any
        String eMail = Preferences.getPendingEmail();
        // With a pending address the field is pre-filled, the button text changes, and the skip
        // button is shown. The keyboard is not opened in this case.
        if (!TextUtils.isEmpty(eMail)) {
            edEmail.setText(eMail);
            button.setText(2131821081);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            // No pending address: the stored email, which may be empty, is offered, and the
            // keyboard opens after 100 ms.
            eMail = Preferences.getEmail();
            edEmail.setText(eMail);
            edEmail.requestFocus(View.FOCUS_DOWN);
            showKeyboardDelayed(100);
        }

        ImageView close = rootView.findViewById(2131230842);
        close.setOnClickListener(this::skipSafeguard);

        return rootView;
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the fragment pauses, so it does not stay open over the
        // next screen.
        hideVirtualKeyboard();
        super.onPause();
    }

    @Override
    public String getLogTag() { return "SafeguardStep1"; }
}
