/*
 * Base for fragments that hold an inflated root view, a theme broadcast receiver and a spinner
 * rotation loop. Subclasses set rootView in onCreateView and may call registerThemeReceiver. After
 * that, each theme_changed broadcast triggers applyTheme, unless consumeIntent claims the intent
 * first. showSpinner starts random quarter turns driven through the UI handler by spinRunnable;
 * hideSpinner and onDestroyView stop them through the spinnerHidden flag. Dialog helpers pack
 * strings into a Bundle and add a Message or CompactMessage, while progress and back-stack calls
 * go to the host when it is an AbsBaseActivity.
 */
package com.quabetra.letterpress.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.activity.AbsBaseActivity;
import com.quabetra.letterpress.helper.AnimationUtils;
import com.quabetra.letterpress.helper.ScrollViewListener;
import com.quabetra.letterpress.helper.SimpleAnimationListener;
import com.quabetra.letterpress.helper.SimpleAnimatorListener;
import com.quabetra.letterpress.helper.ThemeHelper;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.ListViewEx;
import com.quabetra.letterpress.widget.RecyclerViewEx;
import com.quabetra.letterpress.widget.ScrollViewEx;

import com.quabetra.letterpress.R;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Random;

public abstract class AbsBaseFragment extends Fragment {
    /**
     * Set by subclasses in onCreateView. applyTheme tolerates null, but the spinner methods, the
     * rotation loop and the scroll binders dereference it.
     */
    protected View rootView;
    /**
     * True between a registration in registerThemeReceiver and the unregister in onDestroyView, so
     * repeated calls register the receiver only once.
     */
    private boolean receiverRegistered;

    /**
     * The subclass's consumeIntent runs first and can claim any intent the filter admits; only
     * unclaimed theme_changed intents reach applyTheme. Exceptions are logged rather than thrown
     * out of onReceive.
     */
    private final BroadcastReceiver themeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AbsBaseFragment.this.consumeIntent(intent)) {
                    return;
                }
                String action = intent.getAction();
                if (action.equals("com.quabetra.letterpress.theme_changed")) {
                    AbsBaseFragment.this.applyTheme();
                }
            } catch (Exception e) {
                Debugging.logException(e);
            }
        }
    };
    /**
     * Cleared by showSpinner and set by hideSpinner and onDestroyView. The rotation loop checks it
     * both before animating and after each animation ends.
     */
    private boolean spinnerHidden = false;
    /**
     * The rotation loop runs only while spinnerHidden is false. Each pass turns the icon a quarter turn
     * and reposts itself 200 ms after the animation ends. hideSpinner sets the flag and removes
     * pending posts.
     */
    private final Runnable spinRunnable = new Runnable() {
        @Override
        public void run() {
            View icon = AbsBaseFragment.this.rootView.findViewById(R.id.ai_icon);
            float current = icon.getRotation();
            Random rand = new Random();
            // nextInt(2) yields 0 or 1 and picks the direction. From a rotation of 90, a 1 gives a
            // target of 180 and a 0 gives 0.
            int chance = rand.nextInt(2);
            float target = current + (chance > 0 ? 90 : -90);
            if (!AbsBaseFragment.this.spinnerHidden) {
                AnimationUtils.rotate(icon, current, target, 300, new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The flag is checked again because hideSpinner may have run during the
                        // 300 ms animation; without this the loop would restart.
                        if (!AbsBaseFragment.this.spinnerHidden) {
                            QuabetraApp.postDelayedToUiHandler(AbsBaseFragment.this.spinRunnable, 200);
                        }
                    }
                });
            }
        }
    };

    public void onActivityAttached(AbsBaseActivity activity) {
    }

    public abstract String getLogTag();

    public boolean createMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Registers with the host activity rather than the fragment, which is why onDestroyView
     * unregisters from requireActivity(). It must be called while the fragment is attached,
     * because requireActivity throws otherwise and nothing here catches that.
     */
    void registerThemeReceiver() {
        if (!this.receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            addThemeFilter(filter);
            // An override of addThemeFilter can leave the filter empty. In that case nothing is
            // registered and the flag stays false, so a later call tries again.
            if (filter.countActions() > 0) {
                // From API 33 the flags overload exists, and RECEIVER_NOT_EXPORTED keeps other
                // apps from delivering to this receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    requireActivity().registerReceiver(themeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    requireActivity().registerReceiver(themeReceiver, filter);
                }
                receiverRegistered = true;
            }
        }
    }

    /**
     * Overrides add their own actions, which then reach consumeIntent. An override that skips
     * super drops theme_changed.
     */
    protected void addThemeFilter(IntentFilter filter) {
        filter.addAction("com.quabetra.letterpress.theme_changed");
    }

    /**
     * Colors are read from ThemeHelper's static fields at call time. The method returns early
     * until rootView is set. The title, close and info views are optional and skipped when the
     * layout lacks them.
     */
    public void applyTheme() {
        TextView textView;
        ImageView imageView;
        View view = this.rootView;
        if (view == null) {
            return;
        }
        view.setBackgroundColor(ThemeHelper.backgroundColor);
        textView = (TextView) AbsBaseFragment.this.rootView.findViewById(R.id.title);
        if (textView != null) {
            textView.setTextColor(ThemeHelper.textColor);
        }
        imageView = (ImageView) AbsBaseFragment.this.rootView.findViewById(R.id.close);
        if (imageView != null) {
            imageView.setColorFilter(ThemeHelper.textColor);
        }
        textView = (TextView) AbsBaseFragment.this.rootView.findViewById(R.id.info);
        if (textView != null) {
            textView.setTextColor(ThemeHelper.infoColor);
            textView.setBackgroundResource(ThemeHelper.infoDrawableId);
        }
    }

    /**
     * Return true to claim an intent and skip the default theme handling.
     */
    protected boolean consumeIntent(Intent intent) {
        return false;
    }

    /**
     * Single-button form: button2 is passed as null, so the button2-text key is never set.
     */
    protected void showMessage(String title, CharSequence message, String button1, Message.OnClickMessageButtonListener button1Listener) {
        showMessageDialog(title, message, button1, null, button1Listener);
    }

    /**
     * Only non-empty values are stored, and TextUtils.isEmpty also treats null as empty, so a
     * missing argument shows up as an absent key. The listener goes to the dialog's constructor,
     * not into the Bundle.
     */
    protected void showMessageDialog(String title, CharSequence message, String button1, String button2, Message.OnClickMessageButtonListener button1Listener) {
        try {
            Bundle args = new Bundle();
            if (!TextUtils.isEmpty(title)) {
                args.putString("title", title);
            }
            if (!TextUtils.isEmpty(message)) {
                args.putCharSequence("message-seq", message);
            }
            if (!TextUtils.isEmpty(button1)) {
                args.putString("button1-text", button1);
            }
            if (!TextUtils.isEmpty(button2)) {
                args.putString("button2-text", button2);
            }
            Message dlg = new Message(button1Listener);
            dlg.setArguments(args);
            showDialog(dlg);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * Same argument keys as showMessageDialog, but shown with CompactMessage.
     */
    void showSecondaryMessage(String title, CharSequence message, String button1, String button2, Message.OnClickMessageButtonListener button1Listener) {
        try {
            Bundle args = new Bundle();
            if (!TextUtils.isEmpty(title)) {
                args.putString("title", title);
            }
            if (!TextUtils.isEmpty(message)) {
                args.putCharSequence("message-seq", message);
            }
            if (!TextUtils.isEmpty(button1)) {
                args.putString("button1-text", button1);
            }
            if (!TextUtils.isEmpty(button2)) {
                args.putString("button2-text", button2);
            }
            CompactMessage dlg = new CompactMessage(button1Listener);
            dlg.setArguments(args);
            showDialog(dlg);
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    /**
     * Adds the dialog under the tag "popup" with no container. commitAllowingStateLoss avoids the
     * exception a plain commit throws once the activity has saved its state, at the cost that the
     * add may be lost on restore. A null activity raises an exception that is only logged.
     */
    private void showDialog(DialogFragment dialog) {
        try {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "popup");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            Debugging.logException(e);
        }
    }

    protected void showInfoText(CharSequence message) {
        AnimationUtils.showNotification(this.rootView, message);
    }

    /**
     * Same as showInfoText, except the view comes from getView(), which is null before
     * onCreateView returns and after onDestroyView.
     */
    void animateMessage(String text) {
        AnimationUtils.showNotification(getView(), text);
    }

    /**
     * Clears the stop flag, slides the spinner head in over 200 ms, and posts the first rotation
     * pass 500 ms after the slide ends. If the head is already visible, only the flag changes and
     * no pass is posted. The same is true if the layout has no head.
     */
    protected void showSpinner() {
        this.spinnerHidden = false;
        View spinnerHead = this.rootView.findViewById(R.id.ai_head);
        if (spinnerHead != null) {
            if (spinnerHead.getVisibility() != View.VISIBLE) {
                AnimationUtils.slideInFromTop(spinnerHead, 200, new SimpleAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        QuabetraApp.postDelayedToUiHandler(AbsBaseFragment.this.spinRunnable, 500);
                    }
                });
            }
        }
    }

    /**
     * Uses the server's own error text when it has any; otherwise the text is built from the code.
     * For example, 500 gives "Http error code: 500 Internal server error" and 404 gives "Http
     * error code: 404". That text goes into the requestError analytics event, along with user and
     * request details, and then into a one-button dialog.
     */
    protected void showRequestError(ServerBase server, int responseCode, Message.OnClickMessageButtonListener button1Listener) {
        String message = server.getErrorMessage();
        if (TextUtils.isEmpty(message)) {
            message = "Http error code: " + responseCode;
            if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                message = message + " Internal server error";
            }
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        params.put("userName", Utils.getUserName());
        params.put("userId", Utils.getUserId());
        params.put("requestName", server.getName());
        params.put("completionCode", Integer.toString(responseCode));
        QuabetraApp.sendAnalyticsEvent("requestError", params);
        showMessage(getString(2131821014), message, getString(2131821012), button1Listener);
    }

    /**
     * Pops the host activity's back stack and returns its result, or false when the host is not an
     * AbsBaseActivity.
     */
    public boolean popFragment() {
        Activity activity = getActivity();
        if (activity instanceof AbsBaseActivity) {
            return ((AbsBaseActivity) activity).popFragment();
        }
        return false;
    }

    /**
     * Delegates to the host activity. It does nothing when the host is not an AbsBaseActivity or
     * the fragment is detached, since a null activity fails the instanceof test.
     */
    void showProgress() {
        Activity activity = getActivity();
        if (activity instanceof AbsBaseActivity) {
            ((AbsBaseActivity) activity).showProgress();
        }
    }

    /**
     * The toolbar is looked up once and captured, so it must exist in rootView when this is
     * called. At the top (y of 0) it fades out, and at any other offset it fades in. The
     * visibility checks stop repeated scroll events from starting the same fade again.
     */
    protected void bindListScroll(ListViewEx listView) {
        View toolbar = this.rootView.findViewById(R.id.toolbar);
        listView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
                if (y == 0) {
                    if (toolbar.getVisibility() != View.GONE) {
                        AnimationUtils.fadeOutQuick(toolbar);
                    }
                } else if (toolbar.getVisibility() != View.VISIBLE) {
                    AnimationUtils.fadeInQuick(toolbar);
                }
            }
        });
    }

    /**
     * Same toolbar rule as bindListScroll, applied to a RecyclerViewEx.
     */
    protected void bindRecyclerScroll(RecyclerViewEx recyclerView) {
        View toolbar = this.rootView.findViewById(R.id.toolbar);
        recyclerView.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
                if (y == 0) {
                    if (toolbar.getVisibility() != View.GONE) {
                        AnimationUtils.fadeOutQuick(toolbar);
                    }
                } else if (toolbar.getVisibility() != View.VISIBLE) {
                    AnimationUtils.fadeInQuick(toolbar);
                }
            }
        });
    }

    /**
     * Same toolbar rule as bindListScroll. A null scroll view is accepted and simply leaves the
     * toolbar unbound.
     */
    protected void bindScrollViewScroll(ScrollViewEx scrollView) {
        View toolbar = this.rootView.findViewById(R.id.toolbar);
        if (scrollView != null) {
            scrollView.setScrollViewListener(new ScrollViewListener() {
                @Override
                public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
                    if (y == 0) {
                        if (toolbar.getVisibility() != View.GONE) {
                            AnimationUtils.fadeOutQuick(toolbar);
                        }
                    } else if (toolbar.getVisibility() != View.VISIBLE) {
                        AnimationUtils.fadeInQuick(toolbar);
                    }
                }
            });
        }
    }

    /**
     * Resolves a color through Resources.getColor(int), which takes no theme.
     */
    int getColorCompat(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * Any Throwable, including the one requireActivity raises when the fragment is detached, is
     * logged rather than thrown.
     */
    protected void hideKeyboard(IBinder windowToken) {
        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken, 0);
        } catch (Throwable e) {
            Debugging.logException(e);
        }
    }

    /**
     * Unregisters from the same activity it registered with. Resetting the flag lets the receiver
     * register again when the view is recreated. The rotation loop stops with the view, as
     * hideSpinner stops it.
     */
    @Override
    public void onDestroyView() {
        this.spinnerHidden = true;
        QuabetraApp.removeFromUiHandler(this.spinRunnable);
        try {
            if (this.receiverRegistered) {
                // If requireActivity throws here, the flag stays true and the error is only
                // logged.
                requireActivity().unregisterReceiver(themeReceiver);
                this.receiverRegistered = false;
            }
        } catch (Exception e) {
            Debugging.logException(e);
        }
        super.onDestroyView();
    }

    /**
     * The flag is set and the pending pass removed first, so the loop stops even when the layout
     * has no spinner head. A pass that is mid-animation stops at its onAnimationEnd check. The
     * head slides out over 300 ms only if it is visible.
     */
    protected void hideSpinner() {
        this.spinnerHidden = true;
        QuabetraApp.removeFromUiHandler(this.spinRunnable);
        View spinnerHead = this.rootView.findViewById(R.id.ai_head);
        if (spinnerHead != null) {
            if (spinnerHead.getVisibility() == View.VISIBLE) {
                AnimationUtils.slideOutToTop(spinnerHead, 300);
            }
        }
    }

    /**
     * Counterpart of showProgress, with the same no-op cases.
     */
    void hideProgress() {
        Activity activity = getActivity();
        if (activity instanceof AbsBaseActivity) {
            ((AbsBaseActivity) activity).hideProgress();
        }
    }
}
