/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley;

/**
 * A timed-out request is tried again up to maxNumRetries times, each try's timeout growing by
 * timeout times backoffMultiplier.
 */
public class DefaultRetryPolicy {
    /**
     * Only the settings are kept; Volley's class also tracks the current timeout and retry count
     * itself, which RequestQueue does here.
     */
    final int initialTimeoutMs;
    final int maxNumRetries;
    final float backoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
