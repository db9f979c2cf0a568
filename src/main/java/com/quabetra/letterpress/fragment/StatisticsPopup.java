/*
 * Preset Message dialog with the statistics title, an explanatory message and a reset button. The
 * listener receives the clicked button's id; StatisticsFragment acts only on button1.
 */
package com.quabetra.letterpress.fragment;

import android.view.Gravity;

import com.quabetra.letterpress.QuabetraApp;

import com.quabetra.letterpress.R;

public class StatisticsPopup extends Message {
    public StatisticsPopup(){
        super();
    }
    public StatisticsPopup(OnClickMessageButtonListener listener) {
        super();

        this.listener = listener;
        title = QuabetraApp.getAppContext().getString(R.string.G_m_statistics);
        messageText = QuabetraApp.getAppContext().getString(R.string.statistics_popup_msg);
        positiveButtonText = QuabetraApp.getAppContext().getString(R.string.G_r_reset);
        gravity = Gravity.START;

    }

}
