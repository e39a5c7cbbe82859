/*
 * Loads network images into ImageViews through one shared instance: an in-memory cache hit is
 * shown at once, and anything else shows the placeholder while a pool thread downloads it. The
 * result goes back to the main thread, is cached and is applied only if the view still waits for
 * that same key. mRequests ties each view to its latest key, so a recycled view drops stale
 * results. A second cache key marks images cropped to a left square, so each URL can be cached in
 * both forms.
 */
package com.brinelor.robot.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：先显示占位图，后台下载后显示，下载过的图片保存在内存里
 */
public class YLImageLoaderUtils {
    private static YLImageLoaderUtils instance;

    /**
     * At most three downloads run at once; further requests wait in the executor queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> mCache;
    /**
     * The URL each view should show now: a recycled list row must not get an older row's image.
     */
    private final Map<ImageView, String> mRequests = new WeakHashMap<>();

    private YLImageLoaderUtils() {
        // The cache can hold an eighth of the heap limit in bytes; a 256 MB limit gives 32 MB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are counted in bytes to match the byte-based limit set in the constructor.
                return value.getByteCount();
            }
        };
    }

    public static synchronized YLImageLoaderUtils getInstance() {
        if (instance == null) {
            instance = new YLImageLoaderUtils();
        }
        return instance;
    }

    public void getImgFromNetByUrl(String url, ImageView imageView, int placeholderRes) {
        load(url, imageView, placeholderRes, false);
    }

    /**
     * Like getImgFromNetByUrl, but shows the square taken from the left end of the image.
     */
    public void getImgFromNetByUrlWithLeft(String url, ImageView imageView, int placeholderRes) {
        load(url, imageView, placeholderRes, true);
    }

    private void load(final String url, final ImageView imageView, int placeholderRes, final boolean left) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing the entry stops an earlier download from replacing the placeholder.
            mRequests.remove(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        // The prefix keeps the cropped square and the full image apart when they share a URL.
        final String key = left ? "left:" + url : url;
        Bitmap cached = mCache.get(key);
        if (cached != null) {
            // A cache hit also cancels any download still pending for this view.
            mRequests.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholderRes);
        // Overwrites any older key for this view, so only the newest request can set its image.
        mRequests.put(imageView, key);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(url);
                if (bitmap != null && left) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    // Takes a square of the shorter side from the top-left corner. A 400x300 image
                    // gives the left 300x300, and a 300x400 image gives the top 300x300.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, side, side);
                }
                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // The bitmap is cached even when the view has moved on, so a later
                            // request for the key hits the cache.
                            mCache.put(key, result);
                        }
                        // The placeholder stays when the download failed or the view moved on.
                        if (key.equals(mRequests.get(imageView))) {
                            mRequests.remove(imageView);
                            if (result != null) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        InputStream in = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            // Connecting and reading each get 10 seconds before the request fails.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP reply other than 200 gives null without reading the body.
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            // Returns null when the bytes cannot be decoded as an image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // Any failure, including a bad URL or a timeout, gives null, which leaves the
            // placeholder in place.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
