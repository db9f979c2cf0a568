/*
 * A non-cancelable Message dialog whose title, text and two button labels come from string
 * resources, with clicks going to the listener given to the constructor. After the base view is
 * built, one button gets a different background.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.QuabetraApp;

public class GameAbandonedPopup extends Message {

    /**
     * The framework needs a public no-arg constructor to re-create the fragment. This one sets
     * none of the texts or the listener.
     */
    public GameAbandonedPopup() {
    }

    public GameAbandonedPopup(OnClickMessageButtonListener listener) {
        super();
        this.listener = listener;

        title = QuabetraApp.getAppContext().getString(2131820654);
        messageText = QuabetraApp.getAppContext().getString(2131820653);
        positiveButtonText = QuabetraApp.getAppContext().getString(2131820652);
        negativeButtonText = QuabetraApp.getAppContext().getString(2131820655);
        cancelable = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // This runs after super.onCreateView, so rootView is already inflated when the button is
        // looked up by its numeric ID.
        TextView buttonView = (TextView) rootView.findViewById(2131230864);
        buttonView.setBackgroundResource(2131165395);

        return view;
    }

}
