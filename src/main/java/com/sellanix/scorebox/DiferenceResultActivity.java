/*
 * Lets the user pick a stored team from a spinner and shows that team's recent results in a
 * three-column grid, plus a one-line summary. onCreate sets up the toolbar and status bar.
 * initView then binds the views, and configView fills the spinner from the Teams table. Each
 * selection passes the team code to the results adapter and calls getData. getData shows a loading
 * overlay and asks the service for results since the start of the current year. It fills the grid
 * and summary on the UI thread only if that team is still selected.
 */
package com.sellanix.scorebox;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sellanix.scorebox.adapter.ResultsAdapter;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.service.LastDiferenceResultsService;
import com.sellanix.scorebox.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DiferenceResultActivity extends AppCompatActivity {
    String TAG = "DiferenceResultActivity";
    DiferenceResultActivity mActivity;
    Spinner spinner;
    RecyclerView galleryResults;
    GridLayoutManager lLayout;
    ResultsAdapter adapter;
    RelativeLayout rlay_loading;
    TextView txtDif_1;
    /**
     * Holds the Teams in the same order as the spinner's names, so a spinner position indexes
     * straight into this list.
     */
    List<Teams> allTeams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diference_result);
        // Must be set before configView, which passes mActivity as the context to the adapter, the
        // layout manager and later the service.
        mActivity = this;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle(getString(R.string.dif_result));
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));

        SystemBarTintManager mStatusBarManager = new SystemBarTintManager(this);
        mStatusBarManager.setStatusBarTintEnabled(true);
        mStatusBarManager.setTintColor(Utils.getColor(R.color.primary));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // initView must run first because configView uses the view fields it assigns.
        initView();
        configView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // This is the up arrow enabled in onCreate, and it simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to this screen's views.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public void initView(){
        galleryResults = (RecyclerView) findViewById(R.id.galleryResults);
        rlay_loading = (RelativeLayout) findViewById(R.id.rlay_loading);
        spinner = (Spinner) findViewById(R.id.spinner);
        txtDif_1 = (TextView) findViewById(R.id.txtDif_1);
    }

    public void configView(){
        adapter = new ResultsAdapter(mActivity);
        lLayout = new GridLayoutManager(mActivity, 3);
        galleryResults.setHasFixedSize(true);
        galleryResults.setLayoutManager(lLayout);
        galleryResults.setAdapter(adapter);

        List<String> list = new ArrayList<String>();
        // Both lists are filled in one pass, which keeps the spinner index and the team index
        // aligned. With no stored teams the spinner is empty and nothing is loaded.
        Iterator<Teams> listTeams = Teams.findAll(Teams.class);
        allTeams = new ArrayList<Teams>();
        while (listTeams.hasNext()){
            Teams team = listTeams.next();
            allTeams.add(team);
            list.add(team.teamName);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, picking the third name uses allTeams.get(2): its code goes to the
                // adapter and its id starts the request.
                adapter.setTeamCode(allTeams.get(position).teamCode);
                getData(allTeams.get(position).teamId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    public void getData(final String teamId){
        // The overlay stays up until the answer for the still-selected team arrives or the service
        // reports an error.
        rlay_loading.setVisibility(View.VISIBLE);
        LastDiferenceResultsService service = new LastDiferenceResultsService(mActivity, new LastDiferenceResultsService.AsyncResponse() {
            @Override
            public void processFinish(final String[] teams, final String[] results, final String[] date, final String[] teamScore, final String[] opponetScore, final String[] difResult, final String dif_1, final String difPitcher_1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An answer for a team no longer selected is dropped.
                        if (!allTeams.get(spinner.getSelectedItemPosition()).teamId.equals(teamId)) return;
                        adapter.setDataResults(teams, results, date, teamScore, opponetScore, difResult);
                        rlay_loading.setVisibility(View.GONE);
                        // The summary is dif_1, a spaced dash, then difPitcher_1, so values 3 and
                        // 5 give "3 - 5".
                        txtDif_1.setText(dif_1 + " - " + difPitcher_1);
                    }
                });
            }

            @Override
            public void processError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On error only the overlay is cleared, and the grid and summary keep
                        // whatever they last showed.
                        rlay_loading.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The start date is the first of January of the current year. Day and month are both 01,
        // so their order in the format does not matter.
        service.getLastResults(teamId, Utils.getDateFromString("01/01/" + Utils.getCurrentYear()));
    }
}
