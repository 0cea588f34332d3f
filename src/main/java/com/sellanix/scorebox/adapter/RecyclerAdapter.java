/*
 * Shows one card per game of a day in a RecyclerView, filling teams, pitchers, score, inning,
 * ball-strike-out count, bases and date from each Game in gameList. Tapping a card opens
 * DetailActivity with the game's ids packed into extras. Tapping either favorite icon flips and
 * saves the game's favorite flag, removes its row at once and calls orderGames. orderGames
 * reorders that day's games from the database on a timer thread, saves each new index and posts
 * the row's re-insertion to the UI thread. gameList is therefore changed both by the click
 * handlers and by that posted runnable.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each RecyclerAdapter keeps its own row data, activity and adapter instance, which its favorite
 * handlers and orderGames act on.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ListItemViewHolder> {

    /**
     * Scheme prefix handed to ImageLoader; the game's image name is appended to it for each team
     * thumbnail.
     */
    static String TEAMS = "drawable://";

    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";
    /**
     * Holds this adapter so the runnable posted from orderGames's TimerTask can call
     * notifyDataSetChanged on it.
     */
    RecyclerAdapter mAdapter;
    View adView;
    /**
     * Rows in display order; getItemCount, onBindViewHolder and both favorite handlers index into
     * it by adapter position.
     */
    List<Game> gameList;

    Activity context;

    /**
     * Starts with an empty list; rows arrive through setGameList or through orderGames
     * re-inserting a game.
     */
    public RecyclerAdapter(Activity context) {
        this.context = context;
        adView = context.getLayoutInflater().inflate(R.layout.ad_content, null, true);
        gameList = new ArrayList<>();
        mAdapter = this;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the card's root layout params are not taken from the
        // RecyclerView.
        View cView = context.getLayoutInflater().inflate(R.layout.card_layout_matches, null, true);
        ListItemViewHolder holder = new ListItemViewHolder(cView);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView only hands a recycled holder back
        // to the same position.
        return position;
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, final int position) {

        Game game = gameList.get(position);
        final String gameId = game.gameId;

        Log.i("gameId", game.gameId);

        // onBindViewHolder already runs on the UI thread, so Activity.runOnUiThread runs this at
        // once; exactly one of the two icons is visible per row.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (game.favorite) {
                    holder.imgFavorite.setVisibility(View.VISIBLE);
                    holder.imgNoFavorite.setVisibility(View.INVISIBLE);
                } else {
                    holder.imgNoFavorite.setVisibility(View.VISIBLE);
                    holder.imgFavorite.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Sets the status text for games not in play; in-play games match none of these branches
        // and get their inning text further down.
        if (game.fin) {
            holder.txtInning.setText("FINAL");
        } else if (game.canceled) {
            holder.txtInning.setText(context.getString(R.string.canceled));
        } else if (game.postponed) {
            holder.txtInning.setText(context.getString(R.string.postponed));
        } else if (!game.inPlay) {
            if (game.status_ind.equals("PR")) {
                holder.txtInning.setText(context.getString(R.string.delayed));
            } else if (game.status_ind.equals("P")) {
                holder.txtInning.setText(context.getString(R.string.pregame));
            } else if (game.status_ind.equals("PW")) {
                holder.txtInning.setText(context.getString(R.string.warmup));
            } else {
                holder.txtInning.setText(context.getString(R.string.waiting));
            }
        }

        ImageLoader.getInstance().displayImage(TEAMS + game.imgHomeName, holder.thumbNailHome);
        ImageLoader.getInstance().displayImage(TEAMS + game.imgAwayName, holder.thumbNailAway);

        // game.time is split on spaces: token 0 is parsed as yyyy/MM/dd for the date line, and
        // tokens 1 and 2 joined with a space form the clock text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date date = sdf.parse(game.time.split(" ")[0]);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // The month name comes from the default locale; its first letter is upper-cased below,
            // so a lower-case name shows capitalized.
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            String time = game.time.split(" ")[1] + " " + game.time.split(" ")[2];
            holder.txtTime.setText(time);
            holder.txtDate.setText(month.substring(0, 1).toUpperCase() + month.substring(1, month.length()) + " " + day + ", " + year);
        } catch (ParseException e) {
            // On a parse failure the date and time views keep whatever text they already held.
            Log.e("error_picks", e.getMessage());
        }

        holder.txtTeamAwayName.setText(game.awayTeam);
        holder.txtTeamHomeName.setText(game.homeTeam);
        holder.txtLocation.setText(game.location);
        holder.txtTeamHome.setText(game.pitcherHomeName);
        holder.txtTeamAway.setText(game.pitcherAwayName);
        holder.txtAwayScore.setText(game.resultAway);
        holder.txtHomeScore.setText(game.resultHome);
        holder.pitcheAwayInfo.setText(game.pitcherAwayStat + " ERA: " + game.pitcherAwayEra);
        holder.pitcheHomeInfo.setText(game.pitcherHomeStat + " ERA: " + game.pitcherHomeEra);

        // Clears count and base views first so only in-play games show them below.
        holder.txtBall.setText("");
        holder.txtStrike.setText("");
        holder.txtOut.setText("");

        holder.base1.setBackgroundColor(Color.WHITE);
        holder.base2.setBackgroundColor(Color.WHITE);
        holder.base3.setBackgroundColor(Color.WHITE);

        // Canceled or postponed games hide the tappable area and get no click or favorite
        // listeners in this bind.
        if (game.canceled || game.postponed) {
            holder.rlay.setVisibility(View.INVISIBLE);
        } else {
            if (game.inPlay) {
                // A challenge or delay code overrides the inning text; otherwise it reads inning
                // state then inning, for example "Top 5".
                if (game.status_ind.equals("MA") || game.status_ind.equals("MF")) {
                    holder.txtInning.setText(context.getString(R.string.challenge));
                } else if (game.status_ind.equals("IR")) {
                    holder.txtInning.setText(context.getString(R.string.delayed));
                } else {
                    holder.txtInning.setText(game.inning_state + " " + game.inning);
                }

                // Between half-innings the count and runners are zeroed on the Game object itself,
                // in memory only, since save is not called here.
                if (game.inning_state.equals("Middle") || game.inning_state.equals("End")) {
                    game.ball = "0";
                    game.strike = "0";
                    game.out = "0";
                    game.base1 = false;
                    game.base2 = false;
                    game.base3 = false;
                }
                holder.txtBall.setText("B: " + game.ball);
                holder.txtStrike.setText("S: " + game.strike);
                holder.txtOut.setText("O: " + game.out);

                // Each base is coloured R.color.base when occupied and white when empty.
                for (int b = 0; b < 3; b++) {
                    switch (b) {
                        case 0:
                            if (game.base1)
                                holder.base1.setBackgroundColor(Utils.getColor(R.color.base));
                            else
                                holder.base1.setBackgroundColor(Color.WHITE);

                            break;
                        case 1:
                            if (game.base2)
                                holder.base2.setBackgroundColor(Utils.getColor(R.color.base));
                            else
                                holder.base2.setBackgroundColor(Color.WHITE);
                            break;
                        case 2:
                            if (game.base3)
                                holder.base3.setBackgroundColor(Utils.getColor(R.color.base));
                            else
                                holder.base3.setBackgroundColor(Color.WHITE);
                            break;
                    }
                }

            }

            holder.rlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), DetailActivity.class);
                    // Packs ids as "home,homePitcher|away,awayPitcher|location", for example
                    // "h1,p1|a2,p2|Park".
                    String values = game.idHome + "," + game.pitcherHomeCode + "|" + game.idAway + "," + game.pitcherAwayCode + "|" + game.location;
                    intent.putExtra("Values", values);
                    // position is the one captured at bind time, not the current adapter position.
                    intent.putExtra("index", position);
                    intent.putExtra("gameId", gameId);
                    v.getContext().startActivity(intent);
                }
            });

            holder.imgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked row is removed now and put back by orderGames at its new index.
                    // Its current adapter position is used; a row already removed has none.
                    final int at = holder.getAdapterPosition();
                    if (at == RecyclerView.NO_POSITION)
                        return;
                    game.favorite = false;
                    game.save();
                    gameList.remove(at);
                    notifyItemRemoved(at);
                    orderGames(gameId);
                }
            });

            holder.imgNoFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same removal and reordering as the handler above, but marks the game as a
                    // favorite.
                    final int at = holder.getAdapterPosition();
                    if (at == RecyclerView.NO_POSITION)
                        return;
                    game.favorite = true;
                    game.save();
                    gameList.remove(at);
                    notifyItemRemoved(at);
                    orderGames(gameId);
                }
            });

        }
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView lblFinal;
        TextView txtDate;
        TextView txtTime;
        TextView txtLocation;
        TextView txtTeamAway;
        TextView txtAwayScore;
        TextView txtTeamHome;
        TextView txtHomeScore;
        TextView txtTeamHomeName;
        TextView txtTeamAwayName;
        CircleImageView thumbNailHome;
        CircleImageView thumbNailAway;
        RelativeLayout rlay;

        TextView pitcheAwayInfo;
        TextView pitcheHomeInfo;

        RelativeLayout base1;
        RelativeLayout base2;
        RelativeLayout base3;

        TextView txtInning;
        TextView txtBall;
        TextView txtStrike;
        TextView txtOut;

        ImageView imgFavorite;
        ImageView imgNoFavorite;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtTime = (TextView) itemView.findViewById(R.id.txtTime);
            txtLocation = (TextView) itemView.findViewById(R.id.txtLocation);
            txtTeamAway = (TextView) itemView.findViewById(R.id.txtPitcherAway);
            txtAwayScore = (TextView) itemView.findViewById(R.id.txtAwayScore);
            txtTeamHome = (TextView) itemView.findViewById(R.id.txtPitcherHome);
            txtHomeScore = (TextView) itemView.findViewById(R.id.txtHomeScore);
            txtTeamHomeName = (TextView) itemView.findViewById(R.id.txtTeamHomeName);
            txtTeamAwayName = (TextView) itemView.findViewById(R.id.txtTeamAwayName);
            thumbNailHome = (CircleImageView) itemView.findViewById(R.id.thumbnailHome);
            thumbNailAway = (CircleImageView) itemView.findViewById(R.id.thumbnailAway);
            rlay = (RelativeLayout) itemView.findViewById(R.id.action);
            pitcheAwayInfo = (TextView) itemView.findViewById(R.id.txtPitcherAwayInfo);
            pitcheHomeInfo = (TextView) itemView.findViewById(R.id.txtPitcherHomeInfo);

            base1 = (RelativeLayout) itemView.findViewById(R.id.base1);
            base2 = (RelativeLayout) itemView.findViewById(R.id.base2);
            base3 = (RelativeLayout) itemView.findViewById(R.id.base3);

            txtInning = (TextView) itemView.findViewById(R.id.txtInning);
            txtBall = (TextView) itemView.findViewById(R.id.txtBall);
            txtStrike = (TextView) itemView.findViewById(R.id.txtStrike);
            txtOut = (TextView) itemView.findViewById(R.id.txtOut);

            imgFavorite = (ImageView) itemView.findViewById(R.id.imgFavorite);
            imgNoFavorite = (ImageView) itemView.findViewById(R.id.imgNoFavorite);
        }
    }

    @Override
    public int getItemCount() {
        return gameList.size();
    }

    /**
     * Rebuilds the order of the day's games from the database 100 ms later on a new Timer thread,
     * which ends after that one run. Each game's orderGames field is saved as its new index; putting
     * gameId gId back into gameList at that index (or at the end, if the list is now shorter) and
     * the adapter refresh are posted to the UI thread.
     */
    public void orderGames(final String gId) {
        // A new Timer, and so a new background thread, is made on every call; it is cancelled
        // after its single run.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    List<Game> orderGames = new ArrayList<>();
                    List<Game> list;
                    boolean band = false;
                    int favoriteIndex = 0;
                    int lastIndex = 0;
                    String cDate;

                    // The day is taken from the game itself, as gameList may be empty now.
                    cDate = Utils.getGameItem(gId).dateTime;
                    // Loads every game sharing that date_time, in ascending orig_pos order, so the
                    // loop below sees them in their base order.
                    list = Game.find(Game.class, "date_time = ?", new String[]{cDate}, "", "orig_pos asc", "");

                    // Favorites go first, then active non-favorites, then ended non-favorites at
                    // the end. Trace with favorites A live, B final, C live and non-favorite D
                    // live: A at 0 gives [A]; B at 1 gives [A,B]; C at 1 gives [A,C,B]; D at
                    // lastIndex 3 gives [A,C,B,D].
                    for (Game game : list) {
                        band = false;
                        if (game.favorite) {
                            band = true;
                        }
                        if (band) {
                            orderGames.add(favoriteIndex, game);
                            // Only unfinished favorites advance favoriteIndex, so a finished
                            // favorite is pushed down by later favorites; finished favorites end
                            // up after live ones, in reverse order.
                            if (!game.fin)
                                favoriteIndex++;
                            lastIndex++;
                        } else {
                            // Canceled and postponed non-favorites are treated like finished ones
                            // and appended at the end.
                            if (!game.fin && !game.canceled && !game.postponed) {
                                orderGames.add(lastIndex, game);
                                lastIndex++;
                            } else {
                                orderGames.add(game);
                            }
                        }
                    }

                    if (orderGames.size() > 0) {
                        Game g = null;
                        int addIndex = -1;
                        for (int i = 0; i < orderGames.size(); i++) {
                            // Each game is reloaded by id before saving its index; a null result
                            // is skipped, so its index is not stored and it cannot supply
                            // addIndex.
                            g = Utils.getGameItem(orderGames.get(i).gameId);
                            if (g != null) {
                                g.orderGames = i;
                                g.save();
                                if (gId.equals(g.gameId)) {
                                    addIndex = i;
                                }
                            }
                        }
                        // Copied into a final local so the UI runnable can read it.
                        final int idxAdd = addIndex;
                        if (addIndex > -1) {
                            final Game gAdd = Utils.getGameItem(gId);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list may have shrunk since the index was computed, so
                                    // the index is clamped; if it is larger than the size the game
                                    // is appended.
                                    gameList.add(Math.min(idxAdd, gameList.size()), gAdd);
                                    mAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }

                } catch (Exception ex) {
                    // Any failure in the query, the lookups or the saves is only logged, and the
                    // removed row is then not put back.
                    Log.e("error_picks", "orderGames");
                }
                timer.cancel();
            }
        };
        timer.schedule(timerTask, 100);
    }

    public List<Game> getGameList() {
        return gameList;
    }

    /**
     * Replaces the list reference without notifying the adapter; the caller must trigger a
     * refresh.
     */
    public void setGameList(List<Game> gameList) {
        this.gameList = gameList;
    }
}
