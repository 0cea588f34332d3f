/*
 * Builds an injuries panel for one game: a segmented toggle labelled with the away and home team
 * names above a list of injury rows. getView inflates injuries_layout, attaches an
 * InjuriesRowAdapter over an empty list, looks the game up by gameId, then queries the Injuries
 * records for each team id and shows the away list first. Each toggle button swaps its team's list
 * into the same row adapter. If a query fails, the error is logged and the lists keep what they
 * held before the failure.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Injuries;
import com.sellanix.scorebox.util.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * gameId and game are static and shared by every instance; the latest constructor call decides
 * which game getView uses. The activity and the two injury lists belong to each instance.
 */
public class InjuriesAdapter {

    static String TAG = "RSSAdapter";
    static String gameId;
    Activity context;
    List<Injuries> injuriesAway;
    List<Injuries> injuriesHome;
    static Game game;

    ListView listView;
    SegmentedGroup teams;
    RadioButton away, home;
    InjuriesRowAdapter adapter;


    /**
     * this.gameId writes the static field, so constructing a second adapter changes the game every
     * instance loads.
     */
    public InjuriesAdapter(Activity context, String gameId) {
        this.context = context;
        this.gameId = gameId;
    }


    public View getView() {
        View rowView = context.getLayoutInflater().inflate(R.layout.injuries_layout, null, true);
        listView = (ListView) rowView.findViewById(R.id.list);
        teams = (SegmentedGroup) rowView.findViewById(R.id.teams);
        teams.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));
        away = (RadioButton) rowView.findViewById(R.id.away);
        home = (RadioButton) rowView.findViewById(R.id.home);

        // The adapter is set on an empty list before any lookup, so the ListView has a valid
        // adapter with zero rows even if the queries below throw.
        injuriesAway = new ArrayList<>();
        injuriesHome = new ArrayList<>();
        adapter = new InjuriesRowAdapter(context, injuriesAway);
        listView.setAdapter(adapter);

        // The game lookup and the team names run before the try block, so an exception here is not
        // caught by the handler below.
        game = Utils.getGameItem(gameId);
        away.setText(game.awayTeam);
        home.setText(game.homeTeam);
        // Away is checked first to match the away list that the adapter is given inside the try
        // block.
        away.setChecked(true);
        try {
            injuriesAway = Injuries.find(Injuries.class, "team_id = ?", game.idAway);
            injuriesHome = Injuries.find(Injuries.class, "team_id = ?", game.idHome);
            adapter.setListRSS(injuriesAway);
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        } catch (Exception e) {
            Log.e("error_line", TAG + " Error: line 98");
        }

        // The listeners read this instance's lists when clicked, so they see whatever the queries
        // above stored.
        away.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                adapter.setListRSS(injuriesAway);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
            }
        });
        home.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                adapter.setListRSS(injuriesHome);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
            }
        });

        return rowView;
    }
}
