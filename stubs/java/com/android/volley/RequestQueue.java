/*
 * Stand-in for the Volley variant this app was written against, which no registry serves: its
 * worker threads do real HTTP with HttpURLConnection and hand results to the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final int mThreadPoolSize;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> mCurrentRequests = Collections.synchronizedSet(new HashSet<Request<?>>());
    private ExecutorService mWorkers;

    public RequestQueue(int threadPoolSize) {
        mThreadPoolSize = threadPoolSize;
    }

    /**
     * Starts the worker threads; they are daemons, so they never keep the process alive.
     */
    public void start() {
        // Calling start again makes a second pool and leaves the first one running; Volley's start
        // stops its existing dispatchers before making new ones.
        mWorkers = Executors.newFixedThreadPool(mThreadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "volley-worker");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> Request<T> add(final Request<T> request) {
        mCurrentRequests.add(request);
        mWorkers.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    response = request.isCanceled() ? null : request.parseNetworkResponse(performRequest(request));
                } catch (VolleyError error) {
                    response = Response.error(error);
                }
                final Response<T> result = response;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentRequests.remove(request);
                        if (result != null) {
                            request.deliver(result);
                        }
                    }
                });
            }
        });
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll(final Object tag) {
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // A null tag here matches every request whose tag is null, whereas Volley rejects
                // a null tag with IllegalArgumentException.
                return request.getTag() == tag;
            }
        });
    }

    private static NetworkResponse performRequest(Request<?> request) throws VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeout = policy.initialTimeoutMs;
        for (int retries = 0; ; retries++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                connection.setUseCaches(false);
                connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
                int status = connection.getResponseCode();
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        headers.put(header.getKey(), header.getValue().get(0));
                    }
                }
                NetworkResponse response = new NetworkResponse(status,
                        readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream()), headers);
                // Every status outside 200 to 299 fails at once; Volley's network layer also
                // retries 401 and 403 replies under the retry policy, while here only socket
                // timeouts are retried.
                if (status < 200 || status > 299) {
                    throw new VolleyError(response);
                }
                return response;
            } catch (SocketTimeoutException e) {
                if (retries >= policy.maxNumRetries) {
                    throw new VolleyError(e);
                }
                timeout += (int) (timeout * policy.backoffMultiplier);
            } catch (IOException e) {
                throw new VolleyError(e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
            in.close();
        }
        return out.toByteArray();
    }
}
