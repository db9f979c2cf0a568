package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.Utils;

/**
 * Message with its own layout, and a height estimate 56dp below Message's.
 */
public class Message2 extends Message {

    public Message2(OnClickMessageButtonListener listener) {
        // Sets the inherited field directly because Message's no-argument constructor runs
        // implicitly.
        this.listener = listener;
    }

    public Message2() {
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
