/*
 * Builds the pick panel for one game and estimates each team's chance of winning by comparing the
 * two starting pitchers' stats and the two teams' batting stats, then shows the favoured team and
 * both percentages. getView inflates the layout, wires the subscription and video buttons, loads
 * the game and calls setPicks. setPicks does the database work on a low-priority background
 * thread, posts every view change to the UI thread, and on any exception schedules itself again
 * one second later. The context, game, game id and computed results are static, so the most
 * recently built instance's values are what the thread reads. PitAdapter's change flag and pitcher
 * indexes and HitAdapter.season choose which rows the computation uses.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.model.LastGames;
import com.sellanix.scorebox.model.Pitcher;
import com.sellanix.scorebox.model.TeamStats;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PickAdapter {

    Button btnGetPick, btnGetVideo;
    TextView txtProb, txtPropPick;
    CircleImageView thumbnailImg;
    RelativeLayout rlay_no_premium, rlay_no_pick, rlay_pick;
    /**
     * Season string used by the last setPicks run; updateInfo compares it with HitAdapter.season
     * to decide whether to recompute.
     */
    String cSeason = "";
    /**
     * Prefix for the image loader's drawable scheme; drawable names and resource ids are appended
     * to it to form image URIs.
     */
    static String TEAMS = "drawable://";
    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";

    /**
     * Static, so each constructor call replaces the activity and game id for the whole class,
     * including a computation already running.
     */
    static Activity context;
    static Game game;
    static String gameId, imgUrl;
    /**
     * team is 0 for no pick, 1 for home and 2 for away; probTeam is the favoured side's rounded
     * percentage.
     */
    static int probTeam, team;
    static int probTeamHome, probTeamAway;

    /**
     * Points at the most recently constructed instance.
     */
    public static PickAdapter mPickAdapter;

    public PickAdapter(Activity context, String gameId) {
        this.context = context;
        this.gameId = gameId;
        mPickAdapter = this;
    }

    public View getView() {

        // The views are kept in fields because the runnable posted by setPicks updates them after
        // getView has returned.
        View rowView = context.getLayoutInflater().inflate(R.layout.pick_layout, null, true);

        txtPropPick = (TextView) rowView.findViewById(R.id.txtPropPick);
        rlay_no_pick = (RelativeLayout) rowView.findViewById(R.id.rlay_no_pick);
        rlay_pick = (RelativeLayout) rowView.findViewById(R.id.rlay_pick);

        rlay_no_premium = (RelativeLayout) rowView.findViewById(R.id.rlay_no_premium);

        btnGetPick = (Button) rowView.findViewById(R.id.btnGetPick);
        btnGetVideo = (Button) rowView.findViewById(R.id.btnGetVideo);

        btnGetPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spanish text is used when the default locale's language code is "es"; any
                // other language gets English.
                if(!Locale.getDefault().getLanguage().equals("es")) {
                    Utils.showDialogSubscription("Subscription", "Get all picks evaluating team stats and get the current weather in game place.\n\nNew Users: Get 7 days FREE Trial.", MainActivity.REQUEST_SUBSCRIPTION, 2);
                }else{
                    Utils.showDialogSubscription("Subscripción", "Obtén todos los pronósticos evaluando las estadísticas de los equipos y el clima en el lugar del juego.\n\nUsuarios Nuevos: 7 días GRATIS de prueba.", MainActivity.REQUEST_SUBSCRIPTION, 2);
                }
            }
        });

        btnGetVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Locale.getDefault().getLanguage().equals("es")) {
                    String msg = "This video is unavailable at this time. Try again later.";
                    SimpleDialogFragment.createBuilder(context, DetailActivity.sfManager)
                            .setTitle("Video unavailable")
                            .setMessage(msg)
                            .setPositiveButtonText("OK").show();
                }else{
                    String msg = "Video no disponible en este momento. Intente de nuevo mas tarde.";
                    SimpleDialogFragment.createBuilder(context, DetailActivity.sfManager)
                            .setTitle("Video no disponible")
                            .setMessage(msg)
                            .setPositiveButtonText("Aceptar").show();
                }
            }
        });

        txtProb = (TextView) rowView.findViewById(R.id.txtProb);

        thumbnailImg = (CircleImageView) rowView.findViewById(R.id.thumbnailImg);

        // game must be loaded before setPicks, because the background thread reads its pitcher
        // codes, team ids and image names.
        game = Utils.getGameItem(gameId);


        setPicks();

        return rowView;

    }

    /**
     * Recomputes only when PitAdapter flagged a pitcher change or the season differs from the one
     * used last. setPicks clears the flag and records the season before its thread starts, so a
     * repeat call with nothing changed does nothing.
     */
    public void updateInfo() {
        if (PitAdapter.change || !cSeason.equals(HitAdapter.season)) {
            setPicks();
        }
    }

    /**
     * Recomputes unconditionally, unlike updateInfo.
     */
    public void checkPremium(){
        setPicks();
    }

    public void setPicks() {

        // Cleared before the work starts, so a change flagged while the thread runs is still seen
        // by the updateInfo call at the end of the run.
        PitAdapter.change = false;

        cSeason = HitAdapter.season;

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Pitcher statsPitHome, statsPitAway, auxPitHome, auxPitAway;

                    //Pitchers inicial for default
                    List<Pitcher> statsHomeList = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherHomeCode}, "", "year desc", "");
                    // Rows are ordered by year descending, so PitAdapter.idxH picks which season's
                    // row is used. An out-of-range index or a null row falls back to the row whose
                    // player_id is "-". If that row is absent too, get(0) throws and the outer
                    // catch retries.
                    try {
                        auxPitHome = statsHomeList.get(PitAdapter.idxH);
                    } catch (Exception e) {
                        auxPitHome = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                    }
                    if (auxPitHome == null)
                        auxPitHome = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                    statsPitHome = auxPitHome;

                    List<Pitcher> statsAwayList = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherAwayCode}, "", "year desc", "");
                    try {
                        auxPitAway = statsAwayList.get(PitAdapter.idxA);
                    } catch (Exception e) {
                        auxPitAway = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                    }
                    if (auxPitAway == null)
                        auxPitAway = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                    statsPitAway = auxPitAway;

                    // A pick is made only when both pitchers have stats, a positive ERA and at
                    // least 9 innings pitched. Otherwise team is 0, which makes the UI show the
                    // no-pick panel.
                    if (statsPitAway.stats && statsPitHome.stats && statsPitAway.era > 0 && statsPitAway.ip >= 9 && statsPitHome.era > 0 && statsPitHome.ip >= 9) {

                        LastGames.find(LastGames.class, "game_id = ?", gameId);
                        // If an update record keyed by this game exists, per-game hitter rows are
                        // averaged per team. Otherwise the teams' season totals are used, and
                        // get(0) throws into the retry path when a team has no row.
                        UpdateInfo updateSeasonHitters = Utils.getUpdateItem("hitters_season_" + gameId);

                        float pPit[] = probPit(statsPitHome, statsPitAway);
                        float pBat[];

                        if (updateSeasonHitters == null) {
                            TeamStats statsBatHome = TeamStats.find(TeamStats.class, "team_id = ? and season = ?", game.idHome, HitAdapter.season).get(0);
                            TeamStats statsBatAway = TeamStats.find(TeamStats.class, "team_id = ? and season = ?", game.idAway, HitAdapter.season).get(0);
                            pBat = probBat(statsBatHome, statsBatAway);
                        } else {
                            // Hitter rows are matched on HitAdapter.season without its first
                            // character, while the TeamStats query uses the full string.
                            List<Hitter> aHitters = Hitter.find(Hitter.class, "player_team_id = ? and season = ? and game_id = ?", game.idAway, HitAdapter.season.substring(1), gameId);
                            List<Hitter> hHitters = Hitter.find(Hitter.class, "player_team_id = ? and season = ? and game_id = ?", game.idHome, HitAdapter.season.substring(1), gameId);
                            Hitter aAvgHitter = Utils.getAvgHitters(aHitters);
                            Hitter hAvgHitter = Utils.getAvgHitters(hHitters);

                            pBat = probBat(hAvgHitter, aAvgHitter);
                        }

                        // Batting is weighted 1.2 and pitching 0.8, so batting counts for 60%.
                        // Each input pair sums to 100, so pHome + pAway is also 100. Example: pBat
                        // {60, 40} and pPit {45, 55} give pHome (72 + 36) / 2 = 54 and pAway (48 +
                        // 44) / 2 = 46.
                        float pHome = ((pBat[0] * 1.2f) + (pPit[0] * 0.8f)) / 2;
                        float pAway = ((pBat[1] * 1.2f) + (pPit[1] * 0.8f)) / 2;

                        Log.i("prob", String.valueOf(pHome));
                        Log.i("prob", String.valueOf(pAway));

                        if (pHome > pAway) {
                            // A narrow lead such as 50.4 rounds to 50 and is bumped to 51, so the
                            // favoured side always shows more than half; the other side gets 100
                            // minus that.
                            int prob = Math.round(pHome);
                            if (prob == 50)
                                prob = 51;
                            probTeamHome = prob;
                            probTeamAway = 100 - probTeamHome;

                            probTeam = prob;
                            team = 1;
                            imgUrl = TEAMS + game.imgHomeName;

                        } else if (pAway > pHome) {
                            int prob = Math.round(pAway);
                            if (prob == 50)
                                prob = 51;
                            probTeamAway = prob;
                            probTeamHome = 100 - probTeamAway;

                            probTeam = prob;
                            team = 2;
                            imgUrl = TEAMS + game.imgAwayName;

                        } else {
                            // Exact tie: no favoured team, and both side percentages are zeroed.
                            team = 0;
                            probTeam = 50;
                            probTeamAway = 0;
                            probTeamHome = 0;
                        }

                    } else {
                        // Here the side percentages keep their previous values, but team 0 makes
                        // the UI hide them.
                        team = 0;
                        probTeam = 50;
                    }

                    // Views may only be touched on the UI thread. The percentage views are looked
                    // up in the activity's own layout, not in rowView.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                                TextView txtPorcHome = (TextView) context.findViewById(R.id.txtPorcHome);
                                TextView txtPorcAway = (TextView) context.findViewById(R.id.txtPorcAway);
                                CircleImageView imgPorcAway = (CircleImageView) context.findViewById(R.id.imgPorcAway);
                                CircleImageView imgPorcHome = (CircleImageView) context.findViewById(R.id.imgPorcHome);

                                rlay_no_premium.setVisibility(View.INVISIBLE);
                                // The pick panel shows only when a side is favoured and both
                                // pitchers have stats; otherwise the no-pick panel shows and the
                                // percentages are cleared.
                                if (team != 0 && statsPitAway.stats && statsPitHome.stats) {
                                    rlay_no_pick.setVisibility(View.INVISIBLE);
                                    rlay_pick.setVisibility(View.VISIBLE);
                                    txtPropPick.setVisibility(View.VISIBLE);
                                    txtProb.setText(probTeam + "%");
                                    // imgUrl was built from the favoured team's image name when
                                    // the probabilities were computed.
                                    ImageLoader.getInstance().displayImage(imgUrl, thumbnailImg);
                                    // The home and flight icons swap between the two percentage
                                    // images depending on which side is favoured.
                                    if (team == 1) {
                                        ImageLoader.getInstance().displayImage(TEAMS + R.drawable.ic_home_black_24dp, imgPorcHome);
                                        ImageLoader.getInstance().displayImage(TEAMS + R.drawable.ic_flight_black_24dp, imgPorcAway);
                                    } else {
                                        ImageLoader.getInstance().displayImage(TEAMS + R.drawable.ic_flight_black_24dp, imgPorcHome);
                                        ImageLoader.getInstance().displayImage(TEAMS + R.drawable.ic_home_black_24dp, imgPorcAway);
                                    }
                                    imgPorcAway.setVisibility(View.VISIBLE);
                                    imgPorcHome.setVisibility(View.VISIBLE);
                                    txtPorcHome.setText(probTeamHome + "%");
                                    txtPorcAway.setText(probTeamAway + "%");
                                } else {
                                    rlay_pick.setVisibility(View.INVISIBLE);
                                    rlay_no_pick.setVisibility(View.VISIBLE);
                                    txtPorcHome.setText("");
                                    txtPorcAway.setText("");
                                    txtPropPick.setVisibility(View.INVISIBLE);
                                    imgPorcAway.setVisibility(View.INVISIBLE);
                                    imgPorcHome.setVisibility(View.INVISIBLE);
                                }
                        }
                    });

                    // Reruns the computation if the pitcher flag was set or the season changed
                    // while this pass was running.
                    updateInfo();

                } catch (Exception e) {
                    if (context.isFinishing()) return; // the screen is gone: no retry
                    // Retry one second later
                    final Timer timer = new Timer();
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs this one task only, so its thread ends when the task is done.
                            timer.cancel();
                            setPicks();
                        }
                    };
                    // Any failure, including missing rows, reschedules the whole computation one
                    // second later. It keeps retrying until a pass succeeds or the screen is
                    // finishing.
                    timer.schedule(timerTask, 1000);
                }
            }
        });
        // Minimum priority keeps the database work from competing with the UI thread.
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    /**
     * Each stat splits its weight between the teams in proportion to their values (hr 1, avg 3,
     * slg 3, obp 4, sb 1, rbi 2, runs allowed 2 inverted). Each pair of shares sums to its weight,
     * so cHome + cAway is 16 and p is 6.25. Example: home hr 20 and away hr 30 give shares 0.4 and
     * 0.6.
     */
    public float[] probBat(TeamStats home, TeamStats away) {
        float cHome = 0, cAway = 0;

        Log.i("res", "Bateadores");

        cHome += porc(home.hr, (home.hr + away.hr), 1, 1);
        cAway += porc(away.hr, (home.hr + away.hr), 1, 1);

        cHome += porc(home.avg, (home.avg + away.avg), 3, 1);
        cAway += porc(away.avg, (home.avg + away.avg), 3, 1);

        cHome += porc(home.slg, (home.slg + away.slg), 3, 1);
        cAway += porc(away.slg, (home.slg + away.slg), 3, 1);

        cHome += porc(home.obp, (home.obp + away.obp), 4, 1);
        cAway += porc(away.obp, (home.obp + away.obp), 4, 1);

        cHome += porc(home.sb, (home.sb + away.sb), 1, 1);
        cAway += porc(away.sb, (home.sb + away.sb), 1, 1);

        cHome += porc(home.rbi, (home.rbi + away.rbi), 2, 1);
        cAway += porc(away.rbi, (home.rbi + away.rbi), 2, 1);

        //Inverse prob
        cHome += porc(home.ra, (home.ra + away.ra), 2, 2);
        // Inverted, so fewer runs allowed earns more: home 40 and away 60 give 2 - 0.8 = 1.2 and 2
        // - 1.2 = 0.8.
        cAway += porc(away.ra, (home.ra + away.ra), 2, 2);

        float p = 100 / (cHome + cAway);
        float pHome = p * cHome;
        float pAway = p * cAway;

        return new float[]{pHome, pAway};
    }

    /**
     * Same proportional split as the TeamStats version but without runs allowed, so the weights
     * total 14 before scaling to 100.
     */
    public float[] probBat(Hitter home, Hitter away) {
        float cHome = 0, cAway = 0;

        Log.i("res", "Bateadores");

        // Each field passes through Float.valueOf before it is compared; if the conversion throws,
        // setPicks reaches its retry path.
        cHome += porc(Float.valueOf(home.hr), (Float.valueOf(home.hr) + Float.valueOf(away.hr)), 1, 1);
        cAway += porc(Float.valueOf(away.hr), (Float.valueOf(home.hr) + Float.valueOf(away.hr)), 1, 1);

        cHome += porc(Float.valueOf(home.avg), (Float.valueOf(home.avg) + Float.valueOf(away.avg)), 3, 1);
        cAway += porc(Float.valueOf(away.avg), (Float.valueOf(home.avg) + Float.valueOf(away.avg)), 3, 1);

        cHome += porc(Float.valueOf(home.slg), (Float.valueOf(home.slg) + Float.valueOf(away.slg)), 3, 1);
        cAway += porc(Float.valueOf(away.slg), (Float.valueOf(home.slg) + Float.valueOf(away.slg)), 3, 1);

        cHome += porc(Float.valueOf(home.obp), (Float.valueOf(home.obp) + Float.valueOf(away.obp)), 4, 1);
        cAway += porc(Float.valueOf(away.obp), (Float.valueOf(home.obp) + Float.valueOf(away.obp)), 4, 1);

        cHome += porc(Float.valueOf(home.sb), (Float.valueOf(home.sb) + Float.valueOf(away.sb)), 1, 1);
        cAway += porc(Float.valueOf(away.sb), (Float.valueOf(home.sb) + Float.valueOf(away.sb)), 1, 1);

        cHome += porc(Float.valueOf(home.rbi), (Float.valueOf(home.rbi) + Float.valueOf(away.rbi)), 2, 1);
        cAway += porc(Float.valueOf(away.rbi), (Float.valueOf(home.rbi) + Float.valueOf(away.rbi)), 2, 1);

        float p = 100 / (cHome + cAway);
        float pHome = p * cHome;
        float pAway = p * cAway;

        return new float[]{pHome, pAway};
    }

    /**
     * Strikeouts per inning count directly (weight 1). Runs per inning (3), walks per inning (1),
     * WHIP (4), average against (2) and ERA (2) are inverted, so the lower value earns more. The
     * weights total 13 before scaling to 100.
     */
    public float[] probPit(Pitcher home, Pitcher away) {
        float cHome = 0, cAway = 0;

        Log.i("res", "Pitchers");

        //Inverse prob
        cHome += porc(home.rIp, (home.rIp + away.rIp), 3, 2);
        cAway += porc(away.rIp, (home.rIp + away.rIp), 3, 2);

        cHome += porc(home.soIp, (home.soIp + away.soIp), 1, 1);
        cAway += porc(away.soIp, (home.soIp + away.soIp), 1, 1);

        //Inverse prob
        cHome += porc(home.bbIp, (home.bbIp + away.bbIp), 1, 2);
        cAway += porc(away.bbIp, (home.bbIp + away.bbIp), 1, 2);

        //Inverse prob
        cHome += porc(home.whip, (home.whip + away.whip), 4, 2);
        cAway += porc(away.whip, (home.whip + away.whip), 4, 2);

        //Inverse prob
        cHome += porc(home.avg, (home.avg + away.avg), 2, 2);
        cAway += porc(away.avg, (home.avg + away.avg), 2, 2);

        //Inverse prob
        cHome += porc(home.era, (home.era + away.era), 2, 2);
        cAway += porc(away.era, (home.era + away.era), 2, 2);

        float p = 100 / (cHome + cAway);
        float pHome = p * cHome;
        float pAway = p * cAway;

        return new float[]{pHome, pAway};
    }

    /**
     * Returns this side's share of the weight tPorc. Type 1 gives tPorc * current / total. Any
     * other type gives tPorc minus that, so the lower value wins. When total is 0, each side gets
     * half the weight. Example: tPorc 4, current 1.2, total 2.5 gives 1.92 for type 1 and 2.08 for
     * type 2.
     */
    public float porc(float current, float total, float tPorc, int type) {
        float res;
        if (type == 1) {
            if (total == 0)
                res = (tPorc / 2);
            else {
                res = (tPorc / total) * current;
                Log.i("res", String.valueOf(res) + " - " + String.valueOf(current) + " - " + String.valueOf(total));
            }
        } else {
            if (total == 0)
                res = (tPorc / 2);
            else {
                res = (tPorc / total) * current;
                res = tPorc - res;
                Log.i("res", String.valueOf(res) + " - " + String.valueOf(current) + " - " + String.valueOf(total));
            }
        }

        return res;
    }
}
