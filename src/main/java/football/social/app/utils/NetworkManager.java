/*
 * Sends Volley JSON and string requests over one static RequestQueue and keeps a cookie session
 * going. Requests built by the convenience methods save any Set-Cookie header to FSPrefrences
 * while parsing, and send it back as Cookie through getCustomHeaders. The first response that sets
 * a cookie therefore starts the session for later calls. Relative URLs are joined to BASE_URL, and
 * each request is tagged with the manager that queued it, so cancelAllRequest stops only that
 * manager's requests.
 */
package football.social.app.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkManager implements RequestQueue.RequestFilter {

    /**
     * Public and mutable; MultipartRequest prepends it too, so both clients follow any change.
     */
    public static String BASE_URL = "https://backend.example/api/";
    private final Context mContext;
    /**
     * Static and created on first use, by either the constructor or getImageLoader, then shared by
     * every instance and the image loader.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader mImageLoader;
    /**
     * Shared static map handed to setHeaders on each request; it stays null until getHeaders
     * creates it.
     */
    private static HashMap<String, String> headers;

    public NetworkManager(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, "volley", 4);
            requestQueue.start();
        }
        this.mContext = context;
    }

    public static ImageLoader getImageLoader(Context context) {
        if (mImageLoader == null) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context, "volley", 4);
                requestQueue.start();
            }
            mImageLoader = new ImageLoader(requestQueue, new ImageChacheManager());
        }
        return mImageLoader;
    }

    public Request<?> jsonRequest(final int identifier, String url, Map<String, String> requestMap,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, boolean shouldCache, int requestType) {
        // A null map sends no body; otherwise each entry becomes a string field of the JSON
        // object.
        final JSONObject object = requestMap == null ? null : new JSONObject(requestMap);
        JsonObjectRequest objectRequest = new JsonObjectRequest(requestType,
                completeUrl(url), object, listener, errorListener) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(
                    NetworkResponse response) {
                // Runs on a Volley worker thread, before the listener receives the parsed object.
                mSaveHeader(response);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkManager.this.getCustomHeaders();
            }
        };
        return jsonRequest(objectRequest, identifier, requestMap, shouldCache);
    }

    public Request<?> jsonRequest(JsonObjectRequest jsonObjectRequest, int identifier, Map<String, String> requestMap,
                           boolean shouldCache) {
        jsonObjectRequest.setIdentifier(identifier);
        jsonObjectRequest.setShouldCache(shouldCache);
        // Tagged with this instance, which is what cancelAllRequest matches on.
        jsonObjectRequest.setTag(this);
        jsonObjectRequest.setHeaders(headers);
        // A 60-second initial timeout and up to two retries, so three attempts in all.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 2, 1.0f);
        jsonObjectRequest.setRetryPolicy(policy);
        requestQueue.add(jsonObjectRequest);
        return jsonObjectRequest;
    }

    public Request<?> stringRequest(StringRequest stringRequest, int identifier, boolean shouldCache) {
        stringRequest.setIdentifier(identifier);
        stringRequest.setShouldCache(shouldCache);
        stringRequest.setTag(this);
        stringRequest.setHeaders(headers);
        DefaultRetryPolicy policy = new DefaultRetryPolicy(60000, 2, 1.0f);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
        return stringRequest;
    }

    public Request<?> stringRequest(int identifier, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, final HashMap<String, String> payLoad, boolean shouldCache, int requestType) {
        StringRequest stringRequest = new StringRequest(requestType,
                completeUrl(url), listener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return payLoad;
            }

            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                mSaveHeader(response);
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return NetworkManager.this.getCustomHeaders();
            }
        };
        return stringRequest(stringRequest, identifier, shouldCache);

    }

    /**
     * The context is not used; every caller gets the same map.
     */
    public static HashMap<String, String> getHeaders(Context context) {

        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        return headers;
    }

    public void cancelAllRequest() {
        requestQueue.cancelAll(this);
    }

    @Override
    public boolean apply(Request<?> request) {
        // As a RequestFilter it matches every request, tagging each with this manager.
        request.setTag(this);
        return true;
    }

    private void mSaveHeader(NetworkResponse response) {
        // Only the header stored under the exact key Set-Cookie is read; a response without it
        // leaves the saved cookie unchanged.
        String cookie = response.headers.get("Set-Cookie");
        if (cookie != null) {
            FSPrefrences.setSessionCookie(mContext, cookie);
        }
    }

    public HashMap<String, String> getCustomHeaders() {
        // Built fresh on each call from the saved cookie; with none saved, the map is empty.
        HashMap<String, String> headMap = new HashMap<String, String>();
        String cookie = FSPrefrences.getSessionCookie(mContext);
        if (cookie != null)
            headMap.put("Cookie", cookie);
        return headMap;
    }

    private String completeUrl(String url) {
        return url.startsWith("http://") || url.startsWith("https://") ? url
                : BASE_URL + url;

    }

}
