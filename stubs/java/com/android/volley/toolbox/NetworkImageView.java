/*
 * Stand-in for the Volley variant this app was written against, which no registry serves.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the image at a URL, loaded by an ImageLoader; a blank URL clears it.
 */
public class NetworkImageView extends ImageView {
    private String mUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        // Loads at once and reloads an unchanged URL; Volley's view waits for layout and skips it.
        setImageBitmap(null);
        if (url != null && url.length() > 0 && imageLoader != null) {
            imageLoader.load(url, this);
        }
    }

    public String getImageUrl() {
        return mUrl;
    }
}
