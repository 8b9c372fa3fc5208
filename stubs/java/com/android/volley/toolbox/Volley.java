/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public class Volley {

    /**
     * The cache folder name is not used: this stand-in keeps no response cache.
     */
    public static RequestQueue newRequestQueue(Context context, String cacheDirName, int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }
}
