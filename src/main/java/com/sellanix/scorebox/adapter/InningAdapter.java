/*
 * Drives the line-score panel of a game detail screen: it inflates the panel, fills it once from
 * the stored game, and keeps redrawing it about every five seconds while MatchesAdapter.inDetail
 * and MatchesAdapter.today hold. getView inflates innings_layout, binds its views plus three score
 * views taken from the host activity, wires the log, refresh and info buttons, then calls
 * mainThread. mainThread reads the game off the UI thread and fills the batter, ball/strike/out
 * dots, bases, pitcher, per-inning grid and totals on the UI thread. For a game that is not final,
 * updateInfo arms a one-shot Timer tick that re-reads the game, calls updateView to redraw, asks
 * PitAdapter.mPitAdapter to update, and re-arms itself. The activity, game id and current Game are
 * static fields, so every instance shares the ones set last.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.PlaysActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Inning;
import com.sellanix.scorebox.util.Utils;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds direct references to every view of one inflated panel. The view fields stay null until
 * getView runs, so mainThread, updateInfo and updateView dereference them only after getView has
 * bound them.
 */
public class InningAdapter {
    /**
     * Static, so all instances share it and each constructor call replaces it; it supplies the
     * layout inflater, the activity-level score views, runOnUiThread and string resources.
     */
    static Activity context;

    View rowView;
    /**
     * Prefix for player thumbnails: batter and pitcher images load this prefix joined with the
     * player id and a ".jpg" suffix.
     */
    static String url = "url_logo";

    CircleImageView imgLive;
    ImageView imgRefresh, imgLog;
    TextView txtInning;
    TextView txtLive;
    TextView txtInfo;
    ImageView imgInfo;

    /**
     * Ball dots b1 to b4, strike dots s1 to s3 and out dots o1 to o3; each shows dot_off or the
     * coloured dot of its group.
     */
    CircleImageView b1, b2, b3, b4;
    CircleImageView s1, s2, s3;
    CircleImageView o1, o2, o3;

    /**
     * Away row: a1 to a10 are inning columns one to ten, then ar, ah, ahr and ae hold runs, hits,
     * home runs and errors, and awayTeam the display code.
     */
    TextView a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, ar, ah, ahr, ae, awayTeam;
    /**
     * Home row, laid out like the away row: h1 to h10 are the inning columns, hr, hh, hhr and he
     * the totals, homeTeam the display code.
     */
    TextView h1, h2, h3, h4, h5, h6, h7, h8, h9, h10, hr, hh, hhr, he, homeTeam;

    TextView txtRbi, txtName, txtAvg;
    /**
     * These belong to the activity's layout, not to rowView; updateView writes the scores into the
     * first two, and txtFinal carries the status text that txtInning copies when the game is not
     * live.
     */
    TextView txtScoreHome, txtScoreAway, txtFinal;

    TextView txtNamePit, txtEra;
    ImageView thumbnailBat, thumbnailPit;
    static InterstitialAd interstitial;

    RelativeLayout base1, base2, base3;
    RelativeLayout rlay_plate;
    LinearLayout lin_imgBat, lin_imgPit;
    /**
     * gameId and game are static like context. game is reassigned on background threads (the first
     * fill's thread and the timer thread) and read on the UI thread inside the posted runnables.
     */
    static String gameId;
    static Game game;


    TextView ball, strike, out;

    /**
     * Only stores the activity and the game id; nothing is inflated, fetched or scheduled until
     * getView is called.
     */
    public InningAdapter(Activity context, String game_id) {
        InningAdapter.context = context;
        gameId = game_id;
    }

    /**
     * Builds the panel and returns its root. inflate gets a null root, so the layout receives no
     * parent layout params and the attach flag has no effect; the caller is the one that adds the
     * returned view to its own container.
     */
    public View getView() {
        rowView = context.getLayoutInflater().inflate(R.layout.innings_layout, null, true);


        // These three are found on the activity rather than on rowView, so the activity's content
        // view must already contain them when getView runs; every other lookup below searches the
        // new panel.
        txtScoreAway = (TextView) context.findViewById(R.id.txtScoreAway);
        txtScoreHome = (TextView) context.findViewById(R.id.txtScoreHome);
        txtFinal = (TextView) context.findViewById(R.id.txtFinal);

        awayTeam = (TextView) rowView.findViewById(R.id.awayTeam);
        a1 = (TextView) rowView.findViewById(R.id.a1);
        a2 = (TextView) rowView.findViewById(R.id.a2);
        a3 = (TextView) rowView.findViewById(R.id.a3);
        a4 = (TextView) rowView.findViewById(R.id.a4);
        a5 = (TextView) rowView.findViewById(R.id.a5);
        a6 = (TextView) rowView.findViewById(R.id.a6);
        a7 = (TextView) rowView.findViewById(R.id.a7);
        a8 = (TextView) rowView.findViewById(R.id.a8);
        a9 = (TextView) rowView.findViewById(R.id.a9);
        a10 = (TextView) rowView.findViewById(R.id.a10);
        ar = (TextView) rowView.findViewById(R.id.ar);
        ah = (TextView) rowView.findViewById(R.id.ah);
        ahr = (TextView) rowView.findViewById(R.id.ahr);
        ae = (TextView) rowView.findViewById(R.id.ae);

        homeTeam = (TextView) rowView.findViewById(R.id.homeTeam);
        h1 = (TextView) rowView.findViewById(R.id.h1);
        h2 = (TextView) rowView.findViewById(R.id.h2);
        h3 = (TextView) rowView.findViewById(R.id.h3);
        h4 = (TextView) rowView.findViewById(R.id.h4);
        h5 = (TextView) rowView.findViewById(R.id.h5);
        h6 = (TextView) rowView.findViewById(R.id.h6);
        h7 = (TextView) rowView.findViewById(R.id.h7);
        h8 = (TextView) rowView.findViewById(R.id.h8);
        h9 = (TextView) rowView.findViewById(R.id.h9);
        h10 = (TextView) rowView.findViewById(R.id.h10);
        hr = (TextView) rowView.findViewById(R.id.hr);
        hh = (TextView) rowView.findViewById(R.id.hh);
        hhr = (TextView) rowView.findViewById(R.id.hhr);
        he = (TextView) rowView.findViewById(R.id.he);

        base1 = (RelativeLayout) rowView.findViewById(R.id.base1);
        base2 = (RelativeLayout) rowView.findViewById(R.id.base2);
        base3 = (RelativeLayout) rowView.findViewById(R.id.base3);
        rlay_plate = (RelativeLayout) rowView.findViewById(R.id.rlay_plate);

        ball = (TextView) rowView.findViewById(R.id.ball);
        strike = (TextView) rowView.findViewById(R.id.strike);
        out = (TextView) rowView.findViewById(R.id.out);


        txtName = (TextView) rowView.findViewById(R.id.txtName);
        txtAvg = (TextView) rowView.findViewById(R.id.txtAvg);
        txtInning = (TextView) rowView.findViewById(R.id.txtInning);
        txtRbi = (TextView) rowView.findViewById(R.id.txtRbi);
        thumbnailBat = (ImageView) rowView.findViewById(R.id.thumbnailBat);
        thumbnailPit = (ImageView) rowView.findViewById(R.id.thumbnailPit);
        txtNamePit = (TextView) rowView.findViewById(R.id.txtNamePit);
        txtEra = (TextView) rowView.findViewById(R.id.txtEra);

        b1 = (CircleImageView) rowView.findViewById(R.id.b1);
        b2 = (CircleImageView) rowView.findViewById(R.id.b2);
        b3 = (CircleImageView) rowView.findViewById(R.id.b3);
        b4 = (CircleImageView) rowView.findViewById(R.id.b4);

        s1 = (CircleImageView) rowView.findViewById(R.id.s1);
        s2 = (CircleImageView) rowView.findViewById(R.id.s2);
        s3 = (CircleImageView) rowView.findViewById(R.id.s3);

        o1 = (CircleImageView) rowView.findViewById(R.id.o1);
        o2 = (CircleImageView) rowView.findViewById(R.id.o2);
        o3 = (CircleImageView) rowView.findViewById(R.id.o3);

        imgLive = (CircleImageView) rowView.findViewById(R.id.imgLive);
        txtLive = (TextView) rowView.findViewById(R.id.txtLive);
        txtInfo = (TextView) rowView.findViewById(R.id.txtInfo);

        imgInfo = (ImageView) rowView.findViewById(R.id.imgInfo);
        imgRefresh = (ImageView) rowView.findViewById(R.id.imgRefresh);
        imgLog = (ImageView) rowView.findViewById(R.id.imgLog);
        lin_imgBat = (LinearLayout) rowView.findViewById(R.id.lin_imgBat);
        lin_imgPit = (LinearLayout) rowView.findViewById(R.id.lin_imgPit);

        // The extra is the game id the constructor stored, so a click before the first fetch
        // finishes needs no game.
        imgLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), PlaysActivity.class);
                intent.putExtra("gameId", gameId);
                v.getContext().startActivity(intent);
            }
        });


        // Asks the matches list to reload and hides the button. The poll tick in updateInfo shows
        // it again once it is invisible and MatchesAdapter.ready is true, so the button cannot be
        // pressed a second time before that.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MatchesAdapter.mMatches.updateGames(true);
                imgRefresh.setVisibility(View.INVISIBLE);
            }
        });
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;

                // Tests the language code of the default locale: Spanish ("es") gets the Spanish
                // dialog, and every other language gets the English one.
                if (!Locale.getDefault().getLanguage().equals("es")) {
                    message = "E - Errors\n" + "H - Hits\n" + "HR - Home Runs\n" + "S - Strikes\n" + "O - Outs\n" + "B - Balls\n" + "R - Runs Scored";
                    // The dialog needs the activity and DetailActivity.sfManager, so it can show
                    // only after DetailActivity has set that fragment manager; both language
                    // branches build the same dialog with different texts.
                    SimpleDialogFragment.createBuilder(InningAdapter.context, DetailActivity.sfManager)
                            .setTitle("Baseball Abbreviations")
                            .setMessage(message)
                            .setPositiveButtonText("OK")
                            .show();
                } else {
                    message = "E - Errores\n" + "H - Golpes a la pelota\n" + "HR - Home Runs\n" + "S - Strikes\n" + "O - Outs\n" + "B - Bolas\n" + "R - Carreras anotadas";
                    SimpleDialogFragment.createBuilder(InningAdapter.context, DetailActivity.sfManager)
                            .setTitle("Abreviaturas de Beisbol")
                            .setMessage(message)
                            .setPositiveButtonText("Aceptar")
                            .show();
                }


            }
        });

        // The first fill starts before the view is returned and attached; its view changes are
        // posted to the UI thread, so they land after the caller has added rowView.
        mainThread();
        return rowView;

    }


    /**
     * Blink phase of the live marker, flipped on each in-play updateView. Starting at true makes
     * the first in-play redraw show red text and the red background image.
     */
    public boolean colorBlack = true;


    /**
     * Fetches the game by id and fills the whole panel once: batter, counts, bases, pitcher,
     * inning grid, totals and team codes. The game is read on a minimum-priority thread and the
     * panel is filled on the UI thread; the five-second poll starts only when the game is not final.
     */
    public void mainThread() {
        // The thread object is local, so each call to mainThread starts its own fetch and, for a
        // game that is not final, its own poll chain through updateInfo.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Utils.getGameItem runs here, off the UI thread, and its result replaces the
                // shared static game before the posted UI runnable reads it.
                game = Utils.getGameItem(gameId);
                // The fill itself runs on the UI thread, like updateView; only the game read
                // above stays on this thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                // Splits on game.fin: a game that is not final gets its batter, counts and bases
                // drawn from the game, and a final one has all of them blanked.
                if (!game.fin) {

                    // An empty batter name skips this whole batter block, leaving the batter
                    // texts, thumbnail and listener as the layout or an earlier call left them;
                    // the counts and bases below are drawn either way.
                    if (!game.onBatName.equals("")) {

                        // Between half-innings the batter is blanked and the counts and bases are
                        // forced to zero and empty on the shared game object. These writes come
                        // before the dot and base drawing below, which reads the same fields, so
                        // every dot goes off and every base turns white.
                        if (game.inning_state.equals("Middle") || game.inning_state.equals("End")) {
                            // DetailActivity.showImg chooses between loading a thumbnail and
                            // hiding it; this class sets the thumbnail to GONE but never back to
                            // visible, so once hidden it stays hidden for this panel.
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage("url", thumbnailBat);
                                // The empty listener replaces any earlier one that opened a player
                                // page, so tapping the batter area does nothing while no batter is
                                // up.
                                lin_imgBat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            } else {
                                thumbnailBat.setVisibility(View.GONE);
                            }
                            txtName.setText("");
                            txtAvg.setText("");
                            txtRbi.setText("");
                            game.ball = "0";
                            game.strike = "0";
                            game.out = "0";

                            game.base1 = false;
                            game.base2 = false;
                            game.base3 = false;
                        } else {
                            if (DetailActivity.showImg) {
                                // The address joins the static prefix, the batter id and ".jpg";
                                // the image loader fetches it asynchronously into thumbnailBat.
                                ImageLoader.getInstance().displayImage(url + game.onBatId + ".jpg", thumbnailBat);
                                // Tapping the batter area opens the player's page through an
                                // ACTION_VIEW intent. The id is read from the shared game at tap
                                // time, so it follows the latest fetch rather than the one that
                                // was current when the listener was set.
                                lin_imgBat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" +  game.onBatId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                thumbnailBat.setVisibility(View.GONE);
                            }
                            txtName.setText(game.onBatName);
                            // Values are concatenated exactly as stored, with no formatting: an
                            // average of .300 and an on-base value of .350 read "AVG: .300 OBP:
                            // .350".
                            txtAvg.setText("AVG: " + game.onBatAvg + " OBP: " + game.onBatObp);
                            // With 2 RBI, 1 hit and 3 at-bats this reads "RBI: 2 H: 1  AB: 3",
                            // with two spaces before AB as written.
                            txtRbi.setText("RBI: " + game.onBatRbi + " H: " + game.onBatHits + "  AB: " + game.onBatAb);
                        }

                    }

                    // The ball, strike and out images are drawn inside this nested UI runnable,
                    // which runs at once here; the base colours below follow it.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Each count group is parsed in its own try block. An unparsable
                                // ball value throws before the loop, so the four ball dots keep
                                // their previous images while the strike and out groups are still
                                // drawn.
                                int cnt = Integer.parseInt(game.ball);

                                // A view lights when its position is below the count. With
                                // game.ball "2", b1 and b2 get dot_ball and b3 and b4
                                // get dot_off. A count of 4 or more lights all four, and 0 or
                                // less lights none.
                                for (int i = 0; i < 4; i++) {
                                    switch (i) {
                                        case 0:
                                            if (i >= cnt) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b1);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b1);
                                            }
                                            break;
                                        case 1:
                                            if (i >= cnt) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b2);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b2);
                                            }
                                            break;
                                        case 2:
                                            if (i >= cnt) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b3);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b3);
                                            }
                                            break;

                                        case 3:
                                            if (i >= cnt) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b4);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b4);
                                            }
                                            break;
                                        default:
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // Same rule with three views. With "1", s1 gets dot_strike
                                // and s2 and s3 get dot_off.
                                int sCount = Integer.parseInt(game.strike);
                                for (int i = 0; i < 3; i++) {
                                    switch (i) {
                                        case 0:
                                            if (i >= sCount) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s1);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_strike, s1);
                                            }
                                            break;
                                        case 1:
                                            if (i >= sCount) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s2);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_strike, s2);
                                            }
                                            break;
                                        case 2:
                                            if (i >= sCount) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s3);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_strike, s3);
                                            }
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }

                            try {
                                // With "3", all of o1 to o3 get dot_out. Any larger
                                // value looks the same.
                                int oCount = Integer.parseInt(game.out);
                                for (int i = 0; i < 3; i++) {
                                    switch (i) {
                                        case 0:
                                            if (i >= oCount) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o1);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_out, o1);
                                            }
                                            break;
                                        case 1:
                                            if (i >= oCount) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o2);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_out, o2);
                                            }
                                            break;
                                        case 2:
                                            if (i >= oCount) {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o3);
                                            } else {
                                                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_out, o3);
                                            }
                                            break;
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });


                    // Each base is coloured from its own flag: R.color.base when set, white
                    // otherwise. With base1 and base3 true and base2 false, base1 and base3 get
                    // the base colour and base2 turns white. The loop and switch do the same as
                    // three plain if statements.
                    for (int i = 0; i < 3; i++) {
                        switch (i) {
                            case 0:
                                if (game.base1) {
                                    base1.setBackgroundColor(Utils.getColor(R.color.base));
                                } else {
                                    base1.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            case 1:
                                if (game.base2) {
                                    base2.setBackgroundColor(Utils.getColor(R.color.base));
                                } else {
                                    base2.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            case 2:
                                if (game.base3) {
                                    base3.setBackgroundColor(Utils.getColor(R.color.base));
                                } else {
                                    base3.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            default:
                        }
                    }
                } else {
                    // Final game: every count view is reset to dot_off and every base
                    // to white. Refresh and info are hidden, since no further updates are
                    // expected.
                    if (DetailActivity.showImg) {
                        ImageLoader.getInstance().displayImage("url", thumbnailBat);
                        lin_imgBat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        thumbnailBat.setVisibility(View.GONE);
                    }
                    txtName.setText("");
                    txtAvg.setText("");
                    txtRbi.setText("");
                    // These resets land on the shared game object, so anything reading game.ball
                    // or the base flags sees zero and false until game is assigned again.
                    game.ball = "0";
                    game.strike = "0";
                    game.out = "0";
                    game.base1 = false;
                    game.base2 = false;
                    game.base3 = false;
                    // All ten dots are set to dot_off directly, without parsing any count, so a
                    // final game shows an empty count whatever values were stored.
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b1);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b2);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b3);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b4);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s1);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s2);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s3);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o1);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o2);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o3);
                    base1.setBackgroundColor(Color.WHITE);
                    base2.setBackgroundColor(Color.WHITE);
                    base3.setBackgroundColor(Color.WHITE);
                    // txtFinal is an activity view, and whatever text it holds now, set by the
                    // host or by an earlier updateView, becomes the inning label.
                    txtInning.setText(txtFinal.getText());

                    // Both are hidden, and no poll starts from this fill for a final game, so this
                    // fill leaves nothing that would show them again.
                    txtInfo.setVisibility(View.INVISIBLE);
                    imgRefresh.setVisibility(View.INVISIBLE);
                }

                // Row 0 holds home runs per inning and row 1 away runs, ten columns each. Cells
                // with no Inning record stay null, and TextView shows a null text as empty, so
                // unplayed innings appear blank.
                String innings[][] = new String[2][10];

                // Reads every stored Inning row whose game_id equals gameId, ordered by inning id
                // ascending. This database read runs inside the UI runnable, on the UI thread.
                List<Inning> l_innings = Inning.find(Inning.class, "game_id = ?", new String[]{gameId}, "", "inning_id asc", "");

                // inningId is used directly as the column index, so ids run from 0 for the first
                // column to 9 for the tenth. If two rows share an id, the one read later
                // overwrites the earlier cell.
                for (int i = 0; i < l_innings.size(); i++) {
                    Inning in = l_innings.get(i);
                    innings[0][in.inningId] = in.home;
                    innings[1][in.inningId] = in.away;
                }

                // With no rows the pitcher block, the grid colours and the grid texts are all left
                // as they were; only the info, inning label, totals and team codes below are
                // written.
                if (l_innings.size() > 0){
                    // inn stays -1 for a final game, and since the column index never goes below
                    // 0, no cell gets highlighted then.
                    boolean isTop = false;
                    int inn = -1;

                    if (!game.fin) {

                        // game.inning is one-based while the columns are zero-based: inning "7"
                        // gives inn 6, which matches h7 or a7.
                        inn = Integer.parseInt(game.inning) - 1;

                        // Only the exact text "Top" counts as the top half; any other state,
                        // including Middle and End, highlights the home row and shows the away
                        // pitcher.
                        if (game.inning_state.equals("Top")) {
                            isTop = true;
                        }

                        String pId, pName, pInfo;
                        // The pitcher shown belongs to the side not batting. In the top half the
                        // home pitcher is shown, otherwise the away one. Example: state "Top",
                        // inning "3" shows pitcherHomeName with "W-L: " plus its stat and " ERA: "
                        // plus its ERA, and highlights a3.
                        if (!isTop) {
                            pId = game.pitcherAwayCode;
                            pName = game.pitcherAwayName;
                            pInfo = "W-L: " + game.pitcherAwayStat + " ERA: " + game.pitcherAwayEra;
                        } else {
                            pId = game.pitcherHomeCode;
                            pName = game.pitcherHomeName;
                            pInfo = "W-L: " + game.pitcherHomeStat + " ERA: " + game.pitcherHomeEra;
                        }

                        if (DetailActivity.showImg) {
                            ImageLoader.getInstance().displayImage(url + pId + ".jpg", thumbnailPit);
                            // The anonymous listener captures this final copy of the id; each fill
                            // replaces the listener with one for the pitcher current at that fill.
                            final String pId_ = pId;
                            lin_imgPit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("http://m.mlb.com/player/" + pId_));
                                    v.getContext().startActivity(i);
                                }
                            });
                        } else {
                            thumbnailPit.setVisibility(View.GONE);
                        }
                        txtNamePit.setText(pName);
                        txtEra.setText(pInfo);
                    } else {
                        // A final game clears the pitcher name and line and gives the pitcher area
                        // an empty listener, so no old pitcher page opens from it.
                        String pName = "";
                        String pInfo = "";
                        if (DetailActivity.showImg) {
                            ImageLoader.getInstance().displayImage("url", thumbnailPit);
                            lin_imgPit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        } else {
                            thumbnailPit.setVisibility(View.GONE);
                        }
                        txtNamePit.setText(pName);
                        txtEra.setText(pInfo);
                    }
                    // Every column is reset to primary_dark first, so on later fills only the
                    // current inning's cell ends up with white_a; without this, the highlight of
                    // an earlier inning would stay once the inning moves on.
                    h1.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h2.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h3.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h4.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h5.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h6.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h7.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h8.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h9.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h10.setBackgroundColor(Utils.getColor(R.color.primary_dark));

                    a1.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a2.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a3.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a4.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a5.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a6.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a7.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a8.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a9.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a10.setBackgroundColor(Utils.getColor(R.color.primary_dark));

                    // i = 0 fills the home views h1 to h10 and i = 1 the away views a1 to a10;
                    // column j goes to the view numbered j + 1.
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 10; j++) {
                            String info = innings[i][j];
                            if (i == 0) {
                                switch (j) {
                                    case 0:
                                        // A cell is highlighted when its row is the batting side
                                        // and its column is inn, so at most one of the twenty
                                        // cells matches on any fill.
                                        if (!isTop && j == inn) {
                                            h1.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h1.setText(info);
                                        break;
                                    case 1:
                                        if (!isTop && j == inn) {
                                            h2.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h2.setText(info);
                                        break;
                                    case 2:
                                        if (!isTop && j == inn) {
                                            h3.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h3.setText(info);
                                        break;
                                    case 3:
                                        if (!isTop && j == inn) {
                                            h4.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h4.setText(info);
                                        break;
                                    case 4:
                                        if (!isTop && j == inn) {
                                            h5.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h5.setText(info);
                                        break;
                                    case 5:
                                        if (!isTop && j == inn) {
                                            h6.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h6.setText(info);
                                        break;
                                    case 6:
                                        if (!isTop && j == inn) {
                                            h7.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h7.setText(info);
                                        break;
                                    case 7:
                                        if (!isTop && j == inn) {
                                            h8.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h8.setText(info);
                                        break;
                                    case 8:
                                        if (!isTop && j == inn) {
                                            h9.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h9.setText(info);
                                        break;
                                    case 9:
                                        if (!isTop && j == inn) {
                                            h10.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h10.setText(info);
                                        break;
                                }
                            } else {
                                switch (j) {
                                    case 0:
                                        // Away cells use the opposite test: in "Top 5", inn is 4
                                        // and a5 is the cell highlighted, while every home cell
                                        // keeps primary_dark.
                                        if (isTop && j == inn) {
                                            a1.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a1.setText(info);
                                        break;
                                    case 1:
                                        if (isTop && j == inn) {
                                            a2.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a2.setText(info);
                                        break;
                                    case 2:
                                        if (isTop && j == inn) {
                                            a3.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a3.setText(info);
                                        break;
                                    case 3:
                                        if (isTop && j == inn) {
                                            a4.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a4.setText(info);
                                        break;
                                    case 4:
                                        if (isTop && j == inn) {
                                            a5.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a5.setText(info);
                                        break;
                                    case 5:
                                        if (isTop && j == inn) {
                                            a6.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a6.setText(info);
                                        break;
                                    case 6:
                                        if (isTop && j == inn) {
                                            a7.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a7.setText(info);
                                        break;
                                    case 7:
                                        if (isTop && j == inn) {
                                            a8.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a8.setText(info);
                                        break;
                                    case 8:
                                        if (isTop && j == inn) {
                                            a9.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a9.setText(info);
                                        break;
                                    case 9:
                                        if (isTop && j == inn) {
                                            a10.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a10.setText(info);
                                        break;
                                }
                            }


                        }
                    }
                }

                // The text is written even when the final branch hid txtInfo above; it is then set
                // but not visible.
                txtInfo.setText(game.infoGame);
                if (!game.fin) {
                    // Joins state and number with one space, for example "Top 3".
                    txtInning.setText(game.inning_state + " " + game.inning);
                } else {
                    // Same copy as in the final branch, so a final game's inning label again ends
                    // up equal to txtFinal's text.
                    txtInning.setText(txtFinal.getText());
                }

                // Home totals: runs, hits, home runs and errors go to the four views after the
                // inning columns; the away totals follow the same order.
                hr.setText(game.resultHome);
                hh.setText(game.hitsHome);
                hhr.setText(game.hrHome);
                he.setText(game.errorHome);

                ar.setText(game.resultAway);
                ah.setText(game.hitsAway);
                ahr.setText(game.hrAway);
                ae.setText(game.errorAway);

                // Team codes pass through getCode and are upper-cased, so "sdn" shows as "SD" and
                // an unlisted code such as "abc" shows as "ABC".
                homeTeam.setText(getCode(game.homeCode).toUpperCase());
                awayTeam.setText(getCode(game.awayCode).toUpperCase());
                    }
                });


                // Runs on the background thread right after the fill is posted, without waiting
                // for it to finish; a game that is not final starts the poll, whose first tick
                // comes five seconds later.
                if (!game.fin) {
                    updateInfo();
                }
            }
        });
        // Minimum priority keeps the database read behind the UI thread's work.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Maps a fixed set of three-letter codes to their display codes and returns every other code
     * unchanged. Matching is exact and case-sensitive, and the code must not be null since equals
     * is called on it. Example: "nya" gives "nyy", which the callers upper-case to "NYY".
     */
    public String getCode(String code) {
        String res = code;
        if (code.equals("sdn")) {
            res = "sd";
        } else if (code.equals("nya")) {
            res = "nyy";
        } else if (code.equals("kca")) {
            res = "kc";
        } else if (code.equals("sfn")) {
            res = "sf";
        } else if (code.equals("cha")) {
            res = "cws";
        } else if (code.equals("nyn")) {
            res = "nym";
        } else if (code.equals("lan")) {
            res = "la";
        } else if (code.equals("sln")) {
            res = "stl";
        } else if (code.equals("tba")) {
            res = "tb";
        } else if (code.equals("chn")) {
            res = "chc";
        } else if (code.equals("ana")) {
            res = "laa";
        }
        return res;
    }

    /**
     * Arms one poll tick five seconds ahead, but only while MatchesAdapter.inDetail and
     * MatchesAdapter.today are both true; once either is false when a tick re-arms, the chain
     * ends. The tick runs on the Timer's own thread, re-reads the game, redraws through
     * updateView, updates the pitch panel and calls updateInfo again, so ticks repeat every five
     * seconds plus the tick's own run time.
     */
    public void updateInfo() {
        if (MatchesAdapter.inDetail && MatchesAdapter.today) {
            // Declared final so the task can cancel its own timer; a new Timer, and so a new timer
            // thread, is made for every tick.
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs this one tick only, so its thread ends when the tick is done.
                    timer.cancel();
                    Log.i("inning", "Fragment Inning Visible");
                    // The refresh button reappears only after something hid it (a click or a
                    // non-live redraw) and only once MatchesAdapter.ready is true. The visibility
                    // is read on the timer thread, while the change itself is posted to the UI
                    // thread.
                    if (imgRefresh.getVisibility() == View.INVISIBLE) {
                        if (MatchesAdapter.ready) {
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imgRefresh.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                    // The fresh game goes into the shared field before updateView runs, and
                    // updateView then reads it once more itself before posting the redraw.
                    game = Utils.getGameItem(gameId);
                    updateView();
                    // PitAdapter.mPitAdapter is a static instance; it is updated from this timer
                    // thread on every tick, after this panel's redraw has been posted.
                    PitAdapter.mPitAdapter.updateInfo();
                    // Re-arms the loop from inside the tick. Each cycle creates a new Timer rather
                    // than reusing one; the old one was cancelled at the start of its tick.
                    updateInfo();
                }
            };
            // 5 * 1000 ms is five seconds, and schedule with only a delay runs the task once,
            // which is why each tick re-arms through updateInfo.
            timer.schedule(task, 5 * 1000);
        }
    }

    /**
     * Re-reads the game on the calling thread, then redraws the panel on the UI thread. Unlike the
     * first fill it splits on game.inPlay instead of game.fin, blinks the live marker, writes the
     * activity's score and status views, and rebuilds the grid with the current inning highlighted
     * when inning rows exist.
     */
    public void updateView() {
        game = Utils.getGameItem(gameId);
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // inPlay selects the live drawing; a game that is not in play, whether final,
                // canceled, postponed or none of these, takes the blanking branch below.
                if (game.inPlay) {
                    // Each in-play redraw flips colorBlack, alternating red text with the red
                    // image and black text with the black image. Starting from true, the first
                    // tick shows red, the second black and the third red again, so the marker
                    // blinks at the poll rate.
                    if (colorBlack) {
                        colorBlack = false;
                        txtLive.setTextColor(Utils.getColor(R.color.customRed));
                        // Picasso loads the drawable resized to list_detail_image_size on both
                        // sides, centred inside, into imgLive.
                        Picasso.with(context).load(R.drawable.bkg_red).resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().into(imgLive);
                    } else {
                        colorBlack = true;
                        txtLive.setTextColor(Color.BLACK);
                        Picasso.with(context).load(R.drawable.bkg_black).resizeDimen(R.dimen.list_detail_image_size, R.dimen.list_detail_image_size).centerInside().into(imgLive);
                    }


                    // Unlike the non-live branch, txtInfo's visibility is not touched here, so a
                    // txtInfo that was hidden earlier stays hidden while its text keeps updating.
                    txtInfo.setText(game.infoGame);

                    txtInning.setText(game.inning_state + " " + game.inning);
                    // The batter, count and base drawing repeats the first fill's rules, and
                    // between half-innings the counts and bases are again reset on game before
                    // they are drawn.
                    if (!game.onBatName.equals("")) {
                        if (game.inning_state.equals("Middle") || game.inning_state.equals("End")) {
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage("url", thumbnailBat);
                                lin_imgBat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                            } else {
                                thumbnailBat.setVisibility(View.GONE);
                            }
                            txtName.setText("");
                            txtAvg.setText("");
                            txtRbi.setText("");
                            game.ball = "0";
                            game.strike = "0";
                            game.out = "0";
                            game.base1 = false;
                            game.base2 = false;
                            game.base3 = false;
                        } else {
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage(url + game.onBatId + ".jpg", thumbnailBat);
                                lin_imgBat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" +  game.onBatId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                thumbnailBat.setVisibility(View.GONE);
                            }
                            txtName.setText(game.onBatName);
                            txtAvg.setText("AVG: " + game.onBatAvg + " OBP: " + game.onBatObp);
                            txtRbi.setText("RBI: " + game.onBatRbi + " H: " + game.onBatHits + "  AB: " + game.onBatAb);

                        }

                    }

                    // Same rule as the first fill: dot i lights when i is below the parsed count,
                    // and an unparsable value leaves that group's dots as they were.
                    try {
                        int cnt = Integer.parseInt(game.ball);

                        for (int i = 0; i < 4; i++) {
                            switch (i) {
                                case 0:
                                    if (i >= cnt) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b1);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b1);
                                    }
                                    break;
                                case 1:
                                    if (i >= cnt) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b2);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b2);
                                    }
                                    break;
                                case 2:
                                    if (i >= cnt) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b3);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b3);
                                    }
                                    break;

                                case 3:
                                    if (i >= cnt) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b4);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_ball, b4);
                                    }
                                    break;
                                default:
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        int sCount = Integer.parseInt(game.strike);
                        for (int i = 0; i < 3; i++) {
                            switch (i) {
                                case 0:
                                    if (i >= sCount) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s1);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_strike, s1);
                                    }
                                    break;
                                case 1:
                                    if (i >= sCount) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s2);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_strike, s2);
                                    }
                                    break;
                                case 2:
                                    if (i >= sCount) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s3);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_strike, s3);
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        int oCount = Integer.parseInt(game.out);
                        for (int i = 0; i < 3; i++) {
                            switch (i) {
                                case 0:
                                    if (i >= oCount) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o1);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_out, o1);
                                    }
                                    break;
                                case 1:
                                    if (i >= oCount) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o2);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_out, o2);
                                    }
                                    break;
                                case 2:
                                    if (i >= oCount) {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o3);
                                    } else {
                                        ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_out, o3);
                                    }
                                    break;
                            }
                        }
                    } catch (Exception e) {
                    }

                    // Bases are coloured from the game's flags after any half-inning reset above,
                    // so between half-innings all three turn white.
                    for (int i = 0; i < 3; i++) {
                        switch (i) {
                            case 0:
                                if (game.base1) {
                                    base1.setBackgroundColor(Utils.getColor(R.color.base));
                                } else {
                                    base1.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            case 1:
                                if (game.base2) {
                                    base2.setBackgroundColor(Utils.getColor(R.color.base));
                                } else {
                                    base2.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            case 2:
                                if (game.base3) {
                                    base3.setBackgroundColor(Utils.getColor(R.color.base));
                                } else {
                                    base3.setBackgroundColor(Color.WHITE);
                                }
                                break;
                            default:
                        }
                    }

                    // status MA/MF shows the challenge text, IR the delayed text, otherwise the inning
                    if (game.status_ind.equals("MA") || game.status_ind.equals("MF")) {
                        txtFinal.setText(context.getString(R.string.challenge));
                    } else if (game.status_ind.equals("IR")) {
                        txtFinal.setText(context.getString(R.string.delayed));
                    } else {
                        // For example "Top 3". This text stays in txtFinal, and the non-live
                        // branch copies it into txtInning if the game stops being in play without
                        // being final, canceled or postponed.
                        txtFinal.setText(game.inning_state + " " + game.inning);
                    }
                } else {
                    // Not in play: the batter, all ten count dots and the three bases are blanked
                    // exactly as in the first fill's final branch.
                    if (DetailActivity.showImg) {
                        ImageLoader.getInstance().displayImage("url", thumbnailBat);
                        lin_imgBat.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        thumbnailBat.setVisibility(View.GONE);
                    }
                    txtName.setText("");
                    txtAvg.setText("");
                    txtRbi.setText("");
                    game.ball = "0";
                    game.strike = "0";
                    game.out = "0";
                    game.base1 = false;
                    game.base2 = false;
                    game.base3 = false;
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b1);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b2);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b3);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, b4);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s1);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s2);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, s3);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o1);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o2);
                    ImageLoader.getInstance().displayImage("drawable://" + R.drawable.dot_off, o3);
                    base1.setBackgroundColor(Color.WHITE);
                    base2.setBackgroundColor(Color.WHITE);
                    base3.setBackgroundColor(Color.WHITE);
                    // The status order is final, then canceled, then postponed; when none of them
                    // is set, txtFinal keeps its previous text, which is then copied below.
                    if (game.fin) {
                        txtFinal.setText("FINAL");
                    } else if (game.canceled) {
                        txtFinal.setText(context.getString(R.string.canceled));
                    } else if (game.postponed) {
                        txtFinal.setText(context.getString(R.string.postponed));
                    }
                    // txtInning copies whatever txtFinal holds after the status step above.
                    txtInning.setText(txtFinal.getText());

                    // Both are hidden here, but the poll goes on since updateInfo checks only the
                    // MatchesAdapter flags; the next tick can show imgRefresh again once
                    // MatchesAdapter.ready is true.
                    txtInfo.setVisibility(View.INVISIBLE);
                    imgRefresh.setVisibility(View.INVISIBLE);
                }


                // The header scores in the activity layout are written only here, not in the first
                // fill, so until the first tick they show whatever the activity put there.
                txtScoreAway.setText(game.resultAway);
                txtScoreHome.setText(game.resultHome);

                hr.setText(game.resultHome);
                hh.setText(game.hitsHome);
                hhr.setText(game.hrHome);
                he.setText(game.errorHome);

                ar.setText(game.resultAway);
                ah.setText(game.hitsAway);
                ahr.setText(game.hrAway);
                ae.setText(game.errorAway);

                homeTeam.setText(getCode(game.homeCode).toUpperCase());
                awayTeam.setText(getCode(game.awayCode).toUpperCase());

                // The grid rebuild repeats the first fill, with the same database query now
                // running on the UI thread on every tick.
                String innings[][] = new String[2][10];

                List<Inning> l_innings = Inning.find(Inning.class, "game_id = ?", new String[]{gameId}, "", "inning_id asc", "");

                for (int i = 0; i < l_innings.size(); i++) {
                    Inning in = l_innings.get(i);
                    innings[0][in.inningId] = in.home;
                    innings[1][in.inningId] = in.away;
                }

                if (l_innings.size() > 0){
                    boolean isTop = false;
                    int inn = -1;

                    if (!game.fin) {
                        // Same mapping as the first fill: inning "4" with state "Top" gives inn 3,
                        // highlights a4 and shows the home pitcher.
                        inn = Integer.parseInt(game.inning) - 1;

                        if (game.inning_state.equals("Top")) {
                            isTop = true;
                        }

                        String pId, pName, pInfo;
                        if (!isTop) {
                            pId = game.pitcherAwayCode;
                            pName = game.pitcherAwayName;
                            pInfo = "W-L: " + game.pitcherAwayStat + " ERA: " + game.pitcherAwayEra;
                        } else {
                            pId = game.pitcherHomeCode;
                            pName = game.pitcherHomeName;
                            pInfo = "W-L: " + game.pitcherHomeStat + " ERA: " + game.pitcherHomeEra;
                        }
                        if (DetailActivity.showImg) {
                            ImageLoader.getInstance().displayImage(url + pId + ".jpg", thumbnailPit);
                            final String pId_ = pId;
                            lin_imgPit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("http://m.mlb.com/player/" + pId_));
                                    v.getContext().startActivity(i);
                                }
                            });
                        } else {
                            thumbnailPit.setVisibility(View.GONE);
                        }
                        txtNamePit.setText(pName);
                        txtEra.setText(pInfo);
                    } else {
                        String pName = "";
                        String pInfo = "";
                        if (DetailActivity.showImg) {
                            ImageLoader.getInstance().displayImage("url", thumbnailPit);
                            lin_imgPit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                        } else {
                            thumbnailPit.setVisibility(View.GONE);
                        }
                        txtNamePit.setText(pName);
                        txtEra.setText(pInfo);
                    }


                    // Resetting all twenty backgrounds on each tick clears the previous highlight:
                    // when the state moves from "Top 4" to another state of inning 4, a4 returns
                    // to primary_dark and h4 gets white_a.
                    h1.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h2.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h3.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h4.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h5.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h6.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h7.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h8.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h9.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    h10.setBackgroundColor(Utils.getColor(R.color.primary_dark));

                    a1.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a2.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a3.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a4.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a5.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a6.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a7.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a8.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a9.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    a10.setBackgroundColor(Utils.getColor(R.color.primary_dark));

                    // Cell texts are rewritten on every tick, so an inning row stored since the
                    // last tick shows up now, and a cell with no row is set blank.
                    for (int i = 0; i < 2; i++) {
                        for (int j = 0; j < 10; j++) {
                            String info = innings[i][j];
                            if (i == 0) {
                                switch (j) {
                                    case 0:
                                        if (!isTop && j == inn) {
                                            h1.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h1.setText(info);
                                        break;
                                    case 1:
                                        if (!isTop && j == inn) {
                                            h2.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h2.setText(info);
                                        break;
                                    case 2:
                                        if (!isTop && j == inn) {
                                            h3.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h3.setText(info);
                                        break;
                                    case 3:
                                        if (!isTop && j == inn) {
                                            h4.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h4.setText(info);
                                        break;
                                    case 4:
                                        if (!isTop && j == inn) {
                                            h5.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h5.setText(info);
                                        break;
                                    case 5:
                                        if (!isTop && j == inn) {
                                            h6.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h6.setText(info);
                                        break;
                                    case 6:
                                        if (!isTop && j == inn) {
                                            h7.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h7.setText(info);
                                        break;
                                    case 7:
                                        if (!isTop && j == inn) {
                                            h8.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h8.setText(info);
                                        break;
                                    case 8:
                                        if (!isTop && j == inn) {
                                            h9.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h9.setText(info);
                                        break;
                                    case 9:
                                        if (!isTop && j == inn) {
                                            h10.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        h10.setText(info);
                                        break;
                                }
                            } else {
                                switch (j) {
                                    case 0:
                                        if (isTop && j == inn) {
                                            a1.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a1.setText(info);
                                        break;
                                    case 1:
                                        if (isTop && j == inn) {
                                            a2.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a2.setText(info);
                                        break;
                                    case 2:
                                        if (isTop && j == inn) {
                                            a3.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a3.setText(info);
                                        break;
                                    case 3:
                                        if (isTop && j == inn) {
                                            a4.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a4.setText(info);
                                        break;
                                    case 4:
                                        if (isTop && j == inn) {
                                            a5.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a5.setText(info);
                                        break;
                                    case 5:
                                        if (isTop && j == inn) {
                                            a6.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a6.setText(info);
                                        break;
                                    case 6:
                                        if (isTop && j == inn) {
                                            a7.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a7.setText(info);
                                        break;
                                    case 7:
                                        if (isTop && j == inn) {
                                            a8.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a8.setText(info);
                                        break;
                                    case 8:
                                        if (isTop && j == inn) {
                                            a9.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a9.setText(info);
                                        break;
                                    case 9:
                                        if (isTop && j == inn) {
                                            a10.setBackgroundColor(Utils.getColor(R.color.white_a));
                                        }
                                        a10.setText(info);
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
