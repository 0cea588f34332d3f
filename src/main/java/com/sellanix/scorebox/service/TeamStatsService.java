/*
 * Loads team hitting leaders for one season and stores one TeamStats row per team, then decides
 * whether another season must be loaded. getStatsTeams queues a Volley GET, and its listener moves
 * the work to a low-priority thread. That thread updates or creates a row for each team, keyed by
 * team id and by the season code followed by the year. A second step counts rows by year and
 * either calls getStatsTeams again for another season or year, or marks the TeamStats update for
 * the given date as done. Each call starts at most one further call, so a call for the current
 * regular season leads to at most three requests.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.TeamStats;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeamStatsService {
    /**
     * Static, so each new instance replaces it for all instances.
     */
    static Context context;
    static String TAG = "TeamStatsService";
    public TeamStatsService(Context _context){
        context = _context;
    }

    public void getStatsTeams(final int year, final String date, final String season){

        try{
            // season is sent as the game_type value and is also used in the stored season key.
            String urlBat = "http://mlb.mlb.com/lookup/json/named.team_hitting_season_leader_master.bam?season="+year
                    +"&sort_order='desc'&sort_column='avg'&game_type='"+season+"'&sport_code='mlb'&recSP=1&recPP=100";
            boolean update = true;
            // All stored rows are read, across every season and year.
            List<TeamStats> lts = TeamStats.listAll(TeamStats.class);

            if(season.equals("R") && year == Utils.getCurrentYear()){
                for(int i = 0; i < lts.size(); i++){
                    TeamStats teamStats = lts.get(i);

                    if(!Utils.getCurrentDateStamp().equals(teamStats.lastUpdate)){
                        update = true;
                    }
                }
            }

            if(update || lts.size() == 0) {

                Log.i("updateCall", TAG);

                JsonObjectRequest statBatReq = new JsonObjectRequest(Request.Method.GET, urlBat,
                        new JSONObject(), new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        Log.d("response", response.toString());

                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    // A reply without this path throws here. The catch logs it,
                                    // and the follow-up step below still runs.
                                    JSONArray rows = response.getJSONObject("team_hitting_season_leader_master").getJSONObject("queryResults").getJSONArray("row");

                                    Log.i("loadSeason", season + year);

                                    for (int i = 0; i < rows.length(); i++) {
                                        JSONObject obj = rows.getJSONObject(i);


                                        TeamStats stats = null;
                                        String tId = obj.getString("team_id");
                                        // The season code followed by the year's digits, so each
                                        // season of each year has its own key.
                                        String sId = season + year;

                                        try {
                                            // No match makes get(0) throw, and the empty catch
                                            // leaves stats null, so a new row is made. A match is
                                            // overwritten in place, so a reload replaces a team's
                                            // row rather than duplicating it.
                                            List<TeamStats> list = TeamStats.find(TeamStats.class, "team_id = ? and season = ?", tId, sId);
                                            stats = list.get(0);
                                        } catch (Exception ex) {

                                        }

                                        if (stats == null) {
                                            stats = new TeamStats();
                                        }

                                        stats.teamId = obj.getString("team_id");
                                        stats.fullName = obj.getString("team_short");
                                        stats.hr = obj.getInt("hr");
                                        stats.h = obj.getInt("h");
                                        stats.rbi = obj.getInt("rbi");
                                        // Rates arrive as text and are parsed, so .265 becomes
                                        // 0.265. A non-numeric value throws and stops the loop,
                                        // keeping the rows already saved.
                                        stats.avg = Float.parseFloat(obj.getString("avg"));
                                        stats.slg = Float.parseFloat(obj.getString("slg"));
                                        stats.obp = Float.parseFloat(obj.getString("obp"));
                                        stats.sb = obj.getInt("sb");
                                        stats.r = obj.getInt("r");
                                        stats.ra = obj.getInt("ra");
                                        stats.ops = Float.parseFloat(obj.getString("ops"));
                                        stats.yearStats = year;
                                        stats.lastUpdate = Utils.getCurrentDateStamp();
                                        stats.season = season + year;
                                        stats.save();
                                    }
                                }catch(Exception ex){
                                    Log.e("error_line", TAG + " Error: line 104");
                                }


                                // Counts rows by year regardless of season code. If the current
                                // regular season has none, it tries "S" for the same year; if that
                                // is still empty, it tries "R" for the previous year. The current
                                // year also needs previous-year rows before the update is marked
                                // done. The previous year is the earliest tried: without rows there
                                // the update stays not done.
                                try{
                                    // year_stats holds the year alone, so rows of any season code
                                    // count toward it.
                                    List<TeamStats> items = TeamStats.find(TeamStats.class, "year_stats = ?", String.valueOf(year));

                                    if (items.size() == 0) {
                                        if (season.equals("R") && year == Utils.getCurrentYear()) {
                                            getStatsTeams(year, date, "S");
                                        } else if (year == Utils.getCurrentYear()) {
                                            getStatsTeams(year - 1, date, "R");
                                        } else {
                                            Log.e("error_line", TAG + " Error: no team stats for " + year);
                                        }
                                    } else {
                                        if (year == Utils.getCurrentYear()) {
                                            items = TeamStats.find(TeamStats.class, "year_stats = ?", String.valueOf(year - 1));

                                            if (items.size() == 0) {
                                                getStatsTeams(year - 1, date, "R");
                                            } else {
                                                // The date picks which UpdateInfo entry is marked;
                                                // if Utils returns none, nothing is marked.
                                                UpdateInfo u = Utils.getUpdateItem("TeamStats", date);

                                                if (u != null) {
                                                    u.status = true;
                                                    u.save();
                                                }
                                            }
                                        } else {
                                            UpdateInfo u = Utils.getUpdateItem("TeamStats", date);

                                            if (u != null) {
                                                u.status = true;
                                                u.save();
                                            }
                                        }
                                    }
                                }catch(Exception ex){
                                    Log.e("error_line", TAG + " Error: line 147");
                                }
                            }
                        });

                        thread.setPriority(Thread.MIN_PRIORITY);

                        thread.start();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request is only logged, so the follow-up step does not run and
                        // the update stays not done.
                        Log.e("error_line", TAG + " Error: line 161");
                    }

                });

                AppController.getInstance().addToRequestQueue(statBatReq);
            }
        }catch(Exception ex){
            // A setup failure is logged and no request is sent.
            Log.e("error_line", TAG + " Error: line 173");
        }
    }
}
