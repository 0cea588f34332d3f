/*
 * Checks a tapped game's Innings panel in three tests: a live game's line score, marked
 * half-inning, totals, at-bat, count dots and refresh; a final game's play-by-play with its
 * scoring toggle; and an InningAdapter refilling a panel already on screen. Helpers read TextView
 * texts and ColorDrawable colours. For count dots, the pixel at the image centre is compared with
 * the centre of each drawable decoded from resources. The live test also writes the stored game
 * itself to see the panel follow it.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellanix.scorebox.adapter.InningAdapter;
import com.sellanix.scorebox.fragment.InningsFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Inning;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Innings tab of a tapped game, and its play-by-play. */
@RunWith(RobolectricTestRunner.class)
public class InningsTest {

    /**
     * Indexed by inningId, so inningId 0 is column one and 9 is column ten; an inningId of 10 or
     * more would throw out of bounds.
     */
    private static final int[] AWAY = {R.id.a1, R.id.a2, R.id.a3, R.id.a4, R.id.a5, R.id.a6, R.id.a7, R.id.a8, R.id.a9, R.id.a10};
    private static final int[] HOME = {R.id.h1, R.id.h2, R.id.h3, R.id.h4, R.id.h5, R.id.h6, R.id.h7, R.id.h8, R.id.h9, R.id.h10};

    @Test
    public void liveGameShowsLineScoreAtBatAndCountAndFollowsTheGame() {
        MainActivity main = AppRun.startWithGames();
        final DetailActivity detail = AppRun.openGame(main, "I");
        final View panel = page(detail);
        final Game game = Utils.getGameItem(DetailActivity.gameId);
        // Waits for both the at-bat name and all ten count images, since the panel fills them in
        // steps.
        AppRun.until("the at-bat is shown", () -> game.onBatName.equals(text(panel, R.id.txtName)) && dotsShown(panel));

        List<Inning> innings = Inning.find(Inning.class, "game_id = ?", new String[]{game.gameId}, "", "inning_id asc", "");
        // In the top half the away team bats, so the away row is marked and the home pitcher is
        // named.
        boolean top = game.inning_state.equals("Top");
        for (Inning inning : innings) {
            assertEquals(inning.away, text(panel, AWAY[inning.inningId]));
            assertEquals(inning.home, text(panel, HOME[inning.inningId]));
        }
        for (int i = 0; i < 10; i++) { // the half being played is marked
            // With inning "3" in the top half, only AWAY[2] gets white_a and every HOME cell stays
            // primary_dark; the batting side is the only row marked.
            int current = i == Integer.parseInt(game.inning) - 1 ? R.color.white_a : R.color.primary_dark;
            assertEquals(color(panel, top ? current : R.color.primary_dark), background(panel, AWAY[i]));
            assertEquals(color(panel, top ? R.color.primary_dark : current), background(panel, HOME[i]));
        }
        // The four figures are joined into one string on each side, so the order runs, hits, home
        // runs, errors must match.
        assertEquals(game.resultAway + game.hitsAway + game.hrAway + game.errorAway,
                text(panel, R.id.ar) + text(panel, R.id.ah) + text(panel, R.id.ahr) + text(panel, R.id.ae));
        assertEquals(game.resultHome + game.hitsHome + game.hrHome + game.errorHome,
                text(panel, R.id.hr) + text(panel, R.id.hh) + text(panel, R.id.hhr) + text(panel, R.id.he));
        assertEquals(game.inning_state + " " + game.inning, text(panel, R.id.txtInning));
        assertEquals("AVG: " + game.onBatAvg + " OBP: " + game.onBatObp, text(panel, R.id.txtAvg));
        assertEquals(top ? game.pitcherHomeName : game.pitcherAwayName, text(panel, R.id.txtNamePit));
        assertCount(panel, game);

        // every five seconds the panel redraws the stored game: a new pitch, a runner on second
        final String gameId = game.gameId;
        // The game is rewritten inside the poll because a games refresh can overwrite the stored
        // row at any time; the check on onBatName rewrites it only when it has been replaced.
        AppRun.until("the panel follows the stored game", () -> {
            Game now = Utils.getGameItem(gameId);
            if (!"Next Batter".equals(now.onBatName)) { // (re)written, whatever the games refresh brings
                now.onBatName = "Next Batter";
                now.ball = "3";
                now.base2 = !game.base2;
                // started an hour ago: the forced refresh below only updates games under way
                now.time = new SimpleDateFormat("yyyy/MM/dd hh:mm aa").format(new Date(System.currentTimeMillis() - 3600000));
                now.save();
            }
            return "Next Batter".equals(text(panel, R.id.txtName)) && dotsShown(panel);
        });
        // Reloads the stored row and sets ball and base2 as they were written, so the check uses
        // what the panel drew even if other fields changed since.
        Game shown = Utils.getGameItem(gameId); // what was written, even if a games refresh came since
        shown.ball = "3";
        shown.base2 = !game.base2;
        assertCount(panel, shown);

        // the refresh icon asks the server at once, and comes back when the games are updated
        panel.findViewById(R.id.imgRefresh).performClick();
        // The icon hides at once while the request runs and only comes back once the games are
        // updated.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.imgRefresh).getVisibility());
        AppRun.until("the server's game is back", () -> game.onBatName.equals(text(panel, R.id.txtName))
                && panel.findViewById(R.id.imgRefresh).getVisibility() == View.VISIBLE && dotsShown(panel));
        // The server's values replace the ones written above, so the count must match the game
        // read at the start again.
        assertCount(panel, game);

        panel.findViewById(R.id.imgInfo).performClick();
        AppRun.idleFor(100);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Baseball Abbreviations"));
        ShadowDialog.getLatestDialog().dismiss();

        panel.findViewById(R.id.imgLog).performClick();
        PlaysActivity plays = AppRun.follow(detail, PlaysActivity.class);
        // PlaysActivity receives the game through the gameId extra of its intent.
        assertEquals(gameId, plays.getIntent().getStringExtra("gameId"));
        detail.onBackPressed();
    }

    @Test
    public void playByPlayListsEveryPlayAndTheScoringToggleOnlyTheScoringOnes() {
        MainActivity main = AppRun.startWithGames();
        DetailActivity detail = AppRun.openGame(main, "F");
        final View panel = page(detail);
        // FINAL replaces the inning label for a finished game, and it is the last thing to appear.
        AppRun.until("the final line score is shown", () -> "FINAL".equals(text(panel, R.id.txtInning)));
        panel.findViewById(R.id.imgLog).performClick();
        final PlaysActivity plays = AppRun.follow(detail, PlaysActivity.class);
        final ListView list = (ListView) plays.findViewById(R.id.list);

        // Scoring tapped at once, while every play is still loading
        plays.findViewById(R.id.scoring).performClick();
        // Both conditions are needed: rows can exist while the loading view still shows.
        AppRun.until("the scoring plays are listed", () -> list.getCount() > 0 && !plays.findViewById(R.id.loading).isShown());
        List<String> scoring = rows(list);
        plays.findViewById(R.id.allplays).performClick();
        // More rows than the scoring list means every play has replaced the scoring ones.
        AppRun.until("every play is listed", () -> list.getCount() > scoring.size());
        List<String> all = rows(list);

        assertTrue(all.get(0), all.get(0).startsWith("Top 1 "));
        assertTrue(all.containsAll(scoring));
        for (String play : all) {
            // A play is in the scoring list exactly when its text contains " scores." or " homers
            // ".
            assertEquals(play, scoring.contains(play), play.contains(" scores.") || play.contains(" homers "));
        }
        detail.onBackPressed();
    }

    @Test
    public void aPanelAlreadyOnScreenIsFilledOnTheUiThread() {
        MainActivity main = AppRun.startWithGames();
        DetailActivity detail = AppRun.openGame(main, "F");
        final Game game = Utils.getGameItem(DetailActivity.gameId);
        // Built outside any fragment, so getView returns a panel not yet attached to the window.
        InningAdapter adapter = new InningAdapter(detail, game.gameId);
        final View panel = adapter.getView();
        // The away team name is the last step of a fill, so once it is set the first fill is over.
        AppRun.until("the first fill is done", () -> !text(panel, R.id.awayTeam).isEmpty()); // its last step
        detail.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((TextView) panel.findViewById(R.id.hr)).setText("");
        // Idling the main looper for 100 ms lets the attached panel be laid out and drawn before
        // mainThread() runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out and drawn
        adapter.mainThread(); // its thread now finds the panel on screen, as on a device
        AppRun.until("the runs are shown again", () -> game.resultHome.equals(text(panel, R.id.hr)));
        detail.onBackPressed();
    }

    /**
     * Throws an AssertionError if no InningsFragment exists; a fragment whose view is not created
     * yet returns null.
     */
    private static View page(DetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof InningsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Innings tab");
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static int background(View panel, int id) {
        // Throws ClassCastException if the background is not a plain colour.
        return ((ColorDrawable) panel.findViewById(id).getBackground()).getColor();
    }

    private static int color(View view, int id) {
        return view.getResources().getColor(id);
    }

    /** The centre of the image a count dot shows (the drawables InningAdapter names by number). */
    private static int dot(View view) {
        Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // Reads the single pixel at the centre, so two drawables only need to differ there to be
        // told apart.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * False until all ten ball, strike and out images hold a bitmap, so callers can poll on it.
     */
    private static boolean dotsShown(View panel) {
        for (int id : new int[]{R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.s1, R.id.s2, R.id.s3, R.id.o1, R.id.o2, R.id.o3}) {
            if (!(((ImageView) panel.findViewById(id)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return true;
    }

    /** Balls, strikes and outs lit as many as the count says, and the occupied bases coloured. */
    private static void assertCount(View panel, Game game) {
        // With ball "2", b1 and b2 must show the ball dot and b3 and b4 the off dot; strikes and
        // outs work the same way.
        int off = dotOf(panel, R.drawable.dot_off);
        int[][] dots = {{R.id.b1, R.id.b2, R.id.b3, R.id.b4}, {R.id.s1, R.id.s2, R.id.s3}, {R.id.o1, R.id.o2, R.id.o3}};
        int[] lit = {dotOf(panel, R.drawable.dot_ball), dotOf(panel, R.drawable.dot_strike), dotOf(panel, R.drawable.dot_out)};
        int[] count = {Integer.parseInt(game.ball), Integer.parseInt(game.strike), Integer.parseInt(game.out)};
        for (int k = 0; k < 3; k++) {
            for (int i = 0; i < dots[k].length; i++) {
                assertEquals(i < count[k] ? lit[k] : off, dot(panel.findViewById(dots[k][i])));
            }
        }
        boolean[] on = {game.base1, game.base2, game.base3};
        int[] bases = {R.id.base1, R.id.base2, R.id.base3};
        for (int i = 0; i < 3; i++) {
            // An occupied base shows the base colour, an empty one plain white.
            assertEquals(on[i] ? color(panel, R.color.base) : Color.WHITE, background(panel, bases[i]));
        }
    }

    private static int dotOf(View panel, int drawable) {
        // Decodes the drawable from resources so the expected pixel comes from the same image the
        // panel uses.
        Bitmap b = BitmapFactory.decodeResource(panel.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Joins each row's texts with spaces into the one string the play checks search.
            out.add(String.join(" ", AppRun.texts(list.getAdapter().getView(i, null, list))));
        }
        return out;
    }
}
