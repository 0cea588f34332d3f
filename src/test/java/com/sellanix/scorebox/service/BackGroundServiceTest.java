package com.sellanix.scorebox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.model.Injuries;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.model.TeamStats;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/** BackGroundService, started by MainActivity and by PicksReceiver at boot. */
@RunWith(RobolectricTestRunner.class)
public class BackGroundServiceTest {

    static long count(Class<?> type, String where, String... args) {
        return com.orm.SugarRecord.count(type, where, args);
    }

    @Test
    public void serviceReloadsTheNewDayAndBootStartsIt() {
        AppRun.startWithGames();
        AppRun.until("standings, injuries, team stats and every team's one-run counts are in", () ->
                count(Standing.class, "league_id = ?", "103") == 15 && count(Standing.class, "league_id = ?", "104") == 15
                        && count(Injuries.class, null) > 0 && count(TeamStats.class, null) > 0
                        && oneRunCounted() == 30);
        assertEquals(Utils.getCurrentDateStamp(), Utils.getUpdateItem("currentDate").date);

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackGroundService.class.getName(), started.getComponent().getClassName());
    }

    /** Teams whose one-run counts the service's chain has saved. */
    static int oneRunCounted() {
        int n = 0;
        for (Teams team : Teams.listAll(Teams.class)) {
            n += team.dif != null && team.dif.matches("\\d+") && team.difPitcher.matches("\\d+") ? 1 : 0;
        }
        return n;
    }

    static String startsIn(int minutes) {
        return new SimpleDateFormat("yyyy/MM/dd hh:mm aa", Locale.getDefault()).format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    static void update(String id, String date) {
        UpdateInfo row = new UpdateInfo();
        row.updateId = id;
        row.date = date;
        row.save();
    }

    /**
     * The stand-in's games start at fixed New York times, so this pass runs the service alone on a
     * game row whose start it moves: the notice's window, once a day, Spanish, and the reload for a
     * favourite about to start.
     */
    @Test
    public void passPostsTheNoticeOnceADayFrom15MinutesBeforeAGame() {
        AppRun.server();
        final String today = Utils.getCurrentDateStamp();
        update("currentDate", today);
        update("userEngagement", "");
        Game game = new Game();
        game.gameId = "2000/01/01/aaamlb-bbbmlb-1";
        game.dateTime = today;
        game.time = startsIn(60);
        game.save();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager notices = shadowOf(manager);

        // an hour before a game that is no favourite: no notice, the games are not reloaded
        BackGroundService service = Robolectric.buildService(BackGroundService.class).create().get();
        AppRun.idleFor(1000);
        assertEquals(0, notices.size());
        assertEquals(1, count(Game.class, "date_time = ?", today));

        // a favourite starting in 10 minutes: the notice, and the day's games are reloaded
        game.time = startsIn(10);
        game.favorite = true;
        game.save();
        service.updateInfo();
        AppRun.until("the notice is posted and the games reloaded", () -> notices.size() == 1
                && count(Game.class, "date_time = ?", today) > 1);
        assertEquals("Don't miss any baseball match today!", shadowOf(notices.getAllNotifications().get(0)).getContentText());

        // once a day
        manager.cancelAll();
        service.updateInfo();
        AppRun.idleFor(1000);
        assertEquals(0, notices.size());

        // the next day, in Spanish
        Locale english = Locale.getDefault();
        Locale.setDefault(new Locale("es", "ES"));
        try {
            UpdateInfo engagement = Utils.getUpdateItem("userEngagement");
            engagement.date = "";
            engagement.save();
            game.time = startsIn(10);
            game.save();
            service.updateInfo();
            AppRun.until("the Spanish notice is posted", () -> notices.size() == 1);
            assertEquals("No te pierdas ningún partido de beisbol hoy!", shadowOf(notices.getAllNotifications().get(0)).getContentText());
        } finally {
            Locale.setDefault(english);
        }
    }

    /** The first start after install, before the teams are stored: the day's update ends without an error, the hourly check set. */
    @Test
    public void dayUpdateWithoutTeamsKeepsTheHourlyCheck() {
        AppRun.server();
        update("currentDate", "");
        update("userEngagement", "");
        final List<Long> delays = new CopyOnWriteArrayList<>();
        ServiceController<BackGroundService> controller = Robolectric.buildService(BackGroundService.class);
        controller.get().timer.cancel();
        controller.get().timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                delays.add(delay);
            }
        };
        controller.create();
        AppRun.until("the next hourly check is set and the day marked", () -> delays.contains(60 * 60 * 1000L)
                && Utils.getCurrentDateStamp().equals(Utils.getUpdateItem("currentDate").date));
        AppRun.idleFor(1500);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("error_line")) {
            assertTrue(item.msg, !item.msg.contains("line 267"));
        }
    }

    /** A player whose stats request fails is passed over: the others are fetched, the marker saved. */
    @Test
    public void playersStatsGoOnPastAFailedRequest() {
        AppRun.server();
        Game game = new Game();
        game.gameId = "2000/01/01/aaamlb-bbbmlb-1";
        game.idHome = "110";
        game.idAway = "111";
        game.save();
        hitter("999999", "110"); // unknown to the server: 404
        hitter("600101", "110");
        Robolectric.buildService(BackGroundService.class).get().getPlayersDetail(game.gameId, 0);
        AppRun.until("the players' marker is saved", () -> Utils.getUpdateItem("hitters_season_" + game.gameId) != null);
        Hitter vance = Hitter.find(Hitter.class, "player_id = ? and season = ?", "600101", String.valueOf(Utils.getCurrentYear())).get(0);
        assertEquals(game.gameId, vance.gameId);
    }

    static void hitter(String id, String teamId) {
        Hitter h = new Hitter();
        h.playerId = id;
        h.playerTeamId = teamId;
        h.season = String.valueOf(Utils.getCurrentYear());
        h.save();
    }

    /** Offline, a refresh of the standings and injuries keeps the stored rows. */
    @Test
    public void failedRefreshKeepsTheStoredStandingsAndInjuries() {
        AppRun.server().stop();
        Standing standing = new Standing();
        standing.leagueId = "103";
        standing.teamId = "110";
        standing.save();
        Injuries injury = new Injuries();
        injury.teamId = "110";
        injury.save();
        Application app = RuntimeEnvironment.getApplication();
        new StandingsService(app).getStandings();
        new InjuriesService(app).getInjuries();
        AppRun.idleFor(1500);
        assertEquals(1, count(Standing.class, null));
        assertEquals(1, count(Injuries.class, null));
    }

    /**
     * One-run counts of the stand-in's All-Stars, a club outside both leagues: its one game, a
     * one-run final a year ago against an Orioles starter without an id, is the last row of its
     * schedule, as it has no game today; this season it has no games at all.
     */
    @Test
    public void oneRunCountsOfAClubWithoutAGameToday() {
        AppRun.server();
        Teams orioles = new Teams();
        orioles.teamId = "110";
        orioles.save();
        update("selectDate", Utils.getCurrentDateStamp());
        Game shown = new Game(); // the game the counts are for, pitchers not announced
        shown.dateTime = Utils.getCurrentDateStamp();
        shown.idHome = "199";
        shown.idAway = "110";
        shown.pitcherHomeCode = "-";
        shown.pitcherAwayCode = "-";
        shown.save();
        final List<String> got = new CopyOnWriteArrayList<>();
        LastDiferenceResultsService.AsyncResponse answer = new LastDiferenceResultsService.AsyncResponse() {
            @Override
            public void processFinish(String[] lastGames, String[] results, String[] date, String[] teamScore, String[] opponentScore,
                                      String[] difResult, String count, String countPitcher) {
                got.add(lastGames.length + " games, " + count + " one-run");
            }

            @Override
            public void processError() {
                got.add("error");
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        Calendar longAgo = Calendar.getInstance();
        longAgo.add(Calendar.DAY_OF_MONTH, -400);
        new LastDiferenceResultsService(app, answer).getLastResults("199", longAgo.getTime());
        AppRun.until("the results since last year", () -> got.size() == 1);
        new LastDiferenceResultsService(app, answer).getLastResults("199", Utils.getDateFromString("01/01/" + Utils.getCurrentYear()));
        AppRun.until("the results of this season", () -> got.size() == 2);
        assertEquals(Arrays.asList("1 games, 1 one-run", "0 games, 0 one-run"), got);
    }

    /** The stand-in has team stats of this season and the last only: an earlier year ends the search. */
    @Test
    public void teamStatsLookNoFurtherBackThanLastSeason() {
        AppRun.server();
        int year = Utils.getCurrentYear() - 2;
        new TeamStatsService(RuntimeEnvironment.getApplication()).getStatsTeams(year, "20000101", "R");
        AppRun.idleFor(3000);
        List<String> loaded = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("loadSeason")) {
            loaded.add(item.msg);
        }
        // (a service of an earlier case may still load this season and the last)
        assertTrue(loaded.toString(), loaded.contains("R" + year) && !loaded.contains("R" + (year - 1)));
    }
}
