/*
 * Parses a feed stream in one forward pass with an XmlPullParser, filling the public fields and
 * the items list. The root element sets the type, and any other root throws. The path list is a
 * stack of open element names: an item or entry start tag opens a new FeedItem, and its end tag
 * finishes it and appends it. Known elements go to readItemTag while an item is open, otherwise to
 * readFeedTag; when either reads an element through its end tag with readText, that element is
 * never pushed. Otherwise the name is pushed so that its end tag pops it. parse resets nothing, so
 * one instance reads one document.
 */
package com.wellaren.mobile.sync;

import android.util.Xml;

import com.wellaren.mobile.data.FeedItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// Reads an RSS 2.0, RSS 1.0 (RDF) or Atom document into feed fields and FeedItems
public final class FeedParser {
	/**
	 * Values of type, chosen from the local name of the root element (rss, RDF or feed).
	 */
	public static final String TYPE_RSS = "RSS";
	public static final String TYPE_RDF = "RDF";
	public static final String TYPE_ATOM = "ATOM";

	/**
	 * Namespace that marks an Atom id, so that an id in another namespace is not taken as the item
	 * key.
	 */
	private static final String NS_ATOM = "http://www.w3.org/2005/Atom";
	/**
	 * Namespace that tells media content and thumbnail elements apart from plain content elements.
	 */
	private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";

	/**
	 * parseDate tries these in order, and the first one that consumes the whole string wins:
	 * day-name and dayless forms with numeric or named zones, with and without seconds, then ISO
	 * forms with zone, without zone and date only.
	 */
	private static final String[] DATE_FORMATS = { "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z",
			"EEE, d MMM yyyy HH:mm Z", "EEE, d MMM yyyy HH:mm z", "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

	/**
	 * Stays null until the root start tag is seen; if it is still null at the end, parse throws.
	 */
	public String type;
	public String title;
	public String webLink;
	public String imageLink;
	public Date pubDate;
	/**
	 * Kept in document order, because each item is added when its end tag is reached.
	 */
	public final List<FeedItem> items = new ArrayList<FeedItem>();

	/**
	 * Only elements not consumed by readText are pushed, so the top is always the parent of the
	 * current start tag.
	 */
	private final List<String> path = new ArrayList<String>();

	public void parse(InputStream in, String encoding) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces on, getName gives the local name without a prefix, and getNamespace
		// gives the URI that readItemTag compares.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, encoding);
		// Non-null only between an item or entry start tag and its end tag, and it decides which
		// reader handles a tag.
		FeedItem item = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// The first start tag is the root, so the root alone decides the type.
				if (type == null) {
					if ("rss".equals(name)) {
						type = TYPE_RSS;
					} else if ("RDF".equals(name)) {
						type = TYPE_RDF;
					} else if ("feed".equals(name)) {
						type = TYPE_ATOM;
					} else {
						throw new XmlPullParserException("Not a feed: " + name);
					}
					path.add(name);
				} else if ("item".equals(name) || "entry".equals(name)) {
					item = new FeedItem();
					path.add(name);
				} else if (item != null ? readItemTag(parser, item) : readFeedTag(parser)) {
					// element consumed up to its end tag
				} else {
					// The element was not consumed, so it is pushed and its children are read with
					// it as parent().
					path.add(name);
				}
			} else if (event == XmlPullParser.END_TAG && !path.isEmpty()) {
				// A consumed element's end tag is stepped over by readText, so this pop always
				// matches the end tag at hand.
				String name = path.remove(path.size() - 1);
				if (item != null && ("item".equals(name) || "entry".equals(name))) {
					// Fills the default title and key before the item is stored.
					finishItem(item);
					items.add(item);
					item = null;
				}
			}
			// After readText the parser sits on the consumed element's end tag, and this call
			// moves past it.
			event = parser.next();
		}
		if (type == null) {
			// Reached only when the stream held no start tag at all.
			throw new XmlPullParserException("Empty document");
		}
	}

	private String parent() {
		// Gives "" when nothing is open, so parent comparisons just fail.
		return path.isEmpty() ? "" : path.get(path.size() - 1);
	}

	// Returns true when the element was read to its end tag
	private boolean readFeedTag(XmlPullParser parser) throws XmlPullParserException, IOException {
		String name = parser.getName();
		String parent = parent();
		// True directly under an RSS or RDF channel or the Atom feed root, so item and image
		// children don't set feed fields.
		boolean channel = "channel".equals(parent) || "feed".equals(parent);
		if (channel && "title".equals(name)) {
			title = readText(parser).trim();
		} else if (channel && "link".equals(name)) {
			// An Atom link carries href and rel attributes, while an RSS link carries its address
			// as text.
			String href = parser.getAttributeValue(null, "href");
			String rel = parser.getAttributeValue(null, "rel");
			String text = readText(parser).trim();
			// A text link is taken only if none is set yet, while an href link with no rel or with
			// rel alternate always overrides; a rel self link is ignored.
			if (href == null && webLink == null && text.length() > 0) {
				webLink = text;
			} else if (href != null && (rel == null || "alternate".equals(rel))) {
				webLink = href;
			}
		} else if (channel && ("pubDate".equals(name) || "lastBuildDate".equals(name) || "updated".equals(name)
				|| "date".equals(name))) {
			Date date = parseDate(readText(parser));
			// Keeps the latest of all channel dates; if both pubDate and lastBuildDate are given,
			// the later one is kept.
			if (date != null && (pubDate == null || date.after(pubDate))) {
				pubDate = date;
			}
		} else if (channel && ("logo".equals(name) || ("icon".equals(name) && imageLink == null))) {
			// A logo always overwrites and an icon fills only an empty imageLink, so the logo wins
			// in either order.
			imageLink = readText(parser).trim();
		} else if ("url".equals(name) && "image".equals(parent)) {
			// The RSS channel image's url child, seen as a child of the pushed image element.
			imageLink = readText(parser).trim();
		} else {
			// False makes parse push the name and keep descending.
			return false;
		}
		return true;
	}

	private boolean readItemTag(XmlPullParser parser, FeedItem item) throws XmlPullParserException, IOException {
		String name = parser.getName();
		String ns = parser.getNamespace();
		String parent = parent();
		// A title inside an Atom source element describes the source feed and not this item.
		if ("title".equals(name) && !"source".equals(parent)) {
			item.setTitle(readText(parser).trim());
		} else if ("link".equals(name)) {
			String href = parser.getAttributeValue(null, "href");
			String rel = parser.getAttributeValue(null, "rel");
			String linkType = parser.getAttributeValue(null, "type");
			String text = readText(parser).trim();
			// Without href this is an RSS text link, and empty text leaves the link unchanged.
			if (href == null) {
				if (text.length() > 0) {
					item.setLink(text);
				}
			} else if (rel == null || "alternate".equals(rel)) {
				item.setLink(href);
			} else if ("enclosure".equals(rel) && item.getEnclosureLink() == null) {
				// Only the first enclosure link counts, and a blank href is dropped in
				// setEnclosure.
				setEnclosure(item, href, linkType, parser.getAttributeValue(null, "length"));
			} else if ("replies".equals(rel) && (linkType == null || linkType.contains("xml"))) {
				// A replies link becomes the comments link if it is untyped or its type contains
				// xml.
				item.setCommentsLink(href);
			}
		} else if ("description".equals(name) || "summary".equals(name)) {
			String text = readText(parser);
			// A summary only fills an empty description, while encoded and non-media content
			// always overwrite it, so full content wins whatever the order.
			if (item.getDescription() == null) {
				item.setDescription(text);
			}
		} else if ("encoded".equals(name) || ("content".equals(name) && !NS_MEDIA.equals(ns))) {
			item.setDescription(readText(parser));
		} else if ("guid".equals(name) || ("id".equals(name) && NS_ATOM.equals(ns))) {
			// A guid, or an id in the Atom namespace, becomes the key; finishItem supplies a key
			// if this is missing or empty.
			item.setKey(readText(parser).trim());
		} else if ("pubDate".equals(name) || "published".equals(name) || "date".equals(name) || "issued".equals(name)) {
			// These dates always set pubDate, while updated and modified below fill it only if it
			// is still empty.
			Date date = parseDate(readText(parser));
			if (date != null) {
				item.setPubDate(date);
			}
		} else if ("updated".equals(name) || "modified".equals(name)) {
			Date date = parseDate(readText(parser));
			if (date != null && item.getPubDate() == null) {
				item.setPubDate(date);
			}
		} else if (("author".equals(name) && !NS_ATOM.equals(ns)) || "creator".equals(name)
				|| ("name".equals(name) && "author".equals(parent))) {
			// An RSS author is read as text; an Atom author is pushed instead, so its name child
			// arrives here with parent author.
			item.setAuthor(readText(parser).trim());
		} else if ("comments".equals(name)) {
			String text = readText(parser).trim();
			// comments only fills an empty comments link, while commentRss always overwrites it.
			if (item.getCommentsLink() == null && text.length() > 0) {
				item.setCommentsLink(text);
			}
		} else if ("commentRss".equals(name)) {
			item.setCommentsLink(readText(parser).trim());
		} else if ("enclosure".equals(name)) {
			if (item.getEnclosureLink() == null) {
				setEnclosure(item, parser.getAttributeValue(null, "url"), parser.getAttributeValue(null, "type"),
						parser.getAttributeValue(null, "length"));
			}
			// Called even for an empty element so that it is consumed, which the true return
			// needs.
			readText(parser);
		} else if ("thumbnail".equals(name) && NS_MEDIA.equals(ns)) {
			item.setThumbnail(parser.getAttributeValue(null, "url"));
			readText(parser);
		} else if ("content".equals(name)) {
			// Only media content reaches this branch, since non-media content was taken as the
			// description above.
			String mediaType = parser.getAttributeValue(null, "type");
			if (item.getThumbnail() == null && ("image".equals(parser.getAttributeValue(null, "medium"))
					|| (mediaType != null && mediaType.startsWith("image")))) {
				item.setThumbnail(parser.getAttributeValue(null, "url"));
			}
			// False so the element is pushed and any thumbnail nested inside it is still read.
			return false;
		} else if ("duration".equals(name)) {
			// Any parse failure stores null.
			item.setEnclosureDuration(parseDuration(readText(parser).trim()));
		} else {
			return false;
		}
		return true;
	}

	private static void setEnclosure(FeedItem item, String url, String type, String length) {
		// A missing or blank url sets nothing, not even the type.
		if (url == null || url.trim().length() == 0) {
			return;
		}
		item.setEnclosureLink(url.trim());
		item.setEnclosureType(type);
		try {
			if (length != null && length.trim().length() > 0) {
				long value = Long.parseLong(length.trim());
				// Keeps only lengths that are positive and fit an int; "0", "-1" or text leave the
				// length unknown.
				if (value > 0 && value <= Integer.MAX_VALUE) {
					item.setEnclosureLength(Integer.valueOf((int) value));
				}
			}
		} catch (NumberFormatException ex) {
			// length stays unknown
		}
	}

	private void finishItem(FeedItem item) {
		if (item.getTitle() == null) {
			item.setTitle("");
		}
		// Without a key, the link is used, then the title, so two items with no guid or link and
		// the same title get the same key.
		if (item.getKey() == null || item.getKey().length() == 0) {
			item.setKey(item.getLink() != null ? item.getLink() : item.getTitle());
		}
	}

	// Text of the element up to its end tag; nested markup (XHTML content) is kept as markup
	private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
		StringBuilder sb = new StringBuilder();
		// Depth 1 stands for the element whose start tag is current, so the loop ends with the
		// parser on that element's end tag.
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
				// Nested elements are written back as markup, with attribute values escaped and
				// quoted.
				sb.append('<').append(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					sb.append(' ').append(parser.getAttributeName(i)).append("=\"")
							.append(escape(parser.getAttributeValue(i))).append('"');
				}
				sb.append('>');
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
				// The closing tag of the element itself is left out.
				if (depth > 0) {
					sb.append("</").append(parser.getName()).append('>');
				}
			} else if (event == XmlPullParser.TEXT) {
				// The parser decodes entities, so text inside nested markup is escaped again to
				// stay valid, while direct text comes back decoded; for example "a &amp; b" inside
				// a nested p reads as "<p>a &amp; b</p>".
				sb.append(depth > 1 ? escape(parser.getText()) : parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				// A truncated document ends the loop instead of spinning.
				break;
			}
		}
		return sb.toString();
	}

	private static String escape(String s) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		// Runs of whitespace collapse to single spaces, which the patterns expect.
		String value = text.trim().replaceAll("\\s+", " ");
		if (value.endsWith("Z")) {
			// A trailing Z becomes "+00:00" so the XXX patterns accept it; for example
			// "...T10:00:00Z" is parsed as "...T10:00:00+00:00".
			value = value.substring(0, value.length() - 1) + "+00:00";
		}
		for (String format : DATE_FORMATS) {
			// A fresh formatter per attempt with the US locale, so English day and month names
			// parse whatever the device language.
			SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
			// UTC applies to the patterns without a zone, such as the date-only form.
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			ParsePosition position = new ParsePosition(0);
			Date date = dateFormat.parse(value, position);
			// Requiring the whole string to be consumed stops a short pattern such as the
			// date-only form from matching just a prefix of a longer value.
			if (date != null && position.getIndex() == value.length()) {
				return date;
			}
		}
		// Null when no pattern fits; the callers then keep the date they have.
		return null;
	}

	// itunes:duration as seconds or [hh:]mm:ss, in milliseconds
	private static Integer parseDuration(String text) {
		try {
			int seconds = 0;
			for (String part : text.split(":")) {
				// Each colon part shifts the total by 60, so "1:02:03" gives (1*60+2)*60+3 = 3723
				// seconds, returned as 3723000, and "90" gives 90000.
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
			return Integer.valueOf(seconds * 1000);
		} catch (NumberFormatException ex) {
			// Non-numeric or empty text yields null, since "" splits to one empty part that fails
			// to parse.
			return null;
		}
	}
}
