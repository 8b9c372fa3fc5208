/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley;

/**
 * Thrown while a request's headers or body are built.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(Throwable cause) {
        super(cause);
    }
}
