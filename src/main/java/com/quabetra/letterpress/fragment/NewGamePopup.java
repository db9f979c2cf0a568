/*
 * Shows a one-button information dialog built on Message. onCreateView inflates the layout,
 * applies bold and light fonts, and wires the positive button to dismiss the dialog, while
 * getContentHeight measures the same layout to size the dialog.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class NewGamePopup extends Message {

    private void onPositiveClicked(View v) {
        // Dismissing with state loss allowed means a tap after the activity's state has been saved
        // still closes the dialog instead of throwing.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131427399, container);

        TextView titleView = ((TextView)rootView.findViewById(R.id.title));
        titleView.setTypeface(FontHelper.getBold());

        TextView infoView = ((TextView)rootView.findViewById(2131231095));
        infoView.setTypeface(FontHelper.getLight());

        TextView button1 = (TextView) rootView.findViewById(R.id.button_positive);
        button1.setTypeface(FontHelper.getBold());
        rootView.findViewById(R.id.button_positive).setOnClickListener(view -> {
            onPositiveClicked(view);
        });

        return rootView;
    }

    /**
     * Message's estimate counts only its own message and button views, which this layout lacks,
     * so the dialog takes the height of the layout at the dialog's width.
     */
    @Override
    protected int getContentHeight() {
        // The exact width lets the text wrap as it will on screen, and the unspecified height lets
        // the layout report its full height.
        rootView.measure(View.MeasureSpec.makeMeasureSpec(getDialogWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        return rootView.getMeasuredHeight();
    }
}
