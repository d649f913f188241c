/*
 * Builds a list of menu rows from an XML resource of nested menu, item and unit tags, then renders
 * each row by inflating the item's layout and wiring its buttons. parseMenu walks the XML with
 * getNextNode, turning each item into a MenuItem that holds its layout and a list of unit
 * MenuItems (button id, tag, title, HTML title). getView and the image getter both read the
 * context set by link, so link must have been called with a context that also implements
 * View.OnClickListener, because each found button gets that context as its click listener.
 */
package ru.zallalix.matrix.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ru.zallalix.matrix.classes.MenuItem;

@SuppressLint("ViewHolder")
public class MenuAdapter extends BaseAdapter implements Parcelable {

	private ArrayList<MenuItem> menuArrayList = new ArrayList<MenuItem>();
	private Context context;

	public MenuAdapter(Context context, int menuResource) {
		link(context);
		inflate(context, menuResource, menuArrayList);
	}
	
	public void link(Context context) {
		this.context = context;
	}
	
	public void unLink() {
		context = null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		View row = convertView;
		MenuItem menuItem = menuArrayList.get(position);

		// Each call inflates the row anew and ignores convertView; every unit whose id matches a
		// Button in that layout gets its tag, text and listener.
		if (menuItem != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(menuItem.getLayout(), null);

			ArrayList<MenuItem> unitArray = menuItem.getUnitArray();
			for (int i = 0; i < unitArray.size(); i++) {
				MenuItem menuUnit = unitArray.get(i);
				Button btMenuItem = (Button) row.findViewById(menuUnit.getId());

				if (btMenuItem != null) {
					btMenuItem.setTag(menuUnit.getTag());
					int title = menuUnit.getTitle();
					// Missing attributes were parsed as 0, so only positive resource ids set text;
					// when both are given, the HTML title is applied second and wins.
					if (title > 0) {
						btMenuItem.setText(title);
					}
					int titleHTML = menuUnit.getTitleHTML();
					if (titleHTML > 0) {
						btMenuItem.setText(Html.fromHtml(context.getResources().getString(titleHTML)
								, new ImageGetter(), null));
					}
					btMenuItem.setOnClickListener((View.OnClickListener) context);
				}
			}
		}

		return row;

	}
	
	private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			int id;
			Drawable d;

			// Looks up a drawable by the name in the HTML image source and returns null when the
			// package has no drawable of that name.
			id = context.getResources().getIdentifier(source, "drawable", "ru.zallalix.matrix");

			if (id == 0) {
				return null;
			} else {
				d = context.getResources().getDrawable(id);
			}

			// Html needs bounds set before it can draw the image; the intrinsic size keeps it
			// unscaled.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}

	@Override
	public int getCount() {
		return menuArrayList.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return menuArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		MenuItem item = menuArrayList.get(position);
		return (item != null) ? item.getId() : 0;
	}

	/**
	 * Parse errors are only printed, leaving in the list whatever items were added before the
	 * failure; the parser is closed either way.
	 */
	public void inflate(Context context, int menuRes, ArrayList<MenuItem> listMenuItem) {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getLayout(menuRes);
			parseMenu(parser, listMenuItem);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}

	/**
	 * Advances at least one event, skipping events with no name and end tags of nameNode, and
	 * returns true on a start tag of nameNode; any other tag name ends the search with false, and
	 * that tag is consumed. For example, while looking for unit, the closing item tag returns
	 * false, and the next search for item starts after it.
	 */
	private boolean getNextNode(XmlResourceParser parser, String nameNode) throws XmlPullParserException, IOException {
		boolean result = false;
		int eventType = parser.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			if (tagName != null) {
				if (tagName.equals(nameNode)) {
					if (eventType == XmlPullParser.START_TAG) {
						result = true;
						break;
					}
				} else {
					break;
				}
			}
			eventType = parser.next();
		}

		return result;
	}

	private void parseMenu(XmlResourceParser parser, ArrayList<MenuItem> listMenuItem) throws XmlPullParserException,
	IOException {

		// Nesting depends on getNextNode consuming the tag that stopped it: after the last unit of
		// an item the item loop resumes, and after the closing menu tag the outer loop reaches the
		// document end and stops.
		while (getNextNode(parser, "menu")) {
			while (getNextNode(parser, "item")) {
				int layout = parser.getAttributeResourceValue(null, "layout", 0);
				ArrayList<MenuItem> unitArray = new ArrayList<MenuItem>();
				while (getNextNode(parser, "unit")) {
					int id = parser.getAttributeResourceValue(null, "id", 0);
					int tag = parser.getAttributeResourceValue(null, "tag", 0);
					int title = parser.getAttributeResourceValue(null, "title", 0);
					int titleHTML = parser.getAttributeResourceValue(null, "titleHTML", 0);
					unitArray.add(new MenuItem(id, tag, title, titleHTML));
				}
				listMenuItem.add(new MenuItem(layout, unitArray));
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
	}

	public static final Creator<MenuAdapter> CREATOR = //
	new Creator<MenuAdapter>() {
		@Override
		public MenuAdapter createFromParcel(Parcel in) {
			return new MenuAdapter(in);
		}

		@Override
		public MenuAdapter[] newArray(int size) {
			return new MenuAdapter[size];
		}
	};

	private MenuAdapter(Parcel parcel) {}
}
