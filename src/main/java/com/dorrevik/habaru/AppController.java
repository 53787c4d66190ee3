/*
 * Keeps objects that the whole app shares on the Application: one Volley request queue, an image
 * loader that fetches through that queue and caches bitmaps in memory, and one analytics tracker
 * per tracker name. onCreate stores the instance in a static field, so getInstance returns null
 * until the application has been created. The queue and the loader are built on first request and
 * reused after that. Every request added through addToRequestQueue carries a tag, which is the
 * class's simple name when the caller gives none.
 */
package com.dorrevik.habaru;

import android.app.Application;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: holds the one Volley request queue, the image loader over it and the
 * analytics trackers.
 */
public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();

    public enum TrackerName {
        GLOBAL_TRACKER
    }

    private static AppController mInstance;

    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here so that getInstance, which activities call to reach the queue, returns this
        // object.
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on first call and kept; getImageLoader also goes through this method, so
            // images and feeds share one queue.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // The last images shown are kept in memory, so they are not fetched again.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
            // The LruCache above uses the default size of one per entry, so it holds at most 20
            // bitmaps and drops the least recently used when full, keyed by whatever string the
            // loader passes.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag becomes TAG, so every queued request has a tag by which its group
        // can later be cancelled on the queue.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * One tracker per name, made on first use and kept.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        // The method is synchronized, so two threads asking for the same name cannot both create a
        // tracker; later calls return the stored one.
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("YOUR_GA_TRACKING_ID"));
        }
        return mTrackers.get(trackerId);
    }
}
