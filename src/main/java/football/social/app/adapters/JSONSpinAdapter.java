/*
 * Fills spinner rows from JSONObjects, using two parallel arrays that map each view id to a JSON
 * key. The closed spinner view reuses the drop-down rendering with a transparent background. Each
 * row item's id comes from its "team_id" field. setData appends the objects from a JSONArray to
 * the adapter's list.
 */
package football.social.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONSpinAdapter extends ArrayAdapter<JSONObject> {
    /**
     * View ids to fill, read by index alongside mDataElements, which must be at least as long.
     */
    private int[] mElements;


    /**
     * JSON keys whose values fill the view at the same index in mElements.
     */
    private String[] mDataElements;

    private ImageLoader mImageLoader;

    private Context mContext;

    private int mLayout;

    /**
     * The resource is used both as the ArrayAdapter row and as the layout inflated for every row.
     * txtResource goes only to the superclass.
     */
    public JSONSpinAdapter(Context context, int resource, int txtResource, List<JSONObject> objects,
                        int[] elements, String[] dataElements, ImageLoader imageLoader){
        super(context,resource,txtResource,objects);
        mContext = context;
        mLayout = resource;
        mElements = elements;
        mDataElements = dataElements;
        mImageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The selected item is drawn with the same binding as the drop-down rows, and only its
        // background differs.
        View item = getDropDownView(position, convertView, parent);
        item.setBackgroundColor(Color.TRANSPARENT);

        return item;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // inflate the layout for each list row
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; otherwise the recycled
            // view is rebound.
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(mLayout, parent, false);
        }

        try {
            // object item based on the position
            JSONObject dataObject = this.getItem(position);
            if(dataObject != null){

                // get the TextViews and fill them with the relevant data
                for(int i=0; i<mElements.length; i++){
                    View childView = convertView.findViewById(mElements[i]);

                    // A missing key or a JSON null reads as null, so the view is hidden; blank text
                    // and the text "null" are treated the same.
                    String data = dataObject.isNull(mDataElements[i]) ? null : dataObject.getString(mDataElements[i]);
                    if(data != null && !data.trim().equalsIgnoreCase("null") && !data.trim().equalsIgnoreCase("")){
                        childView.setVisibility(View.VISIBLE);
                        // When no image loader is given, an image view is made visible but gets no
                        // URL, since it is not a TextView.
                        if(childView instanceof NetworkImageView && mImageLoader != null) {
                            ((NetworkImageView) childView).setImageUrl(data, mImageLoader);
                        } else if(childView instanceof TextView){
                            ((TextView)childView).setText(data);
                        }
                    } else {
                        childView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error stops filling at that key, so the views after it keep whatever the
            // recycled row showed before.
            e.printStackTrace();
        }

        // returns the view for the current row
        return convertView;
    }

    /**
     * Returns the row's "team_id". If the key is missing or not a number, getLong throws and the
     * id stays 0.
     */
    @Override
    public long getItemId(int position) {
        JSONObject item = getItem(position);
        long itemId = 0;
        try {
            itemId = item.getLong("team_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemId;
    }



    /**
     * Appends to the current contents without clearing them first. Entries that are not objects
     * are skipped and the loop continues.
     */
    public void setData(JSONArray dataObject) {
        for(int i=0; i<dataObject.length(); i++){
            try {
                this.add(dataObject.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
