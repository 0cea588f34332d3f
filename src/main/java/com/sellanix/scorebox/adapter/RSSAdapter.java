/*
 * Builds a news panel for one game, with a two-button toggle between the away and home teams.
 * getView inflates the layout, looks up the game, and loads the stored RSS_Team rows for each team
 * id into two lists. The away list is shown first, and each button hands its list to the single
 * NewsAdapter, refreshes it and scrolls to the top. context, gameId and game are static, so they
 * are shared by all instances and hold the values from the latest call.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.RSS_Team;
import com.sellanix.scorebox.util.Utils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

public class RSSAdapter {

    static Activity context;
    static String gameId;
    static Game game;
    static String TAG = "RSSAdapter";

    /**
     * Each instance keeps its own lists, so its toggles show its own game's teams.
     */
    List<RSS_Team> rssAway;
    List<RSS_Team> rssHome;

    ListView listView;
    SegmentedGroup teams;
    RadioButton away, home;
    NewsAdapter adapter;

    public RSSAdapter(Activity activity, String game_id) {
        context = activity;
        gameId = game_id;
    }

    public View getView() {
        LayoutInflater layotuInflater = context.getLayoutInflater();
        View rowView = layotuInflater.inflate(R.layout.news_layout, null, true);

        listView = (ListView) rowView.findViewById(R.id.list);
        teams = (SegmentedGroup) rowView.findViewById(R.id.teams);
        teams.setTintColor(Color.WHITE, Utils.getColor(R.color.primary_dark));

        away = (RadioButton) rowView.findViewById(R.id.away);
        home = (RadioButton) rowView.findViewById(R.id.home);

        // The adapter starts on an empty list, so the ListView is valid even if the queries below
        // fail.
        rssAway = new ArrayList<>();
        rssHome = new ArrayList<>();

        adapter = new NewsAdapter(context, rssAway);
        listView.setAdapter(adapter);

        // The game is looked up when the view is built, not in the constructor.
        game = Utils.getGameItem(gameId);
        away.setText(game.awayTeam);
        home.setText(game.homeTeam);
        // Starts with away checked, to match the away list shown first.
        away.setChecked(true);

        try {
            // If this query throws, both lists stay empty. If only the home query throws, rssAway
            // keeps its rows, but the display stays empty until the away button is clicked.
            rssAway = RSS_Team.find(RSS_Team.class, "team_id = ?", game.idAway);
            rssHome = RSS_Team.find(RSS_Team.class, "team_id = ?", game.idHome);

            adapter.setListRSS(rssAway);
            adapter.notifyDataSetChanged();
            listView.smoothScrollToPosition(0);
        } catch (Exception ex) {
            Log.e("error_line", TAG + " Error: line 98");
        }

        // Each button swaps the list the adapter shows, redraws it and scrolls back to the first
        // item.
        away.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setListRSS(rssAway);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.setListRSS(rssHome);
                adapter.notifyDataSetChanged();
                listView.smoothScrollToPosition(0);
            }
        });

        return rowView;
    }
}
