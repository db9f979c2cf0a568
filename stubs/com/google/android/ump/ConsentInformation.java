// Stand-in for com.google.android.ump.ConsentInformation (Google User Messaging Platform, user-messaging-platform), not served here.
// No consent form applies here, so privacy options are not required unless a test says so.
package com.google.android.ump;

public final class ConsentInformation {
    public enum PrivacyOptionsRequirementStatus { NOT_REQUIRED, REQUIRED }

    private static boolean privacyOptionsRequired;

    ConsentInformation() {
    }

    /** For tests only: whether the user is where privacy options must be offered. */
    public static void setPrivacyOptionsRequiredForTests(boolean required) {
        privacyOptionsRequired = required;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return privacyOptionsRequired ? PrivacyOptionsRequirementStatus.REQUIRED : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** Forgets the consent given; there is none to forget here. */
    public void reset() {
    }
}
