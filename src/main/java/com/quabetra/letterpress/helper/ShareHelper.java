/*
 * Offers a share dialog and one helper per channel. Each helper fills a message resource by
 * replacing {name} and {userid} with the current user's values, logs a "sharedApp" event and
 * launches an intent through startActivityLogged. The Facebook entry is listed only when a
 * matching app answers plain-text sends, and each dialog row maps by position onto the switch
 * cases.
 */
package com.quabetra.letterpress.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Telephony;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;

import java.util.List;
import java.util.Locale;

public class ShareHelper {
    /**
     * The shareVia methods are package-level entry points, and each passes its arguments unchanged
     * to a private builder below.
     */
    static void shareViaEmail(Activity context, int subjectRes, int shareMessageRes) {
        sendEmailIntent(context, subjectRes, shareMessageRes);
    }

    static void shareViaFacebook(Activity context, int subjectRes, int shareMessageRes) {
        copyAndShareFacebook(context, subjectRes, shareMessageRes);
    }

    static void shareViaChooser(Activity context, int subjectRes, int shareMessageRes) {
        shareTextChooser(context, subjectRes, shareMessageRes);
    }

    static void shareViaSms(Activity context, int subjectRes, int shareMessageRes) {
        sendSmsIntent(context, subjectRes, shareMessageRes);
    }

    static void shareViaTwitter(Activity context, int subjectRes, int shareMessageRes, int tweetTextRes) {
        sendTwitterIntent(context, subjectRes, shareMessageRes, tweetTextRes);
    }

    /**
     * Scans the activities that accept a plain-text ACTION_SEND and matches the package prefix
     * after lowercasing it in the English locale; the first match returns true.
     */
    public static boolean hasFacebookApp(Activity activity) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        List<ResolveInfo> info = activity.getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo resInfo : info) {
            if (resInfo.activityInfo.packageName.toLowerCase(Locale.ENGLISH).startsWith("com.facebook.katana")) {
                shareIntent.setPackage(resInfo.activityInfo.packageName);
                return true;
            }
        }
        return false;
    }

    public static void showShareDialog(final Activity activity) {
        try {
            final boolean hasFacebook = hasFacebookApp(activity);
            CharSequence[] list;
            // The order of the list must match the switch cases below.
            if (hasFacebook)
                list = new CharSequence[]{"Facebook", "Twitter", "Email", "SMS", "All Share Options"};
            else
                list = new CharSequence[]{"Twitter", "Email", "SMS", "All Share Options"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_title_share);
            builder.setItems(list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Without Facebook the list starts at Twitter, so the index is shifted by
                        // one: tapping "Email" gives 1, which becomes 2 and reaches case 2.
                        if (!hasFacebook)
                            which++;
                        switch (which) {
                            case 0:
                                shareViaFacebook(activity, R.string.subject_share, R.string.default_share_message);
                                break;
                            case 1:
                                shareViaTwitter(activity, R.string.subject_share, R.string.default_share_message, R.string.default_tweet_text);
                                break;
                            case 2:
                                shareViaEmail(activity, R.string.subject_share, R.string.default_share_message);
                                break;
                            case 3:
                                shareViaSms(activity, R.string.subject_share, R.string.default_share_message);
                                break;
                            case 4:
                                shareViaChooser(activity, R.string.subject_share, R.string.default_share_message);
                                break;
                        }
                        // If a share call throws, the dialog is not dismissed here and the
                        // exception is reported.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Debugging.reportException(e);
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Debugging.reportException(e);
        }
    }

    private static void sendEmailIntent(Activity context, int subjectRes, int shareMessageRes) {
        QuabetraApp.logEvent("sharedApp", null);

        // For example, "id {userid}" with user id 42 becomes "id 42".
        String message = context.getString(shareMessageRes).replace("{name}", Utils.getUserName()).replace("{userid}", Utils.getUserId());

        EmailIntentBuilder.from(context)
                .addTo("feedback@mail.example")
                .setSubject(context.getString(subjectRes))
                .setBody(message)
                .send();
    }

    /**
     * Sends the store link as text to the Facebook app if one is found, or else opens the Facebook
     * web sharer for that link. The filled message goes only to the clipboard, and a hint toast
     * follows.
     */
    private static void copyAndShareFacebook(final Activity activity, int subjectRes, int shareMessageRes) {
        try {
            String SHARE_WEBLINK = "https://play.google.com/store/apps/details?id=" + "com.quabetra.letterpress";
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, SHARE_WEBLINK);
            
            boolean found = false;
            List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resInfo : list) {
                if (resInfo.activityInfo.packageName.toLowerCase(Locale.ENGLISH).startsWith("com.facebook.katana")) {
                    intent.setPackage(resInfo.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            if (!found) {
                String urlToShare = "https://www.facebook.com/sharer/sharer.php?u=" + SHARE_WEBLINK;
                // The ACTION_VIEW intent replaces the send intent, so the EXTRA_TEXT set above is
                // not carried over.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToShare));
            }
            // The share text goes to the clipboard so the user can paste it into the post
            String message = activity.getString(shareMessageRes).replace("{name}", Utils.getUserName()).replace("{userid}", Utils.getUserId());
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("Share Letterpress", message));
            QuabetraApp.logEvent("sharedApp", null);
            startActivityLogged(activity, intent);
            
            // The hint appears 2000 ms after the launch, while the other app is likely in front.
            QuabetraApp.postDelayedToUiHandler(new Runnable() {
                @Override
                public void run() {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    final String text = "Long-press and click PASTE to enter the share text.";
                    ssb.append(text);
                    ssb.setSpan(new CustomTypefaceSpan("", FontHelper.getMedium()), 0, ssb.length(), 0);
                    // Characters 21 to 25 are "PASTE": "Long-press" fills 0 to 9, and the spaces,
                    // "and" and "click" fill 10 to 20. That word gets the black face; the rest
                    // keeps the medium face.
                    ssb.setSpan(new CustomTypefaceSpan("", FontHelper.getBlack()), 21, 26, 0);
                    
                    Toast.makeText(activity, ssb, Toast.LENGTH_LONG).show();
                }
            }, 2000);
        } catch (Exception e) {
            Debugging.reportException(e);
        }
    }

    /**
     * Offers the filled message and the subject to any app that accepts plain text, through the
     * system chooser.
     */
    private static void shareTextChooser(Activity context, int subjectRes, int shareMessageRes) {
        String message = context.getString(shareMessageRes).replace("{name}", Utils.getUserName()).replace("{userid}", Utils.getUserId());
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(subjectRes));
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        QuabetraApp.logEvent("sharedApp", null);
        startActivityLogged(context, Intent.createChooser(shareIntent, context.getString(R.string.dialog_title_share)));
    }

    private static void sendSmsIntent(Activity context, int subjectRes, int shareMessageRes) {
        String message = context.getString(shareMessageRes).replace("{name}", Utils.getUserName()).replace("{userid}", Utils.getUserId());
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        try {
            // Aims the intent at the default SMS app when the platform names one; a failed lookup
            // is ignored, and every app that accepts the type stays eligible.
            String packageName = Telephony.Sms.getDefaultSmsPackage(context);
            if (packageName != null)
                share.setPackage(packageName);
        } catch (Exception e) {
        }

        // The type is image/png, but only the sms_body extra carries content.
        share.setType("image/png");
        share.putExtra("sms_body", message);
        QuabetraApp.logEvent("sharedApp", null);
        startActivityLogged(context, Intent.createChooser(share, context.getString(R.string.dialog_title_share)));
    }

    /**
     * Opens the Twitter composer with the subject and message when the app is installed.
     */
    private static void sendTwitterIntent(Activity context, int subjectRes, int shareMessageRes, int tweetTextRes) {
        String message = context.getString(shareMessageRes).replace("{name}", Utils.getUserName()).replace("{userid}", Utils.getUserId());
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(subjectRes));
        intent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // getPackageInfo throws when the package is absent, and the catch block then switches
            // to the web intent.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            intent.setClassName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        } catch (Exception e) {
            // No Twitter app installed: fall back to the web intent
            String text = context.getString(tweetTextRes).replace("{name}", Utils.getUserName()).replace("{userid}", Utils.getUserId());
            String url = "http://www.twitter.com/intent/tweet?url={url}&text=" + text;
            // The {url} placeholder is replaced with the store link, and the tweet text from
            // tweetTextRes stays after "text=".
            url = url.replace("{url}", "https://play.google.com/store/apps/details?id=" + "com.quabetra.letterpress");
            intent.setData(Uri.parse(url));
        }
        QuabetraApp.logEvent("sharedApp", null);
        startActivityLogged(context, intent);
    }

    // Logs the call, then starts the activity; a null intent is ignored
    public static void startActivityLogged(Activity activity, Intent intent) {
        // The log line is written even for a null intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
