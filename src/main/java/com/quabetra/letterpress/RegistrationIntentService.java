/*
 * Fetches this installation's Firebase token and sends it to the server through RegisterPushToken,
 * skipping the request when the same token was sent recently. onHandleIntent does nothing without
 * a stored username and password. The token arrives in a completion listener, which can run after
 * onHandleIntent has returned.
 */
package com.quabetra.letterpress;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.server.RegisterPushToken;

/**
 * Registers the Firebase token of this installation on the server.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    /**
     * Applies the same recent-token test as GcmMessageHandler.onNewToken but without its
     * credentials check. onHandleIntent makes that check before calling this.
     */
    public static void registerToken(String token) {
        // skip when the same token was registered recently
        String lastRegToken = Utils.getStringPref("gcm-token", null);
        long registerTimestamp = Utils.getLongPref("last-register-token", 0);
        if (!Utils.isRecent(System.currentTimeMillis(), registerTimestamp)) {
            lastRegToken = null;
        }
        if (!TextUtils.isEmpty(lastRegToken) && lastRegToken.equals(token)) {
            Debugging.debug("RegIntentService", "GCM token is unchanged, returning...");
            return;
        }

        RunnableHelper.runInScope(new RegisterPushToken(token, null));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String username = Utils.getUsername();
            String password = Utils.getPassword();

            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                // do nothing
                return;
            }

            // getToken() is asynchronous, so an exception thrown inside the listener is not caught
            // by the surrounding try.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            String token = task.getResult();
                            Debugging.info("RegIntentService", "FCM Registration Token received");
                            registerToken(token);
                        } else {
                            // A failed fetch is only logged. No retry is scheduled here.
                            Debugging.error("RegIntentService", "Fetching FCM registration token failed:" + task.getException().getMessage());
                        }
                    });

        } catch (Exception ex) {
            Debugging.logException(ex);
        }
    }
}
