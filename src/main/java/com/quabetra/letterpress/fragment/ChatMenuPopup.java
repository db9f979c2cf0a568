/*
 * A chat popup whose buttons report a choice back through a listener. Before the view is created,
 * setMuted decides which of the two mute-related buttons appears; onCreateView reads the flag
 * once, hides the other button and wires every button. Decline, skip and both toggle buttons
 * report their view id after dismissing; cancel only dismisses.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

/**
 * Menu for the chat. Each button dismisses the popup first, then passes its view id to the
 * listener if there is one.
 */
public class ChatMenuPopup extends GameMenuPopup {

    /**
     * Read only in onCreateView, so it takes effect on the next view creation.
     */
    private boolean muted;

    /**
     * Sets no listener, so button presses here only dismiss the popup.
     */
    public ChatMenuPopup() {
    }

    public ChatMenuPopup(Message.OnClickMessageButtonListener listener) {
        this.listener = listener;
    }

    private void onDeclineClicked(View v) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onButtonClick(R.id.decline);
        }
    }

    private void onSkipClicked(View v) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onButtonClick(R.id.skip);
        }
    }

    /**
     * Cancel closes the popup without telling the listener.
     */
    private void onCancelClicked(View v) {
        dismissAllowingStateLoss();
    }

    private void onPositiveClicked(View v) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onButtonClick(R.id.positive1);
        }
    }

    private void onNegativeClicked(View v) {
        dismissAllowingStateLoss();
        if (listener != null) {
            listener.onButtonClick(R.id.negative1);
        }
    }

    /**
     * Call before the popup is shown; it does not update buttons already on screen.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        buttonCount = 4;
        rootView = inflater.inflate(R.layout.popup_chat_menu, container);
        TextView textView = rootView.findViewById(R.id.title);
        textView.setTypeface(FontHelper.getBold());

        textView = rootView.findViewById(R.id.message);
        textView.setTypeface(FontHelper.getMedium());

        TextView button = rootView.findViewById(R.id.positive1);
        // Exactly one of positive1 and negative1 stays visible: positive1 while the chat is not
        // muted, negative1 while it is.
        if (muted) {
            button.setVisibility(View.GONE);
        }
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onPositiveClicked);

        button = rootView.findViewById(R.id.negative1);
        if (!muted) {
            button.setVisibility(View.GONE);
        }
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onNegativeClicked);

        button = rootView.findViewById(R.id.decline);
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onDeclineClicked);

        button = rootView.findViewById(R.id.skip);
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onSkipClicked);

        button = rootView.findViewById(R.id.cancel);
        button.setTypeface(FontHelper.getMedium());
        button.setOnClickListener(this::onCancelClicked);
        return rootView;
    }
}
