/*
 * Shows a league standings table read from the local Standing records, sorted by pct from highest
 * to lowest, with two segmented buttons that switch between league ids "104" and "103". onCreate
 * styles the toolbar and status bar, reads the "league", "home" and "away" extras from the
 * launching intent, and builds one StandingAdapter that receives the home and away team ids and
 * their pct values. Both button listeners later swap only the adapter's list, so those team values
 * stay as onCreate set them. The options menu opens an abbreviations dialog in Spanish or English,
 * and the up arrow closes the screen.
 */
package com.sellanix.scorebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.sellanix.scorebox.adapter.StandingAdapter;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class StandingActivity extends AppCompatActivity {

    /**
     * Each screen's own adapter. The click listeners read this field, not a local copy.
     */
    StandingAdapter standingAdapter;
    SegmentedGroup segLeagues;
    RadioButton btnNational, btnAmerican;
    ListView listStanding;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standing);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle(getString(R.string.title_activity_standing));
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));
        SystemBarTintManager mStatusBarManager;
        mStatusBarManager = new SystemBarTintManager(this);
        mStatusBarManager.setStatusBarTintEnabled(true);
        mStatusBarManager.setTintColor(Utils.getColor(R.color.primary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        segLeagues = (SegmentedGroup) findViewById(R.id.segLeagues);
        segLeagues.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));
        btnNational = (RadioButton) findViewById(R.id.btnNational);
        btnAmerican = (RadioButton) findViewById(R.id.btnAmerican);
        listStanding = (ListView) findViewById(R.id.listStanding);

        Intent intent = getIntent();
        String league = intent.getStringExtra("league");
        String home = intent.getStringExtra("home");
        String away = intent.getStringExtra("away");

        // League "0" opens on league "104" and passes the string "0" as both teams' pct, since no
        // team rows are looked up in this case.
        if (league.equals("0")) {
            // After the bind values come an empty group-by, the order "pct desc" and an empty
            // limit, so every row of the league is returned with the best record first.
            List<Standing> list = Standing.find(Standing.class, "league_id = ?", new String[]{"104"}, "", "pct desc", "");
            standingAdapter = new StandingAdapter(StandingActivity.this, list, home, away, "0", "0");
            listStanding.setAdapter(standingAdapter);
            btnNational.setChecked(true);
        } else {
            List<Standing> list = Standing.find(Standing.class, "league_id = ?", new String[]{league}, "", "pct desc", "");
            Standing homeStand = Standing.find(Standing.class, "team_id = ?", home).get(0);
            Standing awayStand = Standing.find(Standing.class, "team_id = ?", away).get(0);
            standingAdapter = new StandingAdapter(StandingActivity.this, list, home, away, homeStand.pct, awayStand.pct);
            listStanding.setAdapter(standingAdapter);
            // Only league "103" checks btnAmerican; any other id checks btnNational, while the
            // list still shows the rows of the requested league.
            if (league.equals("103")) btnAmerican.setChecked(true);
            else btnNational.setChecked(true);
        }

        // notifyDataSetChanged makes the ListView redraw from the new list, and the scroll returns
        // to row 0, the highest pct.
        btnNational.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                List<Standing> list = Standing.find(Standing.class, "league_id = ?", new String[]{"104"}, "", "pct desc", "");
                standingAdapter.setListStanding(list);
                standingAdapter.notifyDataSetChanged();
                listStanding.smoothScrollToPosition(0);
            }
        });

        btnAmerican.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                List<Standing> list = Standing.find(Standing.class, "league_id = ?", new String[]{"103"}, "", "pct desc", "");
                standingAdapter.setListStanding(list);
                standingAdapter.notifyDataSetChanged();
                listStanding.smoothScrollToPosition(0);
            }
        });
    }


    /**
     * Returning true makes the menu inflated from menu_standing appear in the toolbar.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_standing, menu);
        return true;
    }


    /**
     * Handled items return true at the end; any other id is passed to the superclass.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_about:
                Locale locale = Locale.getDefault();
                String lang = locale.getLanguage();
                String msg;
                // A default locale whose language code is "es" gets the Spanish text.
                if (lang.equals("es")) {
                    msg = "Win - Partidos Ganados\nLose - Partidos Perdidos\nPct - Porcentaje de victoria\nAway - Ganados vs Perdidos\nHome - Ganados vs Perdidos\nR - Carreras Anotadas\nOR - Carreras Anotadas en contra";
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                            .setTitle("Abreviaturas")
                            .setMessage(msg)
                            .setPositiveButtonText("Aceptar")
                            .show();
                } else {
                    msg = "Win - Total Wins\nLose - Total Loses\nPct - Win Percentage\nAway - Wins vs Loses\nHome - Wins vs Loses\nR - Runs Scored\nOR - Opponent Runs Scored";
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                            .setTitle("Abbreviations")
                            .setMessage(msg)
                            .setPositiveButtonText("OK")
                            .show();
                }
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Wrapping the base context in CalligraphyContextWrapper lets the Calligraphy library apply
     * its configured fonts to the views this activity inflates.
     */
    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * onPause and onResume add nothing beyond calling the superclass.
     */
    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
    }

}
