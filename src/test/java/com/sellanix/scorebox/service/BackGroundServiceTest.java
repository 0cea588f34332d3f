package com.sellanix.scorebox.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sellanix.scorebox.model.Game;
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
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** BackGroundService, started by MainActivity and by PicksReceiver at boot (job 10). */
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
}
