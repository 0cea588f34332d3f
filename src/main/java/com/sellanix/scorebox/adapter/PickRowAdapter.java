/*
 * Shows each pick as a card in a RecyclerView, filling it from the game the pick belongs to. For
 * each row, onBindViewHolder looks up that game through Utils.getGameItem and compares the pick's
 * team id with the home team id to choose the home or away side. It then loads that side's team
 * image, formats the game date, and queues a runnable that fills the card's text and colours it by
 * whether the picked side is ahead, behind or level. The list starts empty, and setPicksList
 * replaces it. context and picksList are static, so every instance sees whatever the latest
 * constructor or setter stored.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Picks;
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

public class PickRowAdapter extends RecyclerView.Adapter<PickRowAdapter.ListItemViewHolder> {

    /**
     * Static, so creating another adapter replaces the activity used by every instance for
     * inflating rows and posting UI work.
     */
    static Activity context;
    static List<Picks> picksList;

    /**
     * Prefixed to image names so the image loader reads them as drawable resources rather than as
     * network URLs.
     */
    static String TEAMS = "drawable://";
    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";

    public PickRowAdapter(Activity context) {
        this.context = context;
        context.getLayoutInflater();
        // getItemCount returns 0 until setPicksList supplies a list.
        this.picksList = new ArrayList<>();
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // With a null parent the inflater ignores the attach flag and drops the layout params
        // declared on the row's root element.
        View cView = context.getLayoutInflater().inflate(R.layout.picks_row, null, true);

        ListItemViewHolder holder = new ListItemViewHolder(cView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {

        Picks pick = picksList.get(position);
        // The result is used without a null check, so every pick's gameId has to resolve to a
        // stored game.
        final Game game = Utils.getGameItem(pick.gameId);

        String picksDate;

        // İf the picks code is matching with the home team information, insert information data
        if (game.idHome.equals(pick.teamId)){

            // Any teamId that doesn't equal idHome, including an unknown one, is handled by the
            // away branch below.
            ImageLoader.getInstance().displayImage(TEAMS + game.imgHomeName, holder.imgPickTeam);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date strDate = null;
            try {
                strDate = sdf.parse(game.time.split(" ")[0]);
            } catch (ParseException e) {
                Log.e("error_picks", e.getMessage());
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(strDate);
            final String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            final String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            final String year = String.valueOf(calendar.get(Calendar.YEAR));

            picksDate = game.time.split(" ")[1] + " " + game.time.split(" ")[2];

            // runOnUiThread runs the runnable at once when the caller is already on the UI thread
            // and posts it otherwise.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.txtDate.setText(month.substring(0,1).toUpperCase() + month.substring(1,month.length()) + " " + day + ", " + year);
                    holder.txtGame.setText(game.awayTeam + " @ " + game.homeTeam);
                    holder.txtPickTeamName.setText(game.homeTeam);
                    holder.txtPickPitcher.setText(game.pitcherHomeName);
                    holder.txtPickPitcherInfo.setText(game.pitcherHomeStat + " ERA:" + game.pitcherHomeEra);

                    // A game that is neither in play nor finished gets the neutral colour and an
                    // empty status, so no score is parsed.
                    if (!game.inPlay && !game.fin){
                        holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_even));
                        holder.txtPickStatus.setText("");
                    }else {
                        // Both results must be integer strings once a game is in play or finished;
                        // for example, home 5 and away 3 takes the win branch for a home pick.
                        int scoreHome = Integer.parseInt(game.resultHome);
                        int scoreAway = Integer.parseInt(game.resultAway);

                        if (scoreHome > scoreAway) {
                            holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_win));
                            holder.txtPickStatus.setText(context.getResources().getString(R.string.status_win));

                        } else if (scoreHome < scoreAway) {
                            holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_lose));
                            holder.txtPickStatus.setText(context.getResources().getString(R.string.status_lose));

                        } else {
                            holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_even));
                            holder.txtPickStatus.setText(context.getResources().getString(R.string.status_even));
                        }
                    }
                }
            });

        } else { // If the picks code is matching with the away team information, insert information data

            // Mirrors the home branch, using the away team's image, name and pitcher fields.
            ImageLoader.getInstance().displayImage(TEAMS + game.imgAwayName, holder.imgPickTeam);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date strDate = null;
            try {
                strDate = sdf.parse(game.time.split(" ")[0]);
            } catch (ParseException e) {
                Log.e("error_picks", e.getMessage());
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(strDate);
            final String month = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            final String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            final String year = String.valueOf(calendar.get(Calendar.YEAR));

            picksDate = game.time.split(" ")[1] + " " + game.time.split(" ")[2];

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    holder.txtDate.setText(month.substring(0,1).toUpperCase() + month.substring(1,month.length()) + " " + day + ", " + year);
                    holder.txtGame.setText(game.awayTeam + " @ " + game.homeTeam);
                    holder.txtPickTeamName.setText(game.awayTeam);
                    holder.txtPickPitcher.setText(game.pitcherAwayName);
                    holder.txtPickPitcherInfo.setText(game.pitcherAwayStat + " ERA:" + game.pitcherAwayEra);

                    if (!game.inPlay && !game.fin){
                        holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_even));
                        holder.txtPickStatus.setText("");
                    }else {
                        int scoreHome = Integer.parseInt(game.resultHome);
                        int scoreAway = Integer.parseInt(game.resultAway);

                        // The comparisons run the other way here because the pick is on the away
                        // side: home 2 and away 4 shows a win.
                        if (scoreHome < scoreAway) {
                            holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_win));
                            holder.txtPickStatus.setText(context.getResources().getString(R.string.status_win));

                        } else if (scoreHome > scoreAway) {
                            holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_lose));
                            holder.txtPickStatus.setText(context.getResources().getString(R.string.status_lose));

                        } else {
                            holder.card_view.setCardBackgroundColor(Utils.getColor(R.color.status_even));
                            holder.txtPickStatus.setText(context.getResources().getString(R.string.status_even));
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list set through setPicksList, or the empty one from the constructor.
        return picksList.size();
    }

    public List<Picks> getPicksList() {
        return picksList;
    }

    /**
     * Stores the given list itself and doesn't notify the adapter, so callers must call
     * notifyDataSetChanged afterwards to redraw.
     */
    public void setPicksList(List<Picks> picks) {
        this.picksList = picks;
    }

    /**
     * Looks up each child view once per inflated row, so binding only sets values.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtGame;
        TextView txtDate;
        TextView txtPickTeamName;
        TextView txtPickPitcher;
        TextView txtPickPitcherInfo;
        TextView txtPickStatus;
        CardView card_view;
        CircleImageView imgPickTeam;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            txtGame = (TextView) itemView.findViewById(R.id.txtGame);
            txtDate = (TextView) itemView.findViewById(R.id.txtDate);
            txtPickTeamName = (TextView) itemView.findViewById(R.id.txtPickTeamName);
            txtPickPitcher = (TextView) itemView.findViewById(R.id.txtPickPitcher);
            txtPickPitcherInfo = (TextView) itemView.findViewById(R.id.txtPickPitcherInfo);
            txtPickStatus = (TextView) itemView.findViewById(R.id.txtPickStatus);
            card_view = (CardView) itemView.findViewById(R.id.card_view);
            imgPickTeam = (CircleImageView) itemView.findViewById(R.id.imgPickTeam);
        }
    }
}
