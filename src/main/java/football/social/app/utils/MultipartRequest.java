/*
 * Uploads a new post as a multipart HTTP POST made of an optional image file and UTF-8 text. The
 * constructor copies the session cookie from FSPrefrences into the client's parameters.
 * newPostRequest reads the cookie back as a Cookie header inside an AsyncTask and passes the
 * server reply to the caller's ResponseHandler.
 */
package football.social.app.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

public class MultipartRequest {
    private final DefaultHttpClient mHttpClient;

    public MultipartRequest(Context context) {
        HttpParams params = new BasicHttpParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        // Read once here, so a cookie saved after construction is not sent by this instance.
        params.setParameter("Cookie", FSPrefrences.getSessionCookie(context));
        mHttpClient = new DefaultHttpClient(params);
    }

    public void newPostRequest(final ResponseHandler<Object> responseHandler, final String url, final String postText, final File postImage) {
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                try {

                    // url is always appended to BASE_URL, unlike NetworkManager.completeUrl, which
                    // keeps absolute URLs, so callers pass a relative path.
                    HttpPost httpPost = new HttpPost(NetworkManager.BASE_URL + url);
                    httpPost.setHeader("Cookie", (String) mHttpClient.getParams().getParameter("Cookie"));
                    // BROWSER_COMPATIBLE writes minimal part headers, as an HTML form upload does.
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                    // The image part is left out when postImage is null, so a text-only post sends
                    // a single part.
                    if (postImage != null) {
                        multipartEntity.addPart("newpost-image-file", new FileBody(postImage));
                    }
                    // The text is sent as UTF-8 whatever the device's default charset.
                    multipartEntity.addPart("newpost-post-text", new StringBody(postText, Charset.forName("UTF-8")));
                    httpPost.setEntity(multipartEntity);
                    // responseHandler runs on the background thread. On an exception the trace is
                    // printed and the handler is given no response, so its caller learns of it.
                    mHttpClient.execute(httpPost, responseHandler);
                    // On success the handler has already run, so this return skips the null call
                    // below.
                    return null;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    responseHandler.handleResponse(null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        // execute returns at once; the upload and the handler run off the calling thread.
        task.execute();

    }


}
