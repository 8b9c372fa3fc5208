/*
 * Builds navigation entries from an XML resource. Each "item" tag's icon and title attributes are
 * read as resource ids and stored in a NavItem. getView then shows the icon and the title string
 * on the row the ArrayAdapter inflates.
 */
package football.social.app.adapters;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import football.social.app.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavigationAdapter extends ArrayAdapter<NavigationAdapter.NavItem> {

	/**
	 * Holds resource ids, not values, and 0 means the attribute was absent.
	 */
	public class NavItem {
		public int icon;
		public int text;
	}

	public NavigationAdapter(Context context, int resource) {
		// lblNavName is the text view ArrayAdapter fills from the item's toString. getView then
		// overwrites it with the title string.
		super(context, resource, R.id.lblNavName);
	}

	private int parseKeyToInt(XmlResourceParser xpp, String keyName) {
		String retVal = xpp.getAttributeValue("http://schemas.android.com/apk/res/android", keyName);
		int retInt = 0;

		if (retVal != null && retVal.length() > 0) {
			retVal = retVal.replace("@", "");
			retInt = Integer.parseInt(retVal);
		}
		return retInt;
	}

	public void loadFromXML(int xmlRes) {
		XmlResourceParser xrp = getContext().getResources().getXml(xmlRes);
		try {
			// This first advance moves past the document start before the loop checks event types.
			xrp.next();
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xrp.getName().equals("item")) {
						NavItem navItem = new NavItem();

						navItem.icon = parseKeyToInt(xrp, "icon");
						navItem.text = parseKeyToInt(xrp, "title");
						add(navItem);
					}
				}
				xrp.next();
				eventType = xrp.getEventType();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed in every case, including after a parse or IO error that stops
			// loading partway.
			xrp.close();
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// assign the view we are converting to a local variable
		View v = super.getView(position, convertView, parent);

		ImageView imgNav = (ImageView) v.findViewById(R.id.imgNavIcon);
		TextView txtNav = (TextView) v.findViewById(R.id.lblNavName);

		NavItem navItem = getItem(position);

		// A zero id leaves the icon as it was, and a zero title leaves the text that super.getView
		// set.
		if (navItem.icon != 0) {
			imgNav.setImageResource(navItem.icon);
		}
		if (navItem.text != 0) {
			txtNav.setText(getContext().getResources().getString(navItem.text));
		}
		
		return v;
	}

}
