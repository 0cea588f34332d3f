/*
 * Downloads the current standings for two leagues and stores them as Standing rows. getStandings
 * queues a Volley GET for today's date, and the response listener moves parsing to a low-priority
 * thread. That thread picks the row arrays for league ids 103 and 104, then, holding a lock on the
 * class, deletes every stored Standing and saves one row per team. A failed request is only
 * logged, and the stored rows stay as they were.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandingsService {

    Context context;

    String TAG = "StandingsService";

    public StandingsService(Context _context){
        context = _context;
    }

    public void getStandings(){
        Log.i(TAG, "UpdateStandings");
        // The stamp is cut at positions 4, 6 and 8 and joined with slashes, so it needs at least
        // eight characters. %27 is an encoded apostrophe that quotes the date and the other text
        // values.
        String cDate = Utils.getCurrentDateStamp();

        String urlStanding = "http://mlb.mlb.com/lookup/json/named.standings_schedule_date.bam?season="+ Utils.getCurrentYear()+"&schedule_game_date.game_date=%27"
                + cDate.substring(0,4) + "/" + cDate.substring(4,6) + "/" + cDate.substring(6,8)
                + "%27&sit_code=%27h0%27&league_id=103&league_id=104&all_star_sw=%27N%27&version=2";
        JsonObjectRequest standingReq = new JsonObjectRequest(Request.Method.GET,urlStanding,
                new JSONObject(), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                Log.d("response", response.toString());

                Thread thread = new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            JSONArray leagueList = null;
                            JSONArray americanList = null;
                            JSONArray nationalList = null;

                            // A reply without this path throws here, and the stored rows are kept.
                            leagueList = response.getJSONObject("standings_schedule_date").getJSONObject("standings_all_date_rptr").getJSONArray("standings_all_date");

                            Log.i(TAG, "Leagues: " + String.valueOf(leagueList.length()));

                            // Each entry is matched by league_id. An id missing from the response
                            // leaves its list null, and the length calls below then throw into the
                            // catch before the stored rows are deleted.
                            for(int l = 0; l < leagueList.length(); l++){
                                JSONObject leagueItem = leagueList.getJSONObject(l);

                                // If an id appears more than once, the later entry's rows are
                                // used.
                                if(leagueItem.getString("league_id").equals("103")){
                                    americanList = leagueItem.getJSONObject("queryResults").getJSONArray("row");
                                }

                                if(leagueItem.getString("league_id").equals("104")){
                                    nationalList = leagueItem.getJSONObject("queryResults").getJSONArray("row");
                                }
                            }

                            Log.i(TAG, "Teams American: " + String.valueOf(americanList.length()));
                            Log.i(TAG, "Teams National: " + String.valueOf(nationalList.length()));

                            // The stored rows are replaced only now that a table has arrived: a
                            // failed request or an unexpected reply keeps them. One refresh at a
                            // time, so that two quick refreshes do not both save their rows.
                            synchronized (StandingsService.class) {
                                Standing.deleteAll(Standing.class);

                                // Both loops build rows the same way and differ only in the league
                                // id they write. A team missing any field throws part way through,
                                // after the delete, so only the rows saved up to that point
                                // remain.
                                for(int i = 0; i < americanList.length(); i++){
                                    JSONObject teamObj = americanList.getJSONObject(i);

                                    Standing stand = new Standing();
                                    stand.leagueId = "103";
                                    stand.teamId = teamObj.getString("team_id");
                                    stand.teamName = teamObj.getString("team_full");
                                    stand.win = teamObj.getString("w");
                                    stand.lose = teamObj.getString("l");
                                    stand.pct = teamObj.getString("pct");
                                    stand.away = teamObj.getString("away");
                                    stand.home = teamObj.getString("home");
                                    stand.runs = teamObj.getString("runs");
                                    stand.oppRuns = teamObj.getString("opp_runs");
                                    stand.save();
                                }

                                for(int i = 0; i < nationalList.length(); i++){
                                    JSONObject teamObj = nationalList.getJSONObject(i);

                                    Standing stand = new Standing();
                                    stand.leagueId = "104";
                                    stand.teamId = teamObj.getString("team_id");
                                    stand.teamName = teamObj.getString("team_full");
                                    stand.win = teamObj.getString("w");
                                    stand.lose = teamObj.getString("l");
                                    stand.pct = teamObj.getString("pct");
                                    stand.away = teamObj.getString("away");
                                    stand.home = teamObj.getString("home");
                                    stand.runs = teamObj.getString("runs");
                                    stand.oppRuns = teamObj.getString("opp_runs");
                                    stand.save();
                                }
                            }

                            Log.i(TAG, "FinishStandings");
                        }catch(Exception ex){
                            // All parse and save failures end up here and are logged with the
                            // exception message.
                            Log.i(TAG, ex.getMessage());
                        }
                    }
                });

                thread.setPriority(Thread.MIN_PRIORITY);

                thread.start();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors are only logged; the stored standings are left untouched.
                VolleyLog.d("Error", "Error: " + error.getMessage());
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(standingReq);
    }
}
