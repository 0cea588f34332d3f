/*
 * Loads a game's batting lineup from a remote players XML document into the Hitter table and into
 * HitAdapter's static home and away lists. A saved hitters_<gameId> record marks the game as
 * loaded, and a later call then only sets HitAdapter.hittersSet. After parsing, if no
 * hitters_season_<gameId> record exists, it hands the game to BackGroundService.getPlayersDetail
 * to fill season stats. That step needs the service to have been created first.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.sellanix.scorebox.adapter.HitAdapter;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.net.URL;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HitterService {

    /**
     * Static, so every instance shares the context passed to the most recent constructor call.
     */
    static Context context;
    static String TAG = "HitterService";


    public HitterService(Context context) {
        HitterService.context = context;
    }

    /**
     * date must hold the month at characters 4-5 and the day at 6-7; a shorter string throws
     * inside the thread and nothing is saved. In gameId, slashes and dashes become underscores in
     * the path.
     */
    public void getTeamPlayers(final int year, final String date, final String gameId){

        // A null record means this game's lineup has not been loaded yet.
        UpdateInfo updateHitters = Utils.getUpdateItem("hitters_" + gameId);

        if(updateHitters == null) {

            Log.i(TAG, "hitters_no_set");

            // Network and XML work run on a new thread, so the caller returns at once.
            Thread threadPost = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {

                        String urlStr = "http://mlb.mlb.com/gdcross/components/game/mlb/year_" + year + "/month_" + date.substring(4, 6)
                                            + "/day_" + date.substring(6, 8) + "/gid_" + gameId.replace("/", "_").replace("-", "_") + "/players.xml";
                        Calendar cal = Calendar.getInstance();
                        Log.i(TAG, cal.getTime().toString());
                        URL url = new URL(urlStr);
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // Do not expand entities from the remote document
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // openStream reads the document synchronously on this thread; any failure
                        // goes to the catch.
                        Document doc = db.parse(new InputSource(url.openStream()));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("game");

                        for (int i = 0; i < nodeList.getLength(); i++) {
                            Node node = nodeList.item(i);
                            Element gameNode = (Element) node;

                            NodeList teamNodes = gameNode.getElementsByTagName("team");

                            for(int t =0; t < teamNodes.getLength(); t++) {
                                Node teamsNode = teamNodes.item(t);
                                Element teamsElement = (Element) teamsNode;

                                NodeList hittersNode = teamsElement.getElementsByTagName("player");

                                for (int p = 0; p < hittersNode.getLength(); p++) {
                                    Node hitterNode = hittersNode.item(p);
                                    Element hitterElement = (Element) hitterNode;

                                    // Only player elements that carry a bat_order attribute are
                                    // stored; all others are skipped.
                                    if(hitterElement.hasAttribute("bat_order")) {

                                        Log.i(TAG, "Type: " + teamsElement.getAttribute("type")
                                                + " playerId: " + hitterElement.getAttribute("id")
                                                + " batOrder: " + hitterElement.getAttribute("bat_order"));

                                        String type = teamsElement.getAttribute("type");
                                        String playerId = hitterElement.getAttribute("id").trim();
                                        String batOrder = hitterElement.getAttribute("bat_order");
                                        String first = hitterElement.getAttribute("first");
                                        String last = hitterElement.getAttribute("last");
                                        String avg = hitterElement.getAttribute("avg");
                                        String hr = hitterElement.getAttribute("hr");
                                        String rbi = hitterElement.getAttribute("rbi");

                                        Game game = Utils.getGameItem(gameId);

                                        Hitter hitter = null;

                                        // Looks up this player's current-season row. get(0) throws
                                        // when there is no match, and the empty catch leaves
                                        // hitter null, so a new one is created.
                                        try{
                                            hitter = Hitter.find(Hitter.class, "player_id = ? and season = ?", playerId, String.valueOf(Utils.getCurrentYear())).get(0);
                                        } catch (Exception e) {

                                        }

                                        if(hitter == null){
                                            hitter = new Hitter();
                                        }

                                        hitter.playerId = playerId;
                                        hitter.playerName = last + ", " + first;

                                        // getAttribute returns an empty string for an absent
                                        // attribute, so missing or blank avg, hr and rbi are
                                        // stored as "0".
                                        if(avg.trim().length() > 0){
                                            hitter.avg = avg;
                                        } else {
                                            hitter.avg = "0";
                                        }

                                        if (hr.trim().length() > 0) {
                                            hitter.hr = hr;
                                        } else {
                                            hitter.hr = "0";
                                        }

                                        if (rbi.trim().length() > 0) {
                                            hitter.rbi = rbi;
                                        } else {
                                            hitter.rbi = "0";
                                        }

                                        hitter.season = String.valueOf(Utils.getCurrentYear());
                                        // These start at "0" here; getPlayersDetail later
                                        // overwrites them with season stats.
                                        hitter.h = "0";
                                        hitter.slg = "0";
                                        hitter.obp = "0";
                                        hitter.sb = "0";
                                        hitter.gameId = gameId;

                                        // The team element's type picks the side: "away" maps to
                                        // game.idAway, and any other value maps to game.idHome.
                                        if(type.equals("away")){
                                            hitter.playerTeamId = game.idAway;
                                            hitter.save();
                                            HitAdapter.hittersAway.add(hitter);
                                        } else {
                                            hitter.playerTeamId = game.idHome;
                                            hitter.save();
                                            HitAdapter.hittersHome.add(hitter);
                                        }

                                    }

                                }

                            }

                            // Set inside the game loop, once that game's teams have been
                            // processed.
                            HitAdapter.hittersSet = true;

                            UpdateInfo updateHittersSeason = Utils.getUpdateItem("hitters_season_" + gameId);

                            if(updateHittersSeason == null) {
                                // Relies on mBackGroundService having been set by the service's
                                // onCreate.
                                BackGroundService.mBackGroundService.getPlayersDetail(gameId, 0);
                            }

                        }

                        // Saved only after parsing succeeds. If an exception occurs earlier, this
                        // record is skipped, so the next call parses the document again.
                        UpdateInfo updateHitters = new UpdateInfo();
                        updateHitters.updateId = "hitters_" + gameId;
                        updateHitters.status = false;
                        updateHitters.date = "";
                        updateHitters.number = 0;
                        updateHitters.save();

                    } catch (Exception e) {
                        Log.e("error_line", TAG + " Error: line 188");
                    }
                }
            });
            threadPost.start();

        } else {
            Log.i(TAG, "hitters_set");
            // Already loaded: only the flag is set, and HitAdapter's lists are not refilled here.
            HitAdapter.hittersSet = true;
        }


    }

}
