/*
 * Shows the user's picks for the selected date and a win, loss and percentage summary taken over
 * all saved picks. getView inflates the layout, sets up the RecyclerView with a PickRowAdapter,
 * and then calls setPicks. setPicks therefore needs getView to have run first, because it writes
 * to the views created there. The totals are computed on a low-priority background thread and
 * posted back to the UI thread. The constructor stores the activity statically and publishes the
 * instance through mPicks.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Picks;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.util.Utils;

import java.util.List;

public class MyPicksAdapter {

	/**
	 * Set by each constructor call, so it refers to the most recently created instance.
	 */
	public static MyPicksAdapter mPicks;

	static Activity context;
	RecyclerView recyclerView;
	PickRowAdapter rAdapter;

	RelativeLayout noPicks;

	public TextView txtWin;
	public TextView txtLose;
	public TextView txtPct;

	public MyPicksAdapter(Activity context) {
		MyPicksAdapter.context = context;

		mPicks = this;
	}

	public View getView() {
		LayoutInflater inflater = context.getLayoutInflater();

		final View view = inflater.inflate(R.layout.my_picks_layout, null,
				true);

		recyclerView = (RecyclerView) view.findViewById(R.id.pickList);

		noPicks = (RelativeLayout) view.findViewById(R.id.noPicks);
		txtWin = (TextView) view.findViewById(R.id.txtWin);
		txtLose = (TextView) view.findViewById(R.id.txtLose);
		txtPct = (TextView) view.findViewById(R.id.txtPct);

		rAdapter = new PickRowAdapter(context);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.scrollToPosition(0);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(rAdapter);

		setPicks();

		return view;
	}

	public void setPicks() {
		UpdateInfo updateCurrentdate = Utils.getUpdateItem("selectDate");
		// The date saved under "selectDate" chooses which picks are listed.
		String selectDate = updateCurrentdate.date;

		final List<Picks> picksList = Picks.find(Picks.class,
				"date = ?", selectDate);

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both branches pass the list to the adapter, so an empty result also clears stale
				// rows while the no-picks view is shown.
				if (picksList.size() > 0) {
					noPicks.setVisibility(View.GONE);

					rAdapter.setPicksList(picksList);
					rAdapter.notifyDataSetChanged();
				} else {
					noPicks.setVisibility(View.VISIBLE);

					rAdapter.setPicksList(picksList);
					rAdapter.notifyDataSetChanged();
				}
			}
		});
		
		calPicks();
	}
	
	// Counts won and lost picks over all saved picks in the background.
	public void calPicks(){
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				int w = 0;
				int l = 0;
				String _pct;

				List<Picks> picksList = Picks.listAll(Picks.class);

				// A home win counts as a win only if the pick named the home team, and an away win
				// likewise. A tie adds to neither total.
				for (int i = 0; i < picksList.size(); i++) {

					Picks pick = picksList.get(i);

					Game game = Utils.getGameItem(pick.gameId);

					// If a game is missing or its result does not parse as an integer, the
					// exception is swallowed and that pick is left out of both totals.
					try {
						int scoreHome = Integer.parseInt(game.resultHome);
						int scoreAway = Integer.parseInt(game.resultAway);

						if (scoreHome > scoreAway) {
							if (pick.teamId.equals(game.idHome)) {
								w++;
							} else {
								l++;
							}
						} else if (scoreAway > scoreHome) {
							if (pick.teamId.equals(game.idAway)) {
								w++;
							} else {
								l++;
							}
						}
					} catch (Exception e) {
					}
				}

				int t = w + l;
				float pct = 0;
				// With no decided picks the percentage stays 0 and is shown as "0.0".
				if (t > 0) {
					pct = (100f * w / ((float) w + l)); // exactly 100 when every pick won
				}
				_pct = String.valueOf(pct);
				// Truncated, not rounded: 2 wins of 3 gives 66.666664, shown as "66.6". 100.0 is
				// shown whole.
				if (_pct.length() > 4 && pct < 100) {
					_pct = _pct.substring(0, 4);
				}
				final int win = w;
				final int lose = l;
				final String pctInfo = _pct;

				// The TextViews are updated on the UI thread, because this code runs on the worker
				// thread.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txtWin.setText(context.getString(R.string.win_total) + " " + win);
						txtLose.setText(context.getString(R.string.lose_total) + " "
								+ lose);
						txtPct.setText(context.getString(R.string.pct) + " " + pctInfo
								+ "%");
					}
				});
			}
		});
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}
}
