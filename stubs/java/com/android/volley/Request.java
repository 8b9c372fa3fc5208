/*
 * Stand-in for the Volley variant this app was written against, which no registry serves: only
 * the members the app calls, doing real HTTP on the RequestQueue's worker threads.
 */
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request whose reply is parsed by parseNetworkResponse on a worker thread and delivered
 * to its listener on the main thread, unless it was cancelled first.
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    private int mIdentifier;
    private Object mTag;
    private Map<String, String> mHeaders;
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private volatile boolean mCanceled;

    public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setIdentifier(int identifier) {
        mIdentifier = identifier;
    }

    public int getIdentifier() {
        return mIdentifier;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /**
     * Accepted for the caller; this stand-in keeps no response cache, so every request goes out.
     */
    public void setShouldCache(boolean shouldCache) {
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders == null ? new HashMap<String, String>() : mHeaders;
    }

    protected Map<String, String> getParams() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * The form parameters, url-encoded; null when there are none.
     */
    public byte[] getBody() throws AuthFailureError {
        // An empty parameter map yields an empty body here, which RequestQueue still sends with a
        // Content-Type; Volley returns null for empty as well as absent parameters.
        Map<String, String> params = getParams();
        if (params == null) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Volley wraps this encoding failure in a RuntimeException; this stub raises
            // AuthFailureError instead.
            throw new AuthFailureError(e);
        }
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    void deliver(Response<T> response) {
        if (mCanceled) {
            return;
        }
        if (response.isSuccess()) {
            mListener.onResponse(this, response.result, response);
        } else if (mErrorListener != null) {
            mErrorListener.onErrorResponse(this, response.error);
        }
    }
}
