/*
 * Robolectric test of the Pick tab on a final, an in-play and a scheduled game, with a saved
 * Subscription so finals also get the tab. For each game it waits for the pick layout and reads
 * both sides' percentages from the detail header. It checks that they sum to 100, that they are
 * not an even split, and that the larger one is the probability the tab shows. On the last tab it
 * then taps the pick and video buttons and checks the text of each dialog they open.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sellanix.scorebox.fragment.PickFragment;
import com.sellanix.scorebox.model.Subscription;
import com.sellanix.scorebox.testing.AppRun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Pick tab of a tapped game: each side's chance, the header badges, the two buttons. */
@RunWith(RobolectricTestRunner.class)
public class PickTest {

    @After
    public void leaveTheDetail() {
        // Back stops the live games' 5-s refresh loop; its last tick lands here, not in the next test.
        DetailActivity.mActivity.onBackPressed();
        // Half a second past the 5-second period, so the pending tick runs before the test ends.
        AppRun.idleFor(5500);
    }

    @Test
    public void pickShowsEachSidesChanceOnFinalLiveAndScheduledGames() {
        new Subscription().save(); // a paid user: finals get the Pick tab too
        MainActivity main = AppRun.startWithGames();
        View pick = null;
        for (String status : new String[]{"F", "I", "S"}) {
            final DetailActivity detail = AppRun.openGame(main, status);
            final View[] page = new View[1];
            // The fragment can be attached before its result is in, so the lookup repeats until
            // rlay_pick is visible.
            AppRun.until("the pick of " + status + " is worked out", () -> {
                for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                    // Keeps the view of the last PickFragment found; other fragments leave page[0]
                    // unchanged.
                    page[0] = f instanceof PickFragment ? f.getView() : page[0];
                }
                return page[0] != null && page[0].findViewById(R.id.rlay_pick).getVisibility() == View.VISIBLE;
            });
            pick = page[0];
            int home = percent(detail, R.id.txtPorcHome);
            int away = percent(detail, R.id.txtPorcAway);
            // For example, 62% at home and 38% away give 100.
            assertEquals(status, 100, home + away);
            assertTrue(status + " favours a side: " + home, home != 50);
            // The larger side is the shown probability, so 62 and 38 give "62%".
            assertEquals(status, Math.max(home, away) + "%", ((TextView) pick.findViewById(R.id.txtProb)).getText().toString());
        }

        // pick holds the scheduled game's tab, the last of the three statuses.
        assertTrue(pick.findViewById(R.id.btnGetPick).isShown());
        pick.findViewById(R.id.btnGetPick).performClick();
        AppRun.idleFor(200);
        // The pick button opens a dialog whose texts include "Subscription".
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Subscription"));
        ShadowDialog.getLatestDialog().dismiss();
        pick.findViewById(R.id.btnGetVideo).performClick();
        AppRun.idleFor(200);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Video unavailable"));
    }

    private static int percent(DetailActivity detail, int id) {
        String text = ((TextView) detail.findViewById(id)).getText().toString();
        assertTrue(id + ": " + text, text.endsWith("%"));
        // Strips the trailing percent sign, so "62%" gives 62; any non-digit left over throws
        // NumberFormatException.
        return Integer.parseInt(text.substring(0, text.length() - 1));
    }
}
