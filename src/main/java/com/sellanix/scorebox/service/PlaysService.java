/*
 * Downloads a game's XML play-by-play and scoring feeds, stores each at-bat as a Plays row and
 * also collects the rows in static lists. Each get method clears the Plays table and its list on
 * the caller's thread. A new thread then builds the URL, parses the document with DOM, saves one
 * row per atbat element and finally sets its load flag. The flags and lists are static and shared
 * by all instances. The constructor resets only the flags, so a flag turning true is the signal
 * that the matching list is complete.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.sellanix.scorebox.model.Plays;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PlaysService {

    static Context context;
    static String TAG = "PlaysService";

    /**
     * Each flag is set true when its worker thread ends, whether it succeeded or hit an exception.
     * Only the constructor resets them, so a second load on the same instance starts with the flag
     * already true.
     */
    public static boolean isLoadPlays = false ;
    public static boolean isLoadScores = false ;
    /** The rows of the latest load of each kind, which the screen shows. */
    public static List<Plays> plays = new ArrayList<>();
    /**
     * Rows of the latest getGameScoring load, filled by its worker thread.
     */
    public static List<Plays> scores = new ArrayList<>();

    public PlaysService(Context context) {
        this.context = context;

        isLoadPlays = false ;
        isLoadScores = false ;
    }

    /**
     * date must have at least eight characters: characters 4–5 become the month folder and 6–7 the
     * day. In gameId, slashes and dashes become underscores, so "a/b-c" turns into "a_b_c".
     */
    public void getGamePlays(final int year, final String date, final String gameId) {

        // This clears every Plays row for all games, synchronously and before the download starts.
        // getGameScoring uses the same table, so each load also keeps its own rows in a list.
        Plays.deleteAll(Plays.class);
        plays = new ArrayList<>();

        Thread threadPost = new Thread(new Runnable() {
            public void run() {

                try {

                    // A date shorter than eight characters makes substring throw inside the try.
                    // The catch then marks the load as finished with an empty list.
                    String urlStr = "http://mlb.mlb.com/gdcross/components/game/mlb/year_" +
                            year + "/month_" + date.substring(4, 6) + "/day_" + date.substring(6, 8) +
                            "/gid_" + gameId.replace("/", "_").replace("-", "_") +
                            "/inning/inning_all.xml?live";

                    URL url = new URL(urlStr);

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Reject DOCTYPE declarations where the parser supports it
                    try {
                        // When the parser rejects this feature, the exception is ignored and
                        // parsing goes on with default settings.
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    // openStream does a blocking network read on this worker thread; any I/O or
                    // parse error goes to the catch below.
                    Document doc = db.parse(new InputSource(url.openStream()));
                    // normalize merges adjacent text nodes before the tree is walked.
                    doc.getDocumentElement().normalize();

                    // getElementsByTagName searches all descendants in document order, so nested
                    // matches are included too.
                    NodeList gameNode = doc.getElementsByTagName("game");

                    for (int i = 0; i < gameNode.getLength(); i++) {

                        Node node = gameNode.item(i);
                        Element gameElement = (Element) node;

                        NodeList inningsNode = gameElement.getElementsByTagName("inning");

                        for (int j = 0; j < inningsNode.getLength(); j++) {

                            Node iNode = inningsNode.item(j);
                            Element inning = (Element) iNode;

                            // Only the first top element of each inning is read. Each atbat under
                            // it becomes one row, with the inning number taken from the inning's
                            // num attribute.
                            NodeList topNodes = inning.getElementsByTagName("top");

                            if (topNodes.getLength() > 0) {

                                Node tNode = topNodes.item(0);
                                Element top = (Element) tNode;
                                NodeList abTop = top.getElementsByTagName("atbat");

                                for (int t = 0; t < abTop.getLength(); t++) {

                                    Node ab = abTop.item(t);
                                    Element atBat = (Element) ab;

                                    // getAttribute returns an empty string for a missing
                                    // attribute, so these fields are never null.
                                    String nInning = inning.getAttribute("num");
                                    String playerId = atBat.getAttribute("batter");
                                    String descIng = atBat.getAttribute("des");
                                    String descEsp = atBat.getAttribute("des_es");
                                    String eventIng = atBat.getAttribute("event");
                                    String eventEsp = atBat.getAttribute("event_es");
                                    String num = atBat.getAttribute("num");

                                    Plays play = new Plays();
                                    play.inning = nInning;
                                    play.inningState = "Top";
                                    play.playerId = playerId;
                                    play.descIng = descIng;
                                    play.descEsp = descEsp;
                                    play.eventIng = eventIng;
                                    play.eventEsp = eventEsp;
                                    play.num = num;
                                    play.gameId = gameId;

                                    // Each row is saved and then appended, so the list runs inning
                                    // by inning with top at-bats before bottom ones.
                                    play.save();
                                    plays.add(play);
                                }
                            }

                            NodeList bottomNodes = inning.getElementsByTagName("bottom");

                            if (bottomNodes.getLength() > 0) {

                                Node bNode = bottomNodes.item(0);
                                Element bottom = (Element) bNode;
                                NodeList abBottom = bottom.getElementsByTagName("atbat");

                                for (int t = 0; t < abBottom.getLength(); t++) {

                                    Node ab = abBottom.item(t);
                                    Element atBat = (Element) ab;

                                    String nInning = inning.getAttribute("num");
                                    String playerId = atBat.getAttribute("batter");
                                    String descIng = atBat.getAttribute("des");
                                    String descEsp = atBat.getAttribute("des_es");
                                    String eventIng = atBat.getAttribute("event");
                                    String eventEsp = atBat.getAttribute("event_es");
                                    String num = atBat.getAttribute("num");

                                    Plays play = new Plays();
                                    play.inning = nInning;
                                    play.inningState = "Bottom";
                                    play.playerId = playerId;
                                    play.descIng = descIng;
                                    play.descEsp = descEsp;
                                    play.eventIng = eventIng;
                                    play.eventEsp = eventEsp;
                                    play.num = num;
                                    play.gameId = gameId;

                                    play.save();
                                    plays.add(play);
                                }
                            }

                        }
                    }

                    // Set only after every inning has been stored.
                    isLoadPlays = true ;

                } catch (Exception e) {

                    Log.e("error_line", TAG + " Error: line 162");
                    // Also set on failure, so anyone waiting on the flag stops waiting. The list
                    // then holds only the rows saved before the error.
                    isLoadPlays = true ;
                }
            }
        });

        threadPost.start();
    }


    /**
     * Same URL scheme and threading as getGamePlays, but for the scoring file: one row per atbat
     * inside each score element, with inning and half taken from that score element.
     */
    public void getGameScoring(final int year, final String date, final String gameId) {

        // Clears the whole Plays table again, including rows that a getGamePlays load saved.
        Plays.deleteAll(Plays.class);
        scores = new ArrayList<>();

        Thread threadPost = new Thread(new Runnable() {
            public void run() {

                try {

                    String urlStr = "http://mlb.mlb.com/gdcross/components/game/mlb/year_" +
                            year + "/month_" + date.substring(4, 6) + "/day_" + date.substring(6, 8) +
                            "/gid_" + gameId.replace("/", "_").replace("-", "_") +
                            "/inning/inning_Scores.xml?live";

                    URL url = new URL(urlStr);

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    // Reject DOCTYPE declarations where the parser supports it
                    try {
                        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                    }
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    Document doc = db.parse(new InputSource(url.openStream()));
                    doc.getDocumentElement().normalize();

                    NodeList scoresNode = doc.getElementsByTagName("scores");

                    for (int i = 0; i < scoresNode.getLength(); i++) {

                        Node node = scoresNode.item(i);
                        Element scoresElement = (Element) node;

                        NodeList scoreNode = scoresElement.getElementsByTagName("score");

                        for (int j = 0; j < scoreNode.getLength(); j++) {

                            Node sNode = scoreNode.item(j);
                            Element score = (Element) sNode;

                            NodeList abNodes = score.getElementsByTagName("atbat");

                            for (int t = 0; t < abNodes.getLength(); t++) {

                                Node ab = abNodes.item(t);
                                Element atBat = (Element) ab;

                                // Inning and half-inning come from the enclosing score element, so
                                // every at-bat under it shares them.
                                String nInning = score.getAttribute("inn");
                                String top =  score.getAttribute("top_inning");

                                String playerId = atBat.getAttribute("batter");
                                String descIng = atBat.getAttribute("des");
                                String descEsp = atBat.getAttribute("des_es");
                                String eventIng = atBat.getAttribute("event");
                                String eventEsp = atBat.getAttribute("event_es");
                                String num = atBat.getAttribute("num");

                                Plays play = new Plays();
                                play.inning = nInning;

                                // Only "N" means the bottom half: "Y" gives Top, "N" gives Bottom,
                                // and a missing attribute, read as "", also gives Top.
                                if (!top.trim().equals("N")) {
                                    play.inningState = "Top";
                                } else {
                                    play.inningState = "Bottom";
                                }

                                play.playerId = playerId;
                                play.descIng = descIng;
                                play.descEsp = descEsp;
                                play.eventIng = eventIng;
                                play.eventEsp = eventEsp;
                                play.num = num;
                                play.gameId = gameId;

                                play.save();
                                // Appended in document order: score elements in order, and at-bats
                                // within each.
                                scores.add(play);

                            }

                        }

                    }

                    isLoadScores = true ;

                } catch (Exception e) {

                    Log.e("error_line", TAG + " Error: line 162");
                    // Set on failure too, as in getGamePlays; scores keeps whatever was parsed
                    // before the error.
                    isLoadScores = true ;

                }
            }
        });

        threadPost.start();
    }

}
