/*
 * Robolectric tests that start the app through AppRun and check the main screen's game cards
 * against the same games.json the app loads, which serverGames reads for a given day offset. The
 * helpers read the screen: card scrolls the RecyclerView and waits for a holder, text trims a
 * TextView, and cardCount asks the adapter. pick, star and refresh drive the date picker, the
 * favourite stars and the toolbar item. Work runs on worker threads, so every check of a later
 * state goes through AppRun.until. The tests share the saved Game and UpdateInfo rows, the static
 * MainActivity.btnRefresh and the server's counters.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sellanix.scorebox.adapter.MatchesAdapter;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The main screen's list of games, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

    @Test
    public void startShowsEachOfTheDaysGamesAsTheServerGivesIt() throws Exception {
        MainActivity main = AppRun.startWithGames();
        // Today's games, in server order, which is also the order the cards are expected in.
        JSONArray games = serverGames(0);
        assertEquals(games.length(), cardCount(main));
        // An occupied base is painted with the base color and an empty one with white.
        int white = Color.WHITE, base = Utils.getColor(R.color.base);
        for (int i = 0; i < games.length(); i++) {
            JSONObject g = games.getJSONObject(i), r = g.getJSONObject("r");
            // time_et is taken as New York local time and moved to the device zone, because the
            // card shows local date and time; 19:05 in New York shows as 04:05 PM on a Los Angeles
            // device.
            ZonedDateTime at = LocalDateTime.parse(g.getString("time_et")).atZone(ZoneId.of("America/New_York"))
                    .withZoneSameInstant(ZoneId.systemDefault());
            // the card's visible texts in order; a canceled or postponed game shows no body
            List<String> expected = new ArrayList<>(Arrays.asList(at.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.getDefault())),
                    at.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.getDefault())), statusText(main, g)));
            JSONObject ap = g.getJSONObject("away_pitcher"), hp = g.getJSONObject("home_pitcher");
            // Only these statuses show the count and real base colors.
            boolean live = g.getString("status").matches("I|IR|MA|MF");
            // Canceled (C) and postponed (PP) cards stop after the status text.
            if (!g.getString("status").matches("C|PP")) {
                // orZero turns an empty run text into "0", which the card shows before play
                // starts.
                expected.addAll(Arrays.asList(g.getString("away_name"), ap.getString("name"), era(ap), orZero(r.getString("away"))));
                if (live) {
                    expected.addAll(Arrays.asList("B: " + g.getString("balls"), "S: " + g.getString("strikes"), "O: " + g.getString("outs")));
                }
                expected.addAll(Arrays.asList(orZero(r.getString("home")), g.getString("home_name"), hp.getString("name"), era(hp),
                        g.getString("venue")));
            }
            View card = card(main, i);
            // The whole ordered list is compared, so any extra, missing or reordered text fails.
            assertEquals(expected, AppRun.texts(card));
            assertNotNull(((ImageView) card.findViewById(R.id.thumbnailHome)).getDrawable());
            assertNotNull(((ImageView) card.findViewById(R.id.thumbnailAway)).getDrawable());
            int[] bases = {R.id.base1, R.id.base2, R.id.base3};
            for (int b = 0; b < 3; b++) {
                // A game that is not live expects every base white, even when its on_Nb flag is
                // true.
                boolean on = live && g.getBoolean("on_" + (b + 1) + "b");
                assertEquals(g.getString("id") + " base " + (b + 1), on ? base : white,
                        ((ColorDrawable) card.findViewById(bases[b]).getBackground()).getColor());
            }
        }
    }

    @Test
    public void pickedDateShowsThatDaysGamesAndAfterTomorrowNone() throws Exception {
        final MainActivity main = AppRun.startWithGames();
        // Two days ahead has no games, so the not-found view appears and the list stays empty, yet
        // selectDate still holds the picked date.
        pick(main, day(2));
        AppRun.until("the not-found view shows", new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rlay_not_found).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, cardCount(main));
        assertEquals(stamp(day(2)), Utils.getSelectDate(main));

        final Calendar yesterday = day(-1);
        pick(main, yesterday);
        // The progress view is already visible right after the pick.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlay_progress).getVisibility());
        // the day's rows are read on a worker thread; the list takes them only on the UI thread
        AppRun.until("yesterday's games are saved", () -> Utils.getUpdateItem("Game", stamp(yesterday)).status);
        // Time passes with the rows saved, but the list stays empty until waitForList lets the UI
        // thread take them.
        Thread.sleep(1500);
        assertEquals(0, cardCount(main));
        waitForList(main);
        // the day picked, not the day before (New York time of the picked midnight)
        assertEquals(stamp(yesterday), Utils.getSelectDate(main));
        // The header shows the picked day formatted by DateUtils in the device locale.
        assertEquals(DateUtils.formatDateTime(main, yesterday.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE), text(main.getWindow().getDecorView(), R.id.txtDate));
        JSONArray games = serverGames(-1);
        assertEquals(games.length(), cardCount(main));
        // Only the first and last cards are checked, which is enough to catch a wrong day or a
        // shifted order.
        for (int i : new int[]{0, games.length() - 1}) {
            assertEquals(games.getJSONObject(i).getString("away_name"), text(card(main, i), R.id.txtTeamAwayName));
            assertEquals(games.getJSONObject(i).getString("home_name"), text(card(main, i), R.id.txtTeamHomeName));
        }
        // refresh updates only today's games: on another date the item stays
        main.onOptionsItemSelected(MainActivity.btnRefresh);
        // On a date other than today the refresh item does not hide.
        assertTrue(MainActivity.btnRefresh.isVisible());

        // opened again, the app is back on today: a live game's detail has today's pick tab
        DetailActivity detail = AppRun.openGame(AppRun.startWithGames(), "I");
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertTrue(tabs.toString(), tabs.contains(detail.getString(R.string.pick)));
    }

    @Test
    public void favouriteIsSavedMovesUpAndStaysAfterRefresh() throws Exception {
        final MainActivity main = AppRun.startWithGames();
        JSONArray games = serverGames(0);
        // a scheduled game and a final one
        String scheduled = away(games, "S", 1), fin = away(games, "F", 0);
        // Each star call waits until the game shows as a favourite within the first two cards
        // before the next tap.
        star(main, scheduled);
        star(main, fin);
        refresh(main);
        // favourites first (to come, then finished), then the other games to come, then the rest
        assertEquals(scheduled, text(card(main, 0), R.id.txtTeamAwayName));
        assertEquals(fin, text(card(main, 1), R.id.txtTeamAwayName));
        // The first "MA" game is the first non-favourite game still to come.
        assertEquals(away(games, "MA", 0), text(card(main, 2), R.id.txtTeamAwayName));
        // The postponed game sorts to the end.
        assertEquals(main.getString(R.string.postponed), text(card(main, games.length() - 1), R.id.txtInning));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, card(main, i).findViewById(R.id.imgFavorite).getVisibility());
            assertEquals(View.INVISIBLE, card(main, i).findViewById(R.id.imgNoFavorite).getVisibility());
        }
        // Exactly two rows are saved with favorite = 1, so the stars reached the database.
        assertEquals(2, Game.find(Game.class, "favorite = 1").size());
        assertEquals(View.INVISIBLE, card(main, 2).findViewById(R.id.imgFavorite).getVisibility());
    }

    @Test
    public void starsTappedQuicklyKeepEachGameOnceAndADayOfOneGameKeepsIt() throws Exception {
        final MainActivity main = AppRun.startWithGames();
        final JSONArray games = serverGames(0);
        View star = card(main, 0).findViewById(R.id.imgNoFavorite), next = card(main, 1).findViewById(R.id.imgNoFavorite);
        // Two fast taps on one star and one on the next card.
        star.performClick();
        star.performClick();
        next.performClick();
        // the rows come back 100 ms later, when the UI thread runs
        Thread.sleep(500);
        // The count drops by two, one card per game, so the double tap did not remove a third row.
        assertEquals(games.length() - 2, cardCount(main));
        AppRun.until("the rows are back", () -> cardCount(main) == games.length());
        List<String> shown = new ArrayList<>(), given = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            shown.add(text(card(main, i), R.id.txtTeamAwayName));
            given.add(games.getJSONObject(i).getString("away_name"));
        }
        // Both lists are sorted, so the check is that each game appears exactly once, whatever its
        // position.
        Collections.sort(shown);
        Collections.sort(given);
        assertEquals(given, shown);

        // Six days back is a day of one game; starring it must bring the same single card back as
        // a favourite.
        pick(main, day(-6));
        waitForList(main);
        card(main, 0).findViewById(R.id.imgNoFavorite).performClick();
        AppRun.until("the only game is back", () -> cardCount(main) == 1);
        assertEquals(View.VISIBLE, card(main, 0).findViewById(R.id.imgFavorite).getVisibility());
    }

    @Test
    public void refreshFetchesTodaysGamesAgainAndComesBack() throws Exception {
        MainActivity main = AppRun.startWithGames();
        List<String> shown = AppRun.texts(card(main, 2));
        // stale rows, and a day where nothing is about to start (the 30-s update skips it)
        for (Game g : Game.find(Game.class, "date_time = ?", Utils.getCurrentDateStamp())) {
            // A start time far in the future keeps the 30-second update from touching these rows,
            // so only the refresh can replace the changed result.
            g.time = "2030/01/01 10:00 AM";
            g.resultAway = "99";
            g.save();
        }
        refresh(main);
        // The card matches what it showed before the rows were edited, so refresh reloaded the
        // server's values.
        assertEquals(shown, AppRun.texts(card(main, 2)));
    }

    @Test
    public void firstStartOfTheDayCountsTheUserLaterStartsOnlyRead() {
        String key = "users_" + Utils.getCurrentDateStamp();
        Integer before = AppRun.server().counters.get(key);
        // Expected count after this start: no counter yet gives "1", and a stored 5 gives "6".
        String count = String.valueOf(before == null ? 1 : before + 1);
        MainActivity main = AppRun.startWithGames();
        waitForUsers(main, count);
        assertEquals(Integer.valueOf(count), AppRun.server().counters.get(key));

        // With the counter set to 41, a later start must only read it, so 41 shows and stays
        // stored.
        AppRun.server().counters.put(key, 41);
        waitForUsers(AppRun.startWithGames(), "41");
        assertEquals(Integer.valueOf(41), AppRun.server().counters.get(key));
    }

    /** Waits until the list and the drawer's last row show this count. */
    private static void waitForUsers(final MainActivity main, final String count) {
        AppRun.until("the users count " + count + " shows", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView drawer = (RecyclerView) main.findViewById(R.id.drawer_list);
                // The last drawer row holds the users text; its holder may not be laid out yet,
                // hence the null check.
                RecyclerView.ViewHolder about = drawer.findViewHolderForAdapterPosition(drawer.getAdapter().getItemCount() - 1);
                return count.equals(text(main.getWindow().getDecorView(), R.id.txtUsersToday))
                        && about != null && count.equals(text(about.itemView, R.id.userText));
            }
        });
    }

    /**
     * The status text each server code maps to; "I" gives inning state and inning, e.g. "Top 5",
     * and unknown codes give the waiting text.
     */
    private static String statusText(MainActivity main, JSONObject g) throws Exception {
        switch (g.getString("status")) {
            case "F": return "FINAL";
            case "C": return main.getString(R.string.canceled);
            case "PP": return main.getString(R.string.postponed);
            case "PR": case "IR": return main.getString(R.string.delayed);
            case "P": return main.getString(R.string.pregame);
            case "PW": return main.getString(R.string.warmup);
            case "MA": case "MF": return main.getString(R.string.challenge);
            case "I": return g.getString("inning_state") + " " + g.getString("inning");
            default: return main.getString(R.string.waiting);
        }
    }

    /** Taps the star of the card of this away team and waits until it is a favourite near the top. */
    private static void star(final MainActivity main, final String away) {
        // Every card with this away team is tapped; cardCount is read on each pass.
        for (int p = 0; p < cardCount(main); p++) {
            if (away.equals(text(card(main, p), R.id.txtTeamAwayName))) {
                card(main, p).findViewById(R.id.imgNoFavorite).performClick();
            }
        }
        AppRun.until(away + " is a favourite card", new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < 2; i++) {
                    View c = card(main, i);
                    if (away.equals(text(c, R.id.txtTeamAwayName)) && c.findViewById(R.id.imgFavorite).getVisibility() == View.VISIBLE) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Taps the toolbar's refresh (the real menu item): it hides, then comes back when done. */
    private static void refresh(MainActivity main) {
        main.onOptionsItemSelected(MainActivity.btnRefresh);
        // The item hides as soon as the tap is handled, before any loading finishes.
        assertFalse(MainActivity.btnRefresh.isVisible());
        AppRun.until("the refresh item is back", new Callable<Boolean>() {
            public Boolean call() {
                return MainActivity.btnRefresh.isVisible();
            }
        });
    }

    /** Away team of the n-th server game with this status. */
    private static String away(JSONArray games, String status, int n) throws Exception {
        for (int i = 0; i < games.length(); i++) {
            // n-- compares first and then decrements, so n = 1 skips the first match and returns
            // the second.
            if (games.getJSONObject(i).getString("status").equals(status) && n-- == 0) {
                return games.getJSONObject(i).getString("away_name");
            }
        }
        // Fewer matches than asked for fail the test rather than return a wrong team.
        throw new AssertionError("no game " + status);
    }

    /** Taps a day in the floating button's date picker. */
    private static void pick(MainActivity main, Calendar day) {
        main.findViewById(R.id.fab).performClick();
        // Lets the picker fragment attach before it is looked up by tag.
        AppRun.idleFor(100);
        DatePickerDialog picker = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag(MatchesAdapter.DATEPICKER_TAG);
        // The day is passed straight to the picker's callback; Calendar.MONTH is zero-based, as
        // the picker expects.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private static void waitForList(final MainActivity main) {
        AppRun.until("the list shows", new Callable<Boolean>() {
            public Boolean call() {
                // Cards present and the progress view gone mean the load has finished.
                return cardCount(main) > 0 && main.findViewById(R.id.rlay_progress).getVisibility() != View.VISIBLE;
            }
        });
    }

    private static int cardCount(MainActivity main) {
        return ((RecyclerView) main.findViewById(R.id.cardList)).getAdapter().getItemCount();
    }

    private static View card(MainActivity main, final int position) {
        final RecyclerView cards = (RecyclerView) main.findViewById(R.id.cardList);
        // A RecyclerView has holders only for laid-out positions, so the card is scrolled into
        // view and waited for.
        cards.scrollToPosition(position);
        AppRun.until("card " + position + " is laid out", new Callable<Boolean>() {
            public Boolean call() {
                return cards.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    /** A pitcher's "W-L ERA: era" as the card shows it. */
    private static String era(JSONObject pitcher) throws Exception {
        // trim removes the leading space when wl is empty: "" gives "ERA: 3.50".
        return (pitcher.getString("wl") + " ERA: " + pitcher.getString("era")).trim();
    }

    private static String orZero(String runs) {
        return runs.isEmpty() ? "0" : runs;
    }

    private static Calendar day(int offset) {
        // Offset from the current moment, keeping the time of day.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    private static String stamp(Calendar day) {
        // Same yyyyMMdd form as Utils.getCurrentDateStamp, so stamps match the app's saved keys.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime());
    }

    /** The games the stand-in server gives for today + offset days. */
    private static JSONArray serverGames(int offset) throws Exception {
        String d = stamp(day(offset));
        // The path's year, month and day come from cutting the stamp at 4 and 6.
        URL url = new URL("http://mlb.mlb.com/gdcross/components/game/mlb/year_" + d.substring(0, 4) + "/month_"
                + d.substring(4, 6) + "/day_" + d.substring(6) + "/games.json");
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes the whole body a single token; try-with-resources closes the
            // stream.
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONArray("games");
        }
    }
}
