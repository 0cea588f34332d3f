package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sellanix.scorebox.fragment.LastFragment;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.testing.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

/**
 * The Last results tab shows each team's last three finals, the other team's logo switches, and a
 * pitcher's photo there opens that player's page.
 */
@RunWith(RobolectricTestRunner.class)
public class LastResultsTest {

    @After
    public void leaveTheDetail() {
        // Back stops the live games' 5-s refresh loop; its last tick lands here, not in the next test.
        DetailActivity.mActivity.onBackPressed();
        AppRun.idleFor(5500);
    }

    @Test
    public void eachTeamsLastFinalsAndThePitchersPage() {
        MainActivity main = AppRun.startWithGames();

        // in play: Cubs at White Sox (the away team first), the game under way left out
        DetailActivity detail = AppRun.openGame(main, "I");
        View tab = last(detail);
        assertEquals(Arrays.asList("Last games of Cubs",
                "W", "Ezra Thorne 7-10 ERA: 4.89", "Home, " + day(-3, "19:05"), "CHC: 5 @ COL: 4",
                "W", "Eliseo Ochoa 7-6 ERA: 2.91", "Away, " + day(-2, "19:40"), "CHC: 6 @ CWS: 3",
                "L", "Lazaro Trevino 6-10 ERA: 4.26", "Away, " + day(-1, "15:37"), "CHC: 2 @ CWS: 6"), AppRun.texts(tab));
        tab.findViewById(R.id.rAway_imgHome).performClick();
        assertEquals(Arrays.asList("Last games of White Sox",
                "L", "Leland Kessler 8-5 ERA: 2.82", "Away, " + day(-3, "21:38"), "CWS: 0 @ KC: 7",
                "L", "Hollis Tate 14-6 ERA: 3.50", "Home, " + day(-2, "19:40"), "CWS: 3 @ CHC: 6",
                "W", "Ruben Iverson 10-6 ERA: 5.15", "Home, " + day(-1, "15:37"), "CWS: 6 @ CHC: 2"), AppRun.texts(tab));
        tab.findViewById(R.id.rHome_imgAway).performClick();
        tab.findViewById(R.id.lin_imgA1).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://m.mlb.com/player/602712", page.getDataString());

        // final: Giants at Tigers. Without the Red Sox in Teams the Giants' two games against them
        // are passed over, so only two finals are found: they take the last two of the three slots.
        Teams.deleteAll(Teams.class, "team_id = ?", "111");
        tab = last(AppRun.openGame(main, "F"));
        assertEquals(Arrays.asList("Last games of Giants",
                "W", "Brody Zamora 7-7 ERA: 3.30", "Away, " + day(-2, "19:05"), "SF: 4 @ DET: 2",
                "W", "Alden Abernathy 6-5 ERA: 4.50", "Away, " + day(-1, "19:07"), "SF: 2 @ DET: 0"), AppRun.texts(tab));
    }

    /** The date label of a game so many days from today at that New York time, in the device's zone. */
    private static String day(int offset, String timeEt) {
        return ZonedDateTime.of(LocalDate.now().plusDays(offset), LocalTime.parse(timeEt), ZoneId.of("America/New_York"))
                .withZoneSameInstant(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MMM d", Locale.getDefault()));
    }

    private static View last(final DetailActivity detail) {
        final View[] page = new View[1];
        AppRun.until("the last results tab is built", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                page[0] = f instanceof LastFragment ? f.getView() : page[0];
            }
            return page[0] != null;
        });
        return page[0];
    }
}
