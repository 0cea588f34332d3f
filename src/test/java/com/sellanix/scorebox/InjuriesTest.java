package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.scorebox.fragment.InjuriesFragment;
import com.sellanix.scorebox.model.Injuries;
import com.sellanix.scorebox.testing.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The Injuries tab lists each team's injured players, status and update in their own fields. */
@RunWith(RobolectricTestRunner.class)
public class InjuriesTest {

    @After
    public void leaveTheDetail() {
        // Back stops the live games' 5-s refresh loop; its last tick lands here, not in the next test.
        DetailActivity.mActivity.onBackPressed();
        AppRun.idleFor(5500);
    }

    @Test
    public void awayAndHomeToggleListEachTeamsInjuredPlayers() {
        MainActivity main = AppRun.startWithGames();
        // the report is loaded at the start by the background service; the Braves' row comes last
        AppRun.until("the injury report is loaded", () -> Injuries.count(Injuries.class, "team_id = ?", new String[]{"144"}) > 0);

        // in play: Rockies at Orioles, one Oriole injured
        View tab = injuries(AppRun.openGame(main, "MA"));
        assertEquals(0, shown(tab).getChildCount());
        tab.findViewById(R.id.home).performClick();
        assertEquals(Arrays.asList("Kimball, Keaton", "Pitcher", "Left oblique strain", "15-day IL",
                "Resumed throwing from 90 feet.", "4-6 weeks"), row(tab));

        // scheduled (start delayed): Braves at Angels, one Brave injured
        View first = tab;
        tab = injuries(AppRun.openGame(main, "PR"));
        assertEquals(Arrays.asList("Salcedo, Quincy", "Pitcher", "Tommy John surgery", "60-day IL",
                "Started a throwing program.", "Next season"), row(tab));
        tab.findViewById(R.id.home).performClick();
        assertEquals(0, shown(tab).getChildCount());

        // the first game's tab still toggles its own teams
        first.findViewById(R.id.home).performClick();
        assertEquals("Kimball, Keaton", row(first).get(0));
    }

    private static View injuries(final DetailActivity detail) {
        final View[] page = new View[1];
        AppRun.until("the injuries tab is built", () -> {
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                page[0] = f instanceof InjuriesFragment ? f.getView() : page[0];
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static ListView shown(View tab) {
        AppRun.idleFor(200);
        return (ListView) tab.findViewById(R.id.list);
    }

    /** The one row's texts in the order name, position, description, status, update, due date. */
    private static List<String> row(View tab) {
        ListView list = shown(tab);
        assertEquals(1, list.getChildCount());
        View r = list.getChildAt(0);
        String[] out = new String[6];
        int[] ids = {R.id.playerName, R.id.position, R.id.description, R.id.status, R.id.update, R.id.dueDate};
        for (int i = 0; i < ids.length; i++) {
            TextView t = (TextView) r.findViewById(ids[i]);
            assertTrue(t.isShown());
            out[i] = t.getText().toString();
        }
        return Arrays.asList(out);
    }
}
