/*
 * Receives the server's answer to an email check made from the first safeguard screen and chooses
 * the next step for that screen. The step is one of: an error message, a note that the address is
 * already verified, a new verification mail, a prompt to confirm taking over an address held by
 * another account, or a dialog. The listener reads the stored email settings before it looks at
 * the account flags. It drives the fragment only through that fragment's package-level trigger
 * helpers.
 */
package com.quabetra.letterpress.fragment;

import android.text.TextUtils;

import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.data.GameCache;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.CheckEmail;
import com.quabetra.letterpress.server.ServerBase;

class CheckEmailListener extends SimpleHttpListener {
    final SafeguardStep1 fragment;
    final String email;

    CheckEmailListener(SafeguardStep1 fragment, String email) {
        this.fragment = fragment;
        this.email = email;
    }

    @Override
    public void onRequestFinished(ServerBase server, int statusCode) {
        // The reply can arrive after the fragment has left its activity, and its strings and views
        // can no longer be used then, so the result is dropped.
        if (fragment.getActivity() == null || !fragment.isAdded())
            return;
        fragment.hideSpinner();
        CheckEmail checkEmail = (CheckEmail) server;
        if (server.isFailed()) {
            String error = server.getErrorMessage();
            if (!TextUtils.isEmpty(error)) {
            }
            fragment.showMessage(fragment.getString(2131821014), error,
                    fragment.getString(2131821012), null);
        } else if (Preferences.isEmailVerified() && email.equals(
                Preferences.getEmail())) {
            // The typed address matches the one already stored as verified, so no mail is sent and
            // only a short message is animated.
            fragment.animateMessage(fragment.getString(2131821079));
        } else if (email.equals(Preferences.getPendingEmail())) {
            // The address is the one a verification mail was already sent to, so the mail is sent
            // again without consulting the account flags.
            SafeguardStep1.triggerVerifyEmail(fragment, email);
        } else {
            // Reached only when the address is neither the verified one nor the pending one. From
            // here the server's two flags, whether the address has an account and whether it is
            // this user's account, pick the branch.
            if (checkEmail.getEmailHasAccount() && checkEmail.getSameAccount()) {
                // Email is in use and we own it
                SafeguardStep1.triggerVerifyEmail(fragment, email);
            } else if (checkEmail.getEmailHasAccount() && !checkEmail.getSameAccount() && !Preferences.isEmailVerified() && !SafeguardStep1.isConnectSafeguard(fragment)) {
                // Email is in use by someone else
                if (GameCache.getInstance().hasMatches())
                    SafeguardStep1.triggerEmailConfirm(fragment, checkEmail.getUserName());
                else
                    SafeguardStep1.triggerVerifyEmail(fragment, email);
            } else if (!checkEmail.getEmailHasAccount() && Preferences.isEmailVerified()) {
                // The address has no account yet while this user already has a verified address,
                // so the user decides in a dialog instead of a mail being sent at once.
                SafeguardStep1.triggerChoiceDialog(fragment);
            } else {
                SafeguardStep1.triggerVerifyEmail(fragment, email);
            }
        }
    }
}
