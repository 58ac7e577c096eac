/*
 * Hands out bitmaps for urls at a given size bound, answering from an ImageCache or by queuing an
 * ImageRequest. get always calls the listener once at once with isImmediate true; on a cache miss
 * the network callback later fills in the same container, stores the bitmap and calls the listener
 * again with isImmediate false. The cache key mixes the size bound with the url, so one url at two
 * sizes makes two entries. Nothing joins two gets of the same key that are still in flight; each
 * one queues its own request.
 */
package com.ixnovio.platform.android.volley.toolbox;

import android.graphics.Bitmap;

import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;

/**
 * Loads images through a {@link RequestQueue}, keeping them in an {@link ImageCache}.
 * Call {@link #get} from the main thread.
 */
public class ImageLoader {

    /** Storage for decoded bitmaps. */
    public interface ImageCache {
        /**
         * Looked up by the key from getCacheKey, never by the plain url.
         */
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    /** Receives the image; isImmediate is true for the call made from inside {@link #get}. */
    public interface ImageListener extends Response.ErrorListener {
        void onResponse(ImageContainer response, boolean isImmediate);
    }

    /** Holds the bitmap of one {@link #get} call once it is known. */
    public static class ImageContainer {
        /**
         * Not final: starts null on a cache miss and is set by get's success callback before the
         * listener is told.
         */
        private Bitmap bitmap;
        private final String requestUrl;

        ImageContainer(Bitmap bitmap, String requestUrl) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache imageCache) {
        this.requestQueue = queue;
        this.cache = imageCache;
    }

    /**
     * Answers from the cache when possible; otherwise reports a container without bitmap at
     * once, then fetches the image and reports it again (or reports the error).
     */
    public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth,
            int maxHeight) {
        final String cacheKey = getCacheKey(requestUrl, maxWidth, maxHeight);
        Bitmap cached = cache.getBitmap(cacheKey);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl);
            listener.onResponse(container, true);
            return container;
        }

        // The same container object is returned to the caller and later filled in, so a caller
        // that keeps it sees the bitmap appear.
        final ImageContainer container = new ImageContainer(null, requestUrl);
        // On a miss the listener first hears a null bitmap with isImmediate true, before any
        // request is queued.
        listener.onResponse(container, true);

        ImageRequest request = new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Stored before the container is updated, so a get made from inside the listener
                // already finds the bitmap in the cache.
                cache.putBitmap(cacheKey, response);
                container.bitmap = response;
                listener.onResponse(container, false);
            }
        }, maxWidth, maxHeight, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors go to the listener with no bitmap; nothing is cached and the container
                // stays empty.
                listener.onErrorResponse(error);
            }
        });
        requestQueue.add(request);
        return container;
    }

    /**
     * The size goes in front of the url so the key still ends with the url's file name
     * (LruImageCache names its disk files after the last path segment).
     */
    private static String getCacheKey(String url, int maxWidth, int maxHeight) {
        // Width and height are both written even when 0, so an unbounded request keys as "#W0#H0"
        // followed by the url.
        return "#W" + maxWidth + "#H" + maxHeight + url;
    }
}
