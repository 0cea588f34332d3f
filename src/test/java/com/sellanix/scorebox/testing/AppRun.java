package com.sellanix.scorebox.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;

import org.robolectric.Robolectric;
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
        until("the day's games are on screen", new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView cards = (RecyclerView) activity.findViewById(R.id.cardList);
                return cards != null && cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0
                        && activity.findViewById(R.id.rlay_progress).getVisibility() != View.VISIBLE;
            }
        });
        return activity;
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
