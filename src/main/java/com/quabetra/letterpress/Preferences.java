package com.quabetra.letterpress;

import android.content.Intent;

/**
 * Convenience class for user preferences settings.
 */
public class Preferences {
    /**
     * These strings are the stored preference names. Renaming one loses existing values.
     */
    public static boolean isBlockAllChat() {
        return Utils.getBooleanPref("block-all-chat", false);
    }

    public static void setBlockAllChat(boolean blockAll) {
        Utils.setBooleanPref("block-all-chat", blockAll);
    }

    public static boolean isStatusBar() {
        return Utils.getBooleanPref("statusbar", false);
    }

    public static void setStatusBar(boolean statusBar) {
        Utils.setBooleanPref("statusbar", statusBar);
    }

    /**
     * Defaults to true, so a missing key means enabled.
     */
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

    /**
     * Shares the "use-bad-words" key with isUseBadWords(), which defaults to false.
     */
    public static void setUseBadWords(boolean useBadWords) {
        Utils.setBooleanPref("use-bad-words", useBadWords);
    }

    public static boolean isUseBadWords() {
        return Utils.getBooleanPref("use-bad-words", false);
    }

    /**
     * Returns "$9.99" until setFormattedPrice() stores a price.
     */
    public static String getFormattedPrice() {
        return Utils.getStringPref("formattedPrice", "$9.99");
    }

    public static void setFormattedPrice(String price) {
        Utils.setStringPref("formattedPrice", price);
    }

    /**
     * Returns "" rather than null when nothing is stored.
     */
    public static String getPlayerEmail() {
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
        // Stored before broadcasting, so receivers that read the preference see the new value. The
        // value is sent as the string "true" or "false".
        Utils.setBooleanPref(prefName, value);

        Intent intent2 = new Intent("com.quabetra.letterpress.settings_changed");
        intent2.putExtra("setting-name", prefName);
        intent2.putExtra("setting-value", Boolean.toString(value));
        QuabetraApp.getAppContext().sendBroadcast(intent2);
    }
}
