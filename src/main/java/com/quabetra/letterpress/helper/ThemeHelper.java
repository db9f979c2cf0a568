/*
 * Holds the active color theme as a theme name plus a set of static colors and drawable resource
 * ids that screens read directly. initTheme loads the saved theme, or picks dark or light by night
 * mode, and setCurrentTheme saves a new one. Both assign currentTheme and then call applyTheme.
 * applyTheme fills the base fields from resources, copies them into a second set of names, derives
 * two half-transparent colors and broadcasts a theme-changed intent limited to the app's package.
 * getTileColor, getAccentColor, getHighlightColor and getTextColor look up one color for any theme
 * name without touching the shared fields.
 */
package com.quabetra.letterpress.helper;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;

public class ThemeHelper {

    /**
     * Stays "light" until initTheme or setCurrentTheme runs. Until then the static color fields
     * keep their default 0, which is fully transparent.
     */
    private static String currentTheme = "light";       // color theme

    /**
     * The theme's text_on_board color, not its accent color. It is copied into textColor and
     * currentAccentColor and is used as the enabled button text color.
     */
    public static int accentColor;
    /**
     * The theme's tile color. It is used for pressed button text, backgroundColor and panelColor,
     * and on dark, glow and pop also for boardColor and tileTextColor.
     */
    public static int primaryColor;
    /**
     * The theme's accent color, which becomes myColor, infoColor and the base of
     * translucentHighlightColor.
     */
    public static int highlightColor;
    /**
     * The theme's highlight color, which becomes opponentColor and the base of
     * translucentSecondaryColor.
     */
    public static int secondaryColor;
    /**
     * highlightColor with its alpha set to 127 out of 255, roughly half opaque, recomputed on
     * every applyTheme.
     */
    public static int translucentHighlightColor;
    public static int translucentSecondaryColor;
    /**
     * Black for light, pink, forest and contrast, the tile color for dark, glow and pop, and the
     * pop theme's board text color for retro.
     */
    public static int boardColor;
    /**
     * Black for light and retro, the light theme's tile color for pink and contrast, and the
     * theme's own tile color for forest, dark, glow and pop.
     */
    public static int tileTextColor;
    public static int hintColor;
    /**
     * Also copied into panelBackground after the switch.
     */
    public static int backgroundResId;
    public static int tileResId;
    public static int buttonResId;
    public static int iconResId;
    public static int styleResId;

    /**
     * The same theme under the names the screens read, set with the fields above: text in the
     * board text color, screen and panel backgrounds in the tile color, your tiles in
     * highlightColor and the opponent's in secondaryColor, and the info button as a ring in
     * highlightColor.
     */
    public static int textColor;
    public static int backgroundColor;
    public static int panelColor;
    public static int myColor;
    public static int opponentColor;
    public static int currentAccentColor;
    public static int infoColor;
    /**
     * Set inside applyTheme's switch to the theme's ring drawable, while the other fields of this
     * group are copied after the switch.
     */
    public static int infoDrawableId;
    public static int buttonBackground;
    /**
     * Chosen by isDarkTheme, which reads currentTheme rather than the name passed to applyTheme.
     */
    public static int accentButtonBackground;
    public static int panelBackground;


    /**
     * An unknown name returns the light tile color, because resid starts there and no case
     * replaces it. A null name throws NullPointerException from the String switch.
     */
    public static int getTileColor(String theme) {
        int resid = R.color.light_tile;
        switch (theme) {
            case "light":
                resid = R.color.light_tile;
                break;
            case "pink":
                resid = R.color.pink_tile;
                break;
            case "forest":
                resid = R.color.forest_tile;
                break;
            case "contrast":
                resid = R.color.contrast_tile;
                break;
            case "dark":
                resid = R.color.dark_tile;
                break;
            case "glow":
                resid = R.color.glow_tile;
                break;
            case "pop":
                resid = R.color.pop_tile;
                break;
            case "retro":
                resid = R.color.retro_tile;
                break;
        }

        // Resolved through the application context on each call, so it works before applyTheme has
        // ever run.
        return QuabetraApp.getAppContext().getResources().getColor(resid);
    }

    /**
     * Reads primaryColor and accentColor as they are at call time, so it must run after
     * applyTheme. A list built earlier keeps the old colors after a theme change.
     */
    public static ColorStateList getButtonColorStateList(){
        int disabledButtonTextColor = QuabetraApp.getAppContext().getResources().getColor(R.color.disabled_button_text);

        // ColorStateList uses the first spec that matches a view's state, and a pressed button is
        // also enabled. Pressed must therefore stay ahead of enabled, or pressed text would show
        // accentColor.
        return new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},    // pressed
                        new int[]{android.R.attr.state_enabled},    // enabled
                        new int[]{-android.R.attr.state_enabled},   // disabled
                },
                new int[] {
                        primaryColor,
                        accentColor,
                        disabledButtonTextColor
                }
        );
    }

    /**
     * An unknown name returns the light accent color, since resid starts there.
     */
    public static int getAccentColor(String theme) {
        int resid = R.color.light_accent;
        switch (theme) {
            case "light":
                resid = R.color.light_accent;
                break;
            case "pink":
                resid = R.color.pink_accent;
                break;
            case "forest":
                resid = R.color.forest_accent;
                break;
            case "contrast":
                resid = R.color.contrast_accent;
                break;
            case "dark":
                resid = R.color.dark_accent;
                break;
            case "glow":
                resid = R.color.glow_accent;
                break;
            case "pop":
                resid = R.color.pop_accent;
                break;
            case "retro":
                resid = R.color.retro_accent;
                break;
        }

        return QuabetraApp.getAppContext().getResources().getColor(resid);
    }

    /**
     * Returns the theme's highlight color, the value applyTheme stores in secondaryColor rather
     * than highlightColor.
     */
    public static int getHighlightColor(String theme) {
        // unknown themes fall back to the light theme's text color
        int resid = R.color.light_text_on_board;
        switch (theme) {
            case "light":
                resid = R.color.light_highlight;
                break;
            case "pink":
                resid = R.color.pink_highlight;
                break;
            case "forest":
                resid = R.color.forest_highlight;
                break;
            case "contrast":
                resid = R.color.contrast_highlight;
                break;
            case "dark":
                resid = R.color.dark_highlight;
                break;
            case "glow":
                resid = R.color.glow_highlight;
                break;
            case "pop":
                resid = R.color.pop_highlight;
                break;
            case "retro":
                resid = R.color.retro_highlight;
                break;
        }

        return QuabetraApp.getAppContext().getResources().getColor(resid);
    }

    /**
     * Returns the same text_on_board color that applyTheme stores as accentColor and textColor. An
     * unknown name gives the light value.
     */
    public static int getTextColor(String theme) {
        int resid = R.color.light_text_on_board;
        switch (theme) {
            case "light":
                resid = R.color.light_text_on_board;
                break;
            case "pink":
                resid = R.color.pink_text_on_board;
                break;
            case "forest":
                resid = R.color.forest_text_on_board;
                break;
            case "contrast":
                resid = R.color.contrast_text_on_board;
                break;
            case "dark":
                resid = R.color.dark_text_on_board;
                break;
            case "glow":
                resid = R.color.glow_text_on_board;
                break;
            case "pop":
                resid = R.color.pop_text_on_board;
                break;
            case "retro":
                resid = R.color.retro_text_on_board;
                break;
        }

        return QuabetraApp.getAppContext().getResources().getColor(resid);
    }

    /**
     * Text on buttons drawn with buttonBackground.
     */
    public static ColorStateList getButtonTextColor() {
        // Builds a new list on each call from the colors at that moment.
        return getButtonColorStateList();
    }

    public static String getCurrentTheme() {
        return currentTheme;
    }

    /**
     * Every resource lookup goes through QuabetraApp.getAppContext, so call this only once that
     * context is available.
     */
    public static void initTheme() {

        // default used when no theme has been saved yet
        String def;
        // This default matters only when no theme is saved. A saved value wins whatever the night
        // mode is.
        if (Utils.isNightMode()) {
            def = "dark";
        } else {
            def = "light";
        }

        Debugging.log("Letterpress", "initializeTheme() default=" + def);
        // currentTheme is set before applyTheme because applyTheme's isDarkTheme call reads this
        // field, not its argument.
        currentTheme = Utils.getPrefString("current-theme", def);
        applyTheme(currentTheme);
    }

    /**
     * Only dark, pop and glow count as dark. light, pink, forest, contrast, retro and unknown
     * names all return false.
     */
    public static boolean isDarkTheme() {
        switch (currentTheme) {
            case "dark":
            case "pop":
            case "glow":
                return true;
        }
        return false;
    }

    /**
     * Sends the same intent that applyTheme ends with, without changing any theme field.
     */
    public static void broadcastThemeChanged() {

        // notify others about theme change
        final Intent intent = new Intent("com.quabetra.letterpress.theme_changed");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(QuabetraApp.getAppContext().getPackageName());
        QuabetraApp.getAppContext().sendBroadcast(intent);
    }

    /**
     * The name is saved before it is applied, so an unknown name is still stored and initTheme
     * reads it back on the next start.
     */
    public static void setCurrentTheme(String theme) {
        Debugging.log("Letterpress", "setCurrentTheme() " + theme);

        Utils.putPrefString("current-theme", theme);
        // Assigned before applyTheme for the same isDarkTheme reason as in initTheme.
        currentTheme = theme;
        applyTheme(theme);
    }

    /**
     * An unknown name matches no case, so the base fields keep their previous values (0 on a first
     * call). The copies, translucent colors and broadcast below still run.
     */
    private static void applyTheme(String theme) {
        Resources resources = QuabetraApp.getAppContext().getResources();

        switch (theme) {
            case "light":
                // Each case puts the theme's text_on_board color in accentColor, its accent in
                // highlightColor and its highlight in secondaryColor.
                accentColor = resources.getColor(R.color.light_text_on_board);
                primaryColor = resources.getColor(R.color.light_tile);
                highlightColor = resources.getColor(R.color.light_accent);
                secondaryColor = resources.getColor(R.color.light_highlight);
                boardColor = Color.BLACK;
                hintColor = resources.getColor(R.color.light_hint);
                tileTextColor = Color.BLACK;
                backgroundResId = R.drawable.theme_window_background_light;
                tileResId = R.drawable.tile_bg_light;
                buttonResId = R.drawable.button_material_light;
                iconResId = R.drawable.glyphter_font_icon_light_theme;
                infoDrawableId = R.drawable.ring_light;
                styleResId = 2131034884;
                break;

            case "pink":
                accentColor = resources.getColor(R.color.pink_text_on_board);
                primaryColor = resources.getColor(R.color.pink_tile);
                highlightColor = resources.getColor(R.color.pink_accent);
                secondaryColor = resources.getColor(R.color.pink_highlight);
                boardColor = Color.BLACK;
                tileTextColor = resources.getColor(R.color.light_tile);
                hintColor = resources.getColor(R.color.pink_hint);
                backgroundResId = R.drawable.theme_window_background_pink;
                tileResId = R.drawable.tile_bg_pink;
                buttonResId = R.drawable.button_material_pink;
                iconResId = R.drawable.glyphter_font_icon_pink_theme;
                infoDrawableId = R.drawable.ring_pink;
                styleResId = 2131034885;
                break;

            case "forest":
                accentColor = resources.getColor(R.color.forest_text_on_board);
                primaryColor = resources.getColor(R.color.forest_tile);
                highlightColor = resources.getColor(R.color.forest_accent);
                secondaryColor = resources.getColor(R.color.forest_highlight);
                boardColor = Color.BLACK;
                // Reads primaryColor, so it must stay after the assignment above.
                tileTextColor = primaryColor;
                hintColor = resources.getColor(R.color.forest_hint);
                backgroundResId = R.drawable.theme_window_background_forest;
                tileResId = R.drawable.tile_bg_forest;
                buttonResId = R.drawable.button_material_forest;
                iconResId = R.drawable.glyphter_font_icon_forest_theme;
                infoDrawableId = R.drawable.ring_forest;
                styleResId = 2131034882;
                break;

            case "contrast":
                accentColor = resources.getColor(R.color.contrast_text_on_board);
                primaryColor = resources.getColor(R.color.contrast_tile);
                highlightColor = resources.getColor(R.color.contrast_accent);
                secondaryColor = resources.getColor(R.color.contrast_highlight);
                boardColor = Color.BLACK;
                tileTextColor = resources.getColor(R.color.light_tile);
                hintColor = resources.getColor(R.color.contrast_hint);
                backgroundResId = R.drawable.theme_window_background_contrast;
                tileResId = R.drawable.tile_bg_contrast;
                buttonResId = R.drawable.button_material_contrast;
                iconResId = R.drawable.glyphter_font_icon_contrast_theme;
                infoDrawableId = R.drawable.ring_contrast;
                styleResId = 2131034880;
                break;

            case "dark":
                accentColor = resources.getColor(R.color.dark_text_on_board);
                primaryColor = resources.getColor(R.color.dark_tile);
                highlightColor = resources.getColor(R.color.dark_accent);
                secondaryColor = resources.getColor(R.color.dark_highlight);
                // boardColor takes the tile color and tileTextColor copies boardColor, so these
                // two lines must stay in this order after primaryColor.
                boardColor = primaryColor;
                tileTextColor = boardColor;
                hintColor = resources.getColor(R.color.dark_hint);
                backgroundResId = R.drawable.theme_window_background_dark;
                tileResId = R.drawable.tile_bg_dark;
                buttonResId = R.drawable.button_material_dark;
                iconResId = R.drawable.glyphter_font_icon_dark_theme;
                infoDrawableId = R.drawable.ring_dark;
                styleResId = 2131034881;
                break;

            case "glow":
                accentColor = resources.getColor(R.color.glow_text_on_board);
                primaryColor = resources.getColor(R.color.glow_tile);
                highlightColor = resources.getColor(R.color.glow_accent);
                secondaryColor = resources.getColor(R.color.glow_highlight);
                // Same order dependency as in the dark case: primaryColor, then boardColor, then
                // tileTextColor.
                boardColor = primaryColor;
                tileTextColor = boardColor;
                hintColor = resources.getColor(R.color.glow_hint);
                backgroundResId = R.drawable.theme_window_background_glow;
                tileResId = R.drawable.tile_bg_glow;
                buttonResId = R.drawable.button_material_glow;
                iconResId = R.drawable.glyphter_font_icon_glow_theme;
                infoDrawableId = R.drawable.ring_glow;
                styleResId = 2131034883;
                break;

            case "pop":
                accentColor = resources.getColor(R.color.pop_text_on_board);
                primaryColor = resources.getColor(R.color.pop_tile);
                highlightColor = resources.getColor(R.color.pop_accent);
                secondaryColor = resources.getColor(R.color.pop_highlight);
                hintColor = resources.getColor(R.color.pop_hint);
                // hintColor is set earlier here than in the other cases, but boardColor and
                // tileTextColor still follow primaryColor in the needed order.
                boardColor = primaryColor;
                tileTextColor = boardColor;
                backgroundResId = R.drawable.theme_window_background_pop;
                tileResId = R.drawable.tile_bg_pop;
                buttonResId = R.drawable.button_material_pop;
                iconResId = R.drawable.glyphter_font_icon_pop_theme;
                infoDrawableId = R.drawable.ring_pop;
                styleResId = 2131034886;
                break;

            case "retro":
                accentColor = resources.getColor(R.color.retro_text_on_board);
                primaryColor = resources.getColor(R.color.retro_tile);
                highlightColor = resources.getColor(R.color.retro_accent);
                secondaryColor = resources.getColor(R.color.retro_highlight);
                // Retro's board uses the pop theme's text_on_board color rather than a retro
                // color.
                boardColor = resources.getColor(R.color.pop_text_on_board);
                tileTextColor = Color.BLACK;
                hintColor = resources.getColor(R.color.retro_hint);
                backgroundResId = R.drawable.theme_window_background_retro;
                tileResId = R.drawable.tile_bg_retro;
                buttonResId = R.drawable.button_material_retro;
                iconResId = R.drawable.glyphter_font_icon_retro_theme;
                infoDrawableId = R.drawable.ring_retro;
                styleResId = 2131034887;
                break;
        }

        // These copies run after the switch for every name, so they match whatever the base fields
        // now hold.
        textColor = accentColor;
        backgroundColor = primaryColor;
        panelColor = primaryColor;
        myColor = highlightColor;
        opponentColor = secondaryColor;
        currentAccentColor = accentColor;
        infoColor = highlightColor;
        buttonBackground = buttonResId;
        panelBackground = backgroundResId;
        // dark, pop and glow get the dark round button. Because the choice reads currentTheme,
        // callers must assign currentTheme before calling applyTheme.
        accentButtonBackground = isDarkTheme() ? R.drawable.round_button_dark : R.drawable.round_button_light;

        // some more theme specific information
        translucentHighlightColor = Color.argb(127,
                Color.red(highlightColor),
                Color.green(highlightColor),
                Color.blue(highlightColor)
        );

        // Example: secondaryColor 0xFF3366CC becomes 0x7F3366CC. The original alpha is dropped and
        // only red, green and blue carry over.
        translucentSecondaryColor = Color.argb(127,
                Color.red(secondaryColor),
                Color.green(secondaryColor),
                Color.blue(secondaryColor)
        );

        // notify about theme change
        final Intent intent = new Intent("com.quabetra.letterpress.theme_changed");
        // Sent on every apply, including the one in initTheme at start, so receivers can get a
        // notice even when the theme has not changed.
        intent.setPackage(QuabetraApp.getAppContext().getPackageName());
        QuabetraApp.getAppContext().sendBroadcast(intent);
    }
}
