/*
 * Robolectric tests of the Preview tab of games not yet started and of the PreviewActivity it
 * opens. The first test opens a P and an S game and checks both probable pitchers' lines. It opens
 * each article twice, the second time after coming back. It keeps the first game's detail open
 * under the second, then checks that the first tab still opens its own game's article. The second
 * test finishes one preview before its article arrives, then opens another and checks that the
 * finished one never gets filled in.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sellanix.scorebox.fragment.PreviewFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The Preview tab of a game not yet started, and the article it opens. */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    @Test
    public void previewShowsTheProbablePitchersAndOpensTheArticle() {
        MainActivity main = AppRun.startWithGames();
        DetailActivity first = null;
        View firstTab = null;
        Game firstGame = null;
        for (String status : new String[]{"P", "S"}) {
            DetailActivity detail = AppRun.openGame(main, status);
            Game game = Utils.getGameItem(DetailActivity.gameId);
            View page = null;
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                // Keeps the view of the last PreviewFragment in the list.
                page = f instanceof PreviewFragment ? f.getView() : page;
            }
            final View tab = page;
            // More than one text means the pitchers' lines have replaced what the tab showed at
            // first.
            AppRun.until("the pitchers are shown", () -> AppRun.texts(tab).size() > 1);
            // Away pitcher first, then home, then the button label.
            assertEquals(Arrays.asList(game.pitcherAwayName, "W-L: " + game.pitcherAwayStat, "ERA: " + game.pitcherAwayEra,
                    game.pitcherHomeName, "W-L: " + game.pitcherHomeStat, "ERA: " + game.pitcherHomeEra, "Preview"), AppRun.texts(tab));

            // a second tap after coming back shows the article already stored
            for (int tap = 0; tap < 2; tap++) {
                tab.findViewById(R.id.btnGetPreview).performClick();
                // AppRun.follow yields the PreviewActivity that the tap started from this detail.
                final PreviewActivity preview = AppRun.follow(detail, PreviewActivity.class);
                // The author line stays empty until the article is shown, so a non-empty author
                // marks the load as done.
                AppRun.until("the article is shown", () -> text(preview, R.id.txtAutor).length() > 0);
                assertEquals("Preview: " + game.awayTeam + " @ " + game.homeTeam, preview.getSupportActionBar().getTitle());
                String title = text(preview, R.id.title);
                assertTrue(title, title.contains(game.awayTeam) && title.contains(game.homeTeam));
                assertTrue(text(preview, R.id.content).contains(game.pitcherHomeName));
                assertTrue(text(preview, R.id.txtAutor).startsWith("By "));
                // The two names are joined, so a swap of home and away fails the one assertion.
                assertEquals(game.pitcherAwayName + game.pitcherHomeName, text(preview, R.id.txtNameAway) + text(preview, R.id.txtNameHome));
                preview.finish();
            }
            // The first game's detail is kept, and the second game's detail is backed out of.
            if (first == null) { // the first game's detail stays open under the second
                first = detail;
                firstTab = tab;
                firstGame = game;
            } else {
                detail.onBackPressed();
            }
        }

        // back on the first game: its preview is still its own
        firstTab.findViewById(R.id.btnGetPreview).performClick();
        // The second opening changed DetailActivity.gameId, so a title built from that value
        // instead of the first tab's own game fails here.
        PreviewActivity preview = AppRun.follow(first, PreviewActivity.class);
        assertEquals("Preview: " + firstGame.awayTeam + " @ " + firstGame.homeTeam, preview.getSupportActionBar().getTitle());
        preview.finish();
        first.onBackPressed();
    }

    @Test
    public void leftPreviewStopsWaitingForItsArticle() {
        MainActivity main = AppRun.startWithGames();
        DetailActivity detail = AppRun.openGame(main, "S");
        // the preview screen is left while its article is not stored yet
        PreviewActivity left = Robolectric.buildActivity(PreviewActivity.class, new Intent(detail, PreviewActivity.class)
                .putExtra("title", "Preview").putExtra("gameId", DetailActivity.gameId)).setup().get();
        // Finished before its article is stored, which is the case under test.
        left.finish();
        // Gives any pending work for the finished preview time to run.
        AppRun.idleFor(2500);
        final View tab = detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PreviewFragment).findFirst().get().getView();
        AppRun.until("the pitchers are shown", () -> AppRun.texts(tab).size() > 1);
        tab.findViewById(R.id.btnGetPreview).performClick();
        final PreviewActivity preview = AppRun.follow(detail, PreviewActivity.class);
        AppRun.until("the article is shown", () -> text(preview, R.id.txtAutor).length() > 0);
        // Extra idle time, so a late delivery to the finished screen would happen before the
        // check.
        AppRun.idleFor(1500);
        // The finished preview's author line must still be empty.
        assertEquals("", text(left, R.id.txtAutor));
        detail.onBackPressed();
    }

    private static String text(PreviewActivity preview, int id) {
        return ((TextView) preview.findViewById(id)).getText().toString();
    }
}
