/*
 * Contract for one image load: ImageHelper asks for a URL and an optional size, then reports a
 * bitmap or an error code; cancel sets a flag that fetches poll.
 */
package com.quabetra.letterpress.helper;

import android.graphics.Bitmap;
import android.graphics.Rect;

public abstract class LoadImageCallback{
    private boolean cancelled;
    
    public synchronized void cancel() {
        cancelled = true;
    }
    
    public void showPlaceholder() {}

    public abstract String getUrl();

    public abstract void onLoaded(Bitmap bitmap);

    public abstract void onError(int errorCode);

    public synchronized boolean isCancelled() {
        return cancelled;
    }

    public Rect getRect() {
        return null;
    }
}
