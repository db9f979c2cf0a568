/*
 * Shows a dialog with an optional title, a message and up to two buttons, configured through
 * fields or through the arguments bundle read in onCreate. onCreateView fills in or hides the
 * views from those values. onViewCreated then sizes the window from getContentHeight and
 * getDialogWidth, which measure the views as onCreateView left them. Subclasses swap the layout
 * through getLayoutId and adjust the height through getContentHeight. A button click reports that
 * button's view id to the listener, if there is one, and then dismisses the dialog.
 */
package com.quabetra.letterpress.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

import java.util.Random;

public class Message extends BaseDialogFragment {

    /**
     * Receives R.id.button1 or R.id.button2 for the button that was clicked.
     */
    public interface OnClickMessageButtonListener {
        void onButtonClick(int button);
    }

    protected String title;
    protected String messageText;
    /**
     * Used only when messageText is empty; read from the "message-seq" argument.
     */
    protected CharSequence messageSpannedText;
    protected View rootView;
    protected String positiveButtonText, negativeButtonText;
    protected OnClickMessageButtonListener listener;
    /**
     * When false, a visible second button adds no extra height in getContentHeight.
     */
    protected boolean addButtonPadding = true;
    protected boolean cancelable = true;
    protected int gravity = Gravity.CENTER;

    @Override
    public void dismissAllowingStateLoss() {
        // All sounds stop before dismissal; onDismiss then plays the closing sound.
        QuabetraApp.soundHelper.stopAll();
        super.dismissAllowingStateLoss();
    }

    public Message(OnClickMessageButtonListener listener) {
        this.listener = listener;
    }

    public Message() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments override the fields only when a bundle is set; without one, the title and
        // texts keep what the constructor or a subclass set.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            messageText = getArguments().getString("message");
            messageSpannedText = getArguments().getCharSequence("message-seq");
            positiveButtonText = getArguments().getString("button1-text", getString(2131821011));
            // A missing "button2-text" leaves the negative text null, which hides the second
            // button; "cancelable" defaults to the field's current value.
            negativeButtonText = getArguments().getString("button2-text", null);
            cancelable = getArguments().getBoolean("cancelable", cancelable);
        }
    }

    protected int getLayoutId() {
        return 2131427398;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container);

        TextView message = (TextView) rootView.findViewById(R.id.message);
        // Plain text wins over spanned text; with neither, the message view is hidden, and
        // getContentHeight reads that visibility.
        if (!TextUtils.isEmpty(messageText)) {
            message.setText(messageText);

        } else if (messageSpannedText != null) {
            message.setText(messageSpannedText);

        } else {
            message.setVisibility(View.GONE);
        }

        message.setTypeface(FontHelper.getLight());
        // LinkMovementMethod lets ClickableSpans in spanned text receive taps; the transparent
        // highlight keeps a pressed link from showing a colored box.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setHighlightColor(Color.TRANSPARENT);
        message.setGravity(gravity);

        if (Utils.isNullOrEmpty(title)) {
            rootView.findViewById(R.id.title).setVisibility(View.GONE);
        } else {
            ((TextView) rootView.findViewById(R.id.title)).setText(title);
            ((TextView) rootView.findViewById(R.id.title)).setTypeface(FontHelper.getBold());
        }

        TextView button = (TextView) rootView.findViewById(R.id.button1);
        // A layout may lack either button, so both lookups are null-checked.
        if (button != null) {
            if (positiveButtonText != null) {
                button.setText(positiveButtonText);
            } else {
                button.setText(2131821011);
            }

            button.setTypeface(FontHelper.getBold());

            button.setOnClickListener(v -> onPositiveClicked(v));
        }

        button = (TextView) rootView.findViewById(R.id.button2);
        if (button != null) {
            if (negativeButtonText != null) {
                button.setText(negativeButtonText);
                button.setTypeface(FontHelper.getBold());

                button.setOnClickListener(v -> onNegativeClicked(v));

            } else {
                // Without negative text the second button is hidden, so getContentHeight adds no
                // space for it.
                button.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        QuabetraApp.soundHelper.playSound(2131755022);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The opening sound plays before sizing, so it still plays if sizing fails.
        QuabetraApp.soundHelper.playSound(2131755021);

        try {
            // Example at 2 px per dp: a usable height of 1200 px gives a cap of 1200 - 80 = 1120
            // px, so content measured at 1300 px is cut to 1120 px.
            int contentHeight = getContentHeight();

            // Height is capped at getUsableHeight() minus 40dp.
            if (contentHeight > getUsableHeight() - Utils.dpToPx(40)) {
                contentHeight = getUsableHeight() - Utils.dpToPx(40);
            }

            // One of three window animation styles is picked at random for each dialog.
            int style = new Random().nextInt(3);
            int styles[] = {2131886403, 2131886404, 2131886405};

            getDialog().getWindow().getAttributes().windowAnimations = styles[style];
            getDialog().getWindow().setLayout(getDialogWidth(), contentHeight);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Touches outside never close the dialog; the back button closes it only when
            // cancelable is true.
            getDialog().setCanceledOnTouchOutside(false);

            getDialog().setCancelable(cancelable);

        } catch (Exception e) {
            // Any exception while sizing is logged, and the window keeps the settings it had.
            Debugging.e(e);
        }
    }

    protected int getContentHeight() {
        int contentHeight = 0;
        // Text is measured with StaticLayout at the dialog width less 32dp, using each view's
        // current text and paint.
        int availableWidth = getDialogWidth() - Utils.dpToPx(32);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        // The title adds its measured height plus 32dp whenever the view exists, whatever its
        // visibility.
        if (title != null) {
            contentHeight += new StaticLayout(title.getText(), title.getPaint(), availableWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight() + Utils.dpToPx(32);
        }

        TextView message = (TextView) rootView.findViewById(R.id.message);
        if (message != null && message.getVisibility() == View.VISIBLE) {
            contentHeight += new StaticLayout(message.getText(), message.getPaint(), availableWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight();
        } else {
            // A hidden message removes 16dp instead. Example at 2 px per dp: a 60 px title and a
            // 200 px message give 60 + 64 + 200 = 324 px; the first button adds 160 px and a
            // visible second one 128 px, 612 px in all.
            contentHeight -= Utils.dpToPx(16);
        }

        TextView button = (TextView) rootView.findViewById(R.id.button1);
        if (button != null && button.getVisibility() == View.VISIBLE) {
            contentHeight += Utils.dpToPx(80);
        }

        button = (TextView) rootView.findViewById(R.id.button2);
        if (addButtonPadding && button != null && button.getVisibility() == View.VISIBLE) {
            contentHeight += Utils.dpToPx(64);
        }

        return contentHeight;
    }

    /**
     * Screens at least 500dp wide get a fixed 360dp. Narrower screens get getScreenWidth()
     * less a margin of 72, 48 or 32dp, depending on width. For example, a 400dp screen uses the
     * 72dp margin.
     */
    int getDialogWidth() {
        int windowWidth = getScreenWidth();

        if (Utils.getScreenWidthDp() >= 500) {
            return Utils.dpToPx(360);

        } else if (Utils.getScreenWidthDp() > 360) {
            return windowWidth - Utils.dpToPx(72);

        } else if (Utils.getScreenWidthDp() > 320) {
            return windowWidth - Utils.dpToPx(48);

        } else {
            return windowWidth - Utils.dpToPx(32);
        }
    }

    private void onPositiveClicked(View v) {
        // The listener runs before dismissal and gets the clicked button's view id; without a
        // listener the dialog just closes.
        if (listener != null) {
            listener.onButtonClick(R.id.button1);
        }

        dismissAllowingStateLoss();
    }

    private void onNegativeClicked(View v) {
        if (listener != null) {
            listener.onButtonClick(R.id.button2);
        }

        dismissAllowingStateLoss();
    }

}
