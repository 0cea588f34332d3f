/*
 * Opens a final game's detail screen under Robolectric and checks its hitting page: the two teams'
 * six figures against the stored TeamStats rows, the green, red or gray colouring of each pair,
 * the two season buttons, and the players grid it opens. The helpers text, column and coloured all
 * read the TextView pairs in STATS, so column(tab, side) gives the six figures in the players
 * row's stat order. Data arrives in the background, so every check first polls through
 * AppRun.until until the page shows what it needs. The second test removes the away team's
 * current-season row before opening the game.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.scorebox.fragment.HitFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.TeamStats;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The Hitting tab of a tapped game: both teams' lines, the seasons, the players. */
@RunWith(RobolectricTestRunner.class)
public class HittingTest {

    // home, away, in the order of the stats row of the players list
    private static final int[][] STATS = {{R.id.txtHRHome, R.id.txtHRAway}, {R.id.txtAVGHome, R.id.txtAVGAway},
            {R.id.txtRbiHome, R.id.txtRbiAway}, {R.id.txtSlgHome, R.id.txtSlgAway}, {R.id.txtObpHome, R.id.txtObpAway},
            {R.id.txtSBHome, R.id.txtSBAway}};

    @Test
    public void hittingComparesTheTeamsBySeasonAndOpensThePlayers() {
        MainActivity main = AppRun.startWithGames();
        // The activity stores the opened game's id in the static DetailActivity.gameId, which the
        // next line reads back.
        final DetailActivity detail = AppRun.openGame(main, "F");
        final Game game = Utils.getGameItem(DetailActivity.gameId);
        View page = null;
        // Keeps the view of the last HitFragment found; if there is none, page stays null and the
        // first findViewById below throws.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            page = f instanceof HitFragment ? f.getView() : page;
        }
        final View tab = page;
        // Feeds both the button labels, RS-(year-1) and RS-year, and the season key "R" + year
        // that the TeamStats queries use.
        int year = Utils.getCurrentYear();

        // players not loaded yet: the teams' totals, and the players icon only says so
        AppRun.until("the players icon answers", () -> tab.findViewById(R.id.imgPlayersHome).hasOnClickListeners());
        tab.findViewById(R.id.imgPlayersHome).performClick();
        AppRun.idleFor(100);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Players not loaded. Try again later."));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(Arrays.asList("RS-" + (year - 1), "RS-" + year), Arrays.asList(text(tab, R.id.btn1), text(tab, R.id.btn2)));
        // get(0) throws if no row matches, so both teams' current-season rows must already be
        // stored.
        TeamStats home = TeamStats.find(TeamStats.class, "team_id = ? and season = ?", game.idHome, "R" + year).get(0);
        TeamStats away = TeamStats.find(TeamStats.class, "team_id = ? and season = ?", game.idAway, "R" + year).get(0);
        // Colouring is checked before the figures because coloured() returns false while any cell
        // is still empty.
        AppRun.until("the teams' lines are coloured", () -> coloured(tab));
        assertEquals(Arrays.asList(home.fullName, away.fullName), Arrays.asList(text(tab, R.id.txtHiterHome), text(tab, R.id.txtHiterAway)));
        // Each expected value is Java's string form of the stored field, so the page must show the
        // figure in exactly that form.
        assertEquals(Arrays.asList("" + home.hr, "" + home.avg, "" + home.rbi, "" + home.slg, "" + home.obp, "" + home.sb), column(tab, 0));
        assertEquals(Arrays.asList("" + away.hr, "" + away.avg, "" + away.rbi, "" + away.slg, "" + away.obp, "" + away.sb), column(tab, 1));

        // once the players are loaded, each season shows their averages, coloured anew
        AppRun.until("the players are loaded", () -> Utils.getUpdateItem("hitters_season_" + game.gameId) != null);
        tab.findViewById(R.id.btn1).performClick();
        AppRun.until("last season is coloured", () -> coloured(tab));
        List<String> lastSeason = column(tab, 0);
        tab.findViewById(R.id.btn2).performClick();
        AppRun.until("this season is coloured", () -> coloured(tab));
        List<String> averages = column(tab, 0);
        // The two seasons must give different home columns, or the season buttons did not change
        // what is shown.
        assertNotEquals(lastSeason, averages);

        tab.findViewById(R.id.imgPlayersHome).performClick();
        GridActivity grid = AppRun.follow(detail, GridActivity.class);
        assertEquals(game.homeTeam, grid.getSupportActionBar().getTitle());
        ListView players = (ListView) grid.findViewById(R.id.list);
        // Row 0 is the team-average row: text 0 is the avg_total label, and texts 2 to 7 are the
        // six figures in STATS order.
        List<String> team = AppRun.texts(players.getAdapter().getView(0, null, players));
        assertEquals(detail.getString(R.string.avg_total), team.get(0));
        for (int i = 0; i < 6; i++) { // the list's team average is the tab's, figure by figure
            // Compared as floats within 0.001, so "0.25" in the list matches "0.250" on the tab.
            assertEquals(Float.parseFloat(team.get(i + 2)), Float.parseFloat(averages.get(i)), 0.001f);
        }
        // Starts at 1 so the first player's fourth text must be at most 1; each later one must not
        // exceed the one before, with ties allowed.
        float best = 1;
        // Starts at 1 to skip the team-average row.
        for (int i = 1; i < players.getAdapter().getCount(); i++) { // best average first
            float avg = Float.parseFloat(AppRun.texts(players.getAdapter().getView(i, null, players)).get(3));
            assertTrue(avg <= best);
            best = avg;
        }
        detail.onBackPressed();
    }

    @Test
    public void aTeamWithoutALineForTheSeasonYetLeavesItsLineEmpty() {
        MainActivity main = AppRun.startWithGames();
        final int year = Utils.getCurrentYear();
        AppRun.until("both seasons' lines are loaded", () -> TeamStats.count(TeamStats.class, "season = ?", new String[]{"R" + (year - 1)}) > 0);
        Game game = null; // the first final on the list, which openGame opens
        // Walks today's games in order_games order; the null check keeps the first one with status
        // F, the same game openGame(main, "F") opens.
        for (Game g : Game.find(Game.class, "date_time = ?", new String[]{Utils.getCurrentDateStamp()}, "", "order_games asc", "")) {
            game = game == null && "F".equals(g.status_ind) ? g : game;
        }
        // Throws if no final game exists today, because game stays null.
        TeamStats.deleteAll(TeamStats.class, "team_id = ? and season = ?", game.idAway, "R" + year); // not loaded yet
        DetailActivity detail = AppRun.openGame(main, "F");
        View page = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            page = f instanceof HitFragment ? f.getView() : page;
        }
        final View tab = page;
        AppRun.until("the season is chosen", () -> text(tab, R.id.btn2).equals("RS-" + year));
        // The fixed wait lets any late fill happen, since an empty line cannot be polled for.
        AppRun.idleFor(1500);
        assertEquals("", text(tab, R.id.txtHiterAway));
        detail.onBackPressed();
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private static List<String> column(View tab, int side) {
        String[] out = new String[STATS.length];
        for (int i = 0; i < STATS.length; i++) {
            out[i] = text(tab, STATS[i][side]);
        }
        return Arrays.asList(out);
    }

    /** Every figure green on the better side, red on the other (gray when even). */
    private static boolean coloured(View tab) {
        for (int[] stat : STATS) {
            if (text(tab, stat[0]).isEmpty() || text(tab, stat[1]).isEmpty()) {
                return false;
            }
            float home = Float.parseFloat(text(tab, stat[0]));
            float away = Float.parseFloat(text(tab, stat[1]));
            int[] expected = home > away ? new int[]{R.color.customGreen, R.color.customRed}
                    : home < away ? new int[]{R.color.customRed, R.color.customGreen} : new int[]{R.color.customGray, R.color.customGray};
            for (int side = 0; side < 2; side++) {
                // A missing or non-colour background also counts as not coloured yet.
                if (!(tab.findViewById(stat[side]).getBackground() instanceof ColorDrawable)
                        || ((ColorDrawable) tab.findViewById(stat[side]).getBackground()).getColor() != tab.getResources().getColor(expected[side])) {
                    return false;
                }
            }
        }
        return true;
    }
}
