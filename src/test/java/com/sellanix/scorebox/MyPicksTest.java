/*
 * Robolectric test of the launcher's second page. It starts the app with the day's games and
 * checks the empty state first. It then stores two picks directly and makes a third by tapping in
 * a game's users'-picks tab. Finally it switches to the page and checks the totals and every card.
 * page finds a fragment's root view by class, pick writes a Picks row for the selected date, and
 * card scrolls to one card and compares its texts and background colour with the game's fields.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellanix.scorebox.fragment.MyPicksFragment;
import com.sellanix.scorebox.fragment.SocialFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Picks;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The second tab of the launcher: the picks of the selected date and the totals. */
@RunWith(RobolectricTestRunner.class)
public class MyPicksTest {

    /**
     * Returns the view of the first attached fragment that is an instance of type, so one helper
     * serves both the launcher and the detail screen; the test fails with an AssertionError when
     * no such fragment is attached.
     */
    static View page(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A pick saved as SocialAdapter.setValuePick saves it. */
    static void pick(Game game, String teamId) {
        Picks pick = new Picks();
        pick.gameId = game.gameId;
        pick.teamId = teamId;
        // Dated with the selected date, so the row counts among the picks of the day the page
        // lists.
        pick.date = Utils.getSelectDate(null);
        pick.save();
    }

    @Test
    public void myPicksTabShowsTheDaysPicksAndTotals() {
        final MainActivity main = AppRun.startWithGames();
        final View tab = page(main, MyPicksFragment.class);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.noPicks).getVisibility());
        // With no pick, both counts are zero and the rate is 0.0%; the empty-date message is the
        // fourth text.
        assertEquals(Arrays.asList("Won: 0", "Lost: 0", "Success: 0.0%", "No picks for this date"), AppRun.texts(tab));

        // picks made earlier on the day's two finals: one on the winner, one on the loser
        List<Game> finals = new ArrayList<>();
        for (Game g : Game.find(Game.class, "date_time = ?", Utils.getCurrentDateStamp())) {
            if (g.fin) {
                finals.add(g);
            }
        }
        // The current date stamp must have at least two finished games, or get(1) throws
        // IndexOutOfBoundsException.
        Game won = finals.get(0), lost = finals.get(1);
        // Scores are stored as strings. The winning pick takes the side with the higher score: 5
        // at home against 3 away picks idHome. A tie picks the away team.
        boolean homeWon = Integer.parseInt(won.resultHome) > Integer.parseInt(won.resultAway);
        pick(won, homeWon ? won.idHome : won.idAway);
        // The reverse rule picks the side with the lower score, so this pick counts as lost.
        boolean homeLost = Integer.parseInt(lost.resultHome) < Integer.parseInt(lost.resultAway);
        pick(lost, homeLost ? lost.idHome : lost.idAway);

        // and one now, on the away team of a scheduled game, in its users'-picks tab
        DetailActivity detail = AppRun.openGame(main, "S");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        // The users'-picks tab is the pager's last page, at index getCount() - 1.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        AppRun.idleFor(100);
        page(detail, SocialFragment.class).findViewById(R.id.rlay_away).performClick();
        // The test takes the third stored Picks row as the one the tap just saved.
        Game scheduled = Utils.getGameItem(Picks.listAll(Picks.class).get(2).gameId);

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        final RecyclerView cards = (RecyclerView) tab.findViewById(R.id.pickList);
        // Polls both the card count and the rate text, because the list and the totals are checked
        // as separate conditions that must hold together.
        AppRun.until("three picks and the totals show", () -> cards.getAdapter().getItemCount() == 3
                && AppRun.texts(tab).get(2).equals("Success: 50.0%"));
        // One win and one loss give 1 / 2 = 50.0%; the scheduled pick is counted in neither.
        assertEquals(Arrays.asList("Won: 1", "Lost: 1", "Success: 50.0%"), AppRun.texts(tab).subList(0, 3));
        assertEquals(View.GONE, tab.findViewById(R.id.noPicks).getVisibility());
        card(cards, 0, "Won", won, homeWon, R.color.status_win);
        card(cards, 1, "Lost", lost, homeLost, R.color.status_lose);
        // The scheduled pick is undecided, so its card has no status line and takes the even
        // colour; it was made on the away team, so home is false.
        card(cards, 2, null, scheduled, false, R.color.status_even);
    }

    /** Status, game, picked team, its pitcher and the card colour (the date line is left out). */
    static void card(final RecyclerView cards, final int at, String status, Game game, boolean home, int colour) {
        // Scrolling first gets the card bound, so findViewHolderForAdapterPosition can return it
        // instead of null.
        cards.scrollToPosition(at);
        AppRun.until("card " + at + " is laid out", () -> cards.findViewHolderForAdapterPosition(at) != null);
        View card = cards.findViewHolderForAdapterPosition(at).itemView;
        List<String> texts = new ArrayList<>(AppRun.texts(card));
        if (status != null) {
            // Only decided picks show a status line. Removing it here leaves the game line at
            // index 0 in both cases.
            assertEquals(status, texts.remove(0));
        }
        // Drops the date line, which is second once any status line is gone.
        texts.remove(1);
        assertEquals(Arrays.asList(game.awayTeam + " @ " + game.homeTeam,
                home ? game.homeTeam : game.awayTeam,
                home ? game.pitcherHomeName : game.pitcherAwayName,
                (home ? game.pitcherHomeStat + " ERA:" + game.pitcherHomeEra : game.pitcherAwayStat + " ERA:" + game.pitcherAwayEra)), texts);
        assertEquals(Utils.getColor(colour), ((CardView) card.findViewById(R.id.card_view)).getCardBackgroundColor().getDefaultColor());
    }
}
