/*
 * Robolectric tests of the users'-picks tab. The first test taps the home side of a scheduled
 * game. It checks that the server counter for that side rises by one, that the chart labels give
 * both sides' counts out of their total, and that the launcher's picks list gains the pick. It
 * then checks that the choice is hidden, with the chart shown, on the same game reopened and on a
 * final and an in-play game. The second test checks that a tap in an earlier game's panel saves
 * the pick for that game. social waits for the tab's view, and chartShown waits for its chart.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.sellanix.scorebox.fragment.SocialFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Picks;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The Users' picks tab: a tap saves the pick, counts it and charts both sides; then it is closed. */
@RunWith(RobolectricTestRunner.class)
public class UsersPicksTest {

    @After
    public void leaveTheDetail() {
        // Back stops the live games' 5-s refresh loop; its last tick lands here, not in the next test.
        DetailActivity.mActivity.onBackPressed();
        AppRun.idleFor(5500);
    }

    @Test
    public void tappingATeamSavesCountsAndChartsThePickThenClosesTheChoice() {
        MainActivity main = AppRun.startWithGames();
        // The counters map is read again after the tap, so the test sees what the server counted.
        Map<String, Integer> counters = AppRun.server().counters;

        // scheduled: Royals at Cardinals, open until picked
        View tab = social(AppRun.openGame(main, "S"));
        Game game = Utils.getGameItem(DetailActivity.gameId);
        // Keys join dateTime, origPos and team id with underscores: origPos 3 and team 138 give
        // dateTime + "_3_138".
        String home = game.dateTime + "_" + game.origPos + "_" + game.idHome;
        String away = game.dateTime + "_" + game.origPos + "_" + game.idAway;
        // A side never picked has no key and counts as zero.
        int before = counters.containsKey(home) ? counters.get(home) : 0;
        assertTrue(tab.findViewById(R.id.rlay_selec).isShown());
        tab.findViewById(R.id.rlay_home).performClick();
        chartShown(tab);
        assertEquals(before + 1, (int) counters.get(home));
        int a = counters.containsKey(away) ? counters.get(away) : 0;
        // n is both sides' total once the tap is counted.
        int n = a + before + 1;
        // Away label first, then home, each as "Users x of n".
        assertEquals(Arrays.asList("Users " + a + " of " + n, "Users " + (before + 1) + " of " + n),
                ((BarChart) tab.findViewById(R.id.chart)).getData().getXVals());
        assertEquals("St. Louis Cardinals", ((TextView) tab.findViewById(R.id.txtMyPick)).getText().toString());
        RecyclerView myPicks = (RecyclerView) main.findViewById(R.id.pickList);
        // The launcher's picks list now holds exactly this pick.
        assertEquals(1, myPicks.getAdapter().getItemCount());

        // closed once picked, on a final and in play past the first inning (Cubs at White Sox, 6th)
        for (String status : new String[]{"S", "F", "I"}) {
            tab = social(AppRun.openGame(main, status));
            assertFalse(status, tab.findViewById(R.id.rlay_selec).isShown());
            chartShown(tab);
        }
        // Reopening the games did not count the pick again.
        assertEquals(before + 1, (int) counters.get(home));
    }

    @Test
    public void aPickInAnEarlierPanelIsSavedForItsOwnGame() {
        MainActivity main = AppRun.startWithGames();
        View first = social(AppRun.openGame(main, "S"));
        Game game = Utils.getGameItem(DetailActivity.gameId);
        // Opening a second game changes DetailActivity.gameId before the first panel is tapped.
        social(AppRun.openGame(main, "P"));
        first.findViewById(R.id.rlay_away).performClick();
        chartShown(first);
        // The saved pick must carry the first panel's game id and its away team, not the later
        // game's.
        List<Picks> picks = Picks.find(Picks.class, "game_id = ?", game.gameId);
        assertEquals(1, picks.size());
        assertEquals(game.idAway, picks.get(0).teamId);
    }

    private static View social(final DetailActivity detail) {
        final View[] page = new View[1];
        // Polls until a SocialFragment with a view is attached, keeping the last one found.
        AppRun.until("the users' picks tab is built", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                page[0] = f instanceof SocialFragment ? f.getView() : page[0];
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static void chartShown(final View tab) {
        AppRun.until("the users' chart is shown", () -> tab.findViewById(R.id.rlay_graph).isShown());
    }
}
