// Stand-in for the simple_rss2_android library, which no registry serves: only the members this app calls.
package at.theengine.android.simple_rss2_android;

import java.net.URL;

/**
 * One item of an RSS 2.0 feed. Fields missing from the item stay null; so does a link that is not
 * a valid URL.
 */
public class RSSItem {

    String title;
    URL link;
    String description;
    String content;
    String date;

    public String getTitle() {
        return title;
    }

    public URL getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    /** The item's pubDate text as written in the feed. */
    public String getDate() {
        return date;
    }
}
