/*
 * Keeps a sticky Android service that starts three background chains from onCreate. updateInfo
 * reruns every two minutes: it decides whether today's games need a stats fetch and posts a
 * reminder at most once a day. updateDate reruns hourly: on a day change it moves the stored
 * "currentDate" record forward and refetches standings, injuries and per-team result differences.
 * getPromoMonth leads to getPromoDay and then to getPromo, and the promo values end up in the
 * "promoApp" record. getPlayersDetail and getDiferenceResultTeams each walk a list one element per
 * request, and each callback starts the next index.
 */
package com.sellanix.scorebox.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.adapter.MatchesAdapter;
import com.sellanix.scorebox.app.AppController;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.model.Injuries;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackGroundService extends Service {

    private static final String TAG = "picksService";
    /**
     * Set in onCreate; HitterService calls getPlayersDetail through this field, so it is null
     * until the service has been created.
     */
    public static BackGroundService mBackGroundService;
    /**
     * Static, so the anonymous tasks and the helper services built here share it; onCreate sets it
     * to the service itself.
     */
    static Context context;
    public static String ACTION_FOREGROUND = "FOREGROUND_PROCESS";
    /**
     * Reset to false each time the service is created.
     */
    public static boolean updateGames = false;
    private int REQUEST_CODE = 101;
    /**
     * Millisecond multipliers: seg is ms per second, min is seconds per minute and hour is minutes
     * per hour. So min * 2 * seg = 120000 ms (two minutes) and hour * min * seg = 3600000 ms (one
     * hour).
     */
    int seg = 1000;
    int min = 60;
    int hour = 60;
    // One timer for the two-minute and the hourly checks; onDestroy cancels it.
    Timer timer = new Timer();


    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each of the three calls starts its own thread and returns at once, so onCreate never waits
     * on database or network work.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate BackGroundService");
        context = this;
        mBackGroundService = this;
        updateGames = false;

        updateInfo();
        updateDate();
        getPromoMonth();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts all three chains. The intent itself is not read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops pending reruns; threads that are already running still finish their current pass.
        timer.cancel();
    }


    /**
     * Runs one pass on a low-priority thread and, before doing any work, queues the next pass two
     * minutes later on the shared timer.
     */
    public void updateInfo() {

        Log.i("gameOrder", "Update");

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    //Inicia de nuevo el timer: first, so that an error below does not end the
                    // checks; once onDestroy has cancelled the timer, schedule throws into the catch
                    TimerTask _send = new TimerTask() {
                        @Override
                        public void run() {
                            updateInfo();
                        }
                    };
                    long delay = min * 2 * seg;
                    timer.schedule(_send, delay);

                    // Utils.getUpdateItem can return null, as other methods here check. If either
                    // record is missing, the dereferences below throw into the outer catch, and
                    // that pass fetches nothing.
                    UpdateInfo updateCurrentdate = Utils.getUpdateItem("currentDate");
                    // The userEngagement date holds the last day the reminder was shown, which
                    // limits the notification to once per day.
                    UpdateInfo updateEnagement = Utils.getUpdateItem("userEngagement");


                    // Only games whose date_time column equals the stored current date are
                    // checked.
                    List<Game> lgames = Game.find(Game.class, "date_time = ?", updateCurrentdate.date);
                    // band decides whether GameService stats are fetched. It becomes true for a
                    // favourite game that is in play or not yet over, or when no games are stored
                    // for the day.
                    boolean band = false;

                    for (Game game : lgames) {

                        String dtStart = game.time;
                        // A 12-hour clock with an AM/PM marker; a time string that does not match
                        // throws into the inner catch below.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm aa");
                        try {
                            Date dateGame = formatter.parse(dtStart);
                            Log.i("gameTime", formatter.format(dateGame));
                            Date currentTime = new Date();
                            Log.i("gameTimeNow", formatter.format(currentTime));

                            // dg is 90 minutes before the start and dg2 is 15 minutes before. For
                            // a 7:00 PM game, dg is 5:30 PM and dg2 is 6:45 PM. Before 5:30
                            // nothing happens, from 5:30 the favourite check runs, and after 6:45
                            // the reminder may also fire.
                            long dg = dateGame.getTime() - (min * 90 * seg);
                            long dg2 = dateGame.getTime() - (min * 15 * seg);

                            if (currentTime.getTime() <= dg) {
                                Log.i("gameTimeNow", "Menor");
                            } else {
                                Log.i("gameTimeNow", "Mayor");
                                if (currentTime.getTime() > dg2) {
                                    // After showing, the engagement date equals the current date,
                                    // so later passes skip the reminder until updateDate stores a
                                    // new day.
                                    if (!updateEnagement.date.equals(updateCurrentdate.date)) {
                                        updateEnagement.date = updateCurrentdate.date;
                                        updateEnagement.save();

                                        // Any default language other than Spanish gets the English
                                        // text.
                                        if (!Locale.getDefault().getLanguage().equals("es")) {
                                            Utils.displayNotification(context.getString(R.string.app_name), "Don't miss any baseball match today!", context);
                                        } else {
                                            Utils.displayNotification(context.getString(R.string.app_name), "No te pierdas ningún partido de beisbol hoy!", context);
                                        }


                                    }

                                }
                                // For a favourite game, finished, postponed or cancelled leaves
                                // band unchanged. In play or still pending sets band and stops the
                                // loop, since one such game is enough.
                                if (game.favorite) {
                                    if (!game.inPlay) {
                                        if (game.fin || game.postponed) {

                                        } else if (game.canceled) {

                                        } else {
                                            band = true;
                                            break;
                                        }
                                    } else {
                                        band = true;
                                        break;
                                    }
                                }


                            }
                        } catch (Exception e) {
                            // When the time cannot be parsed, the same favourite rules apply
                            // without the 90-minute window, and the loop continues instead of
                            // breaking.
                            if (game.favorite) {
                                if (game.inPlay) {
                                    band = true;
                                } else if (game.fin || game.postponed || game.canceled) {

                                } else {
                                    band = true;
                                }
                            }
                            Log.e("error_line", "picksService Error: line 156");
                        }
                    }

                    // An empty list for the day also sets band, so a day with no stored games
                    // still requests stats.
                    if (lgames.size() == 0) {
                        band = true;
                    }

                    String currentDate = updateCurrentdate.date;

                    if (band) {
                        // Game stats are requested only when band is set; team stats below are
                        // requested on every pass that gets this far.
                        GameService gameService = new GameService(context);
                        gameService.getStats(Utils.getCurrentYear(), currentDate);
                    }

                    TeamStatsService teamStatsService = new TeamStatsService(context);
                    teamStatsService.getStatsTeams(Utils.getCurrentYear(), currentDate, "R");
                } catch (Exception e) {
                    Log.e("error_line", "picksService Error: line 196");
                }

            }
        });

        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    /**
     * Runs on a low-priority thread and queues the next run one hour later on the shared timer,
     * before any other work.
     */
    public void updateDate() {

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Scheduled first, as in updateInfo: an error below does not end the hourly check
                    TimerTask _send = new TimerTask() {
                        @Override
                        public void run() {
                            updateDate();
                        }
                    };
                    timer.schedule(_send, hour * min * seg);

                    final UpdateInfo updateCurrentdate = Utils.getUpdateItem("currentDate");

                    // A mismatch with Utils.getCurrentDateStamp is what detects a new day. The
                    // saved stamp is what updateInfo's next pass uses to select games.
                    if (!updateCurrentdate.date.equals(Utils.getCurrentDateStamp())) {
                        updateCurrentdate.date = Utils.getCurrentDateStamp();
                        updateCurrentdate.save();

                        StandingsService standingsService = new StandingsService(context);
                        standingsService.getStandings();

                        InjuriesService injuriesService = new InjuriesService(context);
                        injuriesService.getInjuries();


                        // Teams are copied from the iterator into a list because
                        // getDiferenceResultTeams walks them by index across asynchronous
                        // callbacks.
                        final List<Teams> allTeams = new ArrayList<>();

                        Iterator<Teams> list = Teams.findAll(Teams.class);
                        while (list.hasNext()) {
                            Teams team = list.next();
                            allTeams.add(team);
                        }

                        // Starts the walk at index 0; each team's callback triggers the next team.
                        getDiferenceResultTeams(0, allTeams);
                    } else {
                        // On the same day, standings and injuries are refetched only if their
                        // tables are empty, for example after a failed earlier fetch.
                        List<Standing> standingList = Standing.listAll(Standing.class);

                        if (standingList.size() == 0) {
                            StandingsService standingsService = new StandingsService(context);
                            standingsService.getStandings();
                        }

                        List<Injuries> injuriesList = Injuries.listAll(Injuries.class);

                        if (injuriesList.size() == 0) {
                            InjuriesService injuriesService = new InjuriesService(context);
                            injuriesService.getInjuries();
                        }

                        final List<Teams> allTeams = new ArrayList<>();
                        Iterator<Teams> list = Teams.findAll(Teams.class);
                        while (list.hasNext()) {
                            Teams team = list.next();
                            allTeams.add(team);
                        }

                        getDiferenceResultTeams(0, allTeams);
                    }
                } catch (Exception e) {
                    Log.e("error_line", "picksService Error: line 267");
                }

            }
        });

        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }


    /**
     * Reads a JSON object with an integer count field. Count 1 turns the promoApp status on, and
     * any other value turns it off. It is called at the end of getPromoDay, after the promo date
     * is stored.
     */
    public void getPromo() {

        Thread threadGetVersion = new Thread(new Runnable() {
            public void run() {

                try {
                    HttpClient httpclient = HttpClientBuilder.create().build();
                    HttpGet httpget = new HttpGet("http://count.io/vb/your_namespace/promo/");

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    // BasicResponseHandler returns the body as a string and throws on an error
                    // status, which lands in the catch and leaves the stored record unchanged.
                    String responseString = httpclient.execute(httpget, responseHandler);
                    Log.i("checkVersion", responseString);

                    JSONObject json = new JSONObject(responseString);
                    int _promo = json.getInt("count");


                    UpdateInfo updatePromo = Utils.getUpdateItem("promoApp");

                    if (_promo == 1) {
                        updatePromo.status = true;
                        updatePromo.save();
                    } else {
                        updatePromo.status = false;
                        updatePromo.save();
                    }

                } catch (Exception e) {
                    Log.i("checkVersion", e.getMessage());
                }
            }
        });
        threadGetVersion.start();
    }

    /**
     * First step of the promo chain: it reads a month count, pads it and passes it to getPromoDay.
     * A failure here stops the chain, so neither the promo date nor the status changes.
     */
    public void getPromoMonth() {

        Thread threadGetVersion = new Thread(new Runnable() {
            public void run() {

                try {
                    HttpClient httpclient = HttpClientBuilder.create().build();
                    HttpGet httpget = new HttpGet("http://count.io/vb/your_namespace/promo_month/");

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseString = httpclient.execute(httpget, responseHandler);
                    Log.i("checkVersion", responseString);

                    JSONObject json = new JSONObject(responseString);
                    // Single digits get a leading zero: count 5 gives "05", while count 11 stays
                    // "11".
                    String _promo = json.getString("count").trim().length() == 1 ? "0" + json.getString("count").trim() : json.getString("count").trim();

                    getPromoDay(_promo);

                } catch (Exception e) {
                    Log.i("checkVersion", e.getMessage());
                }
            }
        });
        threadGetVersion.start();
    }

    /**
     * Reads a day count, padded like the month. It stores year + month + day as the promoApp date,
     * then triggers getPromo.
     */
    public void getPromoDay(final String month) {

        Thread threadGetVersion = new Thread(new Runnable() {
            public void run() {

                try {
                    HttpClient httpclient = HttpClientBuilder.create().build();
                    HttpGet httpget = new HttpGet("http://count.io/vb/your_namespace/promo_day/");

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseString = httpclient.execute(httpget, responseHandler);
                    Log.i("checkVersion", responseString);

                    JSONObject json = new JSONObject(responseString);
                    String _promo = json.getString("count").trim().length() == 1 ? "0" + json.getString("count").trim() : json.getString("count").trim();


                    UpdateInfo updatePromo = Utils.getUpdateItem("promoApp");
                    // With getCurrentYear() returning Y, month "07" and day "3" padded to "03",
                    // the stored date is Y followed by "0703".
                    updatePromo.date = Utils.getCurrentYear() + month + _promo;
                    updatePromo.save();

                    getPromo();

                } catch (Exception e) {
                    Log.i("checkVersion", e.getMessage());
                }
            }
        });
        threadGetVersion.start();
    }

    /**
     * Fetches season hitting stats for the hitter at index in the game's combined hitter list.
     * Each success or error calls this method again with index + 1. Once index reaches the end of
     * the list, it saves the hitters_season_<gameId> record, which HitterService checks before
     * starting the walk.
     */
    public void getPlayersDetail(final String gameId, final int index){

        final Game game = Utils.getGameItem(gameId);

        // The lists are re-read from the database on every step and hold only current-season rows
        // for each team.
        List<Hitter> hittersHome = Hitter.find(Hitter.class, "player_team_id = ? and season = ?", game.idHome, String.valueOf(Utils.getCurrentYear()));
        List<Hitter> hittersAway = Hitter.find(Hitter.class, "player_team_id = ? and season = ?", game.idAway, String.valueOf(Utils.getCurrentYear()));

        List<Hitter> hitters = new ArrayList<>();

        // Home hitters come first, so indices 0 to home size - 1 are home players and the rest are
        // away players.
        for(int i = 0; i < hittersHome.size(); i++){
            hitters.add(hittersHome.get(i));
        }
        for(int i = 0; i < hittersAway.size(); i++){
            hitters.add(hittersAway.get(i));
        }

        if(index < hitters.size()){

            final String playerId = hitters.get(index).playerId;
            final String playerName = hitters.get(index).playerName;
            final String playerTeamId = hitters.get(index).playerTeamId;

            final String ulrHit = "http://mlb.mlb.com/lookup/json/named.sport_hitting_composed.bam?game_type='R'&sport_code='mlb'&player_id=" + playerId;

            final JSONObject jsonHit = new JSONObject();

            // The listeners are run by the request queue that AppController supplies; this method
            // returns as soon as the request is queued.
            JsonObjectRequest statHitReq = new JsonObjectRequest(Request.Method.GET, ulrHit, jsonHit, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    Log.d("response", response.toString());

                    final JSONObject resp = response;

                    //// Hilo de trabajo
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "hitters_season_playerId: " + playerId);

                                try {
                                    JSONArray arr = resp.getJSONObject("sport_hitting_composed")
                                                        .getJSONObject("sport_hitting_agg")
                                                        .getJSONObject("queryResults")
                                                        .getJSONArray("row");

                                    // Rows are read from last to first. The walk stops at the
                                    // first row from the end whose season is neither the current
                                    // year nor the previous one, by setting x to -1. With rows for
                                    // three seasons ending at the current year, only the last two
                                    // are saved.
                                    for (int x = arr.length() - 1; x >= 0; x--) {
                                        JSONObject obj = arr.getJSONObject(x);

                                        if(obj.getString("season").trim().equals(String.valueOf(Utils.getCurrentYear()))
                                           || obj.getString("season").trim().equals(String.valueOf(Utils.getCurrentYear() - 1))){

                                            Hitter hitter = null;

                                            try{
                                                // find(...).get(0) throws when no row matches, and
                                                // the empty catch turns that into null, which
                                                // selects the insert branch.
                                                hitter = Hitter.find(Hitter.class, "player_id = ? and season = ?", obj.getString("player_id").trim(), obj.getString("season").trim()).get(0);
                                            } catch (Exception e){

                                            }

                                            if(hitter != null){
                                                // An existing row keeps its name and team and takes
                                                // only the new stats and this gameId.
                                                hitter.h = obj.getString("h");
                                                hitter.hr = obj.getString("hr");
                                                hitter.avg = obj.getString("avg");
                                                hitter.rbi = obj.getString("rbi");
                                                hitter.slg = obj.getString("slg");
                                                hitter.obp = obj.getString("obp");
                                                hitter.sb = obj.getString("sb");
                                                hitter.gameId = gameId;
                                                hitter.save();
                                            } else {
                                                // A new row takes its name and team from the hitter
                                                // at index, so a previous-season row is stored under
                                                // the player's current team.
                                                Hitter hitter_ = new Hitter();
                                                hitter_.playerId = obj.getString("player_id").trim();
                                                hitter_.season = obj.getString("season").trim();
                                                hitter_.playerName = playerName;
                                                hitter_.playerTeamId = playerTeamId;
                                                hitter_.gameId = gameId;

                                                hitter_.h = obj.getString("h");
                                                hitter_.hr = obj.getString("hr");
                                                hitter_.avg = obj.getString("avg");
                                                hitter_.rbi = obj.getString("rbi");
                                                hitter_.slg = obj.getString("slg");
                                                hitter_.obp = obj.getString("obp");
                                                hitter_.sb = obj.getString("sb");
                                                hitter_.save();
                                            }

                                        } else {
                                            x = -1;
                                        }

                                    }
                                } catch (Exception e){
                                    Log.e("error_line", "picksService Error: line 299");
                                }

                                // The next index is requested even when parsing failed, so one bad
                                // response does not stop the walk.
                                getPlayersDetail(gameId, index + 1);

                            } catch (Exception e) {
                                Log.e("error_line", "picksService Error: line 304");
                            }

                        }
                    });

                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error_line", "picksService Error: line 285");
                    // The other players are still fetched and the completion marker saved.
                    getPlayersDetail(gameId, index + 1);
                }
            });

            AppController.getInstance().addToRequestQueue(statHitReq);

        } else {
            Log.i("hitters_season", "hitters_season_" + gameId);
            UpdateInfo updateHittersSeason = Utils.getUpdateItem("hitters_season_" + gameId);

            // Created only if absent, so repeated walks for the same game leave a single record.
            if(updateHittersSeason == null) {
                updateHittersSeason = new UpdateInfo();
                updateHittersSeason.updateId = "hitters_season_" + gameId;
                updateHittersSeason.status = false;
                updateHittersSeason.date = "";
                updateHittersSeason.number = 0;
                updateHittersSeason.save();
            }
        }

    }


    /**
     * Walks allTeams one team at a time. Each team's result or error starts the next index, and
     * after the last team the match list is refreshed.
     */
    public void getDiferenceResultTeams(final int index, final List<Teams> allTeams) {
        // No teams stored yet (first run after install): there is nothing to count.
        if (index >= allTeams.size()) {
            return;
        }

        LastDiferenceResultsService service = new LastDiferenceResultsService(context, new LastDiferenceResultsService.AsyncResponse() {

            @Override
            public void processFinish(String[] teams, String[] results, String[] date, String[] teamScore, String[] opponetScore, String[] difResult, String dif_1, String difPitcher_1) {

                // The team is re-read by teamId rather than taken from the list object. Its dif
                // and difPitcher are then overwritten with the values returned for it.
                Teams team = Teams.find(Teams.class, "team_id = ?", allTeams.get(index).teamId).get(0);
                team.dif = dif_1;
                team.difPitcher = difPitcher_1;
                team.save();

                if(index + 1 < allTeams.size()){
                    getDiferenceResultTeams(index + 1, allTeams);
                } else {

                    try {
                        // If MatchesAdapter.mMatches is null or refreshing fails, the exception is
                        // only logged and the walk ends.
                        MatchesAdapter.mMatches.refeshMatches();
                    } catch (Exception e) {
                        Log.e("picksService", e.getMessage());
                    }
                }

            }

            @Override
            public void processError() {
                // An error for one team skips it, leaving its stored values as they were, and
                // moves on.
                if(index + 1 < allTeams.size()){
                    getDiferenceResultTeams(index + 1, allTeams);
                } else {

                    try {
                        MatchesAdapter.mMatches.refeshMatches();
                    } catch (Exception e) {
                        Log.e("picksService", e.getMessage());
                    }

                }
            }

        });
        // Results are requested from the first of January of the current year, built as the string
        // "01/01/" plus the year.
        service.getLastResults(allTeams.get(index).teamId, Utils.getDateFromString("01/01/" + Utils.getCurrentYear()));
    }

}
