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
    public void onRequestStarted(ServerBase base) {
    }

    @Override
    public void onRequestFinished(ServerBase base, int code) {
        // Skips all UI work once the fragment is detached, because revertToggle touches its views
        // and string resources.
        if(mBlockChatFragment.getActivity() != null && mBlockChatFragment.isAdded()) {
            mBlockChatFragment.hideSpinner();
            // undo the local toggle when the request failed
            if(base.isFailed()) {
                BlockChatFragment.revertToggle(mBlockChatFragment);
            }
        }
    }
}
