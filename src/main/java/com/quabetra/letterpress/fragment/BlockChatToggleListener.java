package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;

/**
 * Reverts the local toggle made by BlockChatFragment when the SetBlockChat request fails.
 */
class BlockChatToggleListener implements HttpRequestListener {

    final BlockChatFragment mBlockChatFragment;

    BlockChatToggleListener(BlockChatFragment fragment) {
        super();
        mBlockChatFragment = fragment;
    }

    @Override
    public void onRequestComplete(ServerBase base) {
    }

    @Override
    public void onRequestError(ServerBase base, int code) {
        // Skips all UI work once the fragment is detached, because refreshState touches its views
        // and string resources.
        if(mBlockChatFragment.getActivity() != null && mBlockChatFragment.isAdded()) {
            mBlockChatFragment.startSpinner();
            // undo the local toggle when the request failed
            if(base.isFailed()) {
                BlockChatFragment.refreshState(mBlockChatFragment);
            }
        }
    }
}
