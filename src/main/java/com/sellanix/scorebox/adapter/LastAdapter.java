/*
 * Builds the recent-results panel for one game. It inflates a layout, loads both teams' logos,
 * reads the stored LastGames rows for the game id and splits them into home and away lists by team
 * id. The first three rows of each list fill fixed slots with a date, the opposing pitcher, a
 * W/L/other label with a matching background colour, an optional pitcher thumbnail that opens a
 * player page, and a score line built from team codes. Two logo taps swap which side's panel is
 * visible and retitle the description. The constructor stores the activity and game id in static
 * fields that getView reads, so the most recently constructed instance decides what any instance
 * renders.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.LastGames;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds widget references between getView and the click listeners it installs, plus the
 * code-conversion helpers used when the score lines are written.
 */
public class LastAdapter {
    /**
     * The two side panels the logo listeners swap. The listeners read these fields when clicked,
     * not when created, so calling getView again rebinds them to the newer view and older
     * listeners then act on that view.
     */
    RelativeLayout rAway, rHome;
    /**
     * Two logos per panel; getView loads the same home and away images into both pairs, so either
     * panel shows the full matchup.
     */
    CircleImageView rAway_imgHome, rAway_imgAway, rHome_imgHome, rHome_imgAway;
    TextView txtDesc;

    /**
     * Prefix that points the image loader at a drawable resource; getView appends the game's image
     * name to it, for example TEAMS + game.imgHomeName.
     */
    static String TEAMS = "drawable://";
    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";
    /**
     * Prefix for pitcher thumbnails; each slot loads urlPitcher + pitcherId + ".jpg".
     */
    static String urlPitcher = "url_logo";

    /**
     * Static, so one value is shared by every LastAdapter; getView overwrites it from the current
     * gameId before it uses it.
     */
    static Game game;
    /**
     * Static as well: a second constructor call replaces the activity used by every instance's
     * getView and by the listeners' string lookups.
     */
    static Activity context;
    static String gameId;

    /**
     * Stores only the shared state; no view work happens until getView is called, and getView
     * relies on these two fields being set.
     */
    public LastAdapter(Activity context, String gameId) {
        LastAdapter.context = context;
        LastAdapter.gameId = gameId;
    }

    /**
     * Builds and fills a fresh view on each call. It rebinds the instance widget fields, reloads
     * the game and its stored results, and wires the listeners, so the returned view reflects the
     * data as of this call.
     */
    public View getView() {
        LayoutInflater inflater = context.getLayoutInflater();
        // With a null root the attach flag has no effect, so the inflated layout comes back
        // unattached and the caller must add it to a parent.
        View rowView = inflater.inflate(R.layout.last_matches_layout, null, true);

        rAway = (RelativeLayout) rowView.findViewById(R.id.rAway);
        rHome = (RelativeLayout) rowView.findViewById(R.id.rHome);

        rAway_imgHome = (CircleImageView) rowView.findViewById(R.id.rAway_imgHome);
        rAway_imgAway = (CircleImageView) rowView.findViewById(R.id.rAway_imgAway);

        rHome_imgHome = (CircleImageView) rowView.findViewById(R.id.rHome_imgHome);
        rHome_imgAway = (CircleImageView) rowView.findViewById(R.id.rHome_imgAway);

        txtDesc = (TextView) rowView.findViewById(R.id.txtDesc);

        // The game is dereferenced right below without a check, so getView requires the lookup to
        // return a game for this id.
        game = Utils.getGameItem(gameId);

        // Loaded before the result rows so the logos show even when the game has no stored
        // results.
        ImageLoader.getInstance().displayImage(TEAMS + game.imgHomeName, rAway_imgHome);
        ImageLoader.getInstance().displayImage(TEAMS + game.imgAwayName, rAway_imgAway);

        ImageLoader.getInstance().displayImage(TEAMS + game.imgHomeName, rHome_imgHome);
        ImageLoader.getInstance().displayImage(TEAMS + game.imgAwayName, rHome_imgAway);

        // Fetches every stored result row whose game_id column matches; the list order returned
        // here decides which row lands in slot 1, 2 or 3.
        List<LastGames> lastGames = LastGames.find(LastGames.class, "game_id = ?", gameId);
        List<LastGames> lgHome = new ArrayList<>();
        List<LastGames> lgAway = new ArrayList<>();

        // Each row is matched against both team ids independently, so a row whose teamId equals
        // neither id is dropped. A row is put in both lists only if the home and away ids are
        // equal.
        for (LastGames lg : lastGames) {
            if (lg.teamId.equals(game.idHome)) {
                lgHome.add(lg);
            }

            if (lg.teamId.equals(game.idAway)) {
                lgAway.add(lg);
            }
        }

        // Declared final so the anonymous click listeners below can capture the team names.
        final String tAway = game.awayTeam;
        final String tHome = game.homeTeam;

        // Text Desc.
        txtDesc.setText(context.getString(R.string.desc_last) + " " + tAway);

        //region Carga Seleccionador
        //Seleccion.
        rAway_imgHome.setOnClickListener(new View.OnClickListener() {
            // Tapping the home logo inside the away panel hides that panel, shows the home panel
            // and retitles the description with the home team.
            @Override
            public void onClick(View v) {
                // INVISIBLE rather than GONE keeps the hidden panel's space in the layout, so the
                // swap does not shift surrounding views.
                rAway.setVisibility(View.INVISIBLE);
                rHome.setVisibility(View.VISIBLE);

                txtDesc.setText(context.getString(R.string.desc_last) + " " + tHome);
            }
        });

        //Seleccion.
        rHome_imgAway.setOnClickListener(new View.OnClickListener() {
            // Mirror of the listener above: tapping the away logo in the home panel switches back
            // to the away panel and the away title that getView sets first.
            @Override
            public void onClick(View v) {
                rHome.setVisibility(View.INVISIBLE);
                rAway.setVisibility(View.VISIBLE);

                txtDesc.setText(context.getString(R.string.desc_last) + " " + tAway);
            }
        });
        //endregion

        if (lgAway.size() > 0) {
            // The index i is the row's position in lgAway, not a count of rows shown. If row 0
            // fails the check below, slot A1 keeps its layout defaults while row 1 still fills A2.
            // Rows from index 3 on match no case and are ignored.
            for (int i = 0; i < lgAway.size(); i++) {
                LastGames lg = lgAway.get(i);

                String result = lg.result;
                String code = lg.opponentTeamId;
                String date = lg.date;
                String teamScore = lg.score;
                String opponentScore = lg.opponentScore;
                String pitcher = lg.opponentPitcher;
                // Final so the click listener can capture it and build the player-page address.
                final String pitcherId = lg.pitcherId;

                // Skips rows with an empty opponent code or an empty result. Either field being
                // null would throw here, so stored rows must carry both.
                if (!code.equals("") && result.length() > 0) {
                    // Slots A1 to A3 are separate views with their own ids, so each index picks
                    // its own widgets.
                    switch (i) {
                        case 0:
                            TextView txtDateA1 = (TextView) rowView.findViewById(R.id.txtDateA1);
                            txtDateA1.setText(date);

                            TextView txtPitcherA1 = (TextView) rowView.findViewById(R.id.txtPitcherA1);
                            txtPitcherA1.setText(pitcher);

                            TextView txtResultA1 = (TextView) rowView.findViewById(R.id.txtResultA1);

                            ImageView tmbA1 = (ImageView) rowView.findViewById(R.id.tmbA1);
                            // The shared flag decides per call whether thumbnails load at all;
                            // when false, the thumbnail is removed from layout and no click
                            // handler is attached to its container.
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage(urlPitcher + pitcherId + ".jpg", tmbA1);

                                LinearLayout lin_imgA1 = (LinearLayout) rowView.findViewById(R.id.lin_imgA1);
                                // The click target is the container around the thumbnail, so the
                                // whole area opens the player page.
                                lin_imgA1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        // Opens the pitcher's page in whatever app handles
                                        // ACTION_VIEW for that address, started from the clicked
                                        // view's context.
                                        i.setData(Uri.parse("http://m.mlb.com/player/" + pitcherId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                // GONE removes the thumbnail's space, letting the date and pitcher
                                // text take the row.
                                tmbA1.setVisibility(View.GONE);
                            }

                            RelativeLayout r_a1 = (RelativeLayout) rowView.findViewById(R.id.r_a1);
                            // The trimmed result picks the label and colour: "W" gives green, "L"
                            // gives red, and any other value, such as "T" or " x", gives the gray
                            // unknown label.
                            if (result.trim().equals("W")) {
                                txtResultA1.setText(context.getString(R.string.w));
                                r_a1.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            } else if (result.trim().equals("L")) {
                                txtResultA1.setText(context.getString(R.string.l));
                                r_a1.setBackgroundColor(Utils.getColor(R.color.customRed));
                            } else {
                                txtResultA1.setText(context.getString(R.string.u));
                                r_a1.setBackgroundColor(Utils.getColor(R.color.customGray));
                            }

                            TextView txtScoreA1 = (TextView) rowView.findViewById(R.id.txtScoreA1);
                            // Away team first, then the opponent, both passed through getCodeMod.
                            // For example awayCode "sdn", score "3", opponent "lan" and
                            // opponentScore "4" give "SD: 3 @ LAD: 4".
                            txtScoreA1.setText(getCodeMod(game.awayCode) + ": " + teamScore + " @ " + getCodeMod(code) + ": " + opponentScore);

                            break;
                        // Same filling as slot A1 for the second away row. Here the thumbnail is
                        // handled before the date and pitcher text, which does not change the
                        // result.
                        case 1:
                            ImageView tmbA2 = (ImageView) rowView.findViewById(R.id.tmbA2);
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage(urlPitcher + pitcherId + ".jpg", tmbA2);

                                LinearLayout lin_imgA2 = (LinearLayout) rowView.findViewById(R.id.lin_imgA2);
                                lin_imgA2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" + pitcherId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                tmbA2.setVisibility(View.GONE);
                            }

                            TextView txtDateA2 = (TextView) rowView.findViewById(R.id.txtDateA2);
                            txtDateA2.setText(date);

                            TextView txtPitcherA2 = (TextView) rowView.findViewById(R.id.txtPitcherA2);
                            txtPitcherA2.setText(pitcher);

                            TextView txtResultA2 = (TextView) rowView.findViewById(R.id.txtResultA2);

                            RelativeLayout r_a2 = (RelativeLayout) rowView.findViewById(R.id.r_a2);
                            if (result.trim().equals("W")) {
                                txtResultA2.setText(context.getString(R.string.w));
                                r_a2.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            } else if (result.trim().equals("L")) {
                                txtResultA2.setText(context.getString(R.string.l));
                                r_a2.setBackgroundColor(Utils.getColor(R.color.customRed));
                            } else {
                                txtResultA2.setText(context.getString(R.string.u));
                                r_a2.setBackgroundColor(Utils.getColor(R.color.customGray));
                            }

                            TextView txtScoreA2 = (TextView) rowView.findViewById(R.id.txtScoreA2);
                            txtScoreA2.setText(getCodeMod(game.awayCode) + ": " + teamScore + " @ " + getCodeMod(code) + ": " + opponentScore);
                            break;
                        // Third and last away slot; a fourth away row falls through the switch and
                        // is not shown.
                        case 2:
                            ImageView tmbA3 = (ImageView) rowView.findViewById(R.id.tmbA3);
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage(urlPitcher + pitcherId + ".jpg", tmbA3);

                                LinearLayout lin_imgA3 = (LinearLayout) rowView.findViewById(R.id.lin_imgA3);
                                lin_imgA3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" + pitcherId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                tmbA3.setVisibility(View.GONE);
                            }

                            TextView txtDateA3 = (TextView) rowView.findViewById(R.id.txtDateA3);
                            txtDateA3.setText(date);

                            TextView txtPitcherA3 = (TextView) rowView.findViewById(R.id.txtPitcherA3);
                            txtPitcherA3.setText(pitcher);

                            TextView txtResultA3 = (TextView) rowView.findViewById(R.id.txtResultA3);

                            RelativeLayout r_a3 = (RelativeLayout) rowView.findViewById(R.id.r_a3);
                            if (result.trim().equals("W")) {
                                txtResultA3.setText(context.getString(R.string.w));
                                r_a3.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            } else if (result.trim().equals("L")) {
                                txtResultA3.setText(context.getString(R.string.l));
                                r_a3.setBackgroundColor(Utils.getColor(R.color.customRed));
                            } else {
                                txtResultA3.setText(context.getString(R.string.u));
                                r_a3.setBackgroundColor(Utils.getColor(R.color.customGray));
                            }

                            TextView txtScoreA3 = (TextView) rowView.findViewById(R.id.txtScoreA3);
                            txtScoreA3.setText(getCodeMod(game.awayCode) + ": " + teamScore + " @ " + getCodeMod(code) + ": " + opponentScore);
                            break;
                    }
                }
            }
        }

        // The home side repeats the away logic on lgHome with the H1 to H3 widgets. The score line
        // uses the home team's code instead of the away code.
        if (lgHome.size() > 0) {
            for (int i = 0; i < lgHome.size(); i++) {
                LastGames lg = lgHome.get(i);

                String result = lg.result;
                String code = lg.opponentTeamId;
                String date = lg.date;
                String teamScore = lg.score;
                String opponentScore = lg.opponentScore;
                String pitcher = lg.opponentPitcher;
                final String pitcherId = lg.pitcherId;

                // Same guard as the away side: an empty opponent code or empty result leaves the
                // matching H slot with its layout defaults.
                if (!code.equals("") && result.length() > 0) {
                    switch (i) {
                        case 0:
                            ImageView tmbH1 = (ImageView) rowView.findViewById(R.id.tmbH1);
                            if (DetailActivity.showImg) {
                                // Thumbnail address is built the same way as the away slots,
                                // urlPitcher + pitcherId + ".jpg".
                                ImageLoader.getInstance().displayImage(urlPitcher + pitcherId + ".jpg", tmbH1);

                                LinearLayout lin_imgH1 = (LinearLayout) rowView.findViewById(R.id.lin_imgH1);
                                lin_imgH1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" + pitcherId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                tmbH1.setVisibility(View.GONE);
                            }

                            TextView txtDateH1 = (TextView) rowView.findViewById(R.id.txtDateH1);
                            txtDateH1.setText(date);

                            TextView txtPitcherH1 = (TextView) rowView.findViewById(R.id.txtPitcherH1);
                            txtPitcherH1.setText(pitcher);

                            TextView txtResultH1 = (TextView) rowView.findViewById(R.id.txtResultH1);

                            RelativeLayout r_h1 = (RelativeLayout) rowView.findViewById(R.id.r_h1);
                            if (result.trim().equals("W")) {
                                txtResultH1.setText(context.getString(R.string.w));
                                r_h1.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            } else if (result.trim().equals("L")) {
                                txtResultH1.setText(context.getString(R.string.l));
                                r_h1.setBackgroundColor(Utils.getColor(R.color.customRed));
                            } else {
                                txtResultH1.setText(context.getString(R.string.u));
                                r_h1.setBackgroundColor(Utils.getColor(R.color.customGray));
                            }

                            TextView txtScoreH1 = (TextView) rowView.findViewById(R.id.txtScoreH1);
                            // Home code first, for example homeCode "nya" with score "2" against
                            // "tba" scoring "1" gives "NYY: 2 @ TB: 1".
                            txtScoreH1.setText(getCodeMod(game.homeCode) + ": " + teamScore + " @ " + getCodeMod(code) + ": " + opponentScore);

                            break;
                        // Second home row; widgets and colours follow the same W, L, other
                        // mapping.
                        case 1:
                            ImageView tmbH2 = (ImageView) rowView.findViewById(R.id.tmbH2);
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage(urlPitcher + pitcherId + ".jpg", tmbH2);

                                LinearLayout lin_imgH2 = (LinearLayout) rowView.findViewById(R.id.lin_imgH2);
                                lin_imgH2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" + pitcherId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                tmbH2.setVisibility(View.GONE);
                            }

                            TextView txtDateH2 = (TextView) rowView.findViewById(R.id.txtDateH2);
                            txtDateH2.setText(date);

                            TextView txtPitcherH2 = (TextView) rowView.findViewById(R.id.txtPitcherH2);
                            txtPitcherH2.setText(pitcher);

                            TextView txtResultH2 = (TextView) rowView.findViewById(R.id.txtResultH2);

                            RelativeLayout r_h2 = (RelativeLayout) rowView.findViewById(R.id.r_h2);
                            if (result.trim().equals("W")) {
                                txtResultH2.setText(context.getString(R.string.w));
                                r_h2.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            } else if (result.trim().equals("L")) {
                                txtResultH2.setText(context.getString(R.string.l));
                                r_h2.setBackgroundColor(Utils.getColor(R.color.customRed));
                            } else {
                                txtResultH2.setText(context.getString(R.string.u));
                                r_h2.setBackgroundColor(Utils.getColor(R.color.customGray));
                            }

                            TextView txtScoreH2 = (TextView) rowView.findViewById(R.id.txtScoreH2);
                            txtScoreH2.setText(getCodeMod(game.homeCode) + ": " + teamScore + " @ " + getCodeMod(code) + ": " + opponentScore);
                            break;
                        // Third home slot; later home rows are not displayed.
                        case 2:
                            ImageView tmbH3 = (ImageView) rowView.findViewById(R.id.tmbH3);
                            if (DetailActivity.showImg) {
                                ImageLoader.getInstance().displayImage(urlPitcher + pitcherId + ".jpg", tmbH3);

                                LinearLayout lin_imgH3 = (LinearLayout) rowView.findViewById(R.id.lin_imgH3);
                                lin_imgH3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse("http://m.mlb.com/player/" + pitcherId));
                                        v.getContext().startActivity(i);
                                    }
                                });
                            } else {
                                tmbH3.setVisibility(View.GONE);
                            }

                            TextView txtDateH3 = (TextView) rowView.findViewById(R.id.txtDateH3);
                            txtDateH3.setText(date);

                            TextView txtPitcherH3 = (TextView) rowView.findViewById(R.id.txtPitcherH3);
                            txtPitcherH3.setText(pitcher);

                            TextView txtResultH3 = (TextView) rowView.findViewById(R.id.txtResultH3);

                            RelativeLayout r_h3 = (RelativeLayout) rowView.findViewById(R.id.r_h3);
                            if (result.trim().equals("W")) {
                                txtResultH3.setText(context.getString(R.string.w));
                                r_h3.setBackgroundColor(Utils.getColor(R.color.customGreen));
                            } else if (result.trim().equals("L")) {
                                txtResultH3.setText(context.getString(R.string.l));
                                r_h3.setBackgroundColor(Utils.getColor(R.color.customRed));
                            } else {
                                txtResultH3.setText(context.getString(R.string.u));
                                r_h3.setBackgroundColor(Utils.getColor(R.color.customGray));
                            }

                            TextView txtScoreH3 = (TextView) rowView.findViewById(R.id.txtScoreH3);
                            txtScoreH3.setText(getCodeMod(game.homeCode) + ": " + teamScore + " @ " + getCodeMod(code) + ": " + opponentScore);
                            break;
                    }
                }
            }
        }

        // The view carries every listener installed above, and they keep referring to this
        // adapter's widget fields and the static context.
        return rowView;
    }

    /**
     * Maps a team code to a drawable resource id via MainActivity's parallel arrays. It first
     * rewrites some short codes to alternate forms, for example "nyy" to "nya", then looks the
     * result up. It returns 0 when nothing matches. A null code throws on the first comparison.
     */
    public int getCode(String code) {
        int res = 0;

        // Only these eleven codes are rewritten; any other code, such as "bos", is looked up
        // unchanged.
        if (code.equals("sd")) {
            code = "sdn";
        } else if (code.equals("nyy")) {
            code = "nya";
        } else if (code.equals("kc")) {
            code = "kca";
        } else if (code.equals("sf")) {
            code = "sfn";
        } else if (code.equals("cws")) {
            code = "cha";
        } else if (code.equals("nym")) {
            code = "nyn";
        } else if (code.equals("la")) {
            code = "lan";
        } else if (code.equals("stl")) {
            code = "sln";
        } else if (code.equals("tb")) {
            code = "tba";
        } else if (code.equals("chc")) {
            code = "chn";
        } else if (code.equals("laa")) {
            code = "ana";
        }

        // Each arrTeams entry is split on commas and its first field lowercased before comparing.
        // arrImg is read at the same index, so it must be at least as long as arrTeams.
        for (int i = 0; i < MainActivity.arrTeams.length; i++) {
            String _code = MainActivity.arrTeams[i].split(",")[0].toLowerCase();

            // The loop does not stop on a hit, so if two entries share a code the later one's
            // image wins.
            if (code.equals(_code)) {
                res = MainActivity.arrImg[i];
            }
        }

        // 0 means no team entry matched the code.
        return res;
    }

    /**
     * Turns a stored team code into the abbreviation shown in score lines and uppercases it. For
     * example "sln" becomes "STL", and an unmapped code like "bos" becomes "BOS". A null code
     * throws on the first comparison.
     */
    public String getCodeMod(String code) {
        if (code.equals("sdn")) {
            code = "sd";
        } else if (code.equals("nya")) {
            code = "nyy";
        } else if (code.equals("kca")) {
            code = "kc";
        } else if (code.equals("sfn")) {
            // Both "cwa" here and "cha" below map to "cws", so either stored form prints as "CWS".
            code = "sf";
        } else if (code.equals("cwa")) {
            code = "cws";
        } else if (code.equals("nyn")) {
            code = "nym";
        } else if (code.equals("lan")) {
            // Maps to "lad", while getCode rewrites "la" to "lan", so the two helpers are not
            // exact inverses for this team.
            code = "lad";
        } else if (code.equals("sln")) {
            code = "stl";
        } else if (code.equals("tba")) {
            code = "tb";
        } else if (code.equals("chn")) {
            code = "chc";
        } else if (code.equals("ana")) {
            code = "laa";
        } else if (code.equals("cha")) {
            code = "cws";
        }

        // Uppercasing happens after mapping, so the comparisons above must use lowercase codes; an
        // input like "SDN" is not matched and prints unchanged.
        return code.toUpperCase();
    }

}
