/*
 * Binds comment rows through JSONAdapter. The short constructor supplies a fixed mapping of view
 * ids to JSON keys, and the long one passes the caller's mapping through unchanged.
 */
package football.social.app.adapters;

import android.content.Context;

import com.android.volley.toolbox.ImageLoader;

import football.social.app.R;

public class CommentAdapter extends JSONAdapter {

    /**
     * Views and keys pair by index, so lblUserName shows "user_name" and imgUserPic shows
     * "user_pic"; both arrays must keep the same order and length.
     */
    public CommentAdapter(Context context, int layout, ImageLoader imageLoader) {
        super(context, layout,
                new int[] { R.id.lblUserName, R.id.lblCommentText, R.id.lblCommentTime, R.id.imgUserPic },
                new String[] { "user_name", "comment", "time_passed", "user_pic" }, imageLoader);
    }

    public CommentAdapter(Context context, int layout, int[] elements, String[] dataElements, ImageLoader imageLoader) {
        super(context, layout, elements, dataElements, imageLoader);
    }

}
