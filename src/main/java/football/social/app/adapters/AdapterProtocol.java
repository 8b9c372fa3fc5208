package football.social.app.adapters;

import android.widget.ListAdapter;

/**
 * This protocol extends ListAdapter, only purpose of this protocol is to have
 * custom methods and functionality in ListViews.
 */

public interface AdapterProtocol extends ListAdapter {

    /**
     * Adapters often have more than one type of cell for displaying data.
     * Called for a cell to resolve the adapter id used for its data.
     *
     * @param position
     *            position of the item
     */
    public void getAdapterIdForPosition(int position);


    /**
     * Adapters often have more than one type of cell for displaying data. These
     * directly map to xml files. Called for a cell to resolve the layout used
     * for its data.
     *
     * @param adapterId
     *            id of the adapter
     */
    public void getLayoutIdForPosition(int adapterId);

    /**
     * Resolves the given adapter id.
     *
     * @param adapterId
     *            id of the adapter
     */
    public void getAdapterId(int adapterId);

    /**
     * Sets the adapter id.
     *
     * @param adapterId
     *            id of the adapter
     */
     public void setAdapterId(int adapterId);

    /**
     * This protocol responsible to get Adapter for particular cell of ListItem
     * or GridItem
     *
     * @param position of the particular Item
     */
    public void getAdapterForPosition(int position);

}
