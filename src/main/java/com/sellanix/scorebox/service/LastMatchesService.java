/*
 * Fetches and caches the few most recent finished games of the home team and then the away team
 * for one game, before the selected schedule day. getLastMatches first marks the "lastGames"
 * UpdateInfo row for the game as not done. It then reuses LastGames rows already stored for that
 * team, or sends a Volley request covering the fourteen days up to the selected day. The response
 * is parsed on a background thread into up to three LastGames rows. Each home pass (team 1) ends
 * by calling the method again for the away team (team 2), and only the away pass sets the status
 * back to true.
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
import com.sellanix.scorebox.model.LastGames;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that implements all methods to manage last matches.
 */
public class LastMatchesService {

    static String TAG = "LastMatchesService";
    /**
     * Static, so every instance shares the context passed to the most recent constructor; the
     * background parser reads it to resolve the home and away labels.
     */
    static Context context;

    /**
     * Create a LastMatchesService object.
     *
     * @param context context
     */
    public LastMatchesService(Context context) {
        // Assigning through this writes the shared static field, replacing the context of any
        // earlier instance.
        this.context = context;
    }


    /**
     * Get last matches.
     *
     * @param team   indicate if need get away or home team last matches.
     * @param gameId current game id.
     */
    public void getLastMatches(final int team, final String gameId) {

        // The "selectDate" row holds the selected schedule day as an eight-character yyyyMMdd
        // string, which the substrings below rely on; if the row were missing, the date read below
        // would throw outside any try.
        UpdateInfo itemUpdate = Utils.getUpdateItem("selectDate");
        final Game game = Utils.getGameItem(gameId);
        // Progress is tracked per game: updateId "lastGames" with the game id kept in the date
        // field. Setting status to false on every call, for both teams, keeps it false until the
        // away pass finishes.
        UpdateInfo updateInfo = Utils.getUpdateItem("lastGames", gameId);

        if (updateInfo == null) {
            updateInfo = new UpdateInfo();
            updateInfo.updateId = "lastGames";
            updateInfo.status = false;
            updateInfo.date = gameId;
            updateInfo.save();
        } else {
            updateInfo.status = false;
            updateInfo.save();
        }

        final String teamId;

        // Only 1 selects the home team; any other value is treated as the away team, which is also
        // the value that ends the home-then-away chain.
        if (team == 1) {
            teamId = game.idHome;
        } else {
            teamId = game.idAway;
        }

        Log.i("lastGames", teamId);
        // Rows are cached per game and team, so a stored row for this game whose teamId matches
        // means this team was already fetched and the network request is skipped.
        List<LastGames> resultsDb = LastGames.find(LastGames.class, "game_id = ?", gameId);

        boolean save = false;
        for (LastGames item : resultsDb) {
            if (item.teamId.equals(teamId)) {
                save = true;
            }
        }

        if (save) {
            Log.i("lastGames", "true");
        } else {
            Log.i("lastGames", "false");
        }

        if (!save) {
            // Reformats the yyyyMMdd string into yyyy.MM.dd so that it can be parsed into a
            // Calendar; for example a value starting "2024" with month "03" and day "05" becomes
            // "2024.03.05".
            String scheduleDate = itemUpdate.date.substring(0, 4)
                    + "." + itemUpdate.date.substring(4, 6)
                    + "." + itemUpdate.date.substring(6, 8);

            // If this parse throws, the outer catch at the end is empty, so neither the away pass
            // nor the status update runs and the status stays false.
            DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(df.parse(scheduleDate));

                final int year = cal.get(Calendar.YEAR);
                // Calendar months are zero-based, so one is added to get the calendar month number
                // used in the URL.
                final int month = cal.get(Calendar.MONTH) + 1;
                final int day = cal.get(Calendar.DAY_OF_MONTH);

                String month_format;
                String day_format;

                // Pads single-digit values to two characters for the yyyy/MM/dd form in the query:
                // month 3 becomes "03", while 11 stays "11". The day gets the same treatment
                // below.
                if (String.valueOf(month).length() == 1) {
                    month_format = "0" + month;
                } else {
                    month_format = String.valueOf(month);
                }

                if (String.valueOf(day).length() == 1) {
                    day_format = "0" + day;
                } else {
                    day_format = String.valueOf(day);
                }

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

                try {

                    Date date = dateFormat.parse(year + "/" + month_format + "/" + day_format);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    // Moves the start of the query window fourteen days before the selected day.
                    // Calendar rolls the month and year back when the result crosses them, which
                    // is why the start date is read back from the calendar rather than computed by
                    // hand.
                    calendar.add(Calendar.DAY_OF_MONTH, -14);

                    int mYear = calendar.get(Calendar.YEAR);
                    int mMonth = calendar.get(Calendar.MONTH) + 1;
                    int mDay = calendar.get(Calendar.DAY_OF_MONTH);

                    String mMonth_f = "";
                    String mDay_f = "";

                    if (String.valueOf(mMonth).length() == 1) {
                        mMonth_f = "0" + mMonth;
                    } else {
                        mMonth_f = String.valueOf(mMonth);
                    }

                    if (String.valueOf(mDay).length() == 1) {
                        mDay_f = "0" + mDay;
                    } else {
                        mDay_f = String.valueOf(mDay);
                    }

                    // The %27 sequences are URL-encoded single quotes around each date and game
                    // type. The window runs from the computed start to the selected day, and the
                    // season is always the selected day's year, even when the start falls in the
                    // previous year.
                    String url = "http://mlb.com/lookup/json/named.schedule_team_sponsors.bam?start_date=%27" + mYear + "/" + mMonth_f + "/" + mDay_f + "%27&end_date=%27" + year + "/" + month_format + "/" + day_format + "%27&team_id=" + teamId + "&season=" + year + "&game_type=%27R%27&game_type=%27A%27&game_type=%27E%27&game_type=%27F%27&game_type=%27D%27&game_type=%27L%27&game_type=%27W%27&game_type=%27C%27&game_type=%27S%27";

                    // The empty JSONObject is passed as the request body of the GET. The listener
                    // below handles the parsed reply, and the error listener covers network and
                    // parse failures.
                    JsonObjectRequest lastGamesRequest = new JsonObjectRequest(
                            Request.Method.GET, url,
                            new JSONObject(),
                            new Response.Listener<JSONObject>() {

                                // Volley delivers this callback on the main thread, so the parsing
                                // and database writes are moved onto a separate thread.
                                @Override
                                public void onResponse(final JSONObject response) {

                                    Log.d("response", response.toString());

                                    Thread thread = new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // The rows sit under schedule_team_sponsors, then
                                                // schedule_team_complete, then queryResults, then
                                                // row. Any key missing along that path throws to the
                                                // catch at the end of run, which still moves on to
                                                // the next pass.
                                                JSONObject json = response.getJSONObject("schedule_team_sponsors");
                                                JSONArray array = json.getJSONObject("schedule_team_complete")
                                                        .getJSONObject("queryResults")
                                                        .getJSONArray("row");

                                                Log.i("lastGames", "array_lenght: " + array.length());
                                                String[] teams;
                                                String[] result;
                                                String[] date;
                                                String[] t_score;
                                                String[] op_score;

                                                // Slots are filled from the last one backwards while walking back from the game before the current one
                                                int c_aux = 2;
                                                // With at least four rows, the loop walks backwards
                                                // and fills exactly three slots. Fewer rows take the
                                                // forward-filling branch below, with arrays sized to
                                                // the row count minus one.
                                                if (array.length() - 1 >= 3) {
                                                    teams = new String[3];
                                                    result = new String[3];
                                                    date = new String[3];
                                                    t_score = new String[3];
                                                    op_score = new String[3];

                                                    int c = 0;
                                                    int i;
                                                    // Starts one before the final row and stops at the
                                                    // first row, or once three games have been accepted.
                                                    // Rows that are skipped do not count toward the
                                                    // three.
                                                    for (i = array.length() - 2; ((i >= 0) && (c < 3)); i--) {

                                                        try {
                                                            JSONObject item = array.getJSONObject(i);
                                                            String game_status = item.getString("game_status_ind");
                                                            // Only rows whose status indicator is "F" are taken;
                                                            // any other status is passed over without using a
                                                            // slot.
                                                            if (game_status.equals("F")) {
                                                                String res;
                                                                String d;

                                                                try {
                                                                    res = item.getString("result");
                                                                    Log.i("lastGames", res);
                                                                } catch (Exception e3) {
                                                                    res = "";
                                                                }

                                                                // A missing result is turned into an empty string
                                                                // and skipped, as is a row whose time cannot be read
                                                                // or that has no opponent id.
                                                                if (res.equals("")) {
                                                                    continue;
                                                                }

                                                                try {
                                                                    // getLocalTime returns its input unchanged when
                                                                    // parsing fails, so only a missing game_time_et key
                                                                    // reaches this catch.
                                                                    d = getLocalTime(item.getString("game_time_et"));
                                                                    Log.i("lastGames", d);
                                                                } catch (Exception e4) {
                                                                    Log.e("error_line", TAG + " Error: line 222");
                                                                    continue;
                                                                }

                                                                String opponet_id;

                                                                try {
                                                                    opponet_id = item.getString("opponent_id").trim();
                                                                    Log.i("lastGames", opponet_id);
                                                                } catch (Exception e) {
                                                                    Log.e("error_line", TAG + " Error: line 218");
                                                                    continue;
                                                                }

                                                                Teams op = null;

                                                                try {
                                                                    // When no team matches, get(0) on the empty list
                                                                    // throws and op stays null, so games against
                                                                    // opponents not in the local teams table are
                                                                    // skipped.
                                                                    op = Teams.find(Teams.class, "team_id = ?", opponet_id).get(0);
                                                                } catch (Exception e) {
                                                                }

                                                                if (op != null) {
                                                                    try {

                                                                        result[c_aux] = res;
                                                                        // Builds a '#'-separated record: file code, opponent
                                                                        // id, pitcher name plus a newline with the win-loss
                                                                        // record and ERA, and pitcher id. The save loop
                                                                        // splits it back into those four parts by position.
                                                                        teams[c_aux] = item.getString("opponent_file_code") + "#" + item.getString("opponent_id");
                                                                        try {
                                                                            teams[c_aux] = teams[c_aux] + "#" + item.getString("opp_probable") + "\n" + item.getString("opp_probable_wl") + " ERA: " + item.getString("opp_probable_era") + "#" + item.getString("opp_probable_id");
                                                                        } catch (Exception e) {
                                                                            // If any pitcher field is missing, placeholder
                                                                            // dashes keep the record at four '#'-separated
                                                                            // parts, so the split in the save loop still finds
                                                                            // indexes 2 and 3.
                                                                            teams[c_aux] = teams[c_aux] + "#-" + "\n" + "-" + "  ERA: -" + "#-";
                                                                        }

                                                                        Log.i("lastGames", teams[c_aux]);
                                                                        // home_away_sw "H" gives the localized home label
                                                                        // and any other value gives the away label; the
                                                                        // label is prefixed to the short date.
                                                                        String date_h_a = item.getString("home_away_sw").equals("H") ? context.getString(R.string.home) : context.getString(R.string.away);
                                                                        date[c_aux] = date_h_a + ", " + d;
                                                                        Log.i("lastGames", date[c_aux]);
                                                                        t_score[c_aux] = item.getString("team_score");
                                                                        Log.i("lastGames", t_score[c_aux]);
                                                                        op_score[c_aux] = item.getString("opponent_score");
                                                                        Log.i("lastGames", op_score[c_aux]);

                                                                        // Moving the slot down after each accepted game
                                                                        // keeps later rows at higher indexes. The first game
                                                                        // found, which is nearest the end of the array,
                                                                        // lands in slot 2.
                                                                        c_aux--;
                                                                        c++;

                                                                    } catch (Exception e2) {
                                                                        Log.e("error_line", TAG + " Error: line 218");
                                                                    }

                                                                }
                                                            }

                                                        } catch (Exception e) {
                                                            Log.e("error_line", TAG + " Error: line 239");
                                                        }

                                                    }

                                                    // Accepted games occupy slots 2 down to 3-c, so the
                                                    // slots left blank are 0 through 2-c. For example,
                                                    // with c = 1 slots 0 and 1 are blanked. Only result,
                                                    // teams and date are blanked, and the two score
                                                    // slots stay null.
                                                    if (c < 3) {
                                                        for (i = 0; i < 3 - c; i++) {
                                                            result[i] = "";
                                                            teams[i] = "";
                                                            date[i] = "";
                                                        }
                                                    }


                                                } else {
                                                    // Two to four rows: every row except the last is
                                                    // scanned from the front, and the arrays are sized
                                                    // to match, so at most three slots exist.
                                                    if (array.length() - 1 > 0) {
                                                        teams = new String[array.length() - 1];
                                                        result = new String[array.length() - 1];
                                                        date = new String[array.length() - 1];
                                                        t_score = new String[array.length() - 1];
                                                        op_score = new String[array.length() - 1];

                                                        int c = 0;
                                                        int i = 0;

                                                        // Every skip path increments i itself before
                                                        // continue, because the increment at the bottom of
                                                        // the loop is bypassed by continue.
                                                        while (i < array.length() - 1) {

                                                            try {
                                                                if (c < 3) {
                                                                    JSONObject item = array.getJSONObject(i);
                                                                    String game_status = item.getString("game_status_ind");
                                                                    if (game_status.equals("F")) {
                                                                        String res;
                                                                        String d;

                                                                        try {
                                                                            res = item.getString("result");
                                                                        } catch (Exception e3) {
                                                                            res = "";
                                                                        }

                                                                        // Here a result made only of whitespace is also
                                                                        // treated as empty.
                                                                        if (res.trim().length() <= 0) {
                                                                            i++;
                                                                            continue;
                                                                        }

                                                                        try {
                                                                            d = getLocalTime(item.getString("game_time_et"));
                                                                        } catch (Exception e4) {
                                                                            Log.e("error_line", TAG + " Error: line 315");
                                                                            i++;
                                                                            continue;
                                                                        }

                                                                        String opponet_id;

                                                                        try {
                                                                            opponet_id = item.getString("opponent_id").trim();
                                                                        } catch (Exception e) {
                                                                            Log.e("error_line", TAG + " Error: line 311");
                                                                            i++;
                                                                            continue;
                                                                        }

                                                                        Teams op = null;

                                                                        try {
                                                                            op = Teams.find(Teams.class, "team_id = ?", opponet_id).get(0);
                                                                        } catch (Exception e) {
                                                                        }

                                                                        // Slots are filled in row order starting at 0, so,
                                                                        // as in the other branch, later rows end up at
                                                                        // higher indexes.
                                                                        if (op != null) {
                                                                            try {

                                                                                result[c] = res;
                                                                                teams[c] = item.getString("opponent_file_code") + "#" + item.getString("opponent_id");
                                                                                try {
                                                                                    teams[c] = teams[c] + "#" + item.getString("opp_probable") + "\n" + item.getString("opp_probable_wl") + " ERA: " + item.getString("opp_probable_era") + "#" + item.getString("opp_probable_id");
                                                                                } catch (Exception e) {
                                                                                    teams[c] = teams[c] + "#-" + "\n" + "-" + " ERA: -" + "#-";
                                                                                }

                                                                                String date_h_a = item.getString("home_away_sw").equals("H") ? context.getString(R.string.home) : context.getString(R.string.away);
                                                                                date[c] = date_h_a + ", " + d;
                                                                                t_score[c] = item.getString("team_score");
                                                                                op_score[c] = item.getString("opponent_score");
                                                                                c++;

                                                                            } catch (Exception e2) {
                                                                                Log.e("error_line", TAG + " Error: line 311");
                                                                            }

                                                                        }
                                                                    }

                                                                } else {
                                                                    // Stops once three games have been taken. Since the
                                                                    // arrays hold at most three entries, c cannot exceed
                                                                    // the array length.
                                                                    break;
                                                                }
                                                            } catch (Exception e) {
                                                                Log.e("error_line", TAG + " Error: line 331");
                                                                // A row that throws before being accepted still
                                                                // takes a slot, filled with empty strings, so it is
                                                                // saved as a blank entry. Slots that are never
                                                                // written stay null.
                                                                if (c < 3) {
                                                                    result[c] = "";
                                                                    teams[c] = "";
                                                                    date[c] = "";
                                                                    c++;
                                                                }
                                                            }

                                                            i++;
                                                        }


                                                    } else {
                                                        // Zero or one row leaves nothing to use once the
                                                        // last row is excluded, so the method moves straight
                                                        // to the next pass and returns without saving
                                                        // anything.
                                                        Log.e("error_line", TAG + " Error: line 417");

                                                        if (team == 1) {
                                                            getLastMatches(2, gameId);
                                                        } else {
                                                            UpdateInfo updateInfo = Utils.getUpdateItem("lastGames", gameId);

                                                            if (updateInfo != null) {
                                                                updateInfo.status = true;
                                                                updateInfo.save();
                                                            }
                                                        }

                                                        return;
                                                    }

                                                }

                                                // Same choice as at the start of the method,
                                                // repeated here so that every saved row carries the
                                                // team the request was made for.
                                                String teamId;

                                                if (team == 1) {
                                                    teamId = game.idHome;
                                                } else {
                                                    teamId = game.idAway;
                                                }

                                                // Each slot is saved separately, so a failure in
                                                // one, such as a null slot or an opponent that
                                                // cannot be found, is logged and only that row is
                                                // lost.
                                                for (int i = 0; i < teams.length; i++) {
                                                    try {
                                                        String s_team = teams[i];
                                                        String s_result = result[i];
                                                        String s_op_score = op_score[i];
                                                        String s_t_score = t_score[i];
                                                        String s_date = date[i];

                                                        LastGames g = new LastGames();
                                                        // A blanked slot becomes a stored placeholder row
                                                        // with empty image and opponent fields.
                                                        if (s_team.equals("")) {
                                                            g.imgName = "";
                                                            g.opponentTeamId = "";
                                                        } else {
                                                            Log.i("opponentTeam", s_team);
                                                            // Index 1 of the split record is the opponent id,
                                                            // used to look up the opponent's image. Index 0, the
                                                            // file code, is what is stored as opponentTeamId,
                                                            // and index 2 is the pitcher text.
                                                            String tId = s_team.trim().split("#")[1];
                                                            Teams opponent = null;

                                                            try {
                                                                opponent = Teams.find(Teams.class, "team_id = ?", tId).get(0);
                                                            } catch (Exception e) {
                                                            }

                                                            // If the lookup found nothing, opponent is null,
                                                            // this line throws, and the catch below skips the
                                                            // row.
                                                            g.imgName = opponent.imgName;

                                                            g.opponentTeamId = s_team.trim().split("#")[0];
                                                            g.opponentPitcher = s_team.trim().split("#")[2];
                                                            // The limit -1 keeps an empty pitcher id as index 3.
                                                            g.pitcherId = s_team.trim().split("#", -1)[3];
                                                        }

                                                        g.gameId = gameId;
                                                        g.date = s_date;
                                                        g.opponentScore = s_op_score;
                                                        g.result = s_result;
                                                        g.score = s_t_score;
                                                        // orderLg keeps the slot index, so reading rows by
                                                        // ascending orderLg returns them in the order they
                                                        // appeared in the response.
                                                        g.orderLg = i;
                                                        g.teamId = teamId;
                                                        g.save();
                                                    } catch (Exception e) {
                                                        Log.e("error_line", TAG + " Error: line 390");
                                                    }
                                                }

                                                // The home pass hands over to the away pass for the
                                                // same game, and the away pass marks the game's
                                                // lastGames row as complete. This pairing is
                                                // repeated on every exit path.
                                                if (team == 1) {
                                                    getLastMatches(2, gameId);
                                                } else {
                                                    UpdateInfo updateInfo = Utils.getUpdateItem("lastGames", gameId);
                                                    if (updateInfo != null) {
                                                        updateInfo.status = true;
                                                        updateInfo.save();
                                                    }
                                                }

                                            } catch (Exception e) {
                                                // Any failure reading the response structure still
                                                // continues the chain, so the status does not stay
                                                // false because of a bad reply.
                                                Log.e("error_line", TAG + " Error: line 417");

                                                if (team == 1) {
                                                    getLastMatches(2, gameId);
                                                } else {
                                                    UpdateInfo updateInfo = Utils.getUpdateItem("lastGames", gameId);

                                                    if (updateInfo != null) {
                                                        updateInfo.status = true;
                                                        updateInfo.save();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // Minimum priority keeps the parsing thread from competing
                                    // with UI work.
                                    thread.setPriority(Thread.MIN_PRIORITY);
                                    thread.start();

                                }
                            }, new Response.ErrorListener() {
                        // On a network or HTTP error nothing is stored for this team, but the
                        // chain still moves on to the away pass or completes the status.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("error_line", TAG + " Error: line 441");

                            if (team == 1) {
                                getLastMatches(2, gameId);
                            } else {
                                UpdateInfo updateInfo = Utils.getUpdateItem("lastGames", gameId);

                                if (updateInfo != null) {
                                    updateInfo.status = true;
                                    updateInfo.save();
                                }
                            }
                        }
                    });

                    // The request runs asynchronously, so getLastMatches returns before any data
                    // is saved; the status flag is what tells callers when both passes have
                    // finished.
                    AppController.getInstance().addToRequestQueue(lastGamesRequest);

                } catch (Exception e) {
                    // Catches a failure to parse the rebuilt yyyy/MM/dd date or to build the
                    // request; in that case no further pass runs.
                    Log.e("error_line", TAG + " Error: line 462");
                }
            } catch (Exception e) {
            }
        } else {
            // Cached rows already exist for this team, so no request is sent, but the chain still
            // runs so that the status ends up true.
            if (team == 1) {
                getLastMatches(2, gameId);
            } else {
                // updateInfo is always non-null at this point because the method created and saved
                // it at the start if it was missing.
                if (updateInfo != null) {
                    updateInfo.status = true;
                    updateInfo.save();
                }
            }
        }
    }


    /**
     * Convert a game time (New York time) into a short "MMM d" date label.
     * @param date original date.
     * @return a string with month and day, or the original date if it can't be parsed.
     */
    public String getLocalTime(String date) {
        // Game times are read as wall-clock times in the America/New_York zone, so the resulting
        // Date is the true instant of the game.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        try {
            // The input is split on "T" into its date and time parts, then rejoined with a space
            // to match the pattern. An input without "T" throws here and is returned unchanged.
            Date d = simpleDateFormat.parse(date.split("T")[0] + " " + date.split("T")[1]);
            // This formatter uses the device's default zone and locale, so the day shown can
            // differ from the New York day; for example, a late-evening game can show the next day
            // in a zone several hours ahead.
            SimpleDateFormat format = new SimpleDateFormat("MMM d");
            String dateShow = format.format(d.getTime());
            // Uppercases the first character for locales whose month abbreviations are lowercase;
            // the rest of the text is kept as formatted.
            date = dateShow.substring(0, 1).toUpperCase() + dateShow.substring(1, dateShow.length());
        } catch (Exception e) {
            Log.e("error_line", TAG + " Error: line 509");
        }

        // On any parse failure date still holds the original string, so callers get the raw value
        // back rather than an error.
        return date;
    }
}
