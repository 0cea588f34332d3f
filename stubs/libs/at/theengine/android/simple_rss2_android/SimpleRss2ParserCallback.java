// Stand-in for the simple_rss2_android library, which no registry serves: only the members this app calls.
package at.theengine.android.simple_rss2_android;

import java.util.List;

/**
 * Receives, on the main thread, either the parsed items of a feed or the error that stopped it.
 */
public interface SimpleRss2ParserCallback {

    void onFeedParsed(List<RSSItem> items);

    void onError(Exception ex);
}
