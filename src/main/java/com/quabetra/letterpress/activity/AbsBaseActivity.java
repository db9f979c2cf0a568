/*
 * Base class for the app's screens. It keeps its own fragment stack in step with the
 * FragmentManager back stack, a counted progress dialog, message dialogs, a broadcast receiver for
 * theme and group-invite events, system-bar visibility, and a spinning-logo animation shown while
 * a match is being created. onCreate registers the receiver and marks this activity as current.
 * onResume marks it again and reapplies the bar setting, and onPause clears the mark, so invite
 * broadcasts are handled only by the activity in front. onDestroy unregisters the receiver.
 * Subclasses extend addActions and handleBroadcast and may override leaveScreen. createMatchAsync
 * starts the logo spinning and sends the request, and CreateMatchListener finishes the flow.
 */
package com.quabetra.letterpress.activity;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowMetrics;
import android.view.animation.Animation;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.Preferences;
import com.quabetra.letterpress.R;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.Group;
import com.quabetra.letterpress.data.GroupCache;
import com.quabetra.letterpress.data.ServerData;
import com.quabetra.letterpress.fragment.AbsBaseFragment;
import com.quabetra.letterpress.fragment.GroupInvitationFragment;
import com.quabetra.letterpress.fragment.Message;
import com.quabetra.letterpress.fragment.CompactMessage;
import com.quabetra.letterpress.fragment.ProgressDialog;
import com.quabetra.letterpress.game.LetterGenerator;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.RunnableHelper;
import com.quabetra.letterpress.helper.SimpleAnimationListener;
import com.quabetra.letterpress.helper.SimpleAnimatorListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.CreateMatch;
import com.quabetra.letterpress.server.RespondToInvitation;
import com.quabetra.letterpress.server.ServerBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public abstract class AbsBaseActivity extends AppCompatActivity {


    /**
     * Shared by all activities and loaded from saved preferences when the class loads. The first
     * non-zero top inset that is measured is saved and then reused by every screen.
     */
    protected static int systemInsetsTop = Utils.getSavedInsetsTop();
    private ProgressDialog progressDialog;
    private boolean receiverRegistered;
    /**
     * This flag and forcePortrait are read in onCreate, so a subclass must set them in its
     * constructor or before calling super.onCreate.
     */
    protected boolean playStartSound = true;
    protected boolean forcePortrait = true;
    /**
     * Index 0 is the top fragment: pushFragment inserts at 0 and popFragment removes index 0.
     */
    private final ArrayList fragmentStack = new ArrayList();


    /**
     * =================================
     * =====        abstract       =====
     * =================================
     */

    protected abstract String getLogTag();

    /**
     * The top padding is the saved inset. The bottom padding is the system-bar inset only while
     * the status bar is shown. For example, with top 63 and bottom 48, a shown bar gives padding
     * (0,63,0,48) and a hidden bar gives (0,63,0,0). The insets are returned unconsumed so child
     * views still receive them.
     */
    private WindowInsetsCompat applyInsetsPadding(boolean statusbarVisible, View view, WindowInsetsCompat insetsCompat) {
        Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
        // Zero means the inset has not been measured yet. Once a value is stored, later inset
        // changes do not replace it.
        if (systemInsetsTop == 0) {
            Utils.saveInsetsTop(insets.top);
            systemInsetsTop = insets.top;
        }
        Debugging.log(getLogTag(), "updateNavigation() systemInsetsTop=" + systemInsetsTop);
        Debugging.log(getLogTag(), "updateNavigation() setPadding(0, " + systemInsetsTop + ", 0, " + insets.bottom + ")");
        view.setPadding(0, systemInsetsTop, 0, !statusbarVisible ? 0 : insets.bottom);
        return insetsCompat;
    }

    private void hideSystemBars(WindowInsetsController windowInsetsController) {
        Debugging.log(getLogTag(), "updateNavigation() hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars())");
        windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
    }

    private void onSystemUiVisibilityChanged(boolean statusbarVisible, int visibility) {
        // This is the older, flag-based path. When the fullscreen flag has been cleared, for
        // example after the user swipes the bars in, the bars are hidden again, but only if the
        // user chose to keep them hidden.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            if (!statusbarVisible) {
                hideSystemUi();
            }
        }
    }


    /**
     * =================================
     * =====        rotate         =====
     * =================================
     */
    private boolean rotationPaused = false;

    /**
     * Each run turns the logo 90 degrees in a random direction over 300 ms, then runs again 200 ms
     * after the animation ends. For example, a rotation of 90 with direction 1 animates to 180.
     * The loop continues until pauseRotation sets the flag.
     */
    private final Runnable rotateRunnable = new Runnable() {
        public void run() {
            View logoImage = findViewById(R.id.logo_image);
            int direction = new Random().nextInt(2);
            float rotation = logoImage.getRotation();
            float targetRotation = rotation + (direction > 0 ? 90 : -90);
            // The flag is checked both here and in the end callback, so a pause that comes in
            // during an animation still stops the next run from being scheduled.
            if (!rotationPaused) {
                AnimationUtils.rotate(logoImage, rotation, targetRotation, 300, new SimpleAnimatorListener() {
                    public void onAnimationEnd(Animator animator) {
                        if (!rotationPaused) {
                            QuabetraApp.postDelayedToUiHandler(rotateRunnable, 200);
                        }
                    }
                });
            }
        }
    };

    /**
     * A null intent gives an empty Bundle. putAll runs after the URI is stored, so an extra that
     * is itself named "_uri" replaces the intent's data URI.
     */
    public static Bundle bundleFromIntent(Intent intent) {
        Bundle bundle = new Bundle();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                bundle.putParcelable("_uri", data);
            }
            if (intent.getExtras() != null) {
                bundle.putAll(intent.getExtras());
            }
        }
        return bundle;
    }


    /**
     * The invitation's join buttons (button1, confirm) accept; any other id, such as button2,
     * declines without blocking.
     */
    private void respondToInvitation(String groupId, int buttonId) {
        // The third argument is true only when the decline button was pressed.
        boolean accepted = buttonId == R.id.button1 || buttonId == R.id.confirm;
        RunnableHelper.runInScope(new RespondToInvitation(groupId, accepted, buttonId == R.id.decline, new RespondToInvitationListener(this)));
    }



    /**
     * CreateMatch.run() sends the request on the calling thread, which is why createMatchAsync
     * wraps this method in RunnableHelper.
     */
    private void createMatch(String opponent) {
        // generate letters
        int[] letterIds = new int[25];
        // Fills all 25 slots of the array before it is wrapped in ServerData.
        LetterGenerator.generateLetters(letterIds, 25);

        // ServerData object
        final ServerData serverData = new ServerData(letterIds);

        // server request
        String startData = serverData.getLetters();
        // The request carries both the plain letter string and the full JSON state built from the
        // same ServerData.
        String matchData = serverData.toJson();
        new CreateMatch(startData, matchData, opponent, new CreateMatchListener(this)).run();
    }

    protected void applyThemeBackground() {
        View content = findViewById(R.id.frame_content);
        if (content != null) {
            content.setBackgroundColor(ThemeHelper.primaryColor);
        }
    }

    protected void exitWithTransition() {
        QuabetraApp.soundHelper.playIntroSounds();
        finish();
        // The transition is set straight after finish so that the closing animation uses these
        // resources.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_translate);
        QuabetraApp.soundHelper.playSound(R.raw.group_exit);
    }


    /**
     * Closes this screen for a controller that is done with it.
     */
    public void close() {
        finish();
    }

    /**
     * Called by a controller when its request has ended: hides the progress shown for it.
     */
    public void refresh() {
        // Each call removes one level of the progress count, so a controller that called
        // showProgress twice must end twice before the dialog closes.
        hideProgress();
    }

    /**
     * Returns true when the intent was handled. A subclass that overrides this should call super
     * so theme and invite actions still work. An invite action that arrives while this activity is
     * not current, or that lacks its extras, falls through to false and is logged by the receiver
     * as unhandled.
     */
    protected boolean handleBroadcast(Intent intent) {
        String action = intent.getAction();

        if ("com.quabetra.letterpress.theme_changed".equals(action)) {
            applyThemeBackground();
            return true;
        }

        if ("com.quabetra.letterpress.group_invite".equals(action) && isCurrentActivity()) {
            // Invited for group
            String groupName = intent.getStringExtra("groupName");
            final String groupId = intent.getStringExtra("groupId");
            final String adminName = intent.getStringExtra("adminUserName");
            if (groupId != null && groupName != null) {
                Debugging.log(getLogTag(), "ACTION_GROUP_INVITE received for groupId=" + groupId);
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                // Removes the notification whose id is groupId.hashCode(), so the code that posts
                // invite notifications must use that same id.
                notificationManager.cancel(groupId.hashCode());

                // The callback returns null because the popup takes a Kotlin function that returns
                // Unit.
                final GroupInvitationFragment popup = GroupInvitationFragment.Companion.newInstance(this, groupName, adminName, (buttonId) -> {
                    respondToInvitation(groupId, buttonId);
                    return null;
                });
                popup.show(getSupportFragmentManager(), "invite");

                return true;
            }
        }


        if ("com.quabetra.letterpress.group_invite_response".equals(action) && isCurrentActivity()) {
            String groupName = intent.getStringExtra("groupName");
            String invitedUserName = intent.getStringExtra("invitedUserName");
            boolean groupInviteAccepted = intent.getBooleanExtra("accepted", false);

            int messageId = groupInviteAccepted ?
                    R.string.group_invite_accepted_message2 :
                    R.string.group_invite_declined_message2;
            // Fills the two placeholders in the text. For example, "{invitedUserName} joined
            // {groupName}" becomes "Ann joined Chess" for those extras.
            String message = getString(messageId).replace("{invitedUserName}", invitedUserName).replace("{groupName}", groupName);

            showMessage(getString(R.string.group_invite_response_title2), message, getString(R.string.ok), null);
            return true;
        }


        return false;
    }


    public boolean popFragment() {
        // The root fragment is never put on the back stack, so it cannot be popped here. In that
        // case this method returns false and the caller decides what Back does.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            if (fragmentStack.size() > 0) {
                fragmentStack.remove(0);
            }
            // The menu is rebuilt after 100 ms so that it reflects the fragment shown once the pop
            // has taken effect.
            QuabetraApp.postDelayedToUiHandler(() -> {
                supportInvalidateOptionsMenu();
            }, 100);

            return true;
        }
        return false;

    }

    /**
     * Register action receiver
     */
    protected void registerActionReceiver() {
        // Calling this more than once is harmless. The flag is set only when the filter actually
        // has actions, so an empty filter registers nothing.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            addActions(filter);
            if (filter.countActions() > 0) {
                // On API 33 and later the receiver is registered as not exported. It still
                // receives this app's own broadcasts, which sendBroadcast below limits to this
                // package.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(actionReceiver, filter, RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(actionReceiver, filter);
                }

                receiverRegistered = true;
            }
        }
    }


    /**
     * An override should call super so that the three base actions stay registered.
     */
    protected void addActions(IntentFilter filter) {
        filter.addAction("com.quabetra.letterpress.theme_changed");
        filter.addAction("com.quabetra.letterpress.group_invite");
        filter.addAction("com.quabetra.letterpress.group_invite_response");
    }

    protected void showDialog(DialogFragment dialog) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "popup");
            // Allowing state loss lets a dialog show even after the activity's state has been
            // saved. Other failures are only logged.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    public void showMessage(String title, CharSequence message, String buttonOneName, Message.OnClickMessageButtonListener onClickMessageButtonListener) {
        showMessageWithButtons(title, message, buttonOneName, null, onClickMessageButtonListener);
    }


    /**
     * Clears the pause and, if the logo is hidden, fades it in and starts the rotation loop 500 ms
     * after the fade ends. If the logo is already visible, no new loop is started here.
     */
    public void resumeRotation() {
        rotationPaused = false;
        View logo = findViewById(R.id.logo);
        if (logo != null) {
            if (logo.getVisibility() != View.VISIBLE) {
                AnimationUtils.fadeIn(logo, 200, new SimpleAnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        QuabetraApp.postDelayedToUiHandler(rotateRunnable, 500);
                    }
                });
            }
        }
    }

    protected void showRequestError(ServerBase base, int completionCode, Message.OnClickMessageButtonListener onButtonClickListener) {
        String message = base.getErrorMessage();
        // An empty server message is replaced by the code, for example "Http error code: 500". The
        // same text goes into the analytics event and into the dialog.
        if (TextUtils.isEmpty(message)) message = "Http error code: " + completionCode;
        HashMap hashMap = new HashMap();
        hashMap.put("message", message);
        hashMap.put("userName", Utils.getUserName());
        hashMap.put("userId", Utils.getUserId());
        hashMap.put("requestName", base.getRequestName());
        hashMap.put("completionCode", Integer.toString(completionCode));
        QuabetraApp.logEvent("requestError", hashMap);
        showMessage(getString(R.string.request_error_title), message, getString(R.string.ok), onButtonClickListener);
    }

    protected void createMatchAsync(String opponent) {
        resumeRotation();
        // The rotation starts on the calling thread, while the request runs through
        // RunnableHelper.
        RunnableHelper.runInScope(() -> {
            createMatch(opponent);
        });
    }


    public void updateNavigation(boolean statusbarVisible) {
        Debugging.log(getLogTag(), "updateNavigation() statusBarEnabled=" + statusbarVisible);
        // Only API 31 and above take the WindowInsetsController path. API 30 and below use the
        // older system-UI flags further down.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            final View view = findViewById(R.id.frame_content);
            view.setFitsSystemWindows(statusbarVisible);
            ViewCompat.setOnApplyWindowInsetsListener(view, (view1, windowInsetsCompat) -> applyInsetsPadding(statusbarVisible, view1, windowInsetsCompat));
            if (!statusbarVisible) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                WindowInsetsController windowInsetsController = getWindow().getInsetsController();
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                // Posting to the view puts the hide call in the view's queue, so it runs once the
                // view is attached.
                view.post(() -> hideSystemBars(windowInsetsController));
            } else {
                getWindow().getInsetsController().show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
            return;
        }
        final View decorView = getWindow().getDecorView();
        if (statusbarVisible) {
            decorView.setSystemUiVisibility(0);
        } else {
            hideSystemUi();
        }
        // Each call replaces the listener, so it always works with the latest statusbarVisible
        // value.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            onSystemUiVisibilityChanged(statusbarVisible, visibility);
        });
    }

    public void updateStatusBar(boolean statusbarVisible) {
        updateNavigation(statusbarVisible);
    }

    public void pushFragment(Fragment fragment, String tag) {
        // The first push is added without a back-stack entry, which makes it the root. Each later
        // push hides the current top and adds an entry, so popBackStack shows the fragment
        // underneath again.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.frame_content, fragment, tag);
        if (fragmentStack.size() > 0) {
            ft.addToBackStack(tag);
            ft.hide(getCurrentFragment());
        }
        // This must come after the hide above, because getCurrentFragment has to return the old
        // top at that point.
        fragmentStack.add(0, fragment);
        ft.commit();

        QuabetraApp.postDelayedToUiHandler(() -> {
            supportInvalidateOptionsMenu();
        }, 100);
    }

    public void checkForNextGroupInvitation() {
        // Sends an invite broadcast for the next invited group in the cache, and handleBroadcast
        // then shows the popup if this activity is current. After a successful reply,
        // RespondToInvitationListener calls this method again, so invitations are shown one at a
        // time. Nothing is sent when the cached group has no id.
        Debugging.log(getLogTag(), "checkForNextGroupInvitation()");
        final Group group = GroupCache.INSTANCE.getInvitedGroup();
        if (group.hasGroupId()) {
            Debugging.log(getLogTag(), "checkNextGroupInvitation(), sendBroadcast for ACTION_GROUP_INVITE, groupId=" + group.getGroupId());
            Intent broadcast = new Intent("com.quabetra.letterpress.group_invite");
            broadcast.putExtra("groupId", group.getGroupId());
            broadcast.putExtra("groupName", group.getGroupName());
            broadcast.putExtra("adminUserName", group.getMe().getInviterUserName());
            sendBroadcast(broadcast);
        }
    }

    public void checkGroupInvites() {
        checkForNextGroupInvitation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Debugging.log(getLogTag(), "onActivityResult(" + requestCode + "," + resultCode + "," + data);
            // When there is a top fragment the result goes only to it, and super is not called.
            if (getCurrentFragment() != null) {
                getCurrentFragment().onActivityResult(requestCode, resultCode, data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        if (playStartSound) {
            QuabetraApp.soundHelper.playSound(R.raw.group_enter);
        }

        Utils.setCurrentActivity(this);
        registerActionReceiver();
        // Phones are locked to portrait while tablets keep free rotation. Any failure is ignored
        // and the orientation is left as it was.
        if (forcePortrait && !Utils.isTablet()) {
            try {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Throwable th) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A top AbsBaseFragment that returns true from createMenu takes over the menu. Otherwise
        // the default handling applies.
        if (getCurrentFragment() == null || !(getCurrentFragment() instanceof AbsBaseFragment) || !((AbsBaseFragment) getCurrentFragment()).createMenu(menu)) {
            return super.onCreateOptionsMenu(menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        try {
            // The flag is reset after unregistering so that the receiver is never unregistered
            // twice.
            if (receiverRegistered) {
                unregisterReceiver(actionReceiver);
                receiverRegistered = false;
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed when the top fragment pops the back stack, and otherwise closes the
        // activity with the exit transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getCurrentFragment() != null && getCurrentFragment() instanceof AbsBaseFragment && ((AbsBaseFragment) getCurrentFragment()).popFragment()) {
                return true;
            }
            exitWithTransition();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Exceptions are logged here, so one bad intent does not crash the activity.
                if (!handleBroadcast(intent)) {
                    Debugging.log(getLogTag(), "Unhandled broadcast intent, action=" + intent.getAction());
                }
            } catch (Exception ex) {
                Debugging.logException(ex);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (getCurrentFragment() != null && getCurrentFragment() instanceof AbsBaseFragment && getCurrentFragment().onOptionsItemSelected(menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onPause() {
        // Clearing the current activity makes isCurrentActivity false while paused, so invite
        // broadcasts are ignored until onResume.
        Utils.setCurrentActivity(null);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.setCurrentActivity(this);
        // The bar setting is applied again on every resume so that it follows the current
        // preference.
        updateNavigation(Preferences.isStatusBarEnabled());
    }

    protected Fragment getCurrentFragment() {
        if (fragmentStack.size() > 0) {
            return (Fragment) fragmentStack.get(0);
        }
        return null;
    }

    /**
     * On API 30 and above, the window height minus both insets is used when bars are shown, and
     * minus only the top inset when they are hidden. For example, with bounds 2400, top 80 and
     * bottom 48, the result is 2272 when shown and 2320 when hidden. Older versions choose between
     * the app-area size and the full real size.
     */
    public int getUsableHeight() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            android.graphics.Insets windowInsets = metrics.getWindowInsets()
                    .getInsetsIgnoringVisibility(WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.statusBars());
            int insetsHeight = windowInsets.top + windowInsets.bottom;
            android.graphics.Rect bounds = metrics.getBounds();
            int adjustedHeight = bounds.height() - insetsHeight;
            if (Preferences.isStatusBarEnabled()) {
                return adjustedHeight;
            } else {
                return bounds.height() - windowInsets.top;
            }
        } else {
            Display screenDisplay = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            if (Preferences.isStatusBarEnabled()) {
                screenDisplay.getSize(size);
            } else {
                screenDisplay.getRealSize(size);
            }
            return size.y;
        }
    }

    public int getScreenWidth() {
        Display screenDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize gives the full physical width of the display, including any system decor.
        screenDisplay.getRealSize(size);
        return size.x;
    }

    protected void leaveScreen() {
        // for sub classes
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Every broadcast sent from these activities is limited to this package, which is what
        // lets the receiver that is not exported get the app's own events. The caller's intent is
        // changed in place.
        intent.setPackage(getPackageName());
        super.sendBroadcast(intent);
    }

    public void pauseRotation() {
        // The flag is set first so that the end callback of an animation already running will not
        // schedule another step. After that, any pending step is removed and a visible logo fades
        // out.
        rotationPaused = true;
        QuabetraApp.removeFromUiHandler(rotateRunnable);
        View logo = findViewById(R.id.logo);
        if (logo == null || logo.getVisibility() != View.VISIBLE) {
            return;
        }
        AnimationUtils.fadeOut(logo, 300);
    }

    protected void hideSystemUi() {
        Debugging.log(getLogTag(), "hideSystemUI()");
        // Hides both bars in sticky immersive mode, while the layout flags keep the content laid
        // out as if the bars were not there.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }




    protected boolean isCurrentActivity() {
        // This is false while the activity is paused, because onPause clears the current activity.
        return this.equals(Utils.getCurrentActivity());
    }

    /**
     * ==============================
     * =====        message     =====
     * ==============================
     */

    public void showMessageWithButtons(String title, CharSequence content, String buttonOneName, String buttonTwoName, Message.OnClickMessageButtonListener listener) {
        // Each argument is stored only when it is not empty, so a missing title or second button
        // leaves out that key altogether. The text is stored as a CharSequence under
        // "message-seq", so styled text is kept.
        try {
            final Bundle args = new Bundle();
            if (!TextUtils.isEmpty(title)) {
                args.putString("title", title);
            }
            if (!TextUtils.isEmpty(content)) {
                args.putCharSequence("message-seq", content);
            }
            if (!TextUtils.isEmpty(buttonOneName)) {
                args.putString("button1-text", buttonOneName);
            }
            if (!TextUtils.isEmpty(buttonTwoName)) {
                args.putString("button2-text", buttonTwoName);
            }

            final Message message = new Message(listener);
            message.setArguments(args);

            showDialog(message);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }


    protected void showSimpleMessage(String title, String text, String buttonOneName, String buttonTwoName, Message.OnClickMessageButtonListener onClickMessageButtonListener) {
        // Same as showMessageWithButtons, except the text is a plain String under "message" and
        // the dialog shown is a CompactMessage.
        try {
            final Bundle args = new Bundle();
            if (!TextUtils.isEmpty(title)) {
                args.putString("title", title);
            }
            if (!TextUtils.isEmpty(text)) {
                args.putString("message", text);
            }
            if (!TextUtils.isEmpty(buttonOneName)) {
                args.putString("button1-text", buttonOneName);
            }
            if (!TextUtils.isEmpty(buttonTwoName)) {
                args.putString("button2-text", buttonTwoName);
            }
            final CompactMessage message = new CompactMessage(onClickMessageButtonListener);
            message.setArguments(args);
            showDialog(message);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * ===============================
     * =====        progress     =====
     * ===============================
     */
    private final Object progressLock = new Object();
    /**
     * Counts nested showProgress calls. The dialog is created when the count goes from 0 to 1 and
     * dismissed when it goes from 1 to 0. For example, show, show, hide leaves the count at 1 and
     * the dialog open, and one more hide closes it. Extra hides stay at 0.
     */
    private int progressDepth = 0;

    public void showProgress() {
        synchronized (progressLock) {
            try {
                if (progressDepth == 0) {
                    FragmentManager fm = getSupportFragmentManager();
                    progressDialog = new ProgressDialog();
                    progressDialog.show(fm, "fragment_pin");
                }
                progressDepth++;
                Debugging.logVerbose(getLogTag(), "mProgressDepth=" + progressDepth);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideProgress() {
        synchronized (progressLock) {
            try {
                progressDepth--;
                if (progressDepth < 0) {
                    progressDepth = 0;
                }


                Debugging.logVerbose(getLogTag(), "mProgressDepth=" + progressDepth);
                if (progressDialog != null && progressDepth == 0) {
                    // While the activity is finishing, the dismiss is skipped but the reference is
                    // still dropped, so the next showProgress builds a new dialog.
                    if (!isFinishing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
