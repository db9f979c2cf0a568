/*
 * Holds app-wide tuning values as mutable statics. loadConstants() fills them once from stored
 * preferences, using the built-in defaults for missing keys, then copyToOtherNames() mirrors
 * several of them under the second set of names the game code reads. The copies are plain
 * assignments, so a later change to a first-set field is not seen under its other name until
 * copyToOtherNames() runs again. Call init() or loadConstants() before reading any field; until
 * then ints read 0, booleans false and strings null.
 */
package com.quabetra.letterpress;

public class Constants {
    public static int firstReserved;
    public static int secondReserved;
    public static int configTtl;
    public static int adRetryInterval;
    public static int minAdInterval;
    public static int retrieveAdOffset;
    public static boolean onlyPopRatingToPaid;
    public static int landscapeLoadInterval;
    public static int staleAdLoadInterval;
    public static int displayAdInterval;
    public static boolean useOriginalLetterTables;
    public static int abandonThreshold;
    public static int maxNumSameConsonant;
    public static int maxNumSameVowel;
    public static int minNumVowels;
    public static int maxNumVowels;
    public static int gameListPageSize;
    public static int presenceTtl;
    public static String videoTourUrl;
    public static boolean addWordDisputeButton;

    public static final String DEFAULT_VIDEO_TOUR_URL = "http://media.example/LP_video_tour_3_0.mp4";
    public static final String VIDEO_TOUR_URL = DEFAULT_VIDEO_TOUR_URL;

    /**
     * AppConfig's name for abandonThreshold, which it fetches into the shared stored key
     * "abandonThreshhold".
     */
    public static int abandonThreshhold;

    /**
     * Size in px of one board cell, set by the game screen when it lays out the board.
     */
    public static int letterWidth;
    public static int letterHeight;

    // Other names the game code reads for the stored values above; loadConstants() copies them.
    public static int MATCH_PAGE_SIZE;
    public static int MATCHES_PAGE_SIZE;
    public static int MATCH_LIST_LIMIT;
    public static int adIntervalSeconds;
    public static boolean feedbackEnabled;
    public static boolean useOldLetterGenerator;
    public static int minVowels;
    public static int maxVowels;
    public static int maxIndividualVowels;
    public static int maxIndividualConsonants;

    /**
     * Makes loadConstants() read the stored values only on its first call in a process. Nothing
     * here resets it, so later calls return at once even after stored values change.
     */
    private static boolean loaded = false;

    public static void loadConstants() {
        if (loaded) {
            return;
        }
        // Set before any read, so the flag is already true if a read below throws.
        loaded = true;
        // Several stored keys differ from the field names ("appconfig-ttl",
        // "landscapeAdLoadInterval", "presenceTTL", "videoTourURL"). Renaming a key reads a
        // different stored value and falls back to the default.
        configTtl = Utils.getIntPref("appconfig-ttl", 12);
        adRetryInterval = Utils.getIntPref("adRetryInterval", 5);
        minAdInterval = Utils.getIntPref("minAdInterval", 0);
        retrieveAdOffset = Utils.getIntPref("retrieveAdOffset", 30);
        onlyPopRatingToPaid = Utils.getBooleanPref("onlyPopRatingToPaid", false);
        landscapeLoadInterval = Utils.getIntPref("landscapeAdLoadInterval", 15);
        // The default is 60*60*8 = 28800.
        staleAdLoadInterval = Utils.getIntPref("staleAdLoadInterval", 60*60*8);
        // The default is 60*10 = 600, which copyToOtherNames() also stores as adIntervalSeconds.
        displayAdInterval = Utils.getIntPref("displayAdInterval", 60*10);
        useOriginalLetterTables = Utils.getBooleanPref("useOriginalLetterTables", false);
        abandonThreshold = Utils.getIntPref("abandonThreshhold", 5);
        maxNumSameConsonant = Utils.getIntPref("maxNumSameConsonant", 3);
        maxNumSameVowel = Utils.getIntPref("maxNumSameVowel", 3);
        minNumVowels = Utils.getIntPref("minNumVowels", 5);
        maxNumVowels = Utils.getIntPref("maxNumVowels", 7);
        gameListPageSize = Utils.getIntPref("gameListPageSize", 50);
        presenceTtl = Utils.getIntPref("presenceTTL", 4);
        videoTourUrl = Utils.getStringPref("videoTourURL", DEFAULT_VIDEO_TOUR_URL);
        addWordDisputeButton = Utils.getBooleanPref("addWordDisputeButton", false);

        // Runs last, so the copies take the values just read instead of zeros.
        copyToOtherNames();
    }

    /**
     * Copies the values above into the other names the game code reads; AppConfig calls it again
     * once fetched values have replaced them.
     */
    public static void copyToOtherNames() {
        // All three page-size names take gameListPageSize, 50 by default.
        MATCH_PAGE_SIZE = gameListPageSize;
        MATCHES_PAGE_SIZE = gameListPageSize;
        MATCH_LIST_LIMIT = gameListPageSize;
        adIntervalSeconds = displayAdInterval;
        feedbackEnabled = addWordDisputeButton;
        useOldLetterGenerator = useOriginalLetterTables;
        minVowels = minNumVowels;
        maxVowels = maxNumVowels;
        maxIndividualVowels = maxNumSameVowel;
        maxIndividualConsonants = maxNumSameConsonant;
    }

    /**
     * A second entry point to the same one-time load. A repeat call does nothing.
     */
    public static void init() {
        loadConstants();
    }
}
