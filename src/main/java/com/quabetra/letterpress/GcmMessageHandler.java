/*
 * Handles Firebase Cloud Messaging traffic. onNewToken decides whether a fresh token must be sent
 * to the server. onMessageReceived turns a data payload into a status-bar notification when no
 * screen is current, or into app-internal broadcasts when one is. For the match types 101, 102,
 * 103, 105, 106, 107, 110 and 113 with a matchId, it also fetches the match through MatchDetail.
 * The result either updates GameCache and broadcasts match_updated, or posts a notification
 * pointing at the game's other group. Every broadcast sent here is limited to this package by
 * setPackage.
 */
package com.quabetra.letterpress;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quabetra.letterpress.activity.MainActivity;
import com.quabetra.letterpress.data.Game;
import com.quabetra.letterpress.data.GameCache;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleHttpListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.MatchDetail;
import com.quabetra.letterpress.server.RegisterPushToken;
import com.quabetra.letterpress.server.ServerBase;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class GcmMessageHandler extends FirebaseMessagingService {

    /**
     * Posts one notification whose id comes from groupId's hash, else matchId's hash, else 0, so a
     * newer notification for the same match or group replaces the older one. Below Android O the
     * sound goes on the notification; from O on it goes on a channel made per sound resource.
     */
    private void showNotification(String title, String body, int resid, String matchId, String groupId, Intent intent) {
        NotificationManager notificationManager;
        int color = ThemeHelper.highlightColor;

        int notificationId = 0;
        if (matchId != null) {
            notificationId = matchId.hashCode();
        }
        // groupId wins when both ids are present: matchId "m1" with groupId "g1" uses
        // "g1".hashCode().
        if (groupId != null) {
            notificationId = groupId.hashCode();
        }
        Debugging.debug("FcmMessageHandler", "notificationId=" + notificationId);
        // Intent equality ignores extras, so the request code is the notification's id: each
        // notification keeps its own PendingIntent, and only one that replaces it updates it.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this /* Context */, notificationId /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Below API 26 there are no channels, so the sound is set directly on the compat builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                             .setContentTitle(title)
                             .setContentText(body)
                             .setColor(color)
                            .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + resid))
                            .setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.drawable.ic_stat_letterpress);
            notificationBuilder.setContentIntent(pendingIntent);
            try {
                // A failure to post is logged, not thrown, so message handling carries on.
                NotificationManagerCompat.from(this).notify(notificationId, notificationBuilder.build());
            } catch (Exception e) {
                Debugging.logException(e);
            }
        } else {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            AudioAttributes audioAttr = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // Once a channel with an id exists, a later createNotificationChannel call does not
            // change its sound, so each sound has its own channel.
            String channelId = "turnchange" + resid;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Turn Changes", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + resid), audioAttr);
            // If the service lookup returned null, this throws NullPointerException before the
            // channel is used.
            Objects.requireNonNull(notificationManager);
            notificationManager.createNotificationChannel(notificationChannel);

            // The builder takes channelId, so the notification plays that channel's sound; no
            // sound is set on the builder itself.
            Notification.Builder notificationBuilder = new Notification.Builder(getApplicationContext(), channelId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setColor(color)
                    .setSmallIcon(R.drawable.ic_stat_letterpress)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            try {
                notificationManager.notify(notificationId, notificationBuilder.build());
            } catch (Exception e) {
                Debugging.logException(e);
            }
        }
    }

    /**
     * Sends the token unless the same one was registered recently, judged by Utils.isRecent
     * against the stored last-register-token time. Without a stored username and password it sends
     * nothing and keeps the token under gcm-token-saved.
     */
    @Override
    public void onNewToken(String token) {
        String lastRegToken = Utils.getStringPref("gcm-token", null);
        long registerTimestamp = Utils.getLongPref("last-register-token", 0);
        if (!Utils.isRecent(System.currentTimeMillis(), registerTimestamp)) {
            // When the stored time is not recent, even an unchanged token is sent again.
            lastRegToken = null;
        }
        if (!TextUtils.isEmpty(lastRegToken) && lastRegToken.equals(token)) {
            Debugging.debug("FcmMessageHandler", "FCM token is unchanged, returning...");
            return;
        }

        String username = Utils.getUsername();
        String password = Utils.getPassword();

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // No result of the registration is handled here.
            RunnableHelper.runInScope(new RegisterPushToken(token, null));
        } else {
            Debugging.warn("FcmMessageHandler", "username or password is empty, saving token");
            Utils.setStringPref("gcm-token-saved", token);
        }
    }

    /**
     * Any exception thrown while reading the payload or building broadcasts is logged and the
     * message dropped. The MatchDetail listener runs later and is outside this try.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        try {
            Map<String, String> data = message.getData();
            Debugging.debug("FcmMessageHandler", "onMessageReceived(), data= " + data);
            String userid = data.get("userId");
            // A message naming another user id is dropped. One without a userId is handled for
            // whoever is signed in, and Utils.getUserId() must be non-null when a userId is
            // present.
            if (!TextUtils.isEmpty(userid)) {
                if (!Utils.getUserId().equals(userid)) {
                    Log.w("FcmMessageHandler", "Received Push message for user that is not the current registered user");
                    return;
                }
            }

            String body = data.get("body");
            String title = data.get("title");
            String matchId = data.get("matchId");
            String matchRemoved = data.get("matchRemoved");
            String groupId = data.get("groupId");
            String groupName = data.get("groupName");
            String invitedUserId = data.get("invitedUserId");
            String invitedUserName = data.get("invitedUserName");
            String adminUserId = data.get("adminUserId");
            String adminUserName = data.get("adminUserName");
            // Only the exact string "true" counts as accepted.
            boolean accepted = "true".equals(data.get("accepted"));
            int notificationType = Utils.parseInt(data.get("notificationType"));
            String soundName = data.get("sound");

            int resid = 0;
            // Sound names are matched after English lower-casing, so "Pop1" selects pop1. An
            // unknown or missing name leaves resid 0.
            if (!TextUtils.isEmpty(soundName)) {
                switch (soundName.toLowerCase(Locale.ENGLISH)) {
                    case "bip1":
                        resid = R.raw.bip1;
                        break;
                    case "click1":
                        resid = R.raw.click1;
                        break;
                    case "swoosh1":
                        resid = R.raw.swoosh1;
                        break;
                    case "pop1":
                        resid = R.raw.pop1;
                        break;
                    case "delete":
                        resid = R.raw.delete;
                        break;
                    case "click2":
                        resid = R.raw.click2;
                        break;
                    case "swoosh2":
                        resid = R.raw.swoosh2;
                        break;
                    case "bip2":
                        resid = R.raw.bip2;
                        break;
                    case "pop2":
                        resid = R.raw.pop2;
                        break;
                    case "gkinvite":
                        resid = R.raw.gkinvite;
                        break;
                }
            }

            // A null from Utils.getCurrentContext() sends the payload to the status bar. Otherwise
            // the broadcasts below let the open screen handle it.
            Context currentContext = Utils.getCurrentContext();

            boolean needAlert = false;

            if (currentContext == null) {
                // Both title and body are required; if either is empty, nothing is shown on this
                // path.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                    // show notification in taskbar
                    Intent intent = Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class));
                    intent.putExtra("matchid", matchId);
                    intent.putExtra("notificationType", notificationType);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("invitedUserId", invitedUserId);
                    intent.putExtra("invitedUserName", invitedUserName);
                    intent.putExtra("adminUserId", adminUserId);
                    intent.putExtra("adminUserName", adminUserName);
                    intent.putExtra("accepted", accepted);

                    showNotification(title, body, resid, matchId, groupId, intent);
                    // Zeroed after the notification, so a later match_updated broadcast on this
                    // path carries soundid 0.
                    resid = 0;
                }
            } else {
                // group invite
                if (notificationType == 116) {
                    Intent intent = new Intent("com.quabetra.letterpress.group_invite");
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("adminUserName", adminUserName);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                // response to a group invite
                } else if (notificationType == 117) {
                    Intent intent = new Intent("com.quabetra.letterpress.group_invite_response");
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("invitedUserId", invitedUserId);
                    intent.putExtra("invitedUserName", invitedUserName);
                    intent.putExtra("accepted", accepted);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);

                // avatar changed
                } else if (notificationType == 104) {
                    String changedUserId = data.get("changedUserId");
                    String avatarUrl = data.get("avatarURL");

                    // Each cached game needs at least two participants, since get(1) is called
                    // when the first one does not match.
                    GameCache cache = GameCache.getInstance();
                    int count = cache.getGameCount();
                    Game game;
                    for (int i = 0; i < count; i++) {
                        // count is read once before the loop, so the cache must not shrink while
                        // it runs.
                        game = GameCache.getInstance().getGame(i);
                        if (game.participants.get(0).userId.equals(changedUserId)) {
                            game.participants.get(0).setAvatarUrl(avatarUrl);
                        } else if (game.participants.get(1).userId.equals(changedUserId)) {
                            game.participants.get(1).setAvatarUrl(avatarUrl);
                        }
                    }

                    // Sent after the cache update, so receivers that read GameCache already see
                    // the new avatar URL.
                    Intent intent = new Intent("com.quabetra.letterpress.avatar_changed");
                    intent.putExtra("changedUserId", changedUserId);
                    intent.putExtra("avatarURL", avatarUrl);
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                }
            }

            // match related notifications that need the match details refreshed
            switch (notificationType) {
                case 101:
                case 102:
                case 103:
                case 105:
                case 106:
                case 107:
                case 110:
                case 113:
                    // Only these types can lead to a MatchDetail request. 104, 116, 117 and 118
                    // end before it.
                    needAlert = true;
                    break;
            }

            // group memberships changed
            if (notificationType == 118) {
                Intent intent = new Intent("com.quabetra.letterpress.memberships_changed");
                intent.putExtra("groupId", groupId);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
                return;
            }

            // Non-match types, and match types without a matchId, end here. Only a removed match
            // ("1") produces a broadcast: it is dropped from GameCache and the widgets are
            // refreshed first. In every other case the intent built here is never sent.
            if (!needAlert || TextUtils.isEmpty(matchId)) {
                Intent intent = new Intent("com.quabetra.letterpress.other_notification");
                if (!TextUtils.isEmpty(matchId)) {
                    intent.putExtra("matchid", matchId);
                    if ("1".equals(matchRemoved)) {
                        GameCache.getInstance().removeGameById(matchId);
                        QuabetraApp.updateAppWidgets();
                        intent.putExtra("notificationType", notificationType);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);
                    }
                }
                return;
            }

            // chat messages
            if (notificationType == 110 || notificationType == 113) {
                Intent intent = new Intent("com.quabetra.letterpress.new_chat_message");
                intent.putExtra("matchid", matchId);
                intent.putExtra("notificationType", notificationType);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }

            // A final copy for use inside the listener, as resid may have been cleared above.
            final int soundId = resid;
            // Results arrive in onRequestFinished, which checks isSuccessful() itself. A failed
            // request produces nothing.
            RunnableHelper.runInScope(new MatchDetail(matchId, new SimpleHttpListener() {
                @Override
                public void onRequestFinished(ServerBase source, int showErrorType) {
                    if (source.isSuccessful()) {
                        Game game = ((MatchDetail) source).getGame();
                        // Takes the update when the game belongs to the current group or no group
                        // is current. With current group "g1" and game.groupId "g2", the else
                        // branch runs. game.groupId must be non-null, since equals is called on it
                        // first.
                        if (game.groupId.equals(Utils.getCurrentGroupId()) || TextUtils.isEmpty(Utils.getCurrentGroupId())) {
                            // The cache is replaced before the broadcast so receivers read the
                            // fresh game.
                            GameCache.getInstance().replaceGame(game);
                            QuabetraApp.updateAppWidgets();

                            Intent intent = new Intent("com.quabetra.letterpress.match_updated");
                            intent.putExtra("matchid", game.matchId);
                            intent.putExtra("soundid", soundId);
                            intent.putExtra("notificationType", notificationType);
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                        } else {
                            // For another group, posts a silent notification whose intent carries
                            // that groupId. groupId is passed as null, so the id comes from
                            // matchId and replaces any notification for that match.
                            Intent intent = Intent.makeRestartActivityTask(new ComponentName(GcmMessageHandler.this, MainActivity.class));
                            intent.putExtra("matchid", matchId);
                            intent.putExtra("groupId", game.groupId);
                            intent.putExtra("notificationType", notificationType);
                            intent.setPackage(getPackageName());

                            showNotification(title, body, 0, matchId, null, intent);
                            Debugging.debug("FcmMessageHandler", "updated notification with groupId=" + game.groupId);
                        }
                    }
                }
            }));
        } catch (Exception ex) {
            Debugging.logException(ex);
        }
    }
}
