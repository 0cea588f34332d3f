/*
 * Robolectric test of the Pitching tab for an in-play and a scheduled game. It loads both
 * pitchers' Pitcher rows newest year first and checks the three season buttons per side: last
 * season, this season, and "-". It then taps buttons and polls shows until the texts and colours
 * match the seasons chosen. shows rebuilds each side's expected lines from a Pitcher and checks
 * every figure's background against the better-pitcher rule. STATS pairs each figure's home and
 * away view ids in the same order as the figure rows built in shows.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sellanix.scorebox.fragment.PitFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Pitcher;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The Pitching tab of a tapped game: both pitchers' season lines, by season. */
@RunWith(RobolectricTestRunner.class)
public class PitchingTest {

    // home, away; the figures after the name, W-L and IP
    private static final int[][] STATS = {{R.id.txtERAHome, R.id.txtERAAway}, {R.id.txtSOHome, R.id.txtSOAway},
            {R.id.txtAVGPitchHome, R.id.txtAVGPitchAway}, {R.id.txtBBHome, R.id.txtBBAway},
            {R.id.txtWhipHome, R.id.txtWhipAway}, {R.id.txtWPHome, R.id.txtWPAway}};

    @Test
    public void pitchingComparesBothPitchersSeasonBySeason() {
        MainActivity main = AppRun.startWithGames();
        for (String status : new String[]{"I", "S"}) {
            DetailActivity detail = AppRun.openGame(main, status);
            // DetailActivity.gameId holds the id of the game just opened.
            Game game = Utils.getGameItem(DetailActivity.gameId);
            View page = null;
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                // Keeps the view of the last PitFragment in the list.
                page = f instanceof PitFragment ? f.getView() : page;
            }
            final View tab = page;
            // "year desc" puts this season at index 0 and last season at index 1, so each pitcher
            // needs at least two rows.
            final List<Pitcher> home = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherHomeCode}, "", "year desc", "");
            final List<Pitcher> away = Pitcher.find(Pitcher.class, "player_id = ?", new String[]{game.pitcherAwayCode}, "", "year desc", "");
            // Buttons run oldest first: btnH1 shows index 1's season, btnH2 index 0's, and the
            // third segment shows "-".
            assertEquals(Arrays.asList(home.get(1).season, home.get(0).season, "-", away.get(1).season, away.get(0).season, "-"),
                    Arrays.asList(text(tab, R.id.btnH1), text(tab, R.id.btnH2), text(tab, R.id.btnH3),
                            text(tab, R.id.btnA1), text(tab, R.id.btnA2), text(tab, R.id.btnA3)));
            // Both sides start on this season.
            AppRun.until("this season's lines", () -> shows(tab, home.get(0), away.get(0)));

            // Picking an older season on one side leaves the other side's season as it was.
            tab.findViewById(R.id.btnH1).performClick();
            AppRun.until("the home pitcher's last season", () -> shows(tab, home.get(1), away.get(0)));
            tab.findViewById(R.id.btnA1).performClick();
            AppRun.until("the away pitcher's last season", () -> shows(tab, home.get(1), away.get(1)));
            // Nothing is expected to change, so the test idles a fixed time and asserts once
            // instead of polling.
            tab.findViewById(R.id.btnH3).performClick(); // an empty segment changes nothing
            AppRun.idleFor(300);
            assertEquals(true, shows(tab, home.get(1), away.get(1)));
            detail.onBackPressed();
        }
    }

    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    /** Both lines of these seasons, each figure green for the better pitcher (more SO, less of the rest). */
    private static boolean shows(View tab, Pitcher home, Pitcher away) {
        Pitcher[] sides = {home, away};
        for (int side = 0; side < 2; side++) {
            Pitcher p = sides[side];
            // Expected texts in display order. The figures go through string concatenation, so
            // each shown text must match Java's default float form, such as "3.5".
            List<String> expected = Arrays.asList(p.playerName, "W: " + p.w + " L: " + p.l, "IP: " + p.ip,
                    "" + p.era, "" + p.so, "" + p.avg, "" + p.bb, "" + p.whip, "" + p.wp);
            List<String> shown = Arrays.asList(text(tab, side == 0 ? R.id.txtPitcherHome : R.id.txtPitcherAway),
                    text(tab, side == 0 ? R.id.txtWinHome : R.id.txtWinAway), text(tab, side == 0 ? R.id.txtIPHome : R.id.txtIPAway),
                    text(tab, STATS[0][side]), text(tab, STATS[1][side]), text(tab, STATS[2][side]),
                    text(tab, STATS[3][side]), text(tab, STATS[4][side]), text(tab, STATS[5][side]));
            // A side whose texts differ stops the check early, and the caller's until keeps
            // polling.
            if (!expected.equals(shown)) {
                return false;
            }
        }
        // Rows in the same order as STATS, so figures[i] belongs with STATS[i].
        float[][] figures = {{home.era, away.era}, {home.so, away.so}, {home.avg, away.avg}, {home.bb, away.bb},
                {home.whip, away.whip}, {home.wp, away.wp}};
        for (int i = 0; i < STATS.length; i++) {
            float h = figures[i][0], a = figures[i][1];
            // Equal figures are grey on both sides. Otherwise home is green when it is higher on
            // strikeouts (i == 1) or lower on any other figure. ERA 3.10 against 4.20 makes home
            // green; SO 150 against 120 also makes home green.
            int homeColor = h == a ? R.color.customGray : (h > a) == (i == 1) ? R.color.customGreen : R.color.customRed;
            // Away always takes the opposite of home's green or red.
            int awayColor = h == a ? R.color.customGray : homeColor == R.color.customGreen ? R.color.customRed : R.color.customGreen;
            if (background(tab, STATS[i][0]) != tab.getResources().getColor(homeColor)
                    || background(tab, STATS[i][1]) != tab.getResources().getColor(awayColor)) {
                return false;
            }
        }
        return true;
    }

    private static int background(View tab, int id) {
        View v = tab.findViewById(id);
        // A background that is not a ColorDrawable reads as 0, which cannot equal a non-zero
        // resource colour.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }
}
