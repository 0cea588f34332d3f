/*
 * Downloads one day's games.json through the shared Volley queue and parses it on a background
 * thread in saveGames. saveGames updates or creates one Game row per entry and up to ten Inning
 * rows per game. The date is a yyyyMMdd string. Every path ends in setDone: success, a parse or
 * save failure, a network error, or a failure while building the request. So the "Game" UpdateInfo
 * row of the date always ends with status true. The constructor only stores the context in the
 * static field.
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
import com.sellanix.scorebox.model.Inning;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the games of one day into Game and Inning rows and then marks UpdateInfo "Game" of that
 * day as done, also when the day is empty or the request fails.
 */
public class GameService {
    static Context context;
    static String TAG = "GameService";

    public GameService(Context _context){
        context = _context;
    }

    /**
     * year is not used: the date (yyyyMMdd) alone selects the file, so dates of last year work.
     */
    public void getStats(int year, final String date){
        try{
            // Characters 0-4, 4-6 and 6-8 of the date become the year, month and day folders. A
            // date shorter than eight characters throws here, and that is caught below and still
            // marks the day done.
            String urlGames = "http://mlb.mlb.com/gdcross/components/game/mlb/year_" + date.substring(0,4)
                    + "/month_" + date.substring(4,6) + "/day_" + date.substring(6,8) + "/games.json";
            Log.i(TAG, "UpdateGames " + date);

            JsonObjectRequest gamesReq = new JsonObjectRequest(Request.Method.GET, urlGames,
                    new JSONObject(), new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(final JSONObject response) {
                    // Volley calls this listener on the main thread, so parsing and saves run on a
                    // low-priority background thread.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // getJSONArray throws when the "games" key is missing, so such a
                                // response is only logged.
                                saveGames(response.getJSONArray("games"), date);
                                Log.i(TAG, "FinishGames");
                            }catch(Exception ex){
                                Log.e(TAG, "Error: " + ex);
                            }finally{
                                // Being in finally, the day is marked done even after an exception
                                // partway through the loop, and games saved before it stay saved.
                                setDone(date);
                            }
                        }
                    });

                    // Minimum priority keeps the many database saves from competing with the UI
                    // thread.
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Error: " + error);
                    // A failed download is also marked done, so the flag records that an attempt
                    // finished, not that data arrived.
                    setDone(date);
                }
            });

            AppController.getInstance().addToRequestQueue(gamesReq);
        }catch(Exception ex){
            Log.e(TAG, "Error: " + ex);
            setDone(date);
        }
    }

    /**
     * The formatters are built on every call because SimpleDateFormat is not thread-safe, and each
     * response gets its own thread.
     */
    static void saveGames(JSONArray games, String date) throws Exception {
        // time_et is New York wall time; time is the device zone in the default locale.
        SimpleDateFormat formatEt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        formatEt.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        SimpleDateFormat formatTime = new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault());

        for(int i = 0; i < games.length(); i++){
            JSONObject obj = games.getJSONObject(i);
            String gameId = obj.getString("id");

            // Existing rows keep favorite, orderGames and origPos; with duplicates the first wins.
            Game game;
            // Looking the game up by its feed id makes a repeated update overwrite the row instead
            // of adding a second one.
            List<Game> list = Game.find(Game.class, "game_id = ?", gameId);
            if(list.size() > 0){
                game = list.get(0);
            }else{
                game = new Game();
                game.gameId = gameId;
                // Only new rows take their order from the feed position; the third entry, for
                // example, gets 2.
                game.orderGames = i;
                game.origPos = i;
            }

            String status = obj.optString("status", "");
            game.dateTime = date;
            // A time_et that is missing or not in the parse pattern throws, which ends the loop
            // for the remaining games. For example, 19:05 New York time prints as 04:05 PM on a
            // device set to Los Angeles with an English locale.
            game.time = formatTime.format(formatEt.parse(obj.getString("time_et")));
            game.location = obj.optString("venue", "");
            game.infoGame = obj.optString("info", "");
            game.linkPreview = obj.optString("preview", "");
            game.idHome = obj.optString("home_id", "");
            game.idAway = obj.optString("away_id", "");
            game.homeCode = obj.optString("home_code", "");
            game.awayCode = obj.optString("away_code", "");
            game.homeTeam = obj.optString("home_name", "");
            game.awayTeam = obj.optString("away_name", "");
            game.imgHomeName = Utils.getCodeModLogo(game.homeCode);
            game.imgAwayName = Utils.getCodeModLogo(game.awayCode);

            game.status_ind = status;
            // Any status outside the listed codes leaves fin, inPlay, postponed and canceled all
            // false.
            game.fin = status.equals("F");
            game.inPlay = status.equals("I") || status.equals("IR") || status.equals("MA") || status.equals("MF");
            game.postponed = status.equals("PP");
            game.canceled = status.equals("C");
            game.inning_state = obj.optString("inning_state", "");
            game.inning = getNum(obj, "inning");

            // optJSONObject returns null when "r" is absent, and getNum turns that into "0".
            game.resultHome = getNum(obj.optJSONObject("r"), "home");
            game.resultAway = getNum(obj.optJSONObject("r"), "away");
            game.hitsHome = getNum(obj.optJSONObject("h"), "home");
            game.hitsAway = getNum(obj.optJSONObject("h"), "away");
            game.errorHome = getNum(obj.optJSONObject("e"), "home");
            game.errorAway = getNum(obj.optJSONObject("e"), "away");
            game.hrHome = getNum(obj.optJSONObject("hr"), "home");
            game.hrAway = getNum(obj.optJSONObject("hr"), "away");
            game.ball = getNum(obj, "balls");
            game.strike = getNum(obj, "strikes");
            game.out = getNum(obj, "outs");
            // optBoolean yields false when the flag is absent.
            game.base1 = obj.optBoolean("on_1b");
            game.base2 = obj.optBoolean("on_2b");
            game.base3 = obj.optBoolean("on_3b");

            JSONObject batter = obj.optJSONObject("batter");
            if(batter == null){
                // An empty object in place of a missing batter lets the optString calls below give
                // "" instead of failing.
                batter = new JSONObject();
            }
            game.onBatId = batter.optString("id", "");
            game.onBatName = batter.optString("name", "");
            game.onBatAvg = batter.optString("avg", "");
            game.onBatObp = batter.optString("obp", "");
            game.onBatRbi = batter.optString("rbi", "");
            game.onBatHits = batter.optString("h", "");
            game.onBatAb = batter.optString("ab", "");

            JSONObject pHome = obj.optJSONObject("home_pitcher");
            if(pHome == null){
                pHome = new JSONObject();
            }
            // An unknown pitcher becomes "-", the same id as the placeholder Pitcher row that
            // MainActivity creates at startup.
            game.pitcherHomeCode = getDash(pHome, "id");
            game.pitcherHomeName = getDash(pHome, "name");
            game.pitcherHomeStat = pHome.optString("wl", "");
            game.pitcherHomeEra = pHome.optString("era", "");

            JSONObject pAway = obj.optJSONObject("away_pitcher");
            if(pAway == null){
                pAway = new JSONObject();
            }
            game.pitcherAwayCode = getDash(pAway, "id");
            game.pitcherAwayName = getDash(pAway, "name");
            game.pitcherAwayStat = pAway.optString("wl", "");
            game.pitcherAwayEra = pAway.optString("era", "");
            // Inning rows are linked by the gameId string rather than the row id, so the order of
            // saves does not matter for them.
            game.save();

            // One Inning row per inning played, inningId 0-based; only 0..9 are kept.
            JSONArray innings = obj.optJSONArray("innings");
            // A missing innings array skips the loop. A twelve-inning game saves only its first
            // ten innings.
            for(int k = 0; innings != null && k < innings.length() && k < 10; k++){
                JSONObject inn = innings.getJSONObject(k);
                Inning inning;
                // The key is the game plus the inning number, so refreshing the same game updates
                // its innings in place.
                List<Inning> li = Inning.find(Inning.class, "game_id = ? and inning_id = ?", gameId, String.valueOf(k));
                if(li.size() > 0){
                    inning = li.get(0);
                }else{
                    inning = new Inning();
                    inning.gameId = gameId;
                    inning.inningId = k;
                }
                inning.home = inn.optString("home", "");
                inning.away = inn.optString("away", "");
                inning.save();
            }
        }
    }

    /**
     * Integer text of obj.name, "0" when missing or empty.
     */
    static String getNum(JSONObject obj, String name){
        // For an "r" of {"home":"3"}, home gives "3" and away gives "0". A null object covers a
        // section that is absent altogether.
        String val = obj == null ? "" : obj.optString(name, "");
        return val.isEmpty() ? "0" : val;
    }

    /**
     * Pitcher id or name, "-" when unknown.
     */
    static String getDash(JSONObject obj, String name){
        // Unlike getNum, obj must not be null, which is why the callers replace a missing pitcher
        // with an empty object.
        String val = obj.optString(name, "");
        return val.isEmpty() ? "-" : val;
    }

    /**
     * Marks UpdateInfo "Game" of the date as done, creating the row if absent.
     */
    static void setDone(String date){
        try{
            // The row is looked up by both the id and the date, so each day has its own "Game"
            // row.
            UpdateInfo updateGame = Utils.getUpdateItem("Game", date);
            if(updateGame == null){
                updateGame = new UpdateInfo();
                updateGame.updateId = "Game";
                updateGame.date = date;
            }
            updateGame.status = true;
            updateGame.save();
        }catch(Exception ex){
            // Errors are only logged, so setDone never throws out of the finally block or the
            // Volley listener that calls it.
            Log.e(TAG, "Error: " + ex);
        }
    }
}
