/*
 * Handles replies for the second safeguard screen and tells apart a VerifyLink result from a
 * LinkEmail result. After a verified code, the pending email becomes the confirmed one and push
 * registration is renewed. After a linked email, onboarding flags are cleared, cached timestamps
 * and groups are reset, matches and groups are reloaded, and a dialog is shown. That dialog leads
 * back to the main activity.
 */
package com.quabetra.letterpress.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.RegistrationIntentService;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.MainActivity;
import com.quabetra.letterpress.data.GroupCache;
import com.quabetra.letterpress.helper.CustomTypefaceSpan;
import com.quabetra.letterpress.helper.FontHelper;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.server.LinkEmail;
import com.quabetra.letterpress.server.ListGroups;
import com.quabetra.letterpress.server.ListMatches;
import com.quabetra.letterpress.server.RegisterPushToken;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.server.VerifyLink;

class VerifyLinkListener extends SimpleHttpListener {
    final SafeguardStep2 fragment;

    VerifyLinkListener(SafeguardStep2 fragment) {
        this.fragment = fragment;
    }

    /**
     * The button index from the dialog is ignored, so any press opens the main activity. CLEAR_TOP
     * reuses an existing main activity instance and removes the screens above it.
     */
    private void openMainActivity(int button) {
        QuabetraApp.soundPlayer.play(2131755024);
        Intent intent = new Intent(fragment.getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from-safeguard2", true);
        fragment.getActivity().startActivity(intent);
    }

    @Override
    public void onRequestFinished(ServerBase server, int statusCode) {
        // A reply that arrives after the fragment is detached is dropped, because the code below
        // needs its activity and views.
        if (fragment.getActivity() == null || !fragment.isAdded())
            return;
        // On failure the spinner is hidden and the fragment shows the request error. No preference
        // is changed.
        if (server.isFailed()) {
            fragment.hideSpinner();
            fragment.showRequestError(server, statusCode, null);
        }
        else if (server instanceof VerifyLink) {
            // Store that Safeguard connection was successful
            Utils.putBooleanPref("connect-safeguard", false);
            // The pending address must be read before it is cleared on the next line, or the
            // confirmed email would be lost.
            Preferences.setEmail(Preferences.getPendingEmail());
            Preferences.setPendingEmail(null);
            Preferences.setEmailVerified(true);
            // A stored token is sent once and then removed. Without one, the registration service
            // is started to obtain a new token.
            String token = Utils.getStringPref("gcm-token", null);
            if (!TextUtils.isEmpty(token)) {
                RunnableHelper.runInScope(new RegisterPushToken(token, null));
                Utils.putStringPref("gcm-token", null);
            }
            else {
                // Reregister for push tokens
                Intent intent = new Intent(fragment.getActivity(), RegistrationIntentService.class);
                fragment.getActivity().startService(intent);
            }
        } else if (server instanceof LinkEmail) {
            // Marks the onboarding popups as done so that they do not appear for the linked
            // account.
            Utils.putBooleanPref("welcome-popup-shown", true);
            Utils.putBooleanPref("first-time-popups", false);
            Utils.putBooleanPref("first-time-submit", false);
            Utils.putBooleanPref("new-game-popup", false);

            // Reread list of matches and groups
            RunnableHelper.runInScope(new ListMatches(0, Constants.MATCHES_PAGE_SIZE, null));
            Utils.setMatchesTimestamp("");
            Utils.setArchiveTimestamp("");
            Utils.setGroupsTimestamp("");
            Utils.setStatsTimestamp("");
            GroupCache.instance.clear();
            // The timestamps and the group cache are reset before the group load starts, so the
            // load fills an empty cache. Its listener only fetches details after a success.
            ListGroups.Companion.load(new ListGroupsListener(this));
            fragment.hideSpinner();

            // Display popup
            Resources res = fragment.rootView.getResources();
            SpannableStringBuilder text = new SpannableStringBuilder();
            text.append(Utils.getUsername());
            text.setSpan(new CustomTypefaceSpan("", FontHelper.getBold()), 0, text.length(), 0);
            text.append(" ");
            // The "{email}" placeholder in the text is replaced with the now-confirmed address, so
            // the address must already have been stored.
            text.append(res.getString(2131821091).replace("{email}", Preferences.getEmail()));

            // The dialog has a single button, and the callback receives its index.
            fragment.showMessageDialog(res.getString(2131821092), text,
                    res.getString(2131821012), null, this::openMainActivity);
        }
    }
}
