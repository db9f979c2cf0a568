/*
 * Shows a two-button dialog built on Message. Each button reports its view id to the optional
 * listener and then dismisses the dialog.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class OfflineMessage extends Message {

    /**
     * Fragments need a public no-argument constructor so that the framework can re-create them;
     * only the other constructor hands a listener to Message.
     */
    public OfflineMessage() {
    }

    public OfflineMessage(OnClickMessageButtonListener l) {
        super(l);
    }

    /**
     * The listener, if set, receives button_positive before the dialog is dismissed with state
     * loss allowed.
     */
    private void onPositiveClicked(View v) {
        if (listener != null) {
            listener.onButtonClick(R.id.button_positive);
        }

        dismissAllowingStateLoss();
    }

    /**
     * Same as the positive path, but reports button_negative.
     */
    private void onNegativeClicked(View v) {
        if (listener != null) {
            listener.onButtonClick(R.id.button_negative);
        }

        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427401, container);

        TextView titleView = ((TextView)rootView.findViewById(R.id.title));
        titleView.setTypeface(FontHelper.getBold());

        TextView infoView = ((TextView)rootView.findViewById(2131231095));
        infoView.setTypeface(FontHelper.getLight());

        TextView button1 = (TextView) rootView.findViewById(R.id.button_positive);
        button1.setTypeface(FontHelper.getMedium());

        TextView button2 = (TextView) rootView.findViewById(R.id.button_negative);
        button2.setTypeface(FontHelper.getBold());

        // The click listeners are attached after the typefaces are set, and both buttons end by
        // dismissing the dialog.
        rootView.findViewById(R.id.button_positive).setOnClickListener(view -> {
            onPositiveClicked(view);
        });

        rootView.findViewById(R.id.button_negative).setOnClickListener(view -> {
            onNegativeClicked(view);
        });

        addButtonPadding = false;
        return rootView;
    }
}
