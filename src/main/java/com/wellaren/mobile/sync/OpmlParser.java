/*
 * Walks an OPML document with a pull parser and returns one ConfigItem for each outline with a
 * non-blank xmlUrl, titled by its title attribute, else its text, else the URL. The groups list is
 * a stack that follows the nesting of outline elements: feed outlines push null, other outlines
 * push their title, and each closing outline pops. An item's note is the top of the stack when it
 * opens, so only its direct parent counts, and a feed nested in another feed gets null.
 */
package com.wellaren.mobile.sync;

import android.util.Xml;

import com.wellaren.mobile.model.ConfigItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

// Reads the feed outlines of an OPML document; an outline holding others names their category
public final class OpmlParser {

	private OpmlParser() {
	}

	public static List<ConfigItem> parse(InputStream in) throws XmlPullParserException, IOException {
		List<ConfigItem> items = new ArrayList<ConfigItem>();
		List<String> groups = new ArrayList<String>();
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser work out the encoding from the document itself.
		parser.setInput(in, null);
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && "outline".equalsIgnoreCase(parser.getName())) {
				String url = parser.getAttributeValue(null, "xmlUrl");
				String title = parser.getAttributeValue(null, "title");
				if (title == null || title.trim().length() == 0) {
					title = parser.getAttributeValue(null, "text");
				}
				if (url != null && url.trim().length() > 0) {
					ConfigItem item = new ConfigItem();
					item.url = url.trim();
					item.title = title == null || title.trim().length() == 0 ? item.url : title.trim();
					item.subtitle = item.url;
					item.note = groups.isEmpty() ? null : groups.get(groups.size() - 1);
					items.add(item);
					// Pushing null keeps the pop at this outline's end tag balanced and gives
					// outlines nested inside a feed no category.
					groups.add(null);
				} else {
					groups.add(title);
				}
			} else if (event == XmlPullParser.END_TAG && "outline".equalsIgnoreCase(parser.getName()) && !groups.isEmpty()) {
				groups.remove(groups.size() - 1);
			}
			event = parser.next();
		}
		return items;
	}
}
