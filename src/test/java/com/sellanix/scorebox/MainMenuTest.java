/*
 * Drives the launcher: drawer rows for standings, store, share and about; the rate prompt while a
 * promo is on; a paid user's store entry; the one-run results screen; and the play list's toggles.
 * promoToday writes three counts into AppRun's server before the app starts, because the
 * background service reads them then. The @After method removes those keys and clears the static
 * MatchesAdapter.premium flag that the store row can set. tapRow sends a real down and up pair,
 * and teams and checkResults read list rows through AppRun.texts.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellanix.scorebox.adapter.MatchesAdapter;
import com.sellanix.scorebox.fragment.InningsFragment;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.model.Subscription;
import com.sellanix.scorebox.service.PlaysService;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The launcher's drawer, rate prompt and one-run results menu item. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The store address each store-opening action must put in its intent's data.
     */
    static final String STORE = "market://details?id=com.sellanix.scorebox";

    /** Plays a promo ending today: the count.io keys BackGroundService reads when it starts. */
    static void promoToday() {
        Calendar today = Calendar.getInstance();
        AppRun.server().counts.put("promo", 1);
        // Calendar.MONTH counts from zero, so one is added: March is 2 and is stored as 3.
        AppRun.server().counts.put("promo_month", today.get(Calendar.MONTH) + 1);
        AppRun.server().counts.put("promo_day", today.get(Calendar.DAY_OF_MONTH));
    }

    @After
    public void noPromo() {
        // Removes only the three keys promoToday added, leaving other counts in place.
        AppRun.server().counts.keySet().removeAll(Arrays.asList("promo", "promo_month", "promo_day"));
        MatchesAdapter.premium = false;
    }

    /** A finger's tap on a drawer row: MenuAdapter acts on the ACTION_UP its touch listener sees. */
    static View tapRow(MainActivity main, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, which would throw
        // here.
        View row = ((RecyclerView) main.findViewById(R.id.drawer_list)).findViewHolderForAdapterPosition(position).itemView;
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The up comes 80 ms after the down at the same point inside the row, which the touch
        // listener treats as a tap.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 5, 5, 0));
        return row;
    }

    /** The team names the standings list shows, in order. */
    static List<String> teams(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first text of each row is the team name.
            out.add(AppRun.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return out;
    }

    @Test
    public void drawerOpensStandingsStoreShareAndAbout() {
        promoToday();
        final MainActivity main = AppRun.startWithGames();
        // Closes the rate prompt, which would otherwise stay in rate_container.
        main.findViewById(R.id.btnCancel).performClick();
        // Waits for all four: an empty prompt, the promo read, all 30 standings rows and the users
        // count text.
        AppRun.until("the prompt is closed, the promo, standings and users count are in", () ->
                ((ViewGroup) main.findViewById(R.id.rate_container)).getChildCount() == 0
                        && Utils.getCurrentPromo(main) && Standing.count(Standing.class, null, null) == 30
                        && MatchesAdapter.txtUsersToday.getText().length() > 0);
        // Nothing has been started yet, so each started intent below comes from its own tap.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tapRow(main, 1);
        StandingActivity standings = AppRun.follow(main, StandingActivity.class);
        ListView list = (ListView) standings.findViewById(R.id.listStanding);
        // Row 1 opens the standings with one league of 15 teams; btnAmerican swaps in the other
        // league.
        assertEquals(15, teams(list).size());
        assertTrue(teams(list).contains("Dodgers") && !teams(list).contains("Yankees"));
        standings.findViewById(R.id.btnAmerican).performClick();
        assertTrue(teams(list).contains("Yankees") && !teams(list).contains("Dodgers"));
        shadowOf(standings).clickMenuItem(R.id.action_about);
        AppRun.until("the abbreviations show", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Abbreviations"));

        // store entry while the promo is current: premium first, then the store page
        assertFalse(Utils.getPremiumSubscription(main));
        tapRow(main, 2);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(Utils.getPremiumSubscription(main) && MatchesAdapter.premium);

        tapRow(main, 3);
        // The share row starts a chooser; the wrapped intent carries the share text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Live scores, information and stats of MLB teams! ScoreBox - Baseball & Stats "
                + "https://play.google.com/store/apps/details?id=com.sellanix.scorebox", send.getStringExtra(Intent.EXTRA_TEXT));

        View about = tapRow(main, 4);
        // The about row shows the same users count as the matches list.
        assertEquals(MatchesAdapter.txtUsersToday.getText().toString(), ((TextView) about.findViewById(R.id.userText)).getText().toString());
        assertEquals("V. 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        AboutActivity aboutPage = AppRun.follow(main, AboutActivity.class);
        assertEquals("About", aboutPage.getSupportActionBar().getTitle());
    }

    @Test
    public void ratePromptShowsThePromoAndRateOpensTheStore() {
        promoToday();
        final MainActivity first = AppRun.startWithGames();
        AppRun.until("the promo is in", () -> Utils.getCurrentPromo(first));
        // the next start shows it (the first one may build its prompt before the promo is read)
        MainActivity main = AppRun.startWithGames();
        View prompt = main.findViewById(R.id.rate_container);
        // The prompt's end date is today in day/month/year form.
        String until = new SimpleDateFormat("dd/MM/yyyy").format(Calendar.getInstance().getTime());
        assertEquals(Arrays.asList("Until: " + until, main.getString(R.string.msg_rate), "Cancel", "Rate the app"), AppRun.texts(prompt));
        main.findViewById(R.id.btnRate).performClick();
        AppRun.idleFor(100);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // Rate both opens the store and empties the prompt's container.
        assertEquals(0, ((ViewGroup) prompt).getChildCount());
    }

    @Test
    public void paidUserGetsNoPromptAndNoPromoGrant() {
        // A saved Subscription marks the user as paid before the app starts.
        new Subscription().save();
        promoToday();
        MainActivity main = AppRun.startWithGames();
        AppRun.until("the promo is in", () -> Utils.getCurrentPromo(main));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.rate_container)).getChildCount());
        tapRow(main, 2);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // For a paid user the store row opens the store without setting the premiumPromoApp flag.
        assertFalse(Utils.getUpdateItem("premiumPromoApp").status);
    }

    @Test
    public void oneRunResultsShowTheChosenTeamsGames() {
        MainActivity main = AppRun.startWithGames();
        shadowOf(main).clickMenuItem(R.id.action_dif_result);
        final DiferenceResultActivity results = AppRun.follow(main, DiferenceResultActivity.class);
        Spinner spinner = (Spinner) results.findViewById(R.id.spinner);
        // One entry per team, and the first one is selected on open.
        assertEquals(30, spinner.getCount());
        assertEquals("Orioles", spinner.getSelectedItem());
        checkResults(results, "BAL");
        spinner.setSelection(14);
        assertEquals("Rangers", spinner.getSelectedItem());
        checkResults(results, "TEX");
    }

    /** Waits for the team's games; the header's first count is the number of one-run games shown. */
    static void checkResults(final DiferenceResultActivity results, final String code) {
        final RecyclerView grid = (RecyclerView) results.findViewById(R.id.galleryResults);
        // Waits until loading is gone and some card shows the chosen code followed by a colon.
        AppRun.until(code + "'s games show", () -> results.findViewById(R.id.rlay_loading).getVisibility() == View.GONE
                && AppRun.texts(grid).toString().contains(" " + code + ": "));
        int oneRun = 0;
        for (String text : AppRun.texts(grid)) {
            // Every card starting with "Dif:" must include the chosen code; "Dif: 1 " counts only
            // one-run games, since "Dif: 10" lacks the space.
            assertFalse(text.startsWith("Dif:") && !text.contains(" " + code + ": "));
            oneRun += text.startsWith("Dif: 1 ") ? 1 : 0;
        }
        // Polls until every card on screen has its opponent's logo, so the grid is fully drawn.
        AppRun.until(code + "'s opponents' logos show", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.tmbA1)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        String header = ((TextView) results.findViewById(R.id.txtDif_1)).getText().toString();
        // matches() needs the whole header to be "N - M": N must equal the one-run games counted,
        // and M may not exceed it.
        Matcher counts = Pattern.compile("(\\d+) - (\\d+)").matcher(header);
        assertTrue(header, counts.matches());
        assertEquals(oneRun, Integer.parseInt(counts.group(1)));
        assertTrue(Integer.parseInt(counts.group(2)) <= oneRun);
    }

    @Test
    public void allPlaysChosenBeforeTheScoringPlaysArriveStayListed() {
        MainActivity main = AppRun.startWithGames();
        DetailActivity detail = AppRun.openGame(main, "F");
        AppRun.until("the Innings tab is built", () -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof InningsFragment && f.getView() != null));
        detail.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InningsFragment)
                .findFirst().get().getView().findViewById(R.id.imgLog).performClick();
        PlaysActivity plays = AppRun.follow(detail, PlaysActivity.class);
        ListView list = (ListView) plays.findViewById(R.id.list);
        // Waits for the plays first so the all-plays count can be taken before any toggle.
        AppRun.until("every play is listed", () -> list.getCount() > 0);
        int all = list.getCount();
        plays.findViewById(R.id.scoring).performClick();
        // Switches back to all plays before the scoring plays load, so their later arrival must
        // not replace the list.
        plays.findViewById(R.id.allplays).performClick();
        // PlaysService.isLoadScores turns true once the scoring plays are loaded; the idle then
        // lets any late list update run.
        AppRun.until("the scoring plays are in", () -> PlaysService.isLoadScores);
        AppRun.idleFor(1500);
        assertEquals(all, list.getCount());
        detail.onBackPressed();
    }
}
