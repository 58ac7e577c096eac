/*
 * Fetches an image and decodes its bytes into a Bitmap on the parse step, under a lock shared by
 * all instances. decode reads the image bounds, works out a scale that only ever shrinks, decodes
 * with a power-of-two sample size that stays at or above the target size, then scales to the exact
 * target when the sample is still too big. A failed or empty decode, or running out of memory,
 * ends as a ParseError instead of a Bitmap. The retry policy is fixed in the constructor.
 */
package com.ixnovio.platform.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnovio.platform.android.volley.DefaultRetryPolicy;
import com.ixnovio.platform.android.volley.NetworkResponse;
import com.ixnovio.platform.android.volley.ParseError;
import com.ixnovio.platform.android.volley.Request;
import com.ixnovio.platform.android.volley.Response;

/**
 * A GET request whose answer is decoded into a Bitmap, scaled down (keeping the aspect ratio)
 * to fit maxWidth x maxHeight. A size of 0 leaves that side unbounded.
 */
public class ImageRequest extends Request<Bitmap> {
    /**
     * Passed to DefaultRetryPolicy as the initial timeout, the maximum number of retries and the
     * backoff multiplier.
     */
    private static final int IMAGE_TIMEOUT_MS = 1000;
    private static final int IMAGE_MAX_RETRIES = 2;
    private static final float IMAGE_BACKOFF_MULT = 2f;

    /** Decodes one image at a time to limit memory use. */
    private static final Object DECODE_LOCK = new Object();

    private final Response.Listener<Bitmap> listener;
    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config decodeConfig;

    public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
        this.listener = listener;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.decodeConfig = decodeConfig;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        // Parsing the cache headers is also inside the lock; only decoding needs it, but both run
        // there.
        synchronized (DECODE_LOCK) {
            try {
                Bitmap bitmap = decode(response.data);
                if (bitmap == null) {
                    return Response.error(new ParseError(response));
                }
                return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
            } catch (OutOfMemoryError e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    private Bitmap decode(byte[] data) {
        // Empty data, as BasicNetwork gives for a missing body, returns null and becomes a
        // ParseError.
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = decodeConfig;
        // A size of 0 or below on both sides means no bound, so the image is decoded at full size.
        if (maxWidth <= 0 && maxHeight <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        // Read the size first, then decode with a power-of-two sample size and scale exactly.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = options.outWidth;
        int height = options.outHeight;
        options.inJustDecodeBounds = false;
        // When the bounds pass cannot tell the size, the image is decoded once more without
        // sampling; if the bytes are not an image at all, that gives null.
        if (width <= 0 || height <= 0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        // Example: a 1000x500 image with max 200x200 gives scale = min(1, 0.2, 0.4) = 0.2 and a
        // target of 200x100.
        double scale = 1.0;
        if (maxWidth > 0) {
            scale = Math.min(scale, (double) maxWidth / width);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, (double) maxHeight / height);
        }
        // A scale of 1 or more means the image already fits, so it is never enlarged.
        if (scale >= 1.0) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        // The floor of 1 keeps a very thin image from getting a side of 0, which
        // createScaledBitmap rejects.
        int targetWidth = Math.max(1, (int) (width * scale));
        int targetHeight = Math.max(1, (int) (height * scale));

        int sampleSize = 1;
        // Doubles while the halved size still covers the target. For 1000x500 to 200x100: 2 passes
        // (500x250), 4 passes (250x125), 8 fails (125 < 200), so sampleSize is 4.
        while (width / (sampleSize * 2) >= targetWidth && height / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        Bitmap sampled = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // When sampling alone already fits the target, no scaled copy is made.
        if (sampled == null
                || (sampled.getWidth() <= targetWidth && sampled.getHeight() <= targetHeight)) {
            return sampled;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, targetWidth, targetHeight, true);
        // createScaledBitmap can return the same object when no size change is needed; recycling
        // it then would destroy the bitmap being returned.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        // A null listener is allowed; the decoded bitmap is then just dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
