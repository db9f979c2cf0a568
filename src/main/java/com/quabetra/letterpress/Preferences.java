/*
 * Typed getters and setters over Utils' stored preferences, each bound to a fixed key and default,
 * plus aliases that read or write the same keys under other names. Only setBooleanSetting, and
 * setBoolean which forwards to it, also broadcasts settings_changed with the key and value. The
 * plain setters store silently, so receivers of that broadcast see only changes made through those
 * two.
 */
package com.quabetra.letterpress;

import android.content.Intent;

/**
 * Convenience class for user preferences settings.
 */
public class Preferences {
    public static boolean isBlockAllChat() {
        // Chat is unblocked by default; the status bar, both animations, sounds, word validator
        // and grouping titles default to on.
        return Utils.getBooleanPref("block-all-chat", false);
    }

    public static void setBlockAllChat(boolean blockAll) {
        Utils.setBooleanPref("block-all-chat", blockAll);
    }

    public static boolean isStatusBar() {
        return Utils.getBooleanPref("statusbar", true);
    }

    public static void setStatusBar(boolean statusBar) {
        Utils.setBooleanPref("statusbar", statusBar);
    }

    public static boolean isGameOverAnimation() {
        return Utils.getBooleanPref("gameoveranimation", true);
    }

    public static boolean isRemoveGameAnimation() {
        return Utils.getBooleanPref("removegameanimation", true);
    }

    public static boolean isSoundsEnabled() {
        return Utils.getBooleanPref("sounds", true);
    }

    public static boolean isWordValidator() {
        return Utils.getBooleanPref("wordvalidator", true);
    }

    public static boolean isGroupingTitles() {
        return Utils.getBooleanPref("groupingtitles", true);
    }

    public static void setUseBadWords(boolean useBadWords) {
        Utils.setBooleanPref("use-bad-words", useBadWords);
    }

    public static boolean isUseBadWords() {
        return Utils.getBooleanPref("use-bad-words", false);
    }

    public static String getFormattedPrice() {
        // Returns "$9.99" until setFormattedPrice stores a price.
        return Utils.getStringPref("formattedPrice", "$9.99");
    }

    public static void setFormattedPrice(String price) {
        Utils.setStringPref("formattedPrice", price);
    }

    public static String getPlayerEmail() {
        // Returns an empty string, not null, when no email is stored.
        return Utils.getStringPref("prefPlayerEmail", "");
    }

    public static void setPlayerEmail(String email) {
        Utils.setStringPref("prefPlayerEmail", email);
    }

    public static boolean isEmailVerified() {
        return Utils.getBooleanPref("prefEmailVerified", false);
    }

    public static void setEmailVerified(boolean verified) {
        Utils.setBooleanPref("prefEmailVerified", verified);
    }

    public static String getPendingEmail() {
        return Utils.getStringPref("prefPendingEmail", "");
    }

    public static void setPendingEmail(String email) {
        Utils.setStringPref("prefPendingEmail", email);
    }

    /**
     * Toggles the Q usage preference.
     * @return value of the preference before toggling
     */
    public static boolean toggleQUsage() {
        // The default is true, so the first call stores false and returns true.
        boolean current = Utils.getBooleanPref("q-usage", true);
        Utils.setBooleanPref("q-usage", !current);
        return current;
    }

    /**
     * Stores a boolean setting and broadcasts the change.
     * @param prefName preference key
     * @param value    new value
     */
    public static void setBooleanSetting(String prefName, boolean value) {
        Utils.setBooleanPref(prefName, value);

        // The value travels as the string "true" or "false", so receivers must parse it.
        Intent intent = new Intent("com.quabetra.letterpress.settings_changed");
        intent.putExtra("setting-name", prefName);
        intent.putExtra("setting-value", Boolean.toString(value));
        // Sent through the application context after the value is stored, so a receiver reading
        // the preference sees the new value.
        QuabetraApp.getAppContext().sendBroadcast(intent);
    }

    // Other names callers use for the settings above.
    public static boolean isBadWordsEnabled() { return isUseBadWords(); }
    public static boolean allowBadWords() { return isUseBadWords(); }
    public static void setBadWordsEnabled(boolean enabled) { setUseBadWords(enabled); }
    public static boolean isBlockChatEnabled() { return isBlockAllChat(); }
    public static boolean isChatDisabled() { return isBlockAllChat(); }
    public static void setBlockChatEnabled(boolean enabled) { setBlockAllChat(enabled); }
    public static boolean isSoundEnabled() { return isSoundsEnabled(); }
    public static boolean isStatusBarEnabled() { return isStatusBar(); }
    public static boolean isStatusBarShown() { return isStatusBar(); }
    public static String getEmail() { return getPlayerEmail(); }
    public static void setEmail(String email) { setPlayerEmail(email); }
    /**
     * Board break reads the game-over animation key, and break effect reads the remove-game
     * animation key.
     */
    public static boolean isBoardBreakEnabled() { return isGameOverAnimation(); }
    public static boolean isBreakEffectEnabled() { return isRemoveGameAnimation(); }
    /**
     * Word filter and word highlight both read the single wordvalidator key, so they cannot
     * differ.
     */
    public static boolean isWordFilterEnabled() { return isWordValidator(); }
    public static boolean isWordHighlightEnabled() { return isWordValidator(); }
    public static boolean showSectionHeaders() { return isGroupingTitles(); }
    public static void setNoAdsPrice(String price) { setFormattedPrice(price); }
    public static void setBoolean(String prefName, boolean value) { setBooleanSetting(prefName, value); }

    /**
     * The "q-usage" setting that toggleQUsage() flips: a Q on the board brings a U with it.
     */
    public static boolean shouldPairQWithU() {
        return Utils.getBooleanPref("q-usage", true);
    }

    public static String getUsername() {
        return Utils.getUserName();
    }

    public static void setDisplayName(String name) {
        Utils.setUserName(name);
    }

    /**
     * Signed in means a server user id is stored and no connect to another account is under way:
     * the same test MainActivity makes at start to choose the game list.
     */
    public static boolean isSignedIn() {
        return Utils.isLoggedIn() && !Utils.getBooleanPref("connect-safeguard", false);
    }

    /**
     * An account is secured once its email is verified.
     */
    public static boolean isAccountSecured() {
        return isEmailVerified();
    }

    public static void setAccountLinked(boolean linked) {
        Utils.setBooleanPref("account-linked", linked);
    }

    public static void setAccountCreated(boolean created) {
        Utils.setBooleanPref("account-created", created);
    }

    public static void setTokenSent(boolean sent) {
        Utils.setBooleanPref("token-sent", sent);
    }

    /**
     * Stores only the logged-in key. isSignedIn() does not read this key directly.
     */
    public static void setLoggedIn(boolean loggedIn) {
        Utils.setBooleanPref("logged-in", loggedIn);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        Utils.setBooleanPref("first-launch", firstLaunch);
    }
}
