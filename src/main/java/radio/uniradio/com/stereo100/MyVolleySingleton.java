/*
 * Created on first use and then shared, so every request and image load goes through the same
 * queue and the same bitmap cache.
 */
package radio.uniradio.com.stereo100;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue and one ImageLoader, with an in-memory bitmap cache, for the whole app.
 */
public final class MyVolleySingleton {

    private static MyVolleySingleton singleton = null;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private MyVolleySingleton(Context context) {
        // The application context keeps the queue from holding on to an Activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // With sizeOf left as is, the limit counts entries: at most 20 bitmaps, the least
            // recently used dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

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

    /**
     * Synchronized so two threads calling at once cannot build two queues; later calls ignore the
     * context they pass.
     */
    public static synchronized MyVolleySingleton getInstance(Context context) {
        if (singleton == null) {
            singleton = new MyVolleySingleton(context);
        }
        return singleton;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
