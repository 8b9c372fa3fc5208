/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Fetches images through the queue, keeps them in the given cache by URL, and shows each in the
 * NetworkImageView that still asks for it.
 */
public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestQueue mRequestQueue;
    private final ImageCache mCache;

    public ImageLoader(RequestQueue requestQueue, ImageCache cache) {
        mRequestQueue = requestQueue;
        mCache = cache;
    }

    void load(final String url, final NetworkImageView view) {
        Bitmap cached = mCache.getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Each call sends its own request even while one for the same URL is pending, unlike
        // Volley's ImageLoader, which merges them.
        mRequestQueue.add(new Request<Bitmap>(Request.Method.GET, url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Request<Bitmap> request, Bitmap bitmap, Response<Bitmap> response) {
                mCache.putBitmap(url, bitmap);
                if (url.equals(view.getImageUrl())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }, null) {
            @Override
            protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
                return bitmap == null ? Response.<Bitmap>error(new VolleyError(response)) : Response.success(bitmap);
            }
        });
    }
}
