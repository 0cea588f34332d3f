/*
 * Feeds hand-built JSON game objects to GameService.saveGames for one day stamp and reads the Game
 * and Inning rows back, then runs getStats against the stub server. The cases check how a status
 * code sets the fin, inPlay, postponed and canceled flags, and which defaults fill absent keys.
 * They check how the New York start time is shown in the device zone. Saving the same games again
 * must update rows in place and keep the user's favourite, orderGames and first origPos. The
 * "Game" UpdateInfo row for a date must be marked done even when the request fails or finds no
 * games.
 */
package com.sellanix.scorebox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Inning;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/** GameService: the day's games file into Game and Inning rows, and the "Game" done flag. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceTest {

    /**
     * Stamp in yyyyMMdd form for the same day as the time_et values below.
     */
    static final String DAY = "20261217";

    GameService service;

    @Before
    public void setUp() {
        service = new GameService(RuntimeEnvironment.getApplication());
    }

    @Test
    public void statusCodesSetTheGameFlagsAndMissingValuesTheirDefaults() throws Exception {
        // P, PW, PR and S should leave all four flags false; each of the others sets exactly one.
        String[] codes = {"F", "I", "IR", "MA", "MF", "P", "PW", "PR", "S", "PP", "C"};
        JSONArray games = new JSONArray();
        for (String code : codes) {
            games.put(game(code, code, "2026-12-17T19:05"));
        }
        GameService.saveGames(games, DAY);
        for (String code : codes) {
            Game g = row(code);
            assertEquals(code, code.equals("F"), g.fin);
            assertEquals(code, code.matches("I|IR|MA|MF"), g.inPlay);
            assertEquals(code, code.equals("PP"), g.postponed);
            assertEquals(code, code.equals("C"), g.canceled);
            assertEquals(code, g.status_ind);
        }
        // no inning, runs or pitchers given; New York time shown in the device's zone
        Game g = row("S");
        // game() sends an empty inning and no run, hit or pitcher keys, so these are the fill-ins:
        // "0" for counts and "-" for pitchers.
        assertEquals("0", g.inning);
        assertEquals("0", g.resultHome);
        assertEquals("0", g.hitsAway);
        assertEquals("-", g.pitcherHomeCode);
        assertEquals("-", g.pitcherAwayName);
        assertEquals(DAY, g.dateTime);
        // home_code "bos" picks the logo_bos drawable, stored as its resource id in text.
        assertEquals(String.valueOf(R.drawable.logo_bos), g.imgHomeName);
        // For a device in UTC: 19:05 in New York in December is EST (UTC-5), so 00:05 the next
        // day, shown as "2026/12/18 12:05 AM".
        assertEquals(LocalDateTime.parse("2026-12-17T19:05").atZone(ZoneId.of("America/New_York")).withZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm a", Locale.getDefault())), g.time);
    }

    @Test
    public void refreshKeepsFavouriteAndPositionsAndUpdatesTheRest() throws Exception {
        JSONObject a = game("a", "S", "2026-12-17T19:05");
        JSONObject b = game("b", "S", "2026-12-17T13:05");
        GameService.saveGames(new JSONArray().put(a).put(b), DAY);
        Game fav = row("a");
        fav.favorite = true;
        fav.orderGames = 5;
        fav.save();

        // Game a moves to in play with a 3-1 score and two innings, so the refresh has new values
        // to write over the stored ones.
        a.put("status", "I").put("inning", "2").put("r", new JSONObject().put("home", "3").put("away", "1"))
                .put("innings", new JSONArray().put(new JSONObject().put("away", "1").put("home", "0"))
                        .put(new JSONObject().put("away", "0").put("home", "3")));
        // Saved twice and in reversed order: rows must be updated by game id, not added, and
        // origPos must stay as the first save set it.
        GameService.saveGames(new JSONArray().put(b).put(a), DAY);
        GameService.saveGames(new JSONArray().put(b).put(a), DAY);

        assertEquals(2, Game.find(Game.class, "date_time = ?", DAY).size());
        fav = row("a");
        assertTrue(fav.favorite);
        assertEquals(5, fav.orderGames);
        assertEquals(0, fav.origPos);
        assertTrue(fav.inPlay);
        assertEquals("3", fav.resultHome);
        assertEquals(1, row("b").origPos);
        assertFalse(row("b").favorite);
        assertEquals(2, Inning.find(Inning.class, "game_id = ?", "a").size());
        // inning_id "1" holds the second innings entry (home 3), so innings are numbered from 0 in
        // array order.
        assertEquals("3", Inning.find(Inning.class, "game_id = ? and inning_id = ?", "a", "1").get(0).home);
    }

    @Test
    public void doneFlagIsSetAlsoOnAServerErrorAndOnADayWithoutGames() {
        AppRun.server();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 30);
        // A day 30 days ahead, for which the test expects no games to be stored.
        final String empty = new SimpleDateFormat("yyyyMMdd", Locale.US).format(later.getTime());
        service.getStats(Utils.getCurrentYear(), "20261340"); // month 13: the server answers 400
        service.getStats(Utils.getCurrentYear(), empty);
        AppRun.until("both dates are marked done", new Callable<Boolean>() {
            public Boolean call() {
                return done("20261340") && done(empty);
            }
        });
        // The done flag was set even though nothing was saved for that day.
        assertEquals(0, Game.find(Game.class, "date_time = ?", empty).size());
    }

    /**
     * True only when the "Game" row for that date exists and has status true; a missing row counts
     * as not done.
     */
    static boolean done(String date) {
        UpdateInfo update = Utils.getUpdateItem("Game", date);
        return update != null && update.status;
    }

    static Game row(String gameId) {
        return Game.find(Game.class, "game_id = ?", gameId).get(0);
    }

    /** A game of the day's file with only the keys every game has. */
    static JSONObject game(String id, String status, String timeEt) throws Exception {
        return new JSONObject().put("id", id).put("time_et", timeEt).put("status", status)
                .put("home_code", "bos").put("away_code", "nya").put("inning", "").put("inning_state", "");
    }
}
