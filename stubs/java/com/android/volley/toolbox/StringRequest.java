/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.nio.charset.StandardCharsets;

/**
 * A request whose reply body is read as UTF-8 text.
 */
public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // Always UTF-8, unlike Volley, which takes the charset from the reply headers.
        return Response.success(new String(response.data, StandardCharsets.UTF_8));
    }
}
