/*
 * Refreshes the news feeds for the two teams of a game and then fills in a thumbnail for each
 * stored item. getRSS runs as a chain: the home call (team 1) parses the home feed asynchronously,
 * and its callback replaces the home rows and calls getRSS again for the away team. The away
 * callback then starts getThumbnail. Feed rows are RSS_Team entries keyed by team id; each refresh
 * deletes and rewrites them but carries over any thumbnails already found. getThumbnail visits the
 * article page of each row of both teams whose image address is still empty and saves the page's
 * og:image value.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import at.theengine.android.simple_rss2_android.RSSItem;
import at.theengine.android.simple_rss2_android.SimpleRss2Parser;
import at.theengine.android.simple_rss2_android.SimpleRss2ParserCallback;

import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.RSS_Team;
import com.sellanix.scorebox.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RSS_Service {
    /**
     * getRSS appends the mapped team code and the suffix .xml to this base to form the feed
     * address.
     */
    static String url = "http://mlb.mlb.com/partnerxml/gen/news/rss/";
    /**
     * Static, so each new instance replaces it for all instances.
     */
    static Context context;
    static String TAG = "RSS_Service";
    public RSS_Service(Context _context){
        context = _context;
    }

    /**
     * team picks the side: 1 means home and any other value means away. The ids name the rows to
     * read and replace, the codes choose the feed, and gameId is passed along until getThumbnail
     * uses it.
     */
    public void getRSS(final String homeCode, final String awayCode, final String homeId, final String awayId, final int team, final String gameId){
        try {
            String urlStr = "";

            if (team == 1) {
                // getCodeMod turns the team code into the feed's name, for example sfn into sf.
                urlStr = url + getCodeMod(homeCode) + ".xml";
            } else {
                urlStr = url + getCodeMod(awayCode) + ".xml";
            }

            boolean update = true;

            // The freshness check covers only the home feed. If any stored home row was updated
            // today, the home feed is not fetched again; the chain goes on with the away feed
            // (see the else below), which then starts the thumbnails.
            if (team == 1) {
                List<RSS_Team> listRss = RSS_Team.find(RSS_Team.class, "team_id = ?", homeId);
                for (RSS_Team _rss : listRss) {
                    if (_rss.lastUpdate.equals(Utils.getCurrentDateStamp())) {
                        update = false;
                    }
                }
            }

            if(update){
                Log.i("rss_service", "Update rss");

                // parseAsync below returns at once; the rows are written later, in onFeedParsed.
                SimpleRss2Parser parser = new SimpleRss2Parser(urlStr,
                        new SimpleRss2ParserCallback() {
                            @Override
                            public void onFeedParsed(List<RSSItem> items) {
                                try {
                                    List<RSS_Team> listRss = new ArrayList<RSS_Team>();
                                    int idx = 0;

                                    if (team == 1) {
                                        // The old rows are read before they are deleted, so their
                                        // image addresses can be copied onto new rows that have
                                        // the same link.
                                        listRss = RSS_Team.find(RSS_Team.class, "team_id = ?", homeId);
                                        RSS_Team.deleteAll(RSS_Team.class, "team_id = ?", homeId);
                                    } else {
                                        listRss = RSS_Team.find(RSS_Team.class, "team_id = ?", awayId);
                                        RSS_Team.deleteAll(RSS_Team.class, "team_id = ?", awayId);
                                        // Home rows get rssId 0 to 9 and away rows 10 to 19, so
                                        // the items of the two teams have distinct ids. orderRss
                                        // keeps the position, 0 to 9, inside each feed.
                                        idx = 10;
                                    }

                                    // Up to ten items are taken; a feed with fewer gives fewer rows.
                                    for (int i = 0; i < 10 && i < items.size(); i++) {
                                        RSSItem item = items.get(i);

                                        Log.i("rss_size", String.valueOf(items.size()));

                                        RSS_Team rss = new RSS_Team();
                                        rss.lastUpdate = Utils.getCurrentDateStamp();

                                        if (team == 1) {
                                            rss.teamId = homeId;
                                        } else {
                                            rss.teamId = awayId;
                                        }
                                        rss.title = item.getTitle();
                                        rss.content = item.getContent();
                                        rss.description = item.getDescription();
                                        rss.date = item.getDate();
                                        rss.link = item.getLink().toExternalForm();
                                        rss.rssId = String.valueOf(idx);
                                        rss.orderRss = i;
                                        idx++;

                                        // A new row whose link matches an old one reuses that
                                        // image address, so getThumbnail does not fetch the page
                                        // again. Any other row starts with an empty address, which
                                        // marks it for fetching.
                                        if (listRss.size() > 0) {
                                            RSS_Team rssObj = null;

                                            for (int j = 0; j < listRss.size(); j++) {
                                                RSS_Team auxRss = listRss.get(j);
                                                if (auxRss.link.equals(rss.link)) {
                                                    rssObj = auxRss;
                                                    break;
                                                }
                                            }

                                            if (rssObj != null) {
                                                rss.urlImg = rssObj.urlImg;
                                                rss.save();
                                            } else {
                                                rss.urlImg = "";
                                                rss.save();
                                            }
                                        } else {
                                            rss.urlImg = "";
                                            rss.save();
                                        }
                                    }

                                }catch (Exception ex){
                                    Log.e("error_line", TAG + " Error: line 124");
                                }finally{
                                    // The home callback starts the away feed and the away callback
                                    // starts the thumbnail pass, so the three steps run strictly
                                    // in sequence, also after an item that could not be saved.
                                    if(team == 1){
                                        getRSS(homeCode, awayCode, homeId, awayId, 2, gameId);
                                    }else{
                                        getThumbnail(gameId);
                                    }
                                }
                            }

                            @Override
                            public void onError(Exception ex) {
                                Log.e("error_line", TAG + " Error: line 132");
                            }
                        });

                parser.parseAsync();
            } else {
                getRSS(homeCode, awayCode, homeId, awayId, 2, gameId);
            }

        }catch(Exception e){

            // A failure here, such as a null team code failing in getCodeMod, ends the chain
            // before any feed is requested.
            Log.e("error_line", TAG + " Error: line 141");
        }
    }
    /**
     * Runs on its own thread and fills image addresses for both teams of the game, home list
     * first. If Utils finds no game for the id, nothing happens.
     */
    public void getThumbnail(final String gameId){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Game game = Utils.getGameItem(gameId);

                    if(game != null){
                        List<RSS_Team> listRss_home = RSS_Team.find(RSS_Team.class, "team_id = ?", game.idHome);
                        List<RSS_Team> listRss_away = RSS_Team.find(RSS_Team.class, "team_id = ?", game.idAway);

                        for (int i = 0; i < listRss_home.size(); i++) {
                            RSS_Team rss = listRss_home.get(i);

                            // Only rows with an empty address are fetched; rows carried over from
                            // an earlier refresh keep their address.
                            if(rss != null && rss.urlImg.equals("")){
                                try {
                                    Document doc = Jsoup.connect(rss.link).get(); //Use the Jsoup to fetch the contents of the URL.

                                    String urlImg = "";
                                    Elements img = doc.select("meta[property=og:image]");
                                    // Takes the first og:image tag whose content is not blank. If
                                    // the page has no og:image tag, the empty string is saved and
                                    // the row is fetched again on the next pass.
                                    for(Element i_ : img){
                                        urlImg = i_.attr("content");

                                        if( urlImg.trim().length() > 0){
                                            break;
                                        }
                                    }

                                    Log.i("rss_service", "urlImg:" + urlImg);

                                    rss.urlImg = urlImg;
                                    rss.save();

                                } catch (IOException e) {
                                    // An IO failure skips only this row. Any other exception
                                    // reaches the outer catch and ends the whole pass, including
                                    // the rows not yet visited.
                                    Log.e("error_line", TAG + " Error: line 175");
                                }
                            }
                        }

                        // Same steps for the away team's rows.
                        for (int i = 0; i < listRss_away.size(); i++) {
                            RSS_Team rss = listRss_away.get(i);

                            if(rss != null && rss.urlImg.equals("")){
                                try {
                                    Document doc = Jsoup.connect(rss.link).get(); //Use the Jsoup to fetch the contents of the URL.

                                    String urlImg = "";
                                    Elements img = doc.select("meta[property=og:image]");
                                    for(Element i_ : img){
                                        urlImg = i_.attr("content");

                                        if( urlImg.trim().length() > 0){
                                            break;
                                        }
                                    }

                                    Log.i("rss_service", "urlImg:" + urlImg);

                                    rss.urlImg = urlImg;
                                    rss.save();

                                } catch (IOException e) {
                                    Log.e("error_line", TAG + " Error: line 175");
                                }
                            }
                        }
                    }

                }catch(Exception e){
                    Log.e("error_line", TAG + " Error: line 181");
                }
            }
        });

        thread.start();
    }
    /**
     * Maps the listed codes to the names used in the feed address and lower-cases the result. The
     * match is exact, so sfn gives sf, while SFN is not mapped and comes out as sfn. Codes not
     * listed, such as bos, pass through unchanged.
     */
    public static String getCodeMod(String code){
        if(code.equals("sdn")){ code = "sd"; }
        else if(code.equals("nya")){ code = "nyy"; }
        else if(code.equals("kca")){ code = "kc"; }
        else if(code.equals("sfn")){ code = "sf"; }
        else if(code.equals("cha")){ code = "cws"; }
        else if(code.equals("nyn")){ code = "nym"; }
        else if(code.equals("lan")){ code = "la"; }
        else if(code.equals("sln")){ code = "stl"; }
        else if(code.equals("tba")){ code = "tb"; }
        else if(code.equals("chn")){ code = "chc"; }

        return code.toLowerCase();
    }
}
