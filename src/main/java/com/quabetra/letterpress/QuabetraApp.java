/*
 * Keeps app-wide state in static fields that onCreate fills in: the application context, a
 * Handler, the sound helper, and the EU and no-ads flags. Any code can then use the static helpers
 * to post work to that Handler, send Firebase Analytics events, play sounds or refresh home-screen
 * widgets without holding a Context. Until onCreate has run, the context, handler and sound helper
 * are null and posts are dropped without notice. checkEuUser fills in the EU flag from a server
 * request on its own thread, and while that flag is true no analytics event is sent.
 */
package com.quabetra.letterpress;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.data.GameCache;
import com.quabetra.letterpress.data.ImageCache;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.SoundHelper;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CheckEuUser;
import com.quabetra.letterpress.server.ServerBase;

import java.util.HashMap;

public class QuabetraApp extends Application {
    /**
     * Set once in onCreate to the Application itself, so it outlives every activity; it is null
     * before that.
     */
    private static Context appContext;
    private static int pendingCount;
    /**
     * False until a checkEuUser request finishes. While it is true, sendAnalyticsEvent returns
     * before building or sending anything.
     */
    private static boolean euUser = false;
    public static SoundHelper soundHelper;
    /** Another name for soundHelper, set with it in onCreate. */
    public static SoundHelper soundPlayer;
    private static int euStatus;

    static void setEuStatus(int status) {
        euStatus = status;
    }

    static void setEuUser(boolean euUser) {
        QuabetraApp.euUser = euUser;
    }

    /**
     * Starts a new plain Thread for each call and does not post the callback through uiHandler.
     * onComplete runs on whatever thread the request's listener is called on, so a caller that
     * touches views must post its own work.
     */
    public static void checkEuUser(CheckEuUserCallback onComplete) {
        new Thread(new CheckEuUser(new SimpleHttpListener() {
            @Override
            public void onRequestFinished(ServerBase serverBase, int completionCode) {
                // The cast relies on this listener being attached only to the CheckEuUser built
                // just above.
                CheckEuUser checkEuUser = (CheckEuUser)serverBase;
                QuabetraApp.setEuUser(checkEuUser.isEu());
                QuabetraApp.setEuStatus(checkEuUser.getEuCode());
                // Both flags are stored before the callback runs, so onComplete already sees the
                // new EU state. A null callback is allowed.
                if (onComplete != null) {
                    onComplete.onCheckComplete();
                }
            }
        })).start();
    }

    public interface CheckEuUserCallback {
        void onCheckComplete();
    }


    public static boolean isTestMode() {
        return false;
    }

    /**
     * True only while pendingCount is above zero.
     */
    public static boolean hasPendingWork() {
        return pendingCount > 0;
    }

    /**
     * Created with the no-argument Handler constructor in Application.onCreate, so it is bound to
     * the main looper. Every post helper below checks it for null first.
     */
    protected static Handler uiHandler;

    public static String getAppCode() {
        return "I0471SEJ";
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isEuUser() {
        return euUser;
    }

    private static boolean noAds = false;
    public static boolean isNoAds() {
        return noAds;
    }


    public static void logEvent(String event, HashMap params) {
        sendAnalyticsEvent(event, params);
    }

    /**
     * For example, params {"score":"5"} on a device with country "US" is sent as a Bundle with
     * score=5 and locale=US. A caller's own "locale" entry is overwritten.
     */
    public static void sendAnalyticsEvent(String event, HashMap params) {
        if (isEuUser()) {
            return;
        }
        try {
            // A null map is replaced so that the locale can still be attached.
            if (params == null) {
                params = new HashMap();
            }
            // This writes into the caller's map, so the caller sees the added "locale" key
            // afterwards.
            params.put("locale", appContext.getResources().getConfiguration().locale.getCountry());
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appContext);
            Bundle bundle = new Bundle();
            // Every value is cast to String. A non-String value throws ClassCastException, the
            // catch below logs it, and the whole event is dropped.
            for (String key : ((HashMap<String, String>)params).keySet()) {
                bundle.putString(key, (String)params.get(key));
            }
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Throwable th) {
            Debugging.logException(th);
        }
    }


    /**
     * Does nothing before onCreate has created the handler.
     */
    public static void postToUiHandler(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.post(runnable);
        }
    }

    public static void postDelayedToUiHandler(Runnable runnable, int delayMillis) {
        if (uiHandler != null) {
            // A delay of zero or less, for example 0 or -5, posts the runnable at once instead of
            // scheduling it.
            if (delayMillis > 0) {
                uiHandler.postDelayed(runnable, delayMillis);
            } else {
                uiHandler.post(runnable);
            }
        }
    }

    public static void removeFromUiHandler(Runnable runnable) {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(runnable);
        }
    }

    public static void setNoAds(boolean noAds) {
        // Only true is written to preferences. Passing false clears the in-memory flag, but the
        // stored "noads" pref stays true, so the next onCreate turns it back on.
        if (noAds) {
            Utils.putBooleanPref("noads", true);
        }
        QuabetraApp.noAds = noAds;
    }


    /**
     * Looks up the ids of every placed LPAppWidgetProvider widget and sends one update broadcast
     * that carries all of them. If no widget is placed, nothing is sent.
     */
    public static void updateAppWidgets() {
        Log.d("LetterpressApp", "updateAppWidgets(), updating app widgets: count=" + GameCache.getInstance().getCount());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getAppContext());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getAppContext(), LPAppWidgetProvider.class));
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            Intent intent = new Intent(getAppContext(), LPAppWidgetProvider.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            // Limiting the broadcast to this package keeps the update inside the app.
            intent.setPackage(QuabetraApp.appContext.getPackageName());
            getAppContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/quabetra/letterpress/QuabetraApp;->onCreate()V");
        // This hook runs before super.onCreate, so it comes ahead of the rest of the app's
        // startup.
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        appContext = this;
        uiHandler = new Handler();

        // create various helpers
        soundHelper = new SoundHelper(this);
        soundPlayer = soundHelper;
        // Firebase is set up here, before any later sendAnalyticsEvent call asks for its instance.
        FirebaseApp.initializeApp(this);

        ThemeHelper.initTheme();

        // initialize Debugging
        try {
            // If the resource cannot be read, Debugging.enabled keeps the value it already had and
            // only a stack trace is printed.
            Debugging.enabled = getResources().getBoolean(R.bool.enable_debugging);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Restores a no-ads purchase that an earlier run saved in preferences.
        if (Utils.getBooleanPref("noads", false)) {
            setNoAds(true);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the system's memory-trim level on unchanged so the image cache can decide how
        // much to release.
        ImageCache.getInstance().trimMemory(level);
    }

    // Other names callers use for the methods above.
    public static void post(Runnable runnable) { postToUiHandler(runnable); }
    public static void postToUiHandlerDelayed(Runnable runnable, int delay) { postDelayedToUiHandler(runnable, delay); }

    /**
     * Runs the task off the UI thread.
     */
    public static void execute(Runnable runnable) {
        RunnableHelper.runInScope(runnable);
    }

    /**
     * The paid version is the no-ads purchase.
     */
    public static boolean isPaidVersion() {
        return isNoAds();
    }

    public static void playClickSound() {
        soundHelper.playClick();
    }

    public static void playSound(int resourceId) {
        soundHelper.playSound(resourceId);
    }

    public static void stopSound() {
        soundHelper.stopSounds();
    }
}
