// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform, user-messaging-platform), not served here.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final ConsentInformation CONSENT_INFORMATION = new ConsentInformation();

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return CONSENT_INFORMATION;
    }

    /**
     * Where privacy options are required the form is dismissed with nothing changed; elsewhere
     * there is no form, and the listener hears of that as an error.
     */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        boolean required = CONSENT_INFORMATION.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onConsentFormDismissed(required ? null : new FormError("Privacy options form is not required.")));
    }
}
