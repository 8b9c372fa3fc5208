/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley;

/**
 * The parsed result of a request, or the error that stopped it.
 */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(Request<T> request, T response, Response<T> rawResponse);
    }

    public interface ErrorListener {
        void onErrorResponse(Request request, VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    /**
     * Takes no cache entry, unlike Volley's success, which also takes the reply's Cache.Entry.
     */
    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
