package com.quabetra.letterpress.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class FeedbackFragment extends Message {

    private void onRateCloseClicked(View view) {
        QuabetraApp.logEvent("rateClose", null);
        dismissAllowingStateLoss();
    }

    private void onPositiveClicked(View view) {
        QuabetraApp.logEvent("rateAppSelected", null);
        dismissAllowingStateLoss();

        // Adding the package name makes the store open this app's own listing.
        String url = "market://details?id=" + getActivity().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivityWithLog(this, intent);
    }

    private void onNegativeClicked(View view) {
        QuabetraApp.logEvent("rateNoLove", null);
        dismissAllowingStateLoss();

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.wordgame.example/contact-us.html"));
        startActivityWithLog(this, intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QuabetraApp.logEvent("rateAppSelected", null);
        rootView = inflater.inflate(2131427394, container);

        TextView messageView = (TextView) rootView.findViewById(R.id.message);
        messageView.setTypeface(FontHelper.getLight());

        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setTypeface(FontHelper.getBold());

        TextView positiveView = (TextView) rootView.findViewById(R.id.positive);
        positiveView.setTypeface(FontHelper.getBold());
        positiveView.setOnClickListener(this::onPositiveClicked);

        TextView negativeView = (TextView) rootView.findViewById(R.id.negative);
        negativeView.setTypeface(FontHelper.getBold());
        negativeView.setOnClickListener(this::onNegativeClicked);

        TextView cancelView = (TextView) rootView.findViewById(R.id.cancel_message);
        cancelView.setTypeface(FontHelper.getBold());
        cancelView.setOnClickListener(this::onRateCloseClicked);

        return rootView;
    }

    /**
     * Lays out the title and message with StaticLayout at the dialog width minus 32dp to get their
     * wrapped heights. It then adds 32dp after the title, plus 88dp and two 64dp rows. Example at
     * 1px per dp: a 60px title and a 120px message give 60 + 32 + 120 + 88 + 128 = 428. It reads
     * rootView, so it must run after onCreateView.
     */
    @Override
    protected int getContentHeight() {
        int height = 0;
        int maxTextWidth = getDialogWidth() - Utils.dpToPx(32.0);

        TextView textView = (TextView) rootView.findViewById(R.id.title);
        if (textView != null) {
            Layout layout = new StaticLayout(textView.getText(), textView.getPaint(), maxTextWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            height += layout.getHeight() + Utils.dpToPx(32.0);
        }

        textView = (TextView) rootView.findViewById(R.id.message);
        if (textView != null) {
            Layout layout = new StaticLayout(textView.getText(), textView.getPaint(), maxTextWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            height += layout.getHeight();
        }

        height += Utils.dpToPx(88.0);
        height += Utils.dpToPx(64.0) * 2;

        return height;
    }

    /**
     * Works like the Context version but starts the activity from the dialog fragment, which must
     * be attached at the time. A null intent is skipped after logging.
     */
    public static void startActivityWithLog(BaseDialogFragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/quabetra/letterpress/fragment/BaseDialogFragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

}
