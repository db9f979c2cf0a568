// Stand-in for com.google.android.ump.ConsentInformation (Google User Messaging Platform, user-messaging-platform), not served here.
// No consent form applies here, so privacy options are never required.
package com.google.android.ump;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    ConsentInformation() {
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** Forgets the consent given; there is none to forget here. */
    public void reset() {
    }
}
