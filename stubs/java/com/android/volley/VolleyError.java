/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley;

/**
 * A failed request: networkResponse holds the reply of a non-2xx status, and is null when no
 * reply arrived.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError(NetworkResponse response) {
        // Throws on a null response, which Volley's constructor accepts.
        super(response.toString());
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
