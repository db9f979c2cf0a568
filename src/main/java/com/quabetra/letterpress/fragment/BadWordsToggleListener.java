package com.quabetra.letterpress.fragment;

import com.quabetra.letterpress.server.HttpRequestListener;
import com.quabetra.letterpress.server.ServerBase;

/**
 * Reverts the local toggle made by BadWordsFragment when the SetBadWords request fails.
 */
class BadWordsToggleListener implements HttpRequestListener {

    final BadWordsFragment mBadWordsFragment;

    BadWordsToggleListener(BadWordsFragment fragment) {
        super();
        mBadWordsFragment = fragment;
    }

    @Override
    public void onRequestStarted(ServerBase base) {
    }

    @Override
    public void onRequestFinished(ServerBase base, int code) {
        // Skips all UI work once the fragment is detached, because revertToggle touches its views
        // and string resources.
        if(mBadWordsFragment.getActivity() != null && mBadWordsFragment.isAdded()) {
            mBadWordsFragment.hideSpinner();
            // undo the local toggle when the request failed
            if(base.isFailed()) {
                BadWordsFragment.revertToggle(mBadWordsFragment);
            }
        }
    }
}
