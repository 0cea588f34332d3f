/*
 * Robolectric test, with native graphics, of the launcher showing the day's games. It checks that
 * the card list holds one item per Game row for the current date stamp. It lays the window out at
 * 480 by 3000 pixels and prints the toolbar title, the date and each laid-out card's texts to
 * standard output. It then draws the window into target/screen.png.
 */
package com.sellanix.scorebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.testing.AppRun;
import com.sellanix.scorebox.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: the launcher activity against the stand-in server shows the day's games. It prints
 * what the screen shows and writes target/screen.png (the README's start command runs it alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherShowsTheDaysGames() throws Exception {
        MainActivity activity = AppRun.startWithGames();
        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.cardList);
        List<Game> games = Game.find(Game.class, "date_time = ?", Utils.getCurrentDateStamp());
        // The adapter count must equal the number of Game rows stored for today.
        assertEquals(games.size(), cards.getAdapter().getItemCount());

        View screen = activity.getWindow().getDecorView();
        // The first layout creates the card views. The second layout, after the idle, takes in the
        // logos loaded meanwhile.
        layOut(screen);
        AppRun.idleFor(2000); // the image loader shows the logos of the cards laid out
        layOut(screen);
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
        System.out.println("Date: " + ((TextView) activity.findViewById(R.id.txtDate)).getText());
        for (int i = 0; i < cards.getChildCount(); i++) {
            System.out.println("Card " + (i + 1) + ": " + AppRun.texts(cards.getChildAt(i)));
        }
        // Only cards laid out are children, so at least one must fit in the 3000-pixel height.
        assertTrue(cards.getChildCount() > 0);

        // Same size as the layout, so the whole laid-out window fits the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(480, 3000, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Creates target when it is missing, since FileOutputStream does not create parent
        // directories.
        new File("target").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screen.png");
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * EXACTLY specs force 480 by 3000 whatever the content asks for.
     */
    static void layOut(View screen) {
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 3000);
    }
}
