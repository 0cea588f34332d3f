package com.sellanix.scorebox.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.service.BackGroundService;
import com.sellanix.scorebox.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the app as its users do (the stand-in server up, the launcher activity) and waits on it. */
public final class AppRun {

    private AppRun() {
    }

    public static StubServer server() {
        return StubServer.start();
    }

    /** The launcher activity, started and shown, with the day's games on screen. */
    public static MainActivity startWithGames() {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // the host's part: Android would create the service that the activity started
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null || !BackGroundService.class.getName().equals(service.getComponent().getClassName())) {
            throw new AssertionError("MainActivity did not start BackGroundService: " + service);
        }
        Robolectric.buildService(BackGroundService.class, service).create().startCommand(0, 1);
        until("the day's games are on screen", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView cards = (RecyclerView) activity.findViewById(R.id.cardList);
                return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0
                        && activity.findViewById(R.id.rlay_progress).getVisibility() != View.VISIBLE;
            }
        });
        return activity;
    }

    /** The host's part when an activity starts another: builds and shows the activity it asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The card of the first game with this status code (Game.status_ind), scrolled into view. */
    public static View card(MainActivity main, final String status) {
        final RecyclerView cards = (RecyclerView) main.findViewById(R.id.cardList);
        int position = -1;
        for (int i = 0; i < cards.getAdapter().getItemCount() && position < 0; i++) {
            Game game = Game.find(Game.class, "date_time = ?", new String[]{Utils.getCurrentDateStamp()}, "", "order_games asc", "").get(i);
            if (status.equals(game.status_ind)) {
                position = i;
            }
        }
        if (position < 0) {
            throw new AssertionError("no card of a game with status " + status);
        }
        final int at = position;
        cards.scrollToPosition(at);
        until("card " + at + " is laid out", new Callable<Boolean>() {
            public Boolean call() {
                return cards.findViewHolderForAdapterPosition(at) != null;
            }
        });
        return cards.findViewHolderForAdapterPosition(at).itemView;
    }

    /** Taps the card of a game with this status and waits until its detail screen has built its tabs. */
    public static DetailActivity openGame(MainActivity main, String status) {
        card(main, status).findViewById(R.id.action).performClick();
        final DetailActivity detail = follow(main, DetailActivity.class);
        until("the detail tabs are built", new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
                return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
            }
        });
        return detail;
    }

    /** Runs the main looper and waits (real time: the app works on its own threads) until done. */
    public static void until(String what, Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting until " + what);
                }
                Thread.sleep(50);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app's threads and the main looper run for a while. */
    public static void idleFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        until("time passes", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String t = ((TextView) view).getText().toString().trim();
            if (!t.isEmpty()) {
                out.add(t.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
