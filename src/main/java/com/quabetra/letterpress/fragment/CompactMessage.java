/*
 * Message dialog shown with its own layout id; its content height is the one Message measures,
 * less 56dp.
 */
package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.Utils;

public class CompactMessage extends Message {

    public CompactMessage(OnClickMessageButtonListener listener) {
        this.listener = listener;
    }

    public CompactMessage() {
    }

    @Override
    protected int getLayoutId() {
        return 2131427401;
    }

    @Override
    protected int getContentHeight() {
        return super.getContentHeight() - Utils.dpToPx(56);
    }

}
