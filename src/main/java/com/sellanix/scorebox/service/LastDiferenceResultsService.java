/*
 * Looks up one team's games from a given start date to today and turns each finished game with a
 * result into display strings and a score margin. These go to an AsyncResponse delegate together
 * with two counts of games decided by exactly one run. getLastResults builds the query URL and
 * queues a Volley request, then parses the reply on a low-priority worker thread, calling
 * getLocalTime to show each game's Eastern start time as a short month and day. The second count
 * only takes one-run games in which a probable pitcher of that past game also appears in the game
 * stored for the "selectDate" date. The delegate hears back through processFinish or processError,
 * on whichever thread the work ended.
 */
package com.sellanix.scorebox.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastDiferenceResultsService
{
    static String TAG = "LastDiferenceResultsService";
    /**
     * Static, so each new instance replaces the context that every instance uses for the home/away
     * strings.
     */
    static Context context;

    /**
     * May be null; each callback is then skipped and the results are dropped.
     */
    public AsyncResponse delegate = null;

    /**
     * The six arrays given to processFinish are parallel, with one slot per schedule row read. A
     * slot stays null when its row was not filled (not final, no result, unknown opponent). Both
     * counts arrive as decimal strings.
     */
    public interface AsyncResponse
    {
        void processFinish(String[] lastGames, String[] lastGPer1Dif, String[] opTeamGPer1Dif, String[] thisTeamRes,
                           String[] opTeamRes, String[] diferenceRes, String countDiference, String countDiferencePitcher);
        void processError();
    }

    public LastDiferenceResultsService(Context _context, AsyncResponse _delegate)
    {
        context = _context;
        delegate = _delegate;
    }

    /**
     *
     * @param teamId - Id of the team for which the data will be obtained
     * @param prevDate - Start date of the period to look up
     */
    public void getLastResults(final String teamId, Date prevDate)
    {
        Log.i("getLastResults", teamId);
        // Today in the device's default time zone. It sets the end date of the query and also the
        // season parameter.
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new Date());
            int cYear = c.get(Calendar.YEAR);
            int cMonth = c.get(Calendar.MONTH) + 1;
            int cDay = c.get(Calendar.DAY_OF_MONTH);

            // Month and day are zero-padded to two digits: 3 becomes "03", 11 stays "11".
            String tMes = String.valueOf(cMonth).length() == 1 ? "0" + cMonth :  String.valueOf(cMonth);
            String tDia = String.valueOf(cDay).length() == 1 ? "0" + cDay :  String.valueOf(cDay);

            try {
                Calendar hoy_m3 = Calendar.getInstance();
                // A null prevDate throws here, and the catch below reports it through processError
                // before any request is queued.
                hoy_m3.setTime(prevDate);
                int mYear = hoy_m3.get(Calendar.YEAR);
                int mMonth = hoy_m3.get(Calendar.MONTH) + 1;
                int mDay = hoy_m3.get(Calendar.DAY_OF_MONTH);

                final String mMes = String.valueOf(mMonth).length() == 1 ? "0" + mMonth : String.valueOf(mMonth);
                final String mDia = String.valueOf(mDay).length() == 1 ? "0" + mDay : String.valueOf(mDay);

                // Both dates are sent in yyyy/MM/dd form, wrapped in %27, the URL-encoded
                // apostrophe. The season is always the current year, even when prevDate falls in
                // an earlier one. game_type is repeated once per accepted type code.
                final String url = "http://mlb.com/lookup/json/named.schedule_team_sponsors.bam?" +
                        "start_date=%27" + mYear + "/" + mMes + "/" + mDia + "%27&" +
                        "end_date=%27" + cYear + "/" + tMes + "/" + tDia + "%27&" +
                        "team_id=" + teamId + "&" +
                        "season=" + cYear + "&" +
                        "game_type=%27R%27&" +
                        "game_type=%27A%27&" +
                        "game_type=%27E%27&" +
                        "game_type=%27F%27&" +
                        "game_type=%27D%27&" +
                        "game_type=%27L%27&" +
                        "game_type=%27W%27&" +
                        "game_type=%27C%27&" +
                        "game_type=%27S%27";
                JsonObjectRequest lastReq = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("response", response.toString());

                        final JSONObject resp = response;

                        // Parsing and database lookups run here, not on Volley's delivery thread.
                        // That is why processFinish and the processError below are called from
                        // this worker thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run()
                            {
                                try {
                                    // A missing level or a non-array "row" throws. The outer catch
                                    // of this runnable turns that into processError.
                                    JSONArray array = resp.getJSONObject("schedule_team_sponsors").getJSONObject("schedule_team_complete").getJSONObject("queryResults").getJSONArray("row");

                                    String[] lastGPer1Dif = null;
                                    String[] opTeamGPer1Dif = null;
                                    String[] opTeamRes = null;
                                    String[] thisTeamRes = null;
                                    String[] lastGames = null;
                                    String[] diferenceRes = null;

                                    // contDiferences counts every filled game won or lost by
                                    // exactly one run. contDiferencesPitcher counts the subset
                                    // whose pitchers match the selected date's game.
                                    int contDiferences = 0;
                                    int contDiferencesPitcher = 0;

                                    Log.i("lastGames", "array_lenght: " + array.length());
                                    // With no rows, processFinish gets empty arrays and counts of
                                    // 0 (see the else below).
                                    if (array.length() > 0) {
                                        int cont = 0;
                                        // The last row is left out only when it is today's game, so
                                        // the arrays hold length-1 slots then (10 rows give 9 slots,
                                        // a single row empty arrays). On a day without a game the
                                        // last row is the most recent finished game and is read.
                                        int last = array.getJSONObject(array.length() - 1).optString("game_time_et")
                                                .startsWith(cYear + "-" + tMes + "-" + tDia) ? 1 : 0;
                                        lastGPer1Dif = new String[array.length()-last];
                                        opTeamGPer1Dif = new String[array.length()-last];
                                        opTeamRes = new String[array.length()-last];
                                        thisTeamRes = new String[array.length()-last];
                                        lastGames = new String[array.length()-last];
                                        diferenceRes = new String[array.length()-last];

                                        // Walks from the last row read back to the first. Slot
                                        // cont equals length-1-last-i, so slot 0 holds the most
                                        // recent row read.
                                        for (int i = array.length() - 1 - last; i >= 0; i--)
                                        {
                                            JSONObject obj = array.getJSONObject(i);
                                            // Only rows whose status is "F" are filled. Other rows
                                            // leave null slots, but cont still advances for them
                                            // below.
                                            String gSt = obj.getString("game_status_ind");//game_status_ind F-Final
                                            if (gSt.equals("F"))
                                            {
                                                // A row without "result", or with an empty one,
                                                // keeps res empty and is skipped, leaving its slots
                                                // null.
                                                String res = "";
                                                try
                                                {
                                                    res = obj.getString("result");
                                                    Log.i("lastGames", res);
                                                }
                                                catch (Exception ex) {}

                                                if (!res.equals(""))
                                                {
                                                    try {
                                                        // Turns the Eastern start time into a short "month
                                                        // day" label shown next to the home/away word.
                                                        String resLocalTime = getLocalTime(obj.getString("game_time_et"));
                                                        Log.i("lastGames", resLocalTime);

                                                        //Obtaining information about the Ptches, in this case is the Ptcher of the rival team
                                                        try {
                                                            String op_id = obj.getString("opponent_id").trim();


                                                            Log.i("lastGames", op_id);

                                                            Teams op_team = null;
                                                            try
                                                            {
                                                                // If no stored team has this opponent id, or the
                                                                // lookup fails, op_team stays null and none of this
                                                                // row's slots are filled.
                                                                op_team = Teams.find(Teams.class, "team_id = ?", op_id).get(0);
                                                            }
                                                            catch (Exception ex) {}

                                                            //Obtaining the Pitcher who pitched against this team at the time
                                                            String pitcherId = "";
                                                            // All six arrays get their slot only inside this
                                                            // branch, so a filled row has every field set up to
                                                            // any field that throws.
                                                            if (op_team != null)
                                                            {lastGPer1Dif[cont] = res;
                                                                // Built as
                                                                // opponent_file_code#opponent_id#opp_probable,
                                                                // newline, opp_probable_wl, " ERA: ",
                                                                // opp_probable_era#opp_probable_id. The pitcher
                                                                // check below splits on "#" to read field 3.
                                                                lastGames[cont] = obj.getString("opponent_file_code") + "#" + obj.getString("opponent_id");

                                                                    try {
                                                                        lastGames[cont] = lastGames[cont] + "#" + obj.getString("opp_probable") + "\n" + obj.getString("opp_probable_wl") + " ERA: " + obj.getString("opp_probable_era") + "#" + obj.getString("opp_probable_id");

                                                                        // probable_id is this team's pitcher for that past
                                                                        // game. If any opp_probable field is missing, the
                                                                        // exception skips this line and pitcherId stays "".
                                                                        pitcherId = obj.getString("probable_id");
                                                                    } catch (Exception ex) {
                                                                        lastGames[cont] = lastGames[cont] + "#-\n-  ERA: -#" + "-";
                                                                    }

                                                                Log.i("lastGames", lastGames[cont]);

                                                                // Gives "<home>, <date>" when home_away_sw is "H"
                                                                // and "<away>, <date>" otherwise, using the app's
                                                                // string resources.
                                                                String lDesc = obj.getString("home_away_sw").equals("H") ? context.getString(R.string.home) : context.getString(R.string.away);
                                                                lDesc += ", " + resLocalTime;
                                                                opTeamGPer1Dif[cont] = lDesc;

                                                                Log.i("lastGames", opTeamGPer1Dif[cont]);

                                                                thisTeamRes[cont] = obj.getString("team_score");
                                                                Log.i("lastGames", thisTeamRes[cont]);

                                                                opTeamRes[cont] = obj.getString("opponent_score");
                                                                Log.i("lastGames", opTeamRes[cont]);

                                                                //To calculate the difference
                                                                int difResult = 0;
                                                                // difResult is the absolute margin: 5–3 gives 2, 3–4
                                                                // gives 1, and a tie gives "0". A score that is not
                                                                // an integer makes Integer.valueOf throw. The catch
                                                                // further down then leaves this slot's diferenceRes
                                                                // null and neither count changes.
                                                                int try_op = 0;
                                                                int try_opp = 0;
                                                                try_op = Integer.valueOf(thisTeamRes[cont]);
                                                                try_opp = Integer.valueOf(opTeamRes[cont]);
                                                                if (try_op > try_opp)
                                                                {
                                                                    difResult = try_op - try_opp;
                                                                    diferenceRes[cont] = String.valueOf(difResult);
                                                                }
                                                                else if (try_opp > try_op)
                                                                {
                                                                    difResult = try_opp - try_op;
                                                                    diferenceRes[cont] = String.valueOf(difResult);
                                                                }
                                                                else
                                                                    diferenceRes[cont] = "0";

                                                                //Calculating difference when taking into account the pitcher use
                                                                if (Utils.getUpdateItem("selectDate") != null)
                                                                {
                                                                    // AND binds tighter than OR, so this matches a game
                                                                    // on that date with teamId as the home side or as
                                                                    // the away side. Only the first match is used.
                                                                    List<Game> gameList = Game.find(Game.class, "date_time = ? AND id_home = ? OR date_time = ? AND id_away = ?",
                                                                            Utils.getUpdateItem("selectDate").date,
                                                                            teamId,
                                                                            Utils.getUpdateItem("selectDate").date,
                                                                            teamId);
                                                                    if (gameList.size() > 0)
                                                                    {
                                                                        Game currentGame = gameList.get(0);
                                                                        // Index 3 of the "#"-split entry is the opposing
                                                                        // probable pitcher's id, or "-" from the fallback;
                                                                        // the limit -1 keeps it when the id is empty.
                                                                        String pitcherId_Opp = lastGames[cont].trim().split("#", -1)[3].trim();
                                                                        // Passes when either this team's or the opponent's
                                                                        // probable pitcher from the past game is one of the
                                                                        // two pitcher codes of the selected game.
                                                                        if (currentGame.pitcherAwayCode.trim().equals(pitcherId) || currentGame.pitcherHomeCode.trim().equals(pitcherId) || currentGame.pitcherAwayCode.trim().equals(pitcherId_Opp) || currentGame.pitcherHomeCode.trim().equals(pitcherId_Opp))
                                                                        {
                                                                            if (difResult == 1)
                                                                                contDiferencesPitcher++;
                                                                        }
                                                                    }
                                                                }
                                                                //END Calculating difference when taking into account the pitcher use
                                                                if (difResult == 1)
                                                                    contDiferences++;
                                                            }
                                                        } catch (Exception ex){
                                                            Log.e(TAG, " Error: " + ex.getMessage());
                                                        }
                                                    } catch (Exception ex) {
                                                        Log.e(TAG, " Error: " + ex.getMessage());
                                                    }
                                                }
                                            }

                                            // Advances for every row, filled or not, so each slot
                                            // stays tied to its row's position.
                                            cont++;
                                        }
                                        
                                        // Called from the worker thread, so a delegate that
                                        // touches views must switch to the UI thread itself.
                                        if (delegate != null)
                                            delegate.processFinish(lastGames, lastGPer1Dif, opTeamGPer1Dif, thisTeamRes, opTeamRes, diferenceRes, String.valueOf(contDiferences), String.valueOf(contDiferencesPitcher));
                                    } else if (delegate != null) {
                                        // No games in the period: no results and no one-run games.
                                        delegate.processFinish(new String[0], new String[0], new String[0], new String[0], new String[0], new String[0], "0", "0");
                                    }
                                } catch (Exception e){
                                    Log.e(TAG, " Error: " + e.getMessage());
                                    if (delegate != null)
                                        delegate.processError();
                                }
                            }
                        });

                        // Minimum priority keeps the parsing from competing with the UI for CPU
                        // time.
                        thread.setPriority(Thread.MIN_PRIORITY);
                        thread.start();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request, such as a network error or a reply that is not JSON,
                        // reaches here on Volley's delivery thread instead of the worker.
                        Log.e(TAG, " Error: " + error.getMessage());
                        if (delegate != null)
                            delegate.processError();
                    }
                });

                AppController.getInstance().addToRequestQueue(lastReq);
            } catch (Exception e) {
                // Covers failures while setting up the request, including a null prevDate.
                // processError then runs on the caller's thread before anything is queued.
                Log.e(TAG, " Error: " + e.getMessage());
                if (delegate != null)
                    delegate.processError();
            }
        }catch (Exception e){
            Log.e(TAG, " Error: " + e.getMessage());
            if (delegate != null)
                delegate.processError();
        }
    }

    /***
     * To convert time from EST to local time
     * @param date - Date and time of the game in US Eastern time.
     */
    public String getLocalTime(String date){

        //Model Date and Hour
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is read as New York wall-clock time, whatever the device's zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        //Parseo la hora Inicio
        try{

            // Expects the "date T time" form with seconds, such as "...T13:05:00". Input without a
            // "T", or with missing fields, throws, and the catch leaves date unchanged, so the raw
            // string is returned.
            Date selectDate = sdf.parse(date.split("T")[0] + " " + date.split("T")[1]);

            //To format date in local time
            DateFormat format = new SimpleDateFormat("MMM d");
            // Formatted in the device's default zone and locale. A game at 22:05 Eastern therefore
            // shows the next day's date in a zone five hours ahead.
            String fechaNueva = format.format(selectDate.getTime());

            //To adjusting month at the first letter in Uppercase
            date = fechaNueva.substring(0,1).toUpperCase() + fechaNueva.substring(1,fechaNueva.length());

        }catch(Exception e)
        {
            Log.e("error_line", TAG + " Error: line 509");
        }

        // Either the capitalised "month day" label or, after any failure, the input exactly as
        // passed.
        return date;
    }
}
