/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley;

import java.util.Map;

/**
 * Status, body and headers of one HTTP reply; header names match whatever their case.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }

    @Override
    public String toString() {
        return "HTTP " + statusCode + ": " + new String(data);
    }
}
