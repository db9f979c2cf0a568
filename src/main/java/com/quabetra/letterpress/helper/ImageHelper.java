/*
 * Loads remote images into views and keeps one registered callback per view. startLoad cancels the
 * view's earlier callback and registers the new one in callbacks. loadFromCache then looks in
 * ImageCache under the URL, or the URL plus a size suffix: a hit is decoded and delivered at once,
 * and a miss shows the placeholder and runs FetchTask in the background. FetchTask checks the
 * cache again, downloads through ImageRequest, caches bytes that decode, and calls onLoaded or
 * onError. A callback only draws into its view while callbacks still maps that view to it, and it
 * unregisters itself when it finishes.
 */
package com.quabetra.letterpress.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.quabetra.letterpress.Debugging;
import com.quabetra.letterpress.QuabetraApp;
import com.quabetra.letterpress.Utils;
import com.quabetra.letterpress.data.ImageCache;
import com.quabetra.letterpress.server.ImageRequest;
import com.quabetra.letterpress.server.ServerBase;
import com.quabetra.letterpress.widget.AvatarIcon;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageHelper {
    /**
     * Keyed by the view, so a newer load can find and cancel the older one. Weak keys let the map
     * drop views that are no longer in use. Synchronized, since loads of different views lock on
     * different views.
     */
    public static Map<Object, LoadImageCallback> callbacks = Collections.synchronizedMap(new WeakHashMap<Object, LoadImageCallback>());
    /**
     * Drawable that showPlaceholder puts into ImageView targets while their fetch runs; nothing in
     * this class assigns it.
     */
    public static BitmapDrawable placeholder;
    // URLs that answered 403 or 404; these are not requested again
    static ArrayList<String> failedUrls = new ArrayList<>();

    /**
     * Locks on the view so that the get, cancel and put for one view cannot interleave with
     * another load of the same view. Cancelling the earlier callback makes its late result be
     * dropped. A null keyView throws on synchronized, and that exception, like any other, is only
     * logged.
     */
    public static void startLoad(LoadImageCallback callback, Object keyView) {
        try {
            synchronized (keyView) {
                LoadImageCallback prevCallback = callbacks.get(keyView);
                if(prevCallback != null)
                    prevCallback.cancel();
                
                callbacks.put(keyView, callback);

                // Runs on the caller's thread while the view lock is still held, so on a miss
                // showPlaceholder runs here too.
                loadFromCache(callback);
                return;
            }
        } catch (Exception e) {
            Debugging.logException("ImageHelper", e);
        }
    }

    /**
     * The callback targets keyview itself, so the same object is both the map key and the view
     * that is drawn into.
     */
    public static void loadUrl(String url, Activity activity, Object keyview) {
        startLoad(new AbsLoadImageCallback(url, activity, keyview), keyview);
    }

    // Other names callers use for loadUrl.
    public static void loadImage(String url, Activity activity, Object keyview) {
        loadUrl(url, activity, keyview);
    }

    public static void loadAvatar(String url, Activity activity, Object keyview) {
        loadUrl(url, activity, keyview);
    }

    static void loadFromCache(LoadImageCallback callback) {
        String imgUrl = callback.getUrl();
        // Null or empty URLs and URLs already known to fail report error 500 without any fetch.
        if (imgUrl == null || imgUrl.length() <= 0) {
            callback.onError(500);
            return;
        }
        if(failedUrls.contains(imgUrl)) {
            callback.onError(500);
            return;
        }
        Rect rect = callback.getRect();
        // With URL "a.png" and a 100 by 50 rect the key is "a.png_100_50"; AbsLoadImageCallback
        // returns no rect, so its key is the plain URL.
        String key = rect != null ? imgUrl + "_" + rect.width() + "_" + rect.height() : imgUrl;
        byte[] bytes = ImageCache.getInstance().getImageBytes(key);
        if(bytes == null) {
            callback.showPlaceholder();
            RunnableHelper.runInBackground(new FetchTask(callback));
            return;
        } else {
            // If the cached bytes do not decode, the method ends without calling onLoaded or
            // onError.
            Bitmap bitmap = Utils.decodeBitmap(bytes);
            if (bitmap != null)
                callback.onLoaded(bitmap);
        }
    }
    
    /**
     * Delivers the bitmap into an ImageView or AvatarIcon target. It drops the result when it has
     * been cancelled or when callbacks no longer maps the target to it, and it clears target and
     * activity once it is done.
     */
    public static class AbsLoadImageCallback extends LoadImageCallback {
        protected String url;
        protected Object target;
        protected Activity activity;
        /**
         * Volatile so that a cancel on one thread is seen by the thread that delivers the result.
         */
        public volatile boolean cancelled = false;

        public AbsLoadImageCallback(String url, Activity activity, Object target) {
            this.url = url;
            this.activity = activity;
            this.target = target;
        }

        /**
         * Final, and it clears target and activity so that a cancelled callback no longer holds
         * the view or the activity.
         */
        @Override
        public final synchronized void cancel() {
            cancelled = true;
            target = null;
            activity = null;
        }

        /**
         * Hook for subclasses; onError calls it whether or not this callback was still the
         * registered one.
         */
        protected void onFailed(int errorCode) {}

        @Override
        public void onError(int errorCode) {
            if(cancelled) return;
            synchronized (target) {
                if(equals(callbacks.get(target)))
                    callbacks.remove(target);
                onFailed(errorCode);
            }
            target = null;
            activity = null;
        }

        @Override
        public String getUrl() {
            return url;
        }

        // Shows the bitmap directly on the UI thread, otherwise posts it through the activity
        @Override
        public void onLoaded(final Bitmap srcBitmap) {
            // There are three delivery paths: on the UI thread it shows the bitmap at once; off
            // it, with a live activity, it posts deliverBitmap; with no activity it shows the
            // bitmap on the current thread. A null bitmap or a finishing activity only
            // unregisters.
            if(cancelled) return;
            if (Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
                if(equals(callbacks.get(target))) {
                    callbacks.remove(target);
                    showBitmap(srcBitmap);
                }
                activity = null;
                target = null;
                return;
            }
            // isFinishing keeps the bitmap from being posted to an activity that is closing.
            if(activity != null && !activity.isFinishing() && srcBitmap != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deliverBitmap(srcBitmap);
                    }

                });
                // target is kept because the posted deliverBitmap still needs it.
                activity = null;
                return;
            }
            if(activity == null && srcBitmap != null) {
                if(cancelled) return;
                synchronized (target) {
                    if(equals(callbacks.get(target))) {
                        callbacks.remove(target);
                        showBitmap(srcBitmap);
                    }
                }
                target = null;
                return;
            }
            // Reached with a null bitmap or a finishing activity; unregistering keeps the map from
            // holding this callback.
            if(target != null) {
                synchronized (target) {
                    if(equals(callbacks.get(target)))
                        callbacks.remove(target);
                }
                target = null;
            }
            activity = null;
        }

        /**
         * Runs later on the UI thread, so it checks cancelled again in case a newer load cancelled
         * this one after the post.
         */
        private void deliverBitmap(Bitmap srcBitmap) {
            if(cancelled) return;
            synchronized (target) {
                if(equals(callbacks.get(target))) {
                    callbacks.remove(target);
                    AbsLoadImageCallback.this.showBitmap(srcBitmap);
                }
            }
            target = null;
        }

        /**
         * Other target types are ignored. Errors, including OutOfMemoryError, are printed and
         * swallowed, so a failed draw never reaches the loader.
         */
        protected void showBitmap(final Bitmap srcBitmap) {
            try{
                if(target instanceof ImageView) {
                    ((ImageView)target).setImageBitmap(srcBitmap);
                    ((ImageView)target).setVisibility(View.VISIBLE);
                } else if(target instanceof AvatarIcon) {
                    ((AvatarIcon)target).setImageBitmap(srcBitmap);
                    ((AvatarIcon)target).setVisibility(View.VISIBLE);
                }
            } catch(OutOfMemoryError e){
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void showPlaceholder() {
            if (!Looper.getMainLooper().getThread().equals(Thread.currentThread()))
                Debugging.logWarning("ImageHelper", "stub NOT called on UI Thread");

            // A callback that is no longer registered for its target cancels itself, so onLoaded
            // and onError return early when its fetch ends.
            if(equals(callbacks.get(target))) {
                if(target instanceof ImageView) {
                    ((ImageView)target).setImageDrawable(placeholder);
                    ((ImageView)target).setVisibility(View.VISIBLE);
                }
            }
            else 
                cancel();
        }
    }

    
    /**
     * Lets a URL that answered 403 or 404 be requested again.
     */
    public static void removeFailedUrl(String url) {
        failedUrls.remove(url);
    }
    
    static class FetchTask implements Runnable{
        LoadImageCallback callback;
        String fileName;

        public FetchTask(LoadImageCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Skips the network entirely for a load that is already cancelled.
                if (callback.isCancelled())
                    return;
                byte[] body;
                try {
                    Rect r = callback.getRect();
                    String cacheKey = r != null ? callback.getUrl() + "_" + r.width() + "_" + r.height() : callback.getUrl();

                    // The cache is checked again because another fetch may have stored this key
                    // since loadFromCache missed.
                    byte[] bytes = ImageCache.getInstance().getImageBytes(cacheKey);
                    if (bytes == null) {
                        ServerBase img = new ImageRequest(callback.getUrl());
                        img.disableGzip();
                        // Timeouts are in milliseconds: 10 seconds to connect and 20 seconds to
                        // read.
                        img.setConnectTimeout(10 * 1000);
                        img.setReadTimeout(20 * 1000);
                        int bytesReturned = img.sendRequest(null, false, null);
                        // The server's response code is passed on, but only 403 and 404 mark the
                        // URL as failed.
                        if (img.isFailed() || img.responseBody == null) {
                            Debugging.logError("ImageHelper", "Invalid image returned. (null byte array)");
                            callback.onError(img.getResponseCode());
                            if (img.getResponseCode() == 404 || img.getResponseCode() == 403)
                                failedUrls.add(callback.getUrl());
                            return;
                        }
                        Debugging.logDebug("ImageHelper", "ImageRunnable.run(), bytes returned=" + bytesReturned);
                        body = img.responseBody;
                    }
                    else
                        body = bytes;
                    if (!callback.isCancelled()) {
                        final Bitmap bmp = Utils.decodeBitmap(body);
                        if (bmp != null) {
                            // Bytes are cached only after they decode, and under the sized key,
                            // for example "a.png_100_50", even though the plain URL was fetched.
                            ImageCache.getInstance().storeImage(cacheKey, body);

                            callback.onLoaded(bmp);
                            if(fileName != null) { // save in file
                                try {
                                    fileName = fileName.replace("png", "").replace("jpg", "").replace("jpeg", "");
                                    File temp = QuabetraApp.getAppContext().getFileStreamPath(fileName);
                                    DataOutputStream fos = new DataOutputStream(new FileOutputStream(temp));
                                    fos.write(body);
                                    fos.flush();
                                    fos.close();
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Debugging.logError("ImageHelper", "Invalid image returned");
                            callback.onError(500);
                        }
                    }
                } catch (Exception e) {
                    Debugging.logException("ImageHelper", e);
                    callback.onError(500);
                }
            } finally{
                // Drops the reference so the finished task no longer holds the callback.
                callback = null;
            }
        }
    }
}
