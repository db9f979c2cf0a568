// Stand-in for com.google.android.ump.FormError (Google User Messaging Platform, user-messaging-platform), not served here.
package com.google.android.ump;

public final class FormError {
    private final String message;

    FormError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
