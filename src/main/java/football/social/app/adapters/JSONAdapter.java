package football.social.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter over JSON objects that binds through parallel arrays: view mElements[i] shows the
 * value stored under key mDataElements[i], as text or as a NetworkImageView's image.
 */
public class JSONAdapter extends android.widget.BaseAdapter {

    protected Context mContext;
    protected ImageLoader mImageLoader;
    private int mLayout;
    private int[] mElements;
    private String[] mDataElements;
    private JSONArray mData = new JSONArray();

    public JSONAdapter(Context context, int layout, int[] elements, String[] dataElements, ImageLoader imageLoader) {
        mContext = context;
        mLayout = layout;
        mElements = elements;
        mDataElements = dataElements;
        mImageLoader = imageLoader;
    }

    /**
     * Appends without clearing, so each page of the feed goes after the ones before it.
     */
    public void setData(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            mData.put(data.opt(i));
        }
    }

    public void replaceData(JSONArray data) {
        mData = new JSONArray();
        setData(data);
    }

    public void updateValueForPosition(int position, Map<String, Object> values) {
        JSONObject item = (JSONObject) getItem(position);
        try {
            for (Map.Entry<String, Object> value : values.entrySet()) {
                item.put(value.getKey(), value.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mData.length();
    }

    @Override
    public Object getItem(int position) {
        return mData.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
        }
        JSONObject item = (JSONObject) getItem(position);
        for (int i = 0; i < mElements.length; i++) {
            View childView = convertView.findViewById(mElements[i]);
            String data = item.optString(mDataElements[i], "");
            // A missing key, blank text or a JSON null ("null") hides the view.
            if (data.trim().equalsIgnoreCase("null") || data.trim().equalsIgnoreCase("")) {
                childView.setVisibility(View.GONE);
                continue;
            }
            childView.setVisibility(View.VISIBLE);
            if (childView instanceof NetworkImageView) {
                ((NetworkImageView) childView).setImageUrl(data, mImageLoader);
            } else if (childView instanceof TextView) {
                ((TextView) childView).setText(data);
            }
        }
        return convertView;
    }
}
