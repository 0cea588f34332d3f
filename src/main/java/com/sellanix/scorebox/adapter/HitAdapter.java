/*
 * Builds the hitting-stats panel for one game, comparing the home and away teams and colouring
 * each pair of values by which side is better. getView inflates the layout, binds the widgets and
 * season buttons, then calls mainThread. mainThread runs a worker thread that loads the game,
 * picks and stores the season, fills the fields, starts a player download and polls until the
 * fields have text. Season choice follows one rule in several methods: the home team's regular
 * season of the current year if stored, else its "S" season, else last year's regular season. The
 * context, game id, game, season and player lists are static, so every instance shares them.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.GridActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.model.TeamStats;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.HitterService;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HitAdapter {
    /**
     * Static, so every instance shares one context, game id and game; the newest constructor call
     * or worker thread decides what they hold.
     */
    static Activity context;
    static String gameId;
    static Game game;
    /**
     * Filled by orderPlayer with the away hitters sorted by average, with a team-average row at
     * index 0.
     */
    public static List<Hitter> hittersAway;
    public static List<Hitter> hittersHome;
    TextView txtHRAway, txtHRHome, txtRbiAway, txtRbiHome, txtObpAway, txtObpHome, txtAVGAway, txtAVGHome;
    TextView txtHiterAway, txtHiterHome, txtSlgAway, txtSlgHome, txtSBAway, txtSBHome, txtStatsYear;
    SegmentedGroup btnSeason;
    ImageView imgInfo;
    RadioButton btn1, btn2;
    LinearLayout lin_stats;
    /**
     * Season code of the form letter plus year, such as "R2015"; mainThread and changeSeason
     * overwrite it, and substring(1) of it gives the bare year used to query hitters.
     */
    public static String season = "R2015";
    public static boolean hittersSet = false;
    CircleImageView thumbnailHome, thumbnailAway;
    ImageView imgPlayersHome;

    /**
     * Prefix for ImageLoader, which turns a drawable name such as game.imgHomeName into a URI for
     * a bundled image.
     */
    static String TEAMS = "drawable://";
    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";

    /**
     * Writes the static fields through this, so creating an adapter replaces the context and game
     * id for every instance, and it gives both player lists new empty ArrayLists.
     */
    public HitAdapter(Activity context, String gameId) {
        this.context = context;
        this.gameId = gameId;
        this.hittersHome = new ArrayList<>();
        this.hittersAway = new ArrayList<>();
        hittersSet = false;
    }

    /**
     * Obtiene el View del HitAdapter
     * @return View Vista del HitAdapter
     */
    public View getView() {

        // Inflated with no parent; the caller attaches the returned view. Every field below must
        // be bound before mainThread runs, because its UI posts write to them.
        View v = context.getLayoutInflater().inflate(R.layout.hit_layout, null, false);

        txtHRAway = (TextView) v.findViewById(R.id.txtHRAway);
        txtHRHome = (TextView) v.findViewById(R.id.txtHRHome);
        txtRbiAway = (TextView) v.findViewById(R.id.txtRbiAway);
        txtRbiHome = (TextView) v.findViewById(R.id.txtRbiHome);
        txtObpAway = (TextView) v.findViewById(R.id.txtObpAway);
        txtObpHome = (TextView) v.findViewById(R.id.txtObpHome);
        txtAVGAway = (TextView) v.findViewById(R.id.txtAVGAway);
        txtAVGHome = (TextView) v.findViewById(R.id.txtAVGHome);
        txtSlgAway = (TextView) v.findViewById(R.id.txtSlgAway);
        txtSlgHome = (TextView) v.findViewById(R.id.txtSlgHome);
        txtSBAway = (TextView) v.findViewById(R.id.txtSBAway);
        txtSBHome = (TextView) v.findViewById(R.id.txtSBHome);
        txtHiterAway = (TextView) v.findViewById(R.id.txtHiterAway);
        txtHiterHome = (TextView) v.findViewById(R.id.txtHiterHome);

        btnSeason = (SegmentedGroup) v.findViewById(R.id.btnSeason);
        // White and the dark primary colour become the two tint colours of the segmented control
        // holding btn1 and btn2.
        btnSeason.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));
        btn1 = (RadioButton) v.findViewById(R.id.btn1);
        btn2 = (RadioButton) v.findViewById(R.id.btn2);

        txtStatsYear = (TextView) v.findViewById(R.id.txtStatsYear);
        lin_stats = (LinearLayout) v.findViewById(R.id.lin_stats);

        imgInfo = (ImageView) v.findViewById(R.id.imgInfo);

        thumbnailHome = (CircleImageView) v.findViewById(R.id.thumbnailHome);
        thumbnailAway = (CircleImageView) v.findViewById(R.id.thumbnailAway);
        imgPlayersHome = (ImageView) v.findViewById(R.id.imgPlayersHome);

        // Shows a dialog explaining the stat abbreviations in English or Spanish, through the
        // fragment manager held in DetailActivity.sfManager.
        imgInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The test is on the language code, so only Spanish ("es") gets the Spanish text.
                String locale = Locale.getDefault().getLanguage();

                if(!locale.equals("es")){

                    String msg = "RS - Regular Season\nAVG - Batting Average\nHR - Home Runs\n" +
                            "RBI - Runs Batted In\nOBP - On-Base Percentage\nSLG - Slugging Percentage\n" +
                            "SB - Stolen Bases";

                    SimpleDialogFragment.createBuilder(context,
                            DetailActivity.sfManager).
                            setTitle("Baseball Abbreviations").setMessage(msg)
                            .setPositiveButtonText("OK")
                            .show();

                }else{

                    String msg = "RS - Temporada Regular\nAVG - Promedio de bateo\nHR - Home Runs\n" +
                            "RBI - Carreras impulsadas\nOBP - Porcentaje de embasado\nSLG - Porcentaje de Slugging\n" +
                            "SB - Bases robadas";

                    SimpleDialogFragment.createBuilder(context,
                            DetailActivity.sfManager).
                            setTitle("Abreviaturas de Beisbol").setMessage(msg)
                            .setPositiveButtonText("Aceptar")
                            .show();

                }

            }
        });

        // Selects the regular season before the shown current one. It repeats the same three-step
        // check as getCurrentSeason to find the current season's year, then always builds an "R"
        // code for the year before.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: in 2016 with no R2016 or S2016 row for the home team, sSeason becomes
                // 2015 and the code passed on is "R2014", matching btn1's label "RS-2014" set by
                // setBtnSeason.
                int sSeason = 0;

                // Reads game, which stays null until the worker thread in mainThread assigns it; a
                // click before then has no game to query.
                List<TeamStats> ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                        game.idHome, "R" + Utils.getCurrentYear());

                if(ts.size() > 0){
                    sSeason = Utils.getCurrentYear();
                }else{

                    ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                            game.idHome, "S" + Utils.getCurrentYear());

                    if(ts.size() > 0){
                        sSeason = Utils.getCurrentYear();
                    }else{
                        sSeason = Utils.getCurrentYear() - 1;
                    }

                }

                // The "S" prefix is never used here: even when the current season is an "S"
                // season, btn1 refers to the regular season of the year before.
                String ssSeason = "R" + (sSeason - 1);

                changeSeason(ssSeason);
            }
        });

        // Selects the current season code by the same rule as getCurrentSeason: "R" plus this
        // year, else "S" plus this year, else "R" plus last year. changeSeason then loads that
        // season if both teams have rows for it.
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String ssSeason = "";

                List<TeamStats> ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                                        game.idHome, "R" + Utils.getCurrentYear());

                if(ts.size() > 0){
                    ssSeason =  "R" + Utils.getCurrentYear();
                }else{

                    ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                            game.idHome, "S" + Utils.getCurrentYear());

                    if(ts.size() > 0){
                        ssSeason = "S" + Utils.getCurrentYear();
                    }else{
                        ssSeason = "R" + (Utils.getCurrentYear() - 1);
                    }

                }

                changeSeason(ssSeason);
            }
        });

        // setChecked marks btn2 as selected without running its click listener; the worker thread
        // later calls performClick to load that season.
        btn2.setChecked(true);

        // Called after the listeners are set, because the worker thread's last UI post clicks
        // btn2.
        mainThread();

        return v;
    }

    /**
     * Sets the labels of both season buttons and the static season by the shared rule. Example:
     * this year 2016, no R2016 but an S2016 row, so btn2 reads "SS-2016", season becomes "S2016"
     * and btn1 reads "RS-2015". Must run on the UI thread because it sets button text.
     */
    public void setBtnSeason(){

        int sSeason = 0;
        String ssSeason = "";
        String ssSeason2 = "";

        List<TeamStats> ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                game.idHome, "R" + Utils.getCurrentYear());

        if(ts.size() > 0){
            sSeason = Utils.getCurrentYear();
            ssSeason = "RS-" + sSeason;
            season = "R" + sSeason;
        }else{

            ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                    game.idHome, "S" + Utils.getCurrentYear());

            if(ts.size() > 0){
                sSeason = Utils.getCurrentYear();
                ssSeason = "SS-" + sSeason;
                season = "S" + sSeason;
            }else{
                sSeason = Utils.getCurrentYear() - 1;
                ssSeason = "RS-" + sSeason;
                season = "R" + sSeason;
            }

        }

        ssSeason2 = "RS-" + (sSeason - 1);
        btn1.setText(ssSeason2);
        btn2.setText(ssSeason);

    }

    /**
     * Returns the season code for the shared rule without touching the UI, so the worker thread
     * can call it. Needs game set, since it queries by game.idHome. Example: with an R2016 row it
     * returns "R2016".
     */
    public String getCurrentSeason(){

        int sSeason = 0;
        String ssSeason = "";

        List<TeamStats> ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                game.idHome, "R" + Utils.getCurrentYear());

        if(ts.size() > 0){
            sSeason = Utils.getCurrentYear();
            ssSeason = "R" + sSeason;
        }else{

            ts = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                    game.idHome, "S" + Utils.getCurrentYear());

            if(ts.size() > 0){
                sSeason = Utils.getCurrentYear();
                ssSeason = "S" + sSeason;
            }else{
                sSeason = Utils.getCurrentYear() - 1;
                ssSeason = "R" + sSeason;
            }

        }

        return ssSeason;

    }

    /**
     * Hilo principal de HitAdapter
     */
    public void mainThread(){

        // Order on this thread: load the game, store the season, post the labels and logos, query
        // both teams, post the stats and the players listener, start the player download and
        // polling, then post a btn2 click.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Every later step, and the button listeners, read this static game.
                game = Utils.getGameItem(gameId);

                // The chosen season is saved in the "selectSeason" record and copied into the
                // static season, so other code reading that record sees the same season as this
                // panel.
                UpdateInfo uSeason = Utils.getUpdateItem("selectSeason");
                uSeason.date = getCurrentSeason();
                uSeason.save();
                season = uSeason.date;

                // Posted rather than run here because views can only be changed on the UI thread;
                // the queries below go on without waiting for it.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setBtnSeason();

                        // TEAMS plus the stored image name makes the drawable URI that ImageLoader
                        // shows in each circular thumbnail.
                        ImageLoader.getInstance().displayImage(TEAMS + game.imgHomeName, thumbnailHome);
                        ImageLoader.getInstance().displayImage(TEAMS + game.imgAwayName, thumbnailAway);
                    }
                });

                // Each query returns the team's stats row for the chosen season; only the first
                // row of each is used.
                List<TeamStats> listHome = TeamStats.find(TeamStats.class,
                        "team_id = ? and season = ?",
                        game.idHome, uSeason.date);

                List<TeamStats> listAway = TeamStats.find(TeamStats.class,
                        "team_id = ? and season = ?",
                        game.idAway, uSeason.date);

                // Both teams need a row; otherwise the fields, the players listener and the
                // download are all skipped, and only the final btn2 click runs.
                if(!listHome.isEmpty() && !listAway.isEmpty()){

                    final TeamStats teamHome = listHome.get(0);
                    final TeamStats teamAway = listAway.get(0);

                    context.runOnUiThread(new Runnable() {
                        public void run() {

                            // Opens the player grid for the home team once a "hitters_season_"
                            // record exists for this game; without one it shows a "not loaded"
                            // dialog in English or Spanish.
                            imgPlayersHome.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    UpdateInfo uHitters = Utils.getUpdateItem("hitters_season_" + gameId);

                                    if(uHitters != null){

                                        // Fills the static hittersAway and hittersHome lists
                                        // before GridActivity starts; the intent itself carries
                                        // only the team names and "home".
                                        orderPlayer();

                                        Intent intent = new Intent(v.getContext(), GridActivity.class);
                                        intent.putExtra("home", game.homeTeam);
                                        intent.putExtra("away", game.awayTeam);
                                        intent.putExtra("team", "home");
                                        v.getContext().startActivity(intent);

                                    }else{

                                        String locale = Locale.getDefault().getLanguage();

                                        if(!locale.equals("es")){

                                            String msg = "Players not loaded. Try again later.";

                                            SimpleDialogFragment.createBuilder(context,
                                                    DetailActivity.sfManager)
                                                    .setTitle("Players").setMessage(msg)
                                                    .setPositiveButtonText("OK")
                                                    .show();

                                        }else{

                                            String msg = "Los jugadores no se han cargado. Intente de nuevo mas tarde.";

                                            SimpleDialogFragment.createBuilder(context,
                                                    DetailActivity.sfManager)
                                                    .setTitle("Jugadores").setMessage(msg)
                                                    .setPositiveButtonText("Aceptar")
                                                    .show();

                                        }

                                    }

                                }
                            });

                            // The presence of this record decides the source of the numbers:
                            // without it the fields show team totals from TeamStats, with it they
                            // show values from this game's Hitter rows.
                            final UpdateInfo uSeasonHitters = Utils.getUpdateItem("hitters_season_" + gameId);

                            if(uSeasonHitters == null) {

                                Log.i("set_hitters", "false");

                                txtHRHome.setText(String.valueOf(teamHome.hr));
                                txtRbiHome.setText(String.valueOf(teamHome.rbi));
                                txtObpHome.setText(String.valueOf(teamHome.obp));
                                txtAVGHome.setText(String.valueOf(teamHome.avg));
                                txtSlgHome.setText(String.valueOf(teamHome.slg));
                                txtSBHome.setText(String.valueOf(teamHome.sb));
                                txtHiterHome.setText(teamHome.fullName);

                                txtHRAway.setText(String.valueOf(teamAway.hr));
                                txtRbiAway.setText(String.valueOf(teamAway.rbi));
                                txtObpAway.setText(String.valueOf(teamAway.obp));
                                txtAVGAway.setText(String.valueOf(teamAway.avg));
                                txtSlgAway.setText(String.valueOf(teamAway.slg));
                                txtSBAway.setText(String.valueOf(teamAway.sb));
                                txtHiterAway.setText(teamAway.fullName);

                            }else{

                                Log.i("set_hitters", "true");

                                // season.substring(1) drops the letter, so "R2015" queries Hitter
                                // rows whose season is "2015".
                                List<Hitter> listHittersAway = Hitter.find(Hitter.class,
                                        "player_team_id = ? and season = ? and game_id = ?",
                                        game.idAway, season.substring(1), gameId);

                                List<Hitter> listHittersHome = Hitter.find(Hitter.class,
                                        "player_team_id = ? and season = ? and game_id = ?",
                                        game.idHome, season.substring(1), gameId);

                                // Utils.getAvgHitters turns each list into one Hitter whose hr,
                                // rbi, obp, avg, slg and sb fields are shown; the team name still
                                // comes from TeamStats.
                                Hitter hitterAway = Utils.getAvgHitters(listHittersAway);
                                Hitter hitterHome = Utils.getAvgHitters(listHittersHome);

                                txtHRHome.setText(String.valueOf(hitterHome.hr));
                                txtRbiHome.setText(String.valueOf(hitterHome.rbi));
                                txtObpHome.setText(String.valueOf(hitterHome.obp));
                                txtAVGHome.setText(String.valueOf(hitterHome.avg));
                                txtSlgHome.setText(String.valueOf(hitterHome.slg));
                                txtSBHome.setText(String.valueOf(hitterHome.sb));
                                txtHiterHome.setText(teamHome.fullName);

                                txtHRAway.setText(String.valueOf(hitterAway.hr));
                                txtRbiAway.setText(String.valueOf(hitterAway.rbi));
                                txtObpAway.setText(String.valueOf(hitterAway.obp));
                                txtAVGAway.setText(String.valueOf(hitterAway.avg));
                                txtSlgAway.setText(String.valueOf(hitterAway.slg));
                                txtSBAway.setText(String.valueOf(hitterAway.sb));
                                txtHiterAway.setText(teamAway.fullName);

                            }
                        }
                    });

                    // Requests the players for the current year, the date saved in the
                    // "selectDate" record and this game.
                    HitterService hitterService = new HitterService(context);

                    UpdateInfo uDate = Utils.getUpdateItem("selectDate");

                    String cDate = uDate.date;

                    hitterService.getTeamPlayers(Utils.getCurrentYear(), cDate, gameId);

                    // Starts polling on a Timer thread, so this thread goes on at once to post the
                    // btn2 click.
                    valStats();

                }

                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loads the selected season through changeSeason, which also colours the
                        // fields. This runs whether or not the stats block above ran; changeSeason
                        // leaves the fields as they are when either team has no row for the season.
                        btn2.performClick();
                    }
                });

            }
        });

        // Lowest priority, so the database work yields to other threads when they compete for the
        // CPU.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();

    }

    /**
     * Espera a que las estadisticas de los equipos esten cargadas y las valida
     */
    public void valStats(){

        // Polls once a second until both stolen-base fields have text, then colours all six pairs.
        // SB is set with the other five fields of each side in the same UI post, so text there
        // means the whole side is filled.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                // The timer runs this one task only, so its thread ends when the task is done.
                timer.cancel();

                if(txtSBAway.getText().toString().trim().length() > 0 && txtSBHome.getText().toString().trim().length() > 0){

                    // HR, RBI and SB are compared as whole numbers and OBP, AVG and SLG as
                    // decimals; higher is better for all six, so v is 1 each time.
                    validaStatsInt(txtHRHome, txtHRAway, 1);
                    validaStatsInt(txtRbiHome, txtRbiAway, 1);
                    validaStatsFloat(txtObpHome, txtObpAway, 1);
                    validaStatsFloat(txtAVGHome, txtAVGAway, 1);
                    validaStatsFloat(txtSlgHome, txtSlgAway, 1);
                    validaStatsInt(txtSBHome, txtSBAway, 1);

                }else{
                    // Each retry builds a new Timer and waits another 1000 ms; there is no limit
                    // on retries, so polling goes on until the fields have text.
                    valStats();
                }
            }

        };

        // A single run 1000 ms from now; the task cancels its timer first and reschedules through
        // a new call if needed.
        timer.schedule(timerTask, 1000);

    }

    /**
     * Cambia el tipo de datos estadisticos a partir de la season seleccionada
     * @param _season temporada para mostrar
     */
    public void changeSeason(String _season){

        // Called from the button listeners on the UI thread. Both teams need a TeamStats row for
        // _season; without one there is nothing to show, so the season and the fields stay as they are.
        if(TeamStats.find(TeamStats.class, "team_id = ? and season = ?", game.idHome, _season).isEmpty()
                || TeamStats.find(TeamStats.class, "team_id = ? and season = ?", game.idAway, _season).isEmpty()){
            return;
        }

        // The static season is changed only after the guard passes, so a season with no rows never
        // replaces the current one.
        season = _season;

        UpdateInfo uSeason = Utils.getUpdateItem("selectSeason");
        uSeason.date = season;
        uSeason.save();

        // Same choice as in mainThread: team totals when no "hitters_season_" record exists,
        // player values otherwise.
        final UpdateInfo uSeasonHitters = Utils.getUpdateItem("hitters_season_" + gameId);

        if(uSeasonHitters == null) {

            Log.i("set_hitters", "false");

            // get(0) finds a row here because the guard returned when either team's query was
            // empty.
            TeamStats teamHome = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                    game.idHome, uSeason.date).get(0);

            txtHRHome.setText(String.valueOf(teamHome.hr));
            txtRbiHome.setText(String.valueOf(teamHome.rbi));
            txtObpHome.setText(String.valueOf(teamHome.obp));
            txtAVGHome.setText(String.valueOf(teamHome.avg));
            txtSlgHome.setText(String.valueOf(teamHome.slg));
            txtSBHome.setText(String.valueOf(teamHome.sb));
            txtHiterHome.setText(teamHome.fullName);

            TeamStats teamAway = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                    game.idAway, uSeason.date).get(0);

            txtHRAway.setText(String.valueOf(teamAway.hr));
            txtRbiAway.setText(String.valueOf(teamAway.rbi));
            txtObpAway.setText(String.valueOf(teamAway.obp));
            txtAVGAway.setText(String.valueOf(teamAway.avg));
            txtSlgAway.setText(String.valueOf(teamAway.slg));
            txtSBAway.setText(String.valueOf(teamAway.sb));
            txtHiterAway.setText(teamAway.fullName);

            // Team totals for HR, RBI and SB are whole numbers, so they are compared with
            // parseInt; a value with a decimal point would throw and leave that pair uncoloured.
            validaStatsInt(txtHRHome, txtHRAway, 1);
            validaStatsInt(txtRbiHome, txtRbiAway, 1);
            validaStatsFloat(txtObpHome, txtObpAway, 1);
            validaStatsFloat(txtAVGHome, txtAVGAway, 1);
            validaStatsFloat(txtSlgHome, txtSlgAway, 1);
            validaStatsInt(txtSBHome, txtSBAway, 1);

        }else{

            Log.i("set_hitters", "true");

            // uSeason.date.substring(1) turns a code such as "S2016" into the year "2016" that
            // Hitter rows store.
            List<Hitter> listHittersAway = Hitter.find(Hitter.class,
                    "player_team_id = ? and season = ? and game_id = ?",
                    game.idAway, uSeason.date.substring(1), gameId);

            List<Hitter> listHittersHome = Hitter.find(Hitter.class,
                    "player_team_id = ? and season = ? and game_id = ?",
                    game.idHome, uSeason.date.substring(1), gameId);


            Hitter hitterAway = Utils.getAvgHitters(listHittersAway);
            Hitter hitterHome = Utils.getAvgHitters(listHittersHome);

            TeamStats teamHome = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                    game.idHome, uSeason.date).get(0);

            txtHRHome.setText(String.valueOf(hitterHome.hr));
            txtRbiHome.setText(String.valueOf(hitterHome.rbi));
            txtObpHome.setText(String.valueOf(hitterHome.obp));
            txtAVGHome.setText(String.valueOf(hitterHome.avg));
            txtSlgHome.setText(String.valueOf(hitterHome.slg));
            txtSBHome.setText(String.valueOf(hitterHome.sb));
            txtHiterHome.setText(teamHome.fullName);

            TeamStats teamAway = TeamStats.find(TeamStats.class, "team_id = ? and season = ?",
                    game.idAway, uSeason.date).get(0);

            txtHRAway.setText(String.valueOf(hitterAway.hr));
            txtRbiAway.setText(String.valueOf(hitterAway.rbi));
            txtObpAway.setText(String.valueOf(hitterAway.obp));
            txtAVGAway.setText(String.valueOf(hitterAway.avg));
            txtSlgAway.setText(String.valueOf(hitterAway.slg));
            txtSBAway.setText(String.valueOf(hitterAway.sb));
            txtHiterAway.setText(teamAway.fullName);

            // Player averages have decimals ("22.5"), so HR, RBI and SB are compared as floats.
            validaStatsFloat(txtHRHome, txtHRAway, 1);
            validaStatsFloat(txtRbiHome, txtRbiAway, 1);
            validaStatsFloat(txtObpHome, txtObpAway, 1);
            validaStatsFloat(txtAVGHome, txtAVGAway, 1);
            validaStatsFloat(txtSlgHome, txtSlgAway, 1);
            validaStatsFloat(txtSBHome, txtSBAway, 1);

        }

        // Lets the pick panel refresh after a season change; the check skips it when no
        // PickAdapter instance has been stored.
        if(PickAdapter.mPickAdapter != null){
            PickAdapter.mPickAdapter.updateInfo();
        }

    }

    /**
     * Compara los numeros y les asigna un color de acuerdo a cual es mejor
     * @param txtHome textView del equipo local
     * @param txtAway textView del equipo visitante
     * @param v 1 si el valor mayor es el mejor, otro valor si el menor es el mejor
     * @return 1 si el local es mejor, 2 si el visitante es mejor, 0 si empatan o hay error
     */
    public int validaStatsInt(final TextView txtHome, final TextView txtAway, int v){

        // 0 is the result for a tie and for a parse failure; the caller can tell them apart only
        // by the grey background, which a tie sets and a failure does not.
        int res = 0;

        try{

            // With v == 1 a larger number wins: home 25 against away 18 gives home green, away red
            // and a result of 1. Any other v makes the smaller number win.
            if(v == 1){

                if(Integer.parseInt(txtHome.getText().toString()) > Integer.parseInt(txtAway.getText().toString())){

                    // The colour change is posted to the UI thread, because valStats calls this
                    // method from a Timer thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;

                }else if(Integer.parseInt(txtHome.getText().toString()) < Integer.parseInt(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;

                }else{

                    // Equal values turn both fields grey and keep res at 0.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });

                }

            }else{

                if(Integer.parseInt(txtHome.getText().toString()) < Integer.parseInt(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;

                }else if(Integer.parseInt(txtHome.getText().toString()) > Integer.parseInt(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;

                }else{

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });

                }

            }
        }catch(Exception e){
            // Any parse error, such as "22.5" or empty text given to parseInt, lands here; the
            // backgrounds keep their old colours.
            Log.e("stat_error", e.getMessage());
        }

        return res;

    }

    /**
     * Compara los numeros y les asigna un color de acuerdo a cual es mejor
     * @param txtHome textView del equipo local
     * @param txtAway textView del equipo visitante
     * @param v 1 si el valor mayor es el mejor, otro valor si el menor es el mejor
     * @return 1 si el local es mejor, 2 si el visitante es mejor, 0 si empatan o hay error
     */
    public int validaStatsFloat(final TextView txtHome, final TextView txtAway, int v){

        // Same rules as validaStatsInt but parses floats. Example with v == 1: home "0.265"
        // against away "0.251" makes home green and away red and returns 1; "22.5" against "22.5"
        // turns both grey and returns 0.
        int res = 0;

        try{

            if(v == 1){

                if(Float.parseFloat(txtHome.getText().toString()) > Float.parseFloat(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;

                }else if(Float.parseFloat(txtHome.getText().toString()) < Float.parseFloat(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;

                }else{

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });

                }

            }else{

                // Here the smaller value wins; none of the calls shown pass anything but 1.
                if(Float.parseFloat(txtHome.getText().toString()) < Float.parseFloat(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;

                }else if(Float.parseFloat(txtHome.getText().toString()) > Float.parseFloat(txtAway.getText().toString())){

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;

                }else{

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });

                }

            }
        }catch(Exception e){
            Log.e("stat_error", e.getMessage());
        }

        return res;

    }

    /**
     * Ordena los jugadores de acuerdo a su promedio AVG.
     * Obtiene el promedio de equipo y lo coloca en el primer lugar para mostrarlo.
     */
    public void orderPlayer(){

        // Loads the away and home hitters for this game with the current year as the season,
        // whatever season the buttons show.
        hittersAway = Hitter.find(Hitter.class,
                "player_team_id = ? and season = ? and game_id = ?",
                game.idAway, String.valueOf(Utils.getCurrentYear()), gameId);

        hittersHome = Hitter.find(Hitter.class,
                "player_team_id = ? and season = ? and game_id = ?",
                game.idHome, String.valueOf(Utils.getCurrentYear()), gameId);

        //Equipo al visitante
        float hr, avg, rbi, h, slg, obp, sb;
        // These sums are shared by both teams' passes and are reset to zero before the home pass.
        hr = avg = rbi = h = slg = obp = sb = 0;
        // Swap sort by batting average, highest first: for each slot x every later hitter with a
        // higher average is swapped in. Example: averages .250, .300, .280 become .300, .250, .280
        // after x = 0, then .300, .280, .250 after x = 1.
        for (int x = 0; x < hittersAway.size(); x++) {

            for (int y = x + 1; y < hittersAway.size(); y++) {

                float cAvg = Utils.getFloat(hittersAway.get(x).avg);
                float lAvg = Utils.getFloat(hittersAway.get(y).avg);

                if (cAvg < lAvg) {
                    Hitter aux = hittersAway.get(y);
                    hittersAway.set(y, hittersAway.get(x));
                    hittersAway.set(x, aux);
                }

            }

        }

        // Each stat string is read through Utils.getFloat and added up, including hits, which the
        // fields do not show but the header row keeps.
        for(int i=0; i<hittersAway.size(); i++){
            hr += Utils.getFloat(hittersAway.get(i).hr);
            avg += Utils.getFloat(hittersAway.get(i).avg);
            rbi += Utils.getFloat(hittersAway.get(i).rbi);
            h += Utils.getFloat(hittersAway.get(i).h);
            slg += Utils.getFloat(hittersAway.get(i).slg);
            obp += Utils.getFloat(hittersAway.get(i).obp);
            sb += Utils.getFloat(hittersAway.get(i).sb);
        }
        // Each sum is divided by the number of hitters to give a per-player mean. Example: HR
        // values 30 and 15 give 45 / 2 = 22.5.
        hr = hr / hittersAway.size();
        avg = avg / hittersAway.size();
        rbi = rbi / hittersAway.size();
        h = h / hittersAway.size();
        slg = slg / hittersAway.size();
        obp = obp / hittersAway.size();
        sb = sb / hittersAway.size();

        String strAvg = String.valueOf(avg);
        String strHr = String.valueOf(hr);
        String strRbi = String.valueOf(rbi);
        String strH = String.valueOf(h);
        String strSlg = String.valueOf(slg);
        String strObp = String.valueOf(obp);
        String strSb = String.valueOf(sb);

        // Long float strings are cut to their first five characters, not rounded: 0.2666667
        // becomes "0.266" and 22.5 stays "22.5".
        if(strH.length() > 5){
            strH = String.valueOf(h).substring(0, 5);
        }
        if(strSlg.length() > 5){
            strSlg = String.valueOf(slg).substring(0, 5);
        }
        if(strObp.length() > 5){
            strObp = String.valueOf(obp).substring(0, 5);
        }
        if(strSb.length() > 5){
            strSb = String.valueOf(sb).substring(0, 5);
        }

        if(strAvg.length() > 5){
            strAvg = String.valueOf(avg).substring(0, 5);
        }

        if(strHr.length() > 5){
            strHr = String.valueOf(hr).substring(0, 5);
        }

        if(strRbi.length() > 5){
            strRbi = String.valueOf(rbi).substring(0, 5);
        }

        // A Hitter built only for display, named by the avg_total string resource and given
        // playerId "total" so it can be told apart from real players.
        Hitter headerAvgAway = new Hitter();
        headerAvgAway.playerName = context.getResources().getString(R.string.avg_total);
        headerAvgAway.avg = strAvg;
        headerAvgAway.hr = strHr;
        headerAvgAway.rbi = strRbi;
        headerAvgAway.playerId = "total";
        headerAvgAway.h = strH;
        headerAvgAway.slg = strSlg;
        headerAvgAway.obp = strObp;
        headerAvgAway.sb = strSb;
        // Inserted after the sort and the averaging, so the header stays first and its values are
        // not counted in the means.
        hittersAway.add(0, headerAvgAway);

        //Equipo al local
        hr = avg = rbi = h = slg = obp = sb = 0;
        // Same sort, averaging, truncation and header steps as for the away team, applied to the
        // home list.
        for (int x = 0; x < hittersHome.size(); x++) {

            for (int y = x + 1; y < hittersHome.size(); y++) {

                float cAvg = Utils.getFloat(hittersHome.get(x).avg);
                float lAvg = Utils.getFloat(hittersHome.get(y).avg);

                if (cAvg < lAvg) {
                    Hitter aux = hittersHome.get(y);
                    hittersHome.set(y, hittersHome.get(x));
                    hittersHome.set(x, aux);
                }

            }

        }

        for(int i=0; i<hittersHome.size(); i++){
            hr += Utils.getFloat(hittersHome.get(i).hr);
            avg += Utils.getFloat(hittersHome.get(i).avg);
            rbi += Utils.getFloat(hittersHome.get(i).rbi);
            h += Utils.getFloat(hittersHome.get(i).h);
            slg += Utils.getFloat(hittersHome.get(i).slg);
            obp += Utils.getFloat(hittersHome.get(i).obp);
            sb += Utils.getFloat(hittersHome.get(i).sb);
        }
        hr = hr / hittersHome.size();
        avg = avg / hittersHome.size();
        rbi = rbi / hittersHome.size();
        h = h / hittersHome.size();
        slg = slg / hittersHome.size();
        obp = obp / hittersHome.size();
        sb = sb / hittersHome.size();

        strAvg = String.valueOf(avg);
        strHr = String.valueOf(hr);
        strRbi = String.valueOf(rbi);
        strH = String.valueOf(h);
        strSlg = String.valueOf(slg);
        strObp = String.valueOf(obp);
        strSb = String.valueOf(sb);

        if(strH.length() > 5){
            strH = String.valueOf(h).substring(0, 5);
        }
        if(strSlg.length() > 5){
            strSlg = String.valueOf(slg).substring(0, 5);
        }
        if(strObp.length() > 5){
            strObp = String.valueOf(obp).substring(0, 5);
        }
        if(strSb.length() > 5){
            strSb = String.valueOf(sb).substring(0, 5);
        }

        if(strAvg.length() > 5){
            strAvg = String.valueOf(avg).substring(0, 5);
        }

        if(strHr.length() > 5){
            strHr = String.valueOf(hr).substring(0, 5);
        }

        if(strRbi.length() > 5){
            strRbi = String.valueOf(rbi).substring(0, 5);
        }

        // Header for the home list, built the same way as the away header and also given playerId
        // "total".
        Hitter headerAvgHome = new Hitter();
        headerAvgHome.playerName = context.getResources().getString(R.string.avg_total);
        headerAvgHome.avg = strAvg;
        headerAvgHome.hr = strHr;
        headerAvgHome.rbi = strRbi;
        headerAvgHome.playerId = "total";
        headerAvgHome.h = strH;
        headerAvgHome.slg = strSlg;
        headerAvgHome.obp = strObp;
        headerAvgHome.sb = strSb;
        // After this call both static lists begin with a team-average row followed by the players
        // in descending average order.
        hittersHome.add(0, headerAvgHome);

    }
}
