/*
 * Avatar dialog with four buttons: positive, negative, take picture (buy_treasure) and remove
 * avatar (separator). Each click reports that view's id to the listener, if one is set, and then
 * dismisses the dialog. getContentHeight estimates the dialog height by laying out the title and
 * message text at the dialog's width and adding fixed allowances.
 */
package com.quabetra.letterpress.fragment;

import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.helper.FontHelper;

import com.quabetra.letterpress.R;

public class YourAvatarPopup extends Message {

    /**
     * With no listener set, the null checks below make every button simply dismiss the dialog.
     */
    public YourAvatarPopup() {
        super();
    }

    /**
     * The take-picture action is the view with id buy_treasure, and that id is what the listener
     * receives.
     */
    private void onTakePictureClicked(View view){
        if (listener!=null)
            listener.onButtonClick(R.id.buy_treasure);
        // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    /**
     * The remove button is the view with id separator, and that id is what the listener receives.
     */
    private void onRemoveAvatarClicked(View view){
        if (listener!=null)
            listener.onButtonClick(R.id.separator);
        dismissAllowingStateLoss();
    }

    private void onPositiveClicked(View view){
        if (listener!=null)
            listener.onButtonClick(R.id.positive_button);
        dismissAllowingStateLoss();
    }

    private void onNegativeClicked(View view){
        if (listener!=null)
            listener.onButtonClick(R.id.negative_button);
        dismissAllowingStateLoss();
    }

    /**
     * The constructor
     *
     * @param listener      Listener
     */
    public YourAvatarPopup(OnClickMessageButtonListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.view_your_avatar, container);

        TextView textView = rootView.findViewById(R.id.messageText);
        textView.setTypeface(FontHelper.getLight());

        TextView title = rootView.findViewById(R.id.title);
        title.setTypeface(FontHelper.getBold());

        TextView button = rootView.findViewById(R.id.positive_button);
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onPositiveClicked);

        button = rootView.findViewById(R.id.negative_button);
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onNegativeClicked);

        button = rootView.findViewById(R.id.buy_treasure);
        button.setTypeface(FontHelper.getBold());
        button.setOnClickListener(this::onTakePictureClicked);

        button = rootView.findViewById(R.id.separator);
        // The remove button uses the medium typeface; the other buttons are bold.
        button.setTypeface(FontHelper.getMedium());
        button.setOnClickListener(this::onRemoveAvatarClicked);

        return rootView;
    }

    @Override
    protected int getContentHeight() {
        // Text wraps at the dialog width minus 32 dp of horizontal padding.
        int availableWidth = getDialogWidth() - Utils.dpToPx(32.0);
        int contentHeight = 0;
        TextView textView = rootView.findViewById(R.id.title);
        if (textView!=null){
            // StaticLayout measures the wrapped text height at that width, with spacing multiplier
            // 1, no extra spacing and font padding included. 32 dp is added on top for the title.
            contentHeight = new StaticLayout(textView.getText(), textView.getPaint(), availableWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight()+Utils.dpToPx(32.0);
        }
        textView = rootView.findViewById(R.id.messageText);
        if (textView!=null){
            contentHeight+= new StaticLayout(textView.getText(), textView.getPaint(), availableWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1, 0, true).getHeight();
        }
        // A missing view adds 0. Example at density 1: a 20 px title and a 100 px message give
        // 20+32+100+88+3×60 = 420 px, where 88 dp and three 60 dp rows are fixed allowances.
        return contentHeight+Utils.dpToPx(88.0)+Utils.dpToPx(60.0)*3;
    }

}
