package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Standings from a game's header: the home team's league, both teams marked, the toggle, the menu. */
@RunWith(RobolectricTestRunner.class)
public class StandingsTest {

    @After
    public void leaveTheDetail() {
        // Back stops the live games' 5-s refresh loop; its last tick lands here, not in the next test.
        DetailActivity.mActivity.onBackPressed();
        AppRun.idleFor(5500);
    }

    @Test
    public void headerIconShowsTheHomeLeagueWithBothTeamsMarked() {
        MainActivity main = AppRun.startWithGames();
        AppRun.until("the standings are loaded", () -> Standing.count(Standing.class, null, null) == 30);
        int white = Utils.getColor(R.color.white), green = Utils.getColor(R.color.customGreen), red = Utils.getColor(R.color.customRed);

        // in play: Cubs (3-1) at White Sox (2-2): the American League, the home team behind
        StandingActivity standings = open(AppRun.openGame(main, "I"));
        assertTrue(((RadioButton) standings.findViewById(R.id.btnAmerican)).isChecked());
        Map<String, Integer> rows = rows(standings);
        assertEquals(15, rows.size());
        assertEquals(red, (int) rows.remove("White Sox"));
        assertTrue(rows.containsKey("Yankees"));
        for (int color : rows.values()) {
            assertEquals(white, color);
        }
        standings.findViewById(R.id.btnNational).performClick();
        rows = rows(standings);
        assertEquals(15, rows.size());
        assertEquals(green, (int) rows.get("Cubs"));
        assertEquals(white, (int) rows.get("Mets"));

        shadowOf(standings).clickMenuItem(R.id.action_about);
        AppRun.idleFor(200);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Abbreviations"));

        // scheduled: Royals (3-1) at Cardinals (1-3): the National League
        standings = open(AppRun.openGame(main, "S"));
        assertTrue(((RadioButton) standings.findViewById(R.id.btnNational)).isChecked());
        assertEquals(red, (int) rows(standings).get("Cardinals"));
    }

    private static StandingActivity open(DetailActivity detail) {
        detail.findViewById(R.id.imgStanding).performClick();
        return AppRun.follow(detail, StandingActivity.class);
    }

    /** Each shown row's team and background colour, the list laid out tall enough for every row. */
    private static Map<String, Integer> rows(StandingActivity standings) {
        AppRun.idleFor(100);
        ListView list = (ListView) standings.findViewById(R.id.listStanding);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        Map<String, Integer> out = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.put(((TextView) row.findViewById(R.id.txtTeamName)).getText().toString(),
                    ((ColorDrawable) row.getBackground()).getColor());
        }
        return out;
    }
}
