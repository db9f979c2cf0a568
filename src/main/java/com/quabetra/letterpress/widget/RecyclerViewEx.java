/*
 * A RecyclerView that sets up its own vertical LinearLayoutManager and adds ListView-style first
 * and last visible position getters. It also scrolls a position to the top edge and reports an
 * estimated vertical scroll offset to an optional ScrollViewListener.
 */
package com.quabetra.letterpress.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quabetra.letterpress.helper.ScrollViewListener;

/**
 * Vertical, non-reversed list.
 */
public class RecyclerViewEx extends RecyclerView {
    ScrollViewListener scrollViewListener;
    /**
     * Field initialisers run after the View constructor has stored the context, so getContext() is
     * already usable here.
     */
    private LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

    public RecyclerViewEx(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setLayoutManager(this.layoutManager);
    }

    /**
     * LinearLayoutManager returns RecyclerView.NO_POSITION (-1) when no item is visible.
     */
    public int getFirstVisiblePosition() {
        return this.layoutManager != null ? this.layoutManager.findFirstVisibleItemPosition() : 0;
    }

    public int getLastVisiblePosition() {
        return this.layoutManager != null ? this.layoutManager.findLastVisibleItemPosition() : 0;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (this.scrollViewListener != null) {
            View firstChild = getChildAt(0);
            if (firstChild != null) {
                // Same estimate as in ListViewEx: rows are assumed to be as tall as the first
                // visible child.
                int scrollY = (-firstChild.getTop()) + (this.layoutManager.findFirstVisibleItemPosition() * firstChild.getHeight());
                this.scrollViewListener.onScrollChanged(this, x, scrollY, oldx, oldy);
            }
        }
    }

    @Override
    public void scrollToPosition(int position) {
        if (this.layoutManager != null) {
            // Offset 0 places the item's top at the list's top edge, whereas the default
            // scrollToPosition only scrolls until the item is visible somewhere.
            this.layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
