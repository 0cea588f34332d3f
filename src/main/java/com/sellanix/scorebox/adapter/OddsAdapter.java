/*
 * Builds the odds panel for one game: the team names, moneyline, run line, and over/under for the
 * away and home sides. getView loads the game and its odds, fills the rows, and wires a subscribe
 * button. It then calls setOdds, which decides whether the odds or a premium prompt is shown. The
 * constructor publishes the instance through mOddsAdapter, which other screens use to call
 * checkPremium after premium status changes. Context, game id, game and odds are static, so a new
 * instance replaces them.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Odds;
import com.sellanix.scorebox.util.Utils;

import java.util.Locale;

public class OddsAdapter {

    public static OddsAdapter mOddsAdapter;

	static Activity context;
	static String gameId;

	static Game game;
	static Odds odds;

	TextView txtTeamAway;
	TextView txtMLAway;
	TextView txtRLAway;
	TextView txtOUAway;

	TextView txtTeamHome;
	TextView txtMLHome;
	TextView txtRLHome;
	TextView txtOUHome;

	TableRow rowTeams;
	RelativeLayout rlay_no_premium;
	Button btnGetOdds;

	public OddsAdapter(Activity context, String gameId) {
		OddsAdapter.context = context;
		OddsAdapter.gameId = gameId;

        mOddsAdapter = this;
	}

	public View getView() {
		LayoutInflater inflater = context.getLayoutInflater();

		final View rowView = inflater.inflate(R.layout.odds_layout, null,
				true);

        txtTeamAway = (TextView) rowView.findViewById(R.id.txtTeamAway);
		txtMLAway = (TextView) rowView.findViewById(R.id.txtMLAway);
		txtRLAway = (TextView) rowView.findViewById(R.id.txtRLAway);
		txtOUAway = (TextView) rowView.findViewById(R.id.txtOUAway);

		txtTeamHome = (TextView) rowView.findViewById(R.id.txtTeamHome);
		txtMLHome = (TextView) rowView.findViewById(R.id.txtMLHome);
		txtRLHome = (TextView) rowView.findViewById(R.id.txtRLHome);
		txtOUHome = (TextView) rowView.findViewById(R.id.txtOUHome);

		game = Utils.getGameItem(gameId);
		// Takes the first odds row for the game and expects at least one to exist, because get(0)
		// throws on an empty list.
		odds = Odds.find(Odds.class,
				"game_id = ?", gameId).get(0);

		txtTeamHome.setText(game.homeTeam);
		txtMLHome.setText(odds.mlHome);
		txtRLHome.setText(odds.rlHome);

		// The home side shows the under line and the away side the over line, and a null value
		// shows the bare letter.
		if (odds.under == null) {
			txtOUHome.setText("u");
		} else {
			txtOUHome.setText("u" + odds.under);
		}

		txtTeamAway.setText(game.awayTeam);
		txtMLAway.setText(odds.mlAway);
		txtRLAway.setText(odds.rlAway);
		if (odds.over == null) {
			txtOUAway.setText("o");
		} else {
			txtOUAway.setText("o" + odds.over);
		}

		rowTeams = (TableRow) rowView.findViewById(R.id.rowTeams);
		rlay_no_premium = (RelativeLayout) rowView
				.findViewById(R.id.rlay_no_premium);
		btnGetOdds = (Button) rowView.findViewById(R.id.btnGetOdds);
		btnGetOdds.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subscription dialog uses English text unless the default language is
				// Spanish. Both calls pass the same request code and the value 2.
				if (!Locale.getDefault().getLanguage()
						.equals("es")) {
					Utils.showDialogSubscription(
							"Subscription",
							"Get all picks evaluating team stats, get current odds and get the current weather in game place.\n\nNew Users: Get 7 days FREE Trial.",
							MainActivity.REQUEST_SUBSCRIPTION, 2);
				} else {
					Utils.showDialogSubscription(
							"Subscripción",
							"Obtén todos los pronósticos evaluando las estadísticas de los equipos, obtén las líneas de apuestas actuales y el clima en el lugar del juego.\n\nUsuarios Nuevos: 7 días GRATIS de prueba.",
							MainActivity.REQUEST_SUBSCRIPTION, 2);
				}
			}
		});

		setOdds();

		return rowView;
	}

	// Hides the odds of unfinished games from today or later for non-premium users.
	public void setOdds() {
		// Example: a non-premium user viewing today's unfinished game sees the prompt, while the
		// same game marked finished shows its odds.
		if (!MatchesAdapter.premium && (MatchesAdapter.today || MatchesAdapter.fDate) && !game.fin) {
			// INVISIBLE rather than GONE keeps the row's layout space.
			rowTeams.setVisibility(View.INVISIBLE);
			rlay_no_premium.setVisibility(View.VISIBLE);
		} else {
			rlay_no_premium.setVisibility(View.INVISIBLE);
			rowTeams.setVisibility(View.VISIBLE);
		}
	}

	public void checkPremium() {
		// Re-evaluates only when the today flag is set, and otherwise the current visibility is
		// kept.
		if (MatchesAdapter.today) {
			setOdds();
		}
	}
}
