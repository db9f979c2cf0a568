/*
 * Message dialog filled with the what's-new strings. The texts are assigned in onCreate, from the
 * fragment's own resources, instead of in a constructor, so they are set again whenever the
 * framework recreates the dialog.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.R;

public class WhatsNew extends Message {
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);

        title = getString(R.string.msg_whats_new_title);
        messageText = getString(R.string.msg_whats_new);
        positiveButtonText = getString(R.string.msg_whats_new_more);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        TextView messageView = rootView.findViewById(R.id.messageText);
        // Setting the text by resource id uses getText, which keeps any styling in the string,
        // while the messageText field was filled by getString and holds plain text.
        messageView.setText(R.string.msg_whats_new);
        return v;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_alert_message;
    }
}
