/*
 * Builds and refreshes a view that compares the home and away pitchers of one game, season by
 * season. getView inflates the layout, wires the thumbnail, info and season-segment listeners, and
 * loads the game. It then runs setFields, setText, getImg and updateInfo in that order, because
 * setText and getImg read the indexes idxH and idxA that setFields resets. setText reads Pitcher
 * rows on a worker thread and posts the text back to the UI thread. It also posts the green, red
 * or gray comparison colours that validaStatsInt and validaStatsFloat choose. The context, game
 * id, game and season indexes are static, so every instance shares them, and mPitAdapter holds the
 * newest instance.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Pitcher;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.PitcherService;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.Locale;

/**
 * Not a list adapter: getView returns one whole inflated view. updateInfo is public, so it can be
 * called again later to pick up a change of starting pitcher.
 */
public class PitAdapter {

    /**
     * Text views come in home/away pairs and are filled by setText. The ERA, SO, AVG, BB, WHIP and
     * WP pairs also get a comparison background from validaStatsInt or validaStatsFloat.
     */
    TextView txtPitcherAway, txtPitcherHome, txtIPAway, txtIPHome,
            txtWinAway, txtWinHome, txtERAAway, txtERAHome,
            txtSOAway, txtSOHome, txtAVGPitchAway, txtAVGPitchHome,
            txtBBAway, txtBBHome, txtWhipAway, txtWhipHome,
            txtWPAway, txtWPHome, txtStatsYear;
    LinearLayout lin_stats, lin_imgHome, lin_imgAway;
    ImageView thumbnailHome, thumbnailAway, imgInfo;

    /**
     * Each side has one segmented group of three radio buttons. setFields labels them with seasons
     * or "-", depending on how many Pitcher rows exist for that pitcher.
     */
    SegmentedGroup btnSeasonH, btnSeasonA;
    RadioButton btnH1, btnH2, btnH3, btnA1, btnA2, btnA3;
    /**
     * These are static, so constructing a second PitAdapter changes the activity and game id seen
     * by the first one as well.
     */
    static Activity context;
    static String gameId;
    /**
     * Replaced by updateInfo when a pitcher change is detected. The click handlers read it at
     * click time, so they follow the replacement.
     */
    static Game game;
    /**
     * Prefix for the thumbnail address; getImg appends the pitcher's playerId and ".jpg" to it.
     */
    static String urlPitcher = "url_logo";

    private String mStats[] = new String[]{"ERA", "SO", "AVG", "BB", "BK", "WHIP", "WP"};
    /**
     * The constructor sets this, so it always points at the most recently constructed instance.
     */
    public static PitAdapter mPitAdapter;
    /**
     * Position of the shown row in a pitcher's rows sorted by year descending: 0 is the newest,
     * and the segments reach at most 2. setFields sets 99 when a pitcher has no rows, which makes
     * setText fall back to the "-" row.
     */
    public static int idxH = 0, idxA = 0;

    /**
     * Set to true after each setText pass that is still current when its colours are applied; this
     * class only ever sets it to true.
     */
    public static boolean change = false;
    /**
     * True while no pitcher refresh is pending. updateInfo sets it to false when it starts a
     * PitcherService request and back to true once the "currentPitcher" update reports a true
     * status.
     */
    boolean lastUpdate = true;

    /**
     * Stores both arguments in the static fields and registers this instance in mPitAdapter;
     * nothing is queried until getView runs.
     */
    public PitAdapter(Activity context, String gameId) {
        this.context = context;
        this.gameId = gameId;

        mPitAdapter = this;
    }

    /**
     * Inflates pit_layout, binds every view, and attaches the listeners. It then loads the game
     * and fills the view through setFields, setText, getImg and updateInfo.
     */
    public View getView() {

        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.pit_layout, null, true);
        txtPitcherAway = (TextView) rowView.findViewById(R.id.txtPitcherAway);
        txtPitcherHome = (TextView) rowView.findViewById(R.id.txtPitcherHome);
        txtIPAway = (TextView) rowView.findViewById(R.id.txtIPAway);
        txtIPHome = (TextView) rowView.findViewById(R.id.txtIPHome);
        txtWinAway = (TextView) rowView.findViewById(R.id.txtWinAway);
        txtWinHome = (TextView) rowView.findViewById(R.id.txtWinHome);
        txtERAAway = (TextView) rowView.findViewById(R.id.txtERAAway);
        txtERAHome = (TextView) rowView.findViewById(R.id.txtERAHome);
        txtSOAway = (TextView) rowView.findViewById(R.id.txtSOAway);
        txtSOHome = (TextView) rowView.findViewById(R.id.txtSOHome);
        txtAVGPitchAway = (TextView) rowView.findViewById(R.id.txtAVGPitchAway);
        txtAVGPitchHome = (TextView) rowView.findViewById(R.id.txtAVGPitchHome);
        txtBBAway = (TextView) rowView.findViewById(R.id.txtBBAway);
        txtBBHome = (TextView) rowView.findViewById(R.id.txtBBHome);
        txtWhipAway = (TextView) rowView.findViewById(R.id.txtWhipAway);
        txtWhipHome = (TextView) rowView.findViewById(R.id.txtWhipHome);
        txtWPAway = (TextView) rowView.findViewById(R.id.txtWPAway);
        txtWPHome = (TextView) rowView.findViewById(R.id.txtWPHome);
        txtStatsYear = (TextView) rowView.findViewById(R.id.txtStatsYear);
        imgInfo = (ImageView) rowView.findViewById(R.id.imgInfo);
        lin_stats = (LinearLayout) rowView.findViewById(R.id.lin_stats);
        thumbnailHome = (ImageView) rowView.findViewById(R.id.thumbnailHome);
        thumbnailAway = (ImageView) rowView.findViewById(R.id.thumbnailAway);
        lin_imgHome = (LinearLayout) rowView.findViewById(R.id.lin_imgHome);
        lin_imgAway = (LinearLayout) rowView.findViewById(R.id.lin_imgAway);
        btnSeasonA = (SegmentedGroup) rowView.findViewById(R.id.btnSeasonA);
        btnSeasonA.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));
        btnA1 = (RadioButton) rowView.findViewById(R.id.btnA1);
        btnA2 = (RadioButton) rowView.findViewById(R.id.btnA2);
        btnA3 = (RadioButton) rowView.findViewById(R.id.btnA3);
        btnSeasonH = (SegmentedGroup) rowView.findViewById(R.id.btnSeasonH);
        btnSeasonH.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));
        btnH1 = (RadioButton) rowView.findViewById(R.id.btnH1);
        btnH2 = (RadioButton) rowView.findViewById(R.id.btnH2);
        btnH3 = (RadioButton) rowView.findViewById(R.id.btnH3);

        // Opens the away pitcher's player page in a browser through ACTION_VIEW, but only while
        // DetailActivity.showImg is true. This is the same flag that getImg uses to decide whether
        // thumbnails are shown at all.
        lin_imgAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DetailActivity.showImg) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://m.mlb.com/player/" + game.pitcherAwayCode));
                    v.getContext().startActivity(i);
                }
            }
        });

        // Same as the away handler, using the home pitcher's code from the current static game.
        lin_imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DetailActivity.showImg) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://m.mlb.com/player/" + game.pitcherHomeCode));
                    v.getContext().startActivity(i);
                }
            }
        });

        // Shows a dialog that explains the abbreviations on the screen, with the text, title and
        // button label in English or Spanish.
        imgInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                // Spanish text is chosen when the default locale's language code is "es".
                if (!Locale.getDefault().getLanguage().equals("es")) {
                    msg = "R - Regular Season\n" +
                            "S - Spring Season\n" +
                            "AVG - Opponents Batting Average\n" +
                            "BB - Bases on Balls (Walks)\n" +
                            "ERA - Earned Run Average\n" +
                            "H - Hits\n" +
                            "IP - Innings Pitched\n" +
                            "L - Losses\n" +
                            "W - Wins\n" +
                            "WHIP - Walks + H / IP\n" +
                            "SO - Strikeouts\n" +
                            "BK - Balks\n" +
                            "WP - Wild Pitches";

                    SimpleDialogFragment.createBuilder(context, DetailActivity.sfManager)
                            .setTitle("Baseball Abbreviations")
                            .setMessage(msg)
                            .setPositiveButtonText("OK")
                            .show();
                } else {
                    msg = "R - Temporada Regular\n" +
                            "S - Temporada Primaveral\n" +
                            "AVG - Promedio Bateo Oponente\n" +
                            "BB - Bases por bola\n" +
                            "ERA - Promedio Carreras Recibidas\n" +
                            "H - Golpes a la pelota\n" +
                            "IP - Entradas lanzadas\n" +
                            "L - Total perdidas\n" +
                            "W - Total ganadas\n" +
                            "WHIP - Caminatas + H / IP\n" +
                            "SO - Strikeouts\n" +
                            "BK - Engaños\n" +
                            "WP - Lanzamientos fallidos";

                    SimpleDialogFragment.createBuilder(context, DetailActivity.sfManager)
                            .setTitle("Abreviaturas de Beisbol")
                            .setMessage(msg)
                            .setPositiveButtonText("Aceptar")
                            .show();
                }
            }
        });

        // Must be loaded before setFields, because every Pitcher query in setFields, setText and
        // getImg uses this game's pitcher codes.
        game = Utils.getGameItem(gameId);

        // setFields resets idxH and idxA to the newest season, or to 99, before setText and getImg
        // read them. Calling them in another order would show the indexes left over from an
        // earlier game.
        setFields();
        setText(idxH, idxA);
        getImg();
        // Called here as well, so that a pitcher change already pending in the stored data starts
        // a refresh at once.
        updateInfo();

        return rowView;
    }

    /**
     * Two-step refresh, active only when MatchesAdapter.today is true. When the stored game's
     * pitcher codes differ from the cached game, it swaps in the new game and requests stats once.
     * On later calls the codes match, so it polls the "currentPitcher" update for this game and
     * redraws when that update reports success.
     */
    public void updateInfo() {

        if (MatchesAdapter.today) {

            Game _game = Utils.getGameItem(gameId);

            // Reloads the game and compares both pitcher codes with the cached copy; a change on
            // either side counts.
            if (!_game.pitcherAwayCode.equals(game.pitcherAwayCode) || !_game.pitcherHomeCode.equals(game.pitcherHomeCode)) {

                // lastUpdate guards against starting a second PitcherService request while the
                // first is still pending.
                if (lastUpdate) {

                    // The cached game is replaced before the request is made. The next call then
                    // finds equal codes and goes to the polling branch instead of requesting
                    // again.
                    game = Utils.getGameItem(gameId);
                    lastUpdate = false;

                    PitcherService pitcherService = new PitcherService(context);
                    // Only the home pitcher's id is passed here, together with the home team id,
                    // the literal 1, the game id and "R".
                    pitcherService.getStatsPicheo(game.idHome, game.pitcherHomeCode, 1, gameId, "R");
                }

            } else {

                // Polls only while a refresh is pending, so calls made while lastUpdate is true do
                // nothing.
                if (!lastUpdate) {

                    UpdateInfo updatePitcher = Utils.getUpdateItem("currentPitcher", gameId);

                    // A missing update record or a false status leaves lastUpdate false, so the
                    // next call polls again.
                    if (updatePitcher != null) {
                        if (updatePitcher.status) {

                            // The redraw runs in the same order as in getView, so that setText and
                            // getImg see the indexes that setFields has just reset.
                            lastUpdate = true;
                            setFields();
                            setText(idxH, idxA);
                            getImg();
                        }
                    }
                }
            }
        }
    }

    /**
     * For each side, it counts that pitcher's Pitcher rows (newest year first) and relabels the
     * three segments to match. It resets the index to the newest season, checks the matching
     * button, and installs click listeners that set the index and call setText.
     */
    public void setFields() {

        // Sorted by year descending, so index 0 is the newest season. Only the first three rows
        // can ever be reached through the segments.
        final List<Pitcher> statsHomeList = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherHomeCode}, "", "year desc", "");
        // With three or more rows, the buttons read oldest to newest from left to right. For
        // example, rows at indexes 0, 1 and 2 put index 2 on btnH1, index 1 on btnH2 and index 0
        // on btnH3, which is checked to match idxH = 0.
        if (statsHomeList.size() > 2) {
            idxH = 0;
            // Only the view changes are passed to runOnUiThread. idxH is assigned on the calling
            // thread, so it is already set when getView calls setText right after this method.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnH1.setText(statsHomeList.get(2).season);
                    btnH2.setText(statsHomeList.get(1).season);
                    btnH3.setText(statsHomeList.get(0).season);
                    btnH3.setChecked(true);

                    btnH1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxH = 2;
                            setText(idxH, idxA);
                        }
                    });

                    btnH2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxH = 1;
                            setText(idxH, idxA);
                        }
                    });

                    btnH3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxH = 0;
                            setText(idxH, idxA);
                        }
                    });
                }
            });
        } else if (statsHomeList.size() > 1) {
            idxH = 0;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnH1.setText(statsHomeList.get(1).season);
                    btnH2.setText(statsHomeList.get(0).season);
                    btnH3.setText("-");
                    btnH2.setChecked(true);

                    btnH1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxH = 1;
                            setText(idxH, idxA);
                        }
                    });

                    btnH2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxH = 0;
                            setText(idxH, idxA);
                        }
                    });

                    // An empty listener is installed rather than none, because setOnClickListener
                    // replaces the listener left by an earlier call. Without this, a button that
                    // once had a season would keep changing idxH to an index that no longer
                    // exists.
                    btnH3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        } else if (statsHomeList.size() > 0) {
            idxH = 0;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnH1.setText(statsHomeList.get(0).season);
                    btnH2.setText("-");
                    btnH3.setText("-");
                    btnH1.setChecked(true);

                    btnH1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxH = 0;
                            setText(idxH, idxA);
                        }
                    });

                    btnH2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    btnH3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        } else {
            // 99 is outside any list that setFields can label, so setText's get(99) throws and the
            // "-" placeholder row is shown instead.
            idxH = 99;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnH1.setText("-");
                    btnH2.setText("-");
                    btnH3.setText("-");
                    btnH1.setChecked(true);

                    btnH1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    btnH2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    btnH3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        }

        // Repeats the home logic for the away pitcher, using idxA and the btnA buttons.
        final List<Pitcher> statsAwayList = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherAwayCode}, "", "year desc", "");
        if (statsAwayList.size() > 2) {
            idxA = 0;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnA1.setText(statsAwayList.get(2).season);
                    btnA2.setText(statsAwayList.get(1).season);
                    btnA3.setText(statsAwayList.get(0).season);
                    btnA3.setChecked(true);

                    btnA1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxA = 2;
                            setText(idxH, idxA);
                        }
                    });

                    btnA2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxA = 1;
                            setText(idxH, idxA);
                        }
                    });

                    btnA3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxA = 0;
                            setText(idxH, idxA);
                        }
                    });
                }
            });
        } else if (statsAwayList.size() > 1) {
            idxA = 0;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnA1.setText(statsAwayList.get(1).season);
                    btnA2.setText(statsAwayList.get(0).season);
                    btnA3.setText("-");
                    btnA2.setChecked(true);

                    btnA1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxA = 1;
                            setText(idxH, idxA);
                        }
                    });

                    btnA2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxA = 0;
                            setText(idxH, idxA);
                        }
                    });

                    btnA3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        } else if (statsAwayList.size() > 0) {
            idxA = 0;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnA1.setText(statsAwayList.get(0).season);
                    btnA2.setText("-");
                    btnA3.setText("-");
                    btnA1.setChecked(true);

                    btnA1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            idxA = 0;
                            setText(idxH, idxA);
                        }
                    });

                    btnA2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    btnA3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        } else {
            idxA = 99;
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnA1.setText("-");
                    btnA2.setText("-");
                    btnA3.setText("-");
                    btnA1.setChecked(true);

                    btnA1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    btnA2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                    btnA3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Spawns a new thread for each call. The thread re-reads both pitchers' rows, picks the rows
     * at indexH and indexA, and posts their stats to the text views. If those indexes are still
     * the chosen ones, it then compares six stats by colour and tells PickAdapter to update.
     */
    public void setText(final int indexH, final int indexA) {

        // The database queries run on this worker thread, and every view change is posted back
        // through runOnUiThread. Each call starts a new thread, so two quick segment taps can
        // finish in either order; a pass whose indexes are no longer the chosen ones shows nothing.
        Thread pitChange = new Thread(new Runnable() {

            @Override
            public void run() {

                Pitcher auxPitHome;

                // The rows are re-queried on every call rather than reusing setFields' lists. Any
                // rows written by a finished PitcherService refresh are therefore picked up.
                final List<Pitcher> statsHomeList = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherHomeCode}, "", "year desc", "");
                try {
                    // An index past the end, such as 99 or 2 when only two rows exist, throws
                    // IndexOutOfBoundsException. The catch then supplies the row whose player_id
                    // is "-".
                    auxPitHome = statsHomeList.get(indexH);
                } catch (Exception e) {
                    // The "-" row must exist in the Pitcher table, or this get(0) throws in turn
                    // and the worker thread stops before anything is shown.
                    auxPitHome = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                }
                if (auxPitHome == null) {
                    auxPitHome = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                }

                final Pitcher statsPitHome = auxPitHome;

                Pitcher auxPitAway;

                final List<Pitcher> statsAwayList = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherAwayCode}, "", "year desc", "");
                try {
                    auxPitAway = statsAwayList.get(indexA);
                } catch (Exception e) {
                    auxPitAway = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                }
                if (auxPitAway == null) {
                    auxPitAway = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
                }

                final Pitcher statsPitAway = auxPitAway;

                // The lookups happen off the UI thread and only the text changes are posted.
                // statsPitHome and statsPitAway are final locals, so this Runnable can capture
                // them.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (indexH != idxH || indexA != idxA) return; // a later segment was chosen

                        txtPitcherHome.setText(statsPitHome.playerName);
                        txtIPHome.setText("IP: " + String.valueOf(statsPitHome.ip));
                        txtWinHome.setText("W: " + String.valueOf(statsPitHome.w) + " " +
                                "L: " + String.valueOf(statsPitHome.l));
                        txtERAHome.setText(String.valueOf(statsPitHome.era));
                        txtSOHome.setText(String.valueOf(statsPitHome.so));
                        txtAVGPitchHome.setText(String.valueOf(statsPitHome.avg));
                        txtBBHome.setText(String.valueOf(statsPitHome.bb));
                        txtWhipHome.setText(String.valueOf(statsPitHome.whip));
                        txtWPHome.setText(String.valueOf(statsPitHome.wp));

                        txtPitcherAway.setText(statsPitAway.playerName);
                        txtIPAway.setText("IP: " + String.valueOf(statsPitAway.ip));
                        txtWinAway.setText("W: " + String.valueOf(statsPitAway.w) + " " +
                                "L: " + String.valueOf(statsPitAway.l));
                        txtERAAway.setText(String.valueOf(statsPitAway.era));
                        txtSOAway.setText(String.valueOf(statsPitAway.so));
                        txtAVGPitchAway.setText(String.valueOf(statsPitAway.avg));
                        txtBBAway.setText(String.valueOf(statsPitAway.bb));
                        txtWhipAway.setText(String.valueOf(statsPitAway.whip));
                        txtWPAway.setText(String.valueOf(statsPitAway.wp));

                    }
                });

                if (indexH != idxH || indexA != idxA) return; // a later segment was chosen
                // tipo 2 favours the lower value. For example, an ERA of 3.10 at home against 4.25
                // away turns the home cell green and the away cell red.
                validaStatsFloat(txtERAHome, txtERAAway, 2, statsPitHome.era, statsPitAway.era);
                // SO is the only stat compared with tipo 1, where the higher value is favoured: 8
                // strikeouts at home against 5 away turns the home cell green.
                validaStatsInt(txtSOHome, txtSOAway, 1, statsPitHome.so, statsPitAway.so);
                validaStatsFloat(txtAVGPitchHome, txtAVGPitchAway, 2, statsPitHome.avg, statsPitAway.avg);
                validaStatsInt(txtBBHome, txtBBAway, 2, statsPitHome.bb, statsPitAway.bb);
                validaStatsFloat(txtWhipHome, txtWhipAway, 2, statsPitHome.whip, statsPitAway.whip);
                validaStatsInt(txtWPHome, txtWPAway, 2, statsPitHome.wp, statsPitAway.wp);

                // Set only after the colours have been applied, and skipped when the pass was
                // superseded, so that PickAdapter is notified once per shown selection.
                change = true;
                // PickAdapter.mPickAdapter can be null, so it is checked before updateInfo is
                // called on it.
                if (PickAdapter.mPickAdapter != null) {
                    PickAdapter.mPickAdapter.updateInfo();
                }
            }
        });

        // start() returns at once, so setText returns before any view has changed.
        pitChange.start();
    }

    /**
     * Colours one stat pair from the calling thread by posting background changes to the UI
     * thread. It returns 1 when home is favoured, 2 when away is, and 0 for a tie or when an
     * exception occurs.
     */
    public int validaStatsInt(final TextView txtHome, final TextView txtAway, int tipo, int vHome, int vAway) {

        int res = 0;

        try {
            // tipo 1 favours the higher value. Any other tipo favours the lower value; setText
            // passes 2 for that case.
            if (tipo == 1) {
                if (vHome > vAway) {

                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;
                } else if (vHome < vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });
                }
            } else {

                // Here the comparisons are mirrored: home 2 BB against away 4 gives vHome < vAway,
                // so the home cell is green and the method returns 1.
                if (vHome < vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;
                } else if (vHome > vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });
                }
            }

        } catch (Exception e) {
            // Any exception thrown while posting is logged under "stat_error" and the method
            // returns 0. Runnables already posted still run.
            Log.e("stat_error", e.getMessage());
        }

        return res;
    }

    /**
     * Same rules and return values as validaStatsInt, applied to float stats.
     */
    public int validaStatsFloat(final TextView txtHome, final TextView txtAway, int tipo, float vHome, float vAway) {

        int res = 0;

        try {
            // If either value is NaN, both comparisons are false, so the pair falls through to
            // gray and the method returns 0.
            if (tipo == 1) {
                if (vHome > vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;
                } else if (vHome < vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });
                }
            } else {

                // Example with tipo 2: WHIP 1.05 at home against 1.30 away makes the home cell
                // green and returns 1.
                if (vHome < vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customRed));
                        }
                    });

                    res = 1;
                } else if (vHome > vAway) {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customRed));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGreen));
                        }
                    });

                    res = 2;
                } else {
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtHome.setBackgroundColor(Utils.getColor(R.color.customGray));
                            txtAway.setBackgroundColor(Utils.getColor(R.color.customGray));
                        }
                    });
                }
            }

        } catch (Exception e) {
            Log.e("stat_error", e.getMessage());
        }

        return res;
    }

    /**
     * Finds each pitcher's row by player id and an order_pitcher value equal to the current index.
     * It then either loads the two thumbnails or hides both, depending on DetailActivity.showImg.
     * Unlike setText, it runs the queries on the calling thread.
     */
    public void getImg() {

        Pitcher auxPitHome = null;
        try {
            // An empty result makes get(0) throw. The exception is swallowed and auxPitHome stays
            // null, so the null check below picks the "-" row.
            auxPitHome = Pitcher.find(Pitcher.class, "player_id = ? and order_pitcher = ?", game.pitcherHomeCode, String.valueOf(idxH)).get(0);
        } catch (Exception e) {
        }
        // The "-" placeholder row must exist here too, or this get(0) throws out of getImg.
        if (auxPitHome == null) {
            auxPitHome = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
        }

        final Pitcher statsPitHome = auxPitHome;

        Pitcher auxPitAway = null;
        try {
            auxPitAway = Pitcher.find(Pitcher.class, "player_id = ? and order_pitcher = ?", game.pitcherAwayCode, String.valueOf(idxA)).get(0);
        } catch (Exception e) {
        }
        if (auxPitAway == null) {
            auxPitAway = Pitcher.find(Pitcher.class, "player_id = ?", "-").get(0);
        }

        final Pitcher statsPitAway = auxPitAway;

        // When the flag is false, both thumbnails are hidden. The click handlers on the image
        // containers check the same flag and then do nothing.
        if (DetailActivity.showImg) {

            // The placeholder row is recognised by its playerName "-". For it, no image is
            // requested and the thumbnail keeps whatever it showed before.
            if (!statsPitHome.playerName.equals("-")) {

                context.runOnUiThread(new Runnable() {
                    public void run() {

                        // ImageLoader fetches the image asynchronously and sets it on the view
                        // itself; posting the call puts it on the UI thread even when getImg runs
                        // elsewhere.
                        ImageLoader.getInstance().displayImage(urlPitcher + statsPitHome.playerId + ".jpg", thumbnailHome);
                    }
                });
            }

            if (!statsPitAway.playerName.equals("-")) {

                context.runOnUiThread(new Runnable() {
                    public void run() {

                        ImageLoader.getInstance().displayImage(urlPitcher + statsPitAway.playerId + ".jpg", thumbnailAway);
                    }
                });
            }

        } else {

            // GONE rather than INVISIBLE, so the hidden thumbnails take up no layout space.
            context.runOnUiThread(new Runnable() {
                public void run() {

                    thumbnailHome.setVisibility(View.GONE);
                    thumbnailAway.setVisibility(View.GONE);
                }
            });
        }
    }
}
