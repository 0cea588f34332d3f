// Stand-in for the simple_rss2_android library, which no registry serves: only the members this app calls.
package at.theengine.android.simple_rss2_android;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches an RSS 2.0 feed on a background thread and reads the title, link, description, content
 * (or content:encoded) and pubDate of each item. The callback gets the items, or the exception, on
 * the main thread.
 */
public class SimpleRss2Parser {

    static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";

    private final String url;
    private final SimpleRss2ParserCallback callback;

    public SimpleRss2Parser(String url, SimpleRss2ParserCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void parseAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<RSSItem> items = fetch();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFeedParsed(items);
                        }
                    });
                } catch (final Exception ex) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex);
                        }
                    });
                }
            }
        }).start();
    }

    private List<RSSItem> fetch() throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                return parse(in);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    static List<RSSItem> parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        List<RSSItem> items = new ArrayList<RSSItem>();
        RSSItem item = null;
        int itemDepth = 0;
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                String ns = parser.getNamespace();
                String name = parser.getName();
                if (item == null) {
                    if (ns.length() == 0 && name.equals("item")) {
                        item = new RSSItem();
                        itemDepth = parser.getDepth();
                    }
                } else if (parser.getDepth() == itemDepth + 1) {
                    if (CONTENT_NS.equals(ns) && name.equals("encoded")) {
                        item.content = readText(parser);
                    } else if (ns.length() == 0) {
                        readField(item, name, parser);
                    }
                }
            } else if (type == XmlPullParser.END_TAG && item != null && parser.getDepth() == itemDepth) {
                items.add(item);
                item = null;
            }
        }
        return items;
    }

    private static void readField(RSSItem item, String name, XmlPullParser parser)
            throws IOException, XmlPullParserException {
        if (name.equals("title")) {
            item.title = readText(parser);
        } else if (name.equals("description")) {
            item.description = readText(parser);
        } else if (name.equals("pubDate")) {
            item.date = readText(parser);
        } else if (name.equals("content") && item.content == null) {
            item.content = readText(parser);
        } else if (name.equals("link")) {
            try {
                item.link = new URL(readText(parser));
            } catch (MalformedURLException e) {
                item.link = null;
            }
        }
    }

    /** The text (incl. CDATA) inside the current element, its end tag consumed. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (type == XmlPullParser.TEXT) {
                sb.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Feed ends inside an element");
            }
        }
        return sb.toString().trim();
    }
}
