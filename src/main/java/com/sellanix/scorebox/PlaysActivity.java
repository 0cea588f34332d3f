package com.sellanix.scorebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellanix.scorebox.adapter.PlaysAdapter;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Plays;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.PlaysService;
import com.sellanix.scorebox.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Play-by-play for one game, switching between all plays and scoring plays. Each list is the one
 * the service kept for that load, read after the service reports that it has stored the data.
 */
public class PlaysActivity extends AppCompatActivity {

    static String TAG = "PlaysActivity";
    ListView listView;
    Game game;
    List<Plays> listPlays;
    List<Plays> listScoring;
    PlaysAdapter adapter;
    PlaysService playsService;
    SegmentedGroup options;
    RadioButton allplays;
    RadioButton scoring;
    TextView loading;
    boolean scoringAsked; // the scoring plays were asked for and have not arrived yet

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plays);

        listView = (ListView) findViewById(R.id.list);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        loading = (TextView) findViewById(R.id.loading);
        mToolbar.setTitle(getString(R.string.title_activity_plays));
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));

        SystemBarTintManager mStatusBarManager = new SystemBarTintManager(this);
        mStatusBarManager.setStatusBarTintEnabled(true);
        mStatusBarManager.setTintColor(Utils.getColor(R.color.primary));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String gameId = intent.getStringExtra("gameId");

        // The selected date from this entry is passed to the service together with the year and
        // the game id.
        UpdateInfo updateSelect = Utils.getUpdateItem("selectDate");

        options = (SegmentedGroup) findViewById(R.id.options);
        options.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));
        allplays = (RadioButton) findViewById(R.id.allplays);
        scoring = (RadioButton) findViewById(R.id.scoring);

        // All plays is checked first, to match the setPlays() call at the end of onCreate.
        allplays.setChecked(true);
        allplays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPlays();
            }
        });
        scoring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scoring plays are requested only while listScoring is empty and no earlier
                // request is still waited for. The adapter is pointed at that empty list so the
                // all-plays rows disappear while the label shows loading.
                if(listScoring.size()==0){
                    UpdateInfo updateSelect = Utils.getUpdateItem("selectDate");
                    if (!scoringAsked) playsService.getGameScoring(Utils.getCurrentYear(), updateSelect.date, game.gameId);
                    adapter.setListPlays(listScoring);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(0);
                    loading.setVisibility(View.VISIBLE);
                }
                if (!scoringAsked) setScoring(); // else the waiting poll shows them when they arrive
            }
        });


        game = Utils.getGameItem(gameId);
        listPlays = new ArrayList<>();
        listScoring = new ArrayList<>();
        adapter = new PlaysAdapter(PlaysActivity.this, listPlays);
        listView.setAdapter(adapter);

        playsService = new PlaysService(PlaysActivity.this);
        // The service stores the plays. setPlays() then waits for isLoadPlays before reading them.
        playsService.getGamePlays(Utils.getCurrentYear(), updateSelect.date, gameId);

        setPlays();
    }


    /**
     * If no plays are loaded yet, this checks once a second while the screen is open. Each failed
     * check schedules a new one-shot timer instead of using a repeating one. If plays are already
     * loaded, it only rebinds them to the adapter.
     */
    public void setPlays(){
        if(listPlays.size()==0) {
            // Poll every second until the service has stored the plays
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playsService.isLoadPlays) {
                        try {
                            // The service's list is read on the timer thread. Only the adapter
                            // and view changes are posted to the UI thread.
                            listPlays = PlaysService.plays;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!allplays.isChecked()) return; // Scoring was chosen meanwhile
                                    loading.setVisibility(View.INVISIBLE);
                                    adapter.setListPlays(listPlays);
                                    adapter.notifyDataSetChanged();
                                    listView.smoothScrollToPosition(0);
                                }
                            });
                        } catch (Exception e) {
                            // An exception is only logged and no new check is scheduled, so the
                            // loading label stays visible.
                            Log.e("error_line", TAG + " Error: line 98");
                        }
                    } else if (!isFinishing()) {
                        setPlays();
                    }
                }
            };
            Timer timer = new Timer();
            // One-shot delay of 1000 ms. The else branch keeps polling by calling setPlays()
            // again, which creates a new Timer each time, until the screen is finishing.
            timer.schedule(timerTask, 1000L);
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loading.setVisibility(View.INVISIBLE); // the scoring tab may have shown it
                    adapter.setListPlays(listPlays);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    /**
     * Works like setPlays(), but waits for isLoadScores and fills listScoring.
     */
    public void setScoring(){
        if(listScoring.size()==0) {
            scoringAsked = true;
            // Poll every second until the service has stored the scoring plays
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (playsService.isLoadScores) {
                        try {
                            listScoring = PlaysService.scores;
                            scoringAsked = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!scoring.isChecked()) return; // All plays was chosen meanwhile
                                    loading.setVisibility(View.INVISIBLE);
                                    adapter.setListPlays(listScoring);
                                    adapter.notifyDataSetChanged();
                                    listView.smoothScrollToPosition(0);
                                }
                            });
                        } catch (Exception e) {
                            Log.e("error_line", TAG + " Error: line 98");
                        }
                    } else if (!isFinishing()) {
                        setScoring();
                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(timerTask, 1000L);
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the loading label here too, because the scoring click handler may have
                    // shown it.
                    loading.setVisibility(View.INVISIBLE);
                    adapter.setListPlays(listScoring);
                    adapter.notifyDataSetChanged();
                    listView.smoothScrollToPosition(0);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_plays, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
