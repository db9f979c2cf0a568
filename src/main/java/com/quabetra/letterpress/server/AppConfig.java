/*
 * Fetches a remote JSON config and copies each known key into a static field of Constants and into
 * preferences. refreshIfExpired starts a fetch only when the stored number of hours has passed
 * since the last fully parsed response, and it ignores the outcome. parseResponse reads the
 * inherited responseBody and applies each key that is present. It records the time only if nothing
 * threw, then runs Constants.copyToOtherNames whether or not parsing failed.
 */
package com.quabetra.letterpress.server;

import com.quabetra.letterpress.Constants;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.AdsHelper;
import com.quabetra.letterpress.helper.RunnableHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfig extends ServerBase {

    private final static String TAG = "AppConfig";

    public AppConfig(HttpRequestListener listener) {
        super(listener);
        // The address is passed through Utils.configUrl before it is used.
        url = "https://resources.wordgame-api.example/letterpress/letterpressAndroidConfig.json";
        url = Utils.configUrl(url);
    }

    @Override protected String getLogTag() {
        return TAG;
    }

    /**
     * ttl is in hours: the default 24 gives 24 × 3,600,000 = 86,400,000 ms. A stored lastRequested
     * of 0 makes the first call fetch for any normal ttl, and a ttl of 0 or less fetches on every
     * call.
     */
    public static void refreshIfExpired() {

        // Written only at the end of a parse that threw nothing, so a failed fetch or bad JSON
        // leaves it old and the next call tries again.
        long lastRequested = Utils.getPrefLong("appconfig-lastrequested", 0L);
        long ttl = Utils.getPrefInt("appconfig-ttl", 24);

        // if live time of config data is over
        if (System.currentTimeMillis() > (lastRequested + (ttl * 60L * 60L * 1000L))) {

            // Both callbacks are empty, so nothing reports whether the refresh worked.
            final AppConfig appconfig = new AppConfig(new HttpRequestListener() {
                @Override
                public void onRequestFinished(ServerBase request, int statusCode) {
                    // errors are ignored
                }

                @Override
                public void onRequestStarted(ServerBase request) {
                    // nothing to do
                }
            });

            RunnableHelper.runInScope(appconfig);
        }
    }

    /**
     * Keys are applied one by one. An absent key leaves its current Constants value and stored
     * preference unchanged.
     */
    @Override public boolean parseResponse() {

        try {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String response = new String(responseBody);
            JSONObject obj = new JSONObject(response);

            // Stored under appconfig-ttl, the key refreshIfExpired reads, so a new value sets the
            // next refresh window.
            if (obj.has("configTTL")) {
                Constants.configTtl = obj.getInt("configTTL");
                Utils.putPrefInt("appconfig-ttl", Constants.configTtl);
            }

            if (obj.has("minAdInterval")) {
                Constants.minAdInterval = obj.getInt("minAdInterval");
                Utils.putPrefInt("minAdInterval", Constants.minAdInterval);
            }

            if (obj.has("retrieveAdOffset")) {
                Constants.retrieveAdOffset = obj.getInt("retrieveAdOffset");
                Utils.putPrefInt("retrieveAdOffset", Constants.retrieveAdOffset);
            }

            if (obj.has("adRetryInterval")) {
                Constants.adRetryInterval = obj.getInt("adRetryInterval");
                Utils.putPrefInt("adRetryInterval", Constants.adRetryInterval);
            }

            if (obj.has("onlyPopRatingToPaid")) {
                Constants.onlyPopRatingToPaid = obj.getBoolean("onlyPopRatingToPaid");
                Utils.putPrefBoolean("onlyPopRatingToPaid", Constants.onlyPopRatingToPaid);
            }

            if (obj.has("landscapeLoadInterval")) {
                Constants.landscapeLoadInterval = obj.getInt("landscapeLoadInterval");
                // The preference key is landscapeAdLoadInterval, which differs from the JSON key.
                Utils.putPrefInt("landscapeAdLoadInterval", Constants.landscapeLoadInterval);
            }

            if (obj.has("staleAdLoadInterval")) {
                Constants.staleAdLoadInterval = obj.getInt("staleAdLoadInterval");
                Utils.putPrefInt("staleAdLoadInterval", Constants.staleAdLoadInterval);
            }

            if (obj.has("displayAdInterval")) {
                Constants.displayAdInterval = obj.getInt("displayAdInterval");
                Utils.putPrefInt("displayAdInterval", Constants.displayAdInterval);
            }

            if (obj.has("useOriginalLetterTables")) {
                Constants.useOriginalLetterTables = obj.getBoolean("useOriginalLetterTables");
                Utils.putPrefBoolean("useOriginalLetterTables", Constants.useOriginalLetterTables);
            }

            if (obj.has("abandonThreshhold")) {
                Constants.abandonThreshhold = obj.getInt("abandonThreshhold");
                Utils.putPrefInt("abandonThreshhold", Constants.abandonThreshhold);
            }

            if (obj.has("maxNumSameConsonant")) {
                Constants.maxNumSameConsonant = obj.getInt("maxNumSameConsonant");
                Utils.putPrefInt("maxNumSameConsonant", Constants.maxNumSameConsonant);
            }

            if (obj.has("maxNumSameVowel")) {
                Constants.maxNumSameVowel = obj.getInt("maxNumSameVowel");
                Utils.putPrefInt("maxNumSameVowel", Constants.maxNumSameVowel);
            }

            if (obj.has("minNumVowels")) {
                Constants.minNumVowels = obj.getInt("minNumVowels");
                Utils.putPrefInt("minNumVowels", Constants.minNumVowels);
            }

            if (obj.has("maxNumVowels")) {
                Constants.maxNumVowels = obj.getInt("maxNumVowels");
                Utils.putPrefInt("maxNumVowels", Constants.maxNumVowels);
            }

            if (obj.has("gameListPageSize")) {
                Constants.gameListPageSize = obj.getInt("gameListPageSize");
                Utils.putPrefInt("gameListPageSize", Constants.gameListPageSize);
            }

            if (obj.has("presenceTTL")) {
                Constants.presenceTtl = obj.getInt("presenceTTL");
                Utils.putPrefInt("presenceTTL", Constants.presenceTtl);
            }

            if (obj.has("videoTourURL")) {
                Constants.videoTourUrl = obj.getString("videoTourURL");
                Utils.putPrefString("videoTourURL", Constants.videoTourUrl);
            }

            if (obj.has("addWordDisputeButton")) {
                Constants.addWordDisputeButton = obj.getBoolean("addWordDisputeButton");
                Utils.putPrefBoolean("addWordDisputeButton", Constants.addWordDisputeButton);
            }

            // An empty array leaves the existing ad slots; only a non-empty list replaces them.
            if (obj.has("letterpressAdSlots")) {
                List<String> adSlots = new ArrayList<>();
                JSONArray slots = obj.getJSONArray("letterpressAdSlots");
                for (int s = 0; s < slots.length(); s++) {
                    String adSlot = slots.getString(s);
                    adSlots.add(adSlot);
                }

                if (!adSlots.isEmpty()) {
                    AdsHelper.Companion.setAdSlots(adSlots);
                }
            }

            // Reached only if nothing above threw. An exception skips the remaining keys, keeps
            // those already applied and leaves this timestamp unchanged.
            Utils.putPrefLong("appconfig-lastrequested", System.currentTimeMillis());

        } catch (Exception e) {
            // we ignore any errors here
        }
        // Runs even after an exception, and the method returns true in every case, so a parse
        // failure is not reported to the caller.
        Constants.copyToOtherNames();
        return true;
    }
}
