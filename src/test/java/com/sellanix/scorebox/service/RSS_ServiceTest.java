/*
 * Saves a game with team ids 110 and 115 and asks RSS_Service for its feeds from the stub server.
 * It polls until RSS_Team holds three rows for 110 and two for 115. It then checks the title
 * stored at order_rss 1 for team 110.
 */
package com.sellanix.scorebox.service;

import static org.junit.Assert.assertEquals;

import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.RSS_Team;
import com.sellanix.scorebox.testing.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** RSS_Service: a game's home and away news feeds into RSS_Team rows, then their thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class RSS_ServiceTest {

    /**
     * Sugar ORM count of the stored feed items for one team id.
     */
    static long count(String teamId) {
        return RSS_Team.count(RSS_Team.class, "team_id = ?", new String[]{teamId});
    }

    /** The stand-in's feeds hold three (Orioles) and two (Rockies) items. */
    @Test
    public void shortFeedsAreStoredWholeAndTheChainGoesOn() {
        AppRun.server();
        Game game = new Game();
        game.gameId = "2000/01/01/colmlb-balmlb-1";
        game.idHome = "110";
        game.idAway = "115";
        game.save();
        new RSS_Service(RuntimeEnvironment.getApplication()).getRSS("bal", "col", "110", "115", 1, game.gameId);
        // AppRun.until gives up after 30 s, so a chain that stops after the first feed fails here.
        AppRun.until("both feeds are stored", () -> count("110") == 3 && count("115") == 2);
        assertEquals("Orioles hold off Rockies late", RSS_Team.find(RSS_Team.class, "team_id = ? and order_rss = ?", "110", "1").get(0).title);
    }
}
