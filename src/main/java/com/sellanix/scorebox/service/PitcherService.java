/*
 * Fetches a pitcher's season pitching lines from a JSON web lookup, stores them as Pitcher rows,
 * and then moves on to the next pitcher and season pair of the same game. getStatsPicheo first
 * marks the game's "currentPitcher" UpdateInfo as not done. It skips the download when rows for
 * this season were already written today; otherwise it parses the response on a background thread,
 * falling back to projection rows or to a placeholder pitcher. The paths that complete end with
 * the same dispatch: team 1 "R" calls team 1 "S", that calls team 2 "R", that calls team 2 "S",
 * and any other pair sets the UpdateInfo status to true.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Pitcher;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PitcherService {

    /**
     * Static, so every instance shares the context set by the most recent constructor call.
     */
    static Context context;
    static String TAG = "PitcherService";

    public PitcherService(Context context) {
        this.context = context;
    }

    /**
     * teamId is stored on each row, team 1 picks the home pitcher's name and any other value the
     * away one, gameId keys the UpdateInfo and Game lookups, and season prefixes the stored season
     * key. The method returns at once; when a request is queued, the rows and the next call happen
     * later on a worker thread.
     */
    public void getStatsPicheo(final String teamId, final String pitcherCode,
                               final int team, final String gameId, final String season) {

        Utils.getCurrentYear();

        // season goes in quoted as game_type, so each season value needs its own request for the
        // same pitcher.
        final String urlPit = "http://mlb.mlb.com/lookup/json/named.sport_pitching_composed.bam?" +
                "game_type='" + season + "'&sport_code=%27mlb%27&player_id=" + pitcherCode;

        // Becomes true when fresh rows already exist, which skips the download and goes straight
        // to the next step.
        boolean band = false;

        // The status stays false while the chain runs. A missing record is created with date
        // holding the gameId so later lookups by the same pair find it.
        UpdateInfo updatePitcher = Utils.getUpdateItem("currentPitcher", gameId);

        if (updatePitcher == null) {
            updatePitcher = new UpdateInfo();
            updatePitcher.updateId = "currentPitcher";
            updatePitcher.status = false;
            updatePitcher.date = gameId;
            updatePitcher.save();
        } else {
            updatePitcher.status = false;
            updatePitcher.save();
        }

        // A code of "-" never triggers a lookup; the else branch only makes sure a placeholder row
        // exists.
        if (!pitcherCode.equals("-")) {

            // Any row with this player id can set band. For example, a row whose lastUpdate is
            // today and whose seasonId is "R" sets band for season "R" but not for "S".
            List<Pitcher> pitcherList = Pitcher.find(Pitcher.class, "player_id = ?", pitcherCode);

            for (Pitcher pitcher : pitcherList) {

                Log.i("pitcherList", season + "-" + pitcherCode);

                if (pitcher != null) {
                    if (!pitcher.playerId.equals("-")) {
                        if (pitcher.lastUpdate.equals(Utils.getCurrentDateStamp()) && pitcher.seasonId.equals(season)) {
                            band = true;
                        }
                    }
                }
            }

            // When band is false the request is queued and all further work happens in the
            // listener, so this call returns before any row is written.
            if (!band) {
                // Request a json response from the provided URL.
                JsonObjectRequest statPitReq = new JsonObjectRequest(Request.Method.GET, urlPit,
                        new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.d("response", response.toString());

                        final JSONObject resp = response;

                        Thread thread = new Thread(new Runnable() {
                            public void run() {

                                try {

                                    // Holds at most three rows, taken from the end of the row
                                    // array backwards.
                                    List<JSONObject> statsList = new ArrayList<JSONObject>();
                                    String sAux;
                                    boolean pecota = false;

                                    try {
                                        // For an array of length 5 this adds indices 4, 3 and 2,
                                        // and for length 2 it adds 1 and 0. When row is a single
                                        // object, getJSONArray throws and the catch reads it as an
                                        // object. For an array of length 1, the first add succeeds
                                        // and the second throws, the object read then fails and is
                                        // logged, and the list keeps that one row.
                                        JSONArray jsonArray = resp.
                                                getJSONObject("sport_pitching_composed").
                                                getJSONObject("sport_pitching_agg").
                                                getJSONObject("queryResults").
                                                getJSONArray("row");

                                        statsList.add(jsonArray.getJSONObject(jsonArray.length() - 1));
                                        statsList.add(jsonArray.getJSONObject(jsonArray.length() - 2));

                                        if (jsonArray.length() > 2) {
                                            statsList.add(jsonArray.getJSONObject(jsonArray.length() - 3));
                                        }

                                    } catch (Exception ex) {

                                        try {
                                            JSONObject jsonObject = resp.
                                                    getJSONObject("sport_pitching_composed").
                                                    getJSONObject("sport_pitching_agg").
                                                    getJSONObject("queryResults").
                                                    getJSONObject("row");

                                            statsList.add(jsonObject);

                                        } catch (Exception exInt) {
                                            Log.e("error_line", TAG + " Error: line 111");
                                        }
                                    }

                                    // Looked up once; it supplies the pitcher names here and the
                                    // arguments of the next call in the chain.
                                    Game game = Utils.getGameItem(gameId);

                                    Pitcher aPitcher = null;

                                    // Set only when every stats row has been stored
                                    boolean statsSaved = false;

                                    try {

                                        // Runs only when the aggregate block yielded nothing, and
                                        // switches to the projection block. If the projection
                                        // object read also fails, the exception leaves this try
                                        // and statsSaved stays false.
                                        if (statsList.size() == 0) {

                                            pecota = true;

                                            try {
                                                JSONArray jsonArray = resp.
                                                        getJSONObject("sport_pitching_composed").
                                                        getJSONObject("proj_pecota_pitching").
                                                        getJSONObject("queryResults").
                                                        getJSONArray("row");

                                                statsList.add(jsonArray.getJSONObject(jsonArray.length() - 1));
                                                statsList.add(jsonArray.getJSONObject(jsonArray.length() - 2));

                                                if (jsonArray.length() > 2) {
                                                    statsList.add(jsonArray.getJSONObject(jsonArray.length() - 3));
                                                }

                                            } catch (Exception ex) {

                                                JSONObject jsonObject = resp.
                                                        getJSONObject("sport_pitching_composed").
                                                        getJSONObject("proj_pecota_pitching").
                                                        getJSONObject("queryResults").
                                                        getJSONObject("row");

                                                statsList.add(jsonObject);
                                            }
                                        }

                                        int idx = 0;

                                        for (JSONObject obj : statsList) {

                                            // Projection rows all share the "-Last" key, so only the
                                            // first one, the latest, is stored.
                                            if (pecota && idx > 0) {
                                                break;
                                            }

                                            if (!pecota) {
                                                // For example, season "R" and a row season of " 2014
                                                // " give "R-2014". The same key is stored as season
                                                // below, so reloading a pitcher updates the same row
                                                // instead of adding a new one.
                                                sAux = season + "-" + obj.getString("season").trim();
                                            } else {
                                                sAux = season + "-Last";
                                            }

                                            aPitcher = null;

                                            // find returns a list; when it is empty, get(0)
                                            // throws, the exception is swallowed and a new Pitcher
                                            // is made below.
                                            try {
                                                aPitcher = Pitcher.find(Pitcher.class, "player_id = ? and season = ?", pitcherCode,
                                                        sAux).get(0);
                                            } catch (Exception e) {

                                            }

                                            if (aPitcher == null) {
                                                aPitcher = new Pitcher();
                                            }

                                            // The order follows statsList: the last array element
                                            // gets 0, the one before it 1, and at most 2.
                                            aPitcher.orderPitcher = idx;
                                            idx++;

                                            aPitcher.teamId = teamId;

                                            if (team == 1) {
                                                aPitcher.playerName = game.pitcherHomeName;
                                            } else {
                                                aPitcher.playerName = game.pitcherAwayName;
                                            }

                                            aPitcher.playerId = obj.getString("player_id");

                                            // ip, era and whip are read as strings and parsed. A
                                            // missing or non-numeric value throws, which ends the
                                            // loop; rows already saved are kept and the
                                            // placeholder path runs.
                                            aPitcher.ip = Float.parseFloat(obj.getString("ip"));
                                            aPitcher.w = obj.getInt("w");
                                            aPitcher.l = obj.getInt("l");
                                            aPitcher.era = Float.parseFloat(obj.getString("era"));
                                            aPitcher.so = obj.getInt("so");
                                            aPitcher.bb = obj.getInt("bb");
                                            aPitcher.h = obj.getInt("h");
                                            aPitcher.r = obj.getInt("r");
                                            aPitcher.whip = Float.parseFloat(obj.getString("whip"));

                                            if (!pecota) {
                                                aPitcher.season = season + "-" + obj.getString("season").trim();
                                            } else {
                                                aPitcher.season = season + "-Last";
                                            }

                                            aPitcher.seasonId = season;

                                            // Taken from the row's season field as an int, for
                                            // projection rows as well.
                                            aPitcher.year = obj.getInt("season");

                                            // avg and wp are optional: a missing or unreadable
                                            // value falls back to 1 and 999 respectively.
                                            try {
                                                aPitcher.avg = Float.parseFloat(obj.getString("avg"));
                                            } catch (Exception ex) {
                                                aPitcher.avg = 1;
                                            }

                                            try {
                                                aPitcher.wp = obj.getInt("wp");
                                            } catch (Exception ex) {
                                                aPitcher.wp = 999;
                                            }

                                            // ip is a float, so these are float divisions; for
                                            // example r 30 and ip 60.0 give rIp 0.5.
                                            aPitcher.rIp = aPitcher.r / aPitcher.ip;
                                            aPitcher.soIp = aPitcher.so / aPitcher.ip;
                                            aPitcher.bbIp = aPitcher.bb / aPitcher.ip;
                                            aPitcher.hIp = aPitcher.h / aPitcher.ip;

                                            // Today's stamp together with seasonId is exactly what
                                            // the band check compares on the next call.
                                            aPitcher.lastUpdate = Utils.getCurrentDateStamp();
                                            aPitcher.stats = true;


                                            aPitcher.save();
                                        }

                                        // Reached only when every row in statsList was saved
                                        // without an exception.
                                        statsSaved = true;

                                    } catch (Exception e) {
                                        // Fall back to a placeholder pitcher below
                                    }

                                    // Looks up by player_id alone, in any season. The placeholder
                                    // is created only when no row for this player exists, so an
                                    // existing row from another season is left as it is.
                                    if (!statsSaved) {

                                        aPitcher = null;

                                        try {
                                            aPitcher = Pitcher.find(Pitcher.class, "player_id = ?", pitcherCode).get(0);
                                        } catch (Exception e) {

                                        }

                                        if (aPitcher == null) {

                                            aPitcher = new Pitcher();
                                            Game g = Utils.getGameItem(gameId);

                                            // Name and id come from whichever game pitcher
                                            // matches. The home check runs second, so it wins when
                                            // both match; when neither matches, both fields stay
                                            // unset.
                                            if (g.pitcherAwayCode.equals(pitcherCode)) {
                                                aPitcher.playerName = g.pitcherAwayName;
                                                aPitcher.playerId = g.pitcherAwayCode;
                                            }

                                            if (g.pitcherHomeCode.equals(pitcherCode)) {
                                                aPitcher.playerName = g.pitcherHomeName;
                                                aPitcher.playerId = g.pitcherHomeCode;
                                            }

                                            // Fixed placeholder values, with stats false and order
                                            // 0. The season key uses the same "-Last" suffix as
                                            // projection rows.
                                            aPitcher.ip = 0;
                                            aPitcher.w = 0;
                                            aPitcher.l = 999;
                                            aPitcher.era = 99.9f;
                                            aPitcher.so = 0;
                                            aPitcher.avg = 1;
                                            aPitcher.bb = 999;
                                            aPitcher.h = 999;
                                            aPitcher.r = 999;
                                            aPitcher.whip = 99.9f;
                                            aPitcher.wp = 999;
                                            aPitcher.stats = false;
                                            aPitcher.season = season + "-Last";
                                            aPitcher.seasonId = season;
                                            aPitcher.orderPitcher = 0;
                                            aPitcher.lastUpdate = Utils.getCurrentDateStamp();
                                            aPitcher.year = 0;

                                            aPitcher.save();
                                        }
                                    }

                                    // Next step of the chain, built from the game read above; it
                                    // follows the same order as the other two branches.
                                    if (team == 1 && season.equals("R")) {
                                        getStatsPicheo(game.idHome, game.pitcherHomeCode, 1, game.gameId, "S");
                                    } else if (team == 1 && season.equals("S")) {
                                        getStatsPicheo(game.idAway, game.pitcherAwayCode, 2, game.gameId, "R");
                                    } else if (team == 2 && season.equals("R")) {
                                        getStatsPicheo(game.idAway, game.pitcherAwayCode, 2, game.gameId, "S");
                                    } else {
                                        // updatePitcher is reassigned in the outer method, so it
                                        // is not effectively final and cannot be captured by this
                                        // Runnable; the record is read again instead.
                                        UpdateInfo updatePitcher = Utils.getUpdateItem("currentPitcher", gameId);
                                        updatePitcher.status = true;
                                        updatePitcher.save();
                                    }

                                } catch (Exception e) {
                                    // Any exception reaching here ends the chain with the status
                                    // still false.
                                    Log.e("error_line", TAG + " Error: line 266");
                                }
                            }
                        });
                        // Parsing and saving run on a separate thread at minimum priority, so
                        // onResponse returns immediately.
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed request is only logged: the status stays false and no next call
                        // is made.
                        Log.e("error_line", TAG + " Error: line 285");
                    }
                });

                // Queued on the application-wide request queue; the listener runs when the
                // response arrives.
                AppController.getInstance().addToRequestQueue(statPitReq);

            } else {

                // Cached path: no download is made, and the chain continues in the same order as
                // after a fetch.
                Game g = Utils.getGameItem(gameId);

                if (team == 1 && season.equals("R")) {
                    getStatsPicheo(g.idHome, g.pitcherHomeCode, 1, g.gameId, "S");
                } else if (team == 1 && season.equals("S")) {
                    getStatsPicheo(g.idAway, g.pitcherAwayCode, 2, g.gameId, "R");
                } else if (team == 2 && season.equals("R")) {
                    getStatsPicheo(g.idAway, g.pitcherAwayCode, 2, g.gameId, "S");
                } else {
                    // Same thread as the method body, so the record loaded at the start is updated
                    // directly.
                    updatePitcher.status = true;
                    updatePitcher.save();
                }

            }
        } else {

            // Path for the "-" code: ensure a placeholder row exists, then continue the chain.
            Game g = Utils.getGameItem(gameId);
            Pitcher aPitcher = null;

            try {
                aPitcher = Pitcher.find(Pitcher.class, "player_id = ?", pitcherCode).get(0);
            } catch (Exception e) {

            }

            if (aPitcher == null) {

                aPitcher = new Pitcher();

                if (g.pitcherAwayCode.equals(pitcherCode)) {
                    aPitcher.playerName = g.pitcherAwayName;
                    aPitcher.playerId = g.pitcherAwayCode;
                }

                if (g.pitcherHomeCode.equals(pitcherCode)) {
                    aPitcher.playerName = g.pitcherHomeName;
                    aPitcher.playerId = g.pitcherHomeCode;
                }

                aPitcher.ip = 0;
                aPitcher.w = 0;
                aPitcher.l = 999;
                aPitcher.era = 99.9f;
                aPitcher.so = 0;
                aPitcher.avg = 1;
                aPitcher.bb = 999;
                aPitcher.h = 999;
                aPitcher.r = 999;
                aPitcher.whip = 99.9f;
                aPitcher.wp = 999;
                aPitcher.stats = false;
                aPitcher.season = season + "-Last";
                aPitcher.seasonId = season;
                aPitcher.orderPitcher = 0;
                aPitcher.lastUpdate = Utils.getCurrentDateStamp();
                aPitcher.year = 0;

                aPitcher.save();
            }

            if (team == 1 && season.equals("R")) {
                getStatsPicheo(g.idHome, g.pitcherHomeCode, 1, g.gameId, "S");
            } else if (team == 1 && season.equals("S")) {
                getStatsPicheo(g.idAway, g.pitcherAwayCode, 2, g.gameId, "R");
            } else if (team == 2 && season.equals("R")) {
                getStatsPicheo(g.idAway, g.pitcherAwayCode, 2, g.gameId, "S");
            } else {
                updatePitcher.status = true;
                updatePitcher.save();
            }

        }

    }
}
