/*
 * Shows a team's recent games as square cards, one per index of several parallel String arrays
 * given through setDataResults. Each card shows the date, the opponent's pitcher and logo, a W, L
 * or other result on a green, red or gray background, and a score line. The opponent entry is a
 * '#'-separated string; its second field is looked up in the Teams table for the logo image name.
 * Team codes in the score line pass through getCodeMod. setTeamCode must be called before binding
 * for the score line to be filled.
 */
package com.sellanix.scorebox.adapter;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ListItemViewHolder> {

    String TAG = "ResultsAdapter";

    private AppCompatActivity mContext;

    /**
     * Parallel arrays read at the same position; getItemCount uses the length of teams, so the
     * others must be at least as long.
     */
    String[] teams;
    String[] results;
    String[] teamScore;
    String[] opponetScore;
    String[] difResult;
    String[] date;
    String teamCode;


    public ResultsAdapter(AppCompatActivity context) {
        this.mContext = context;

    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cView = mContext.getLayoutInflater().inflate(R.layout.card_layout_result, null, true);
        ListItemViewHolder holder = new ListItemViewHolder(cView);
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives each position its own view type, so holders are only recycled for the same
        // position.
        return position;
    }


    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, int position) {

        // Each card is sized as a square one third of the screen width; for example, 1080 px wide
        // gives 360 x 360.
        DisplayMetrics outMetrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        int w = Math.round(outMetrics.widthPixels/3);
        int h = Math.round(outMetrics.heightPixels/3);

        holder.rlay_result.getLayoutParams().height = w;
        holder.rlay_result.getLayoutParams().width = w;
        holder.rlay_result.requestLayout();

        String nameImag = "default";
        String opponentTeam = "";
        String result = "";
        String score = "";
        String opponentScore = "";
        String sDate = "";
        String opponentTeamId = "";
        String opponentPitcher = "";
        String difScore = "";

        holder.indexPos = position;

        // A null teams entry makes the equals call below throw, which the outer catch logs,
        // leaving the default image and empty pitcher.
        opponentTeam = teams[position];
        result = results[position];
        score = teamScore[position];
        opponentScore = opponetScore[position];
        sDate = date[position];
        difScore = difResult[position];

        try {

            // Opponent entries are split on '#': field 0 is the opponent's team code, field 1 the
            // Teams lookup key, field 2 the pitcher's name.
            if (!opponentTeam.equals("")) {
                Log.i("opponentTeam", opponentTeam);
                try {
                    Teams team = Teams.find(Teams.class,
                            "team_id = ?",
                            opponentTeam.trim().split("#")[1]).get(0);
                    nameImag = team.imgName;
                } catch (Exception ex) {
                    Log.e(TAG, " Error: " + ex.getMessage());
                }

                opponentTeamId = opponentTeam.trim().split("#")[0];
                opponentPitcher = opponentTeam.trim().split("#")[2];
                String convertScore = opponentTeam.trim().split("#")[3];

            } else {
                opponentTeamId = "";
            }
        } catch (Exception ex) {
            Log.e(TAG, " Error: " + ex.getMessage());
        }
        holder.txtDateA1.setText(sDate);
        holder.txtPitcherA1.setText(opponentPitcher);

        ImageLoader.getInstance().displayImage("drawable://" + nameImag, holder.tmbA1);

        if (result != null && result.trim().equals("W")) {
            holder.txtResultA1.setText(mContext.getString(R.string.w));
            holder.r_a1.setBackgroundColor(Utils.getColor(R.color.customGreen));
        } else if (result != null && result.trim().equals("L")) {
            holder.txtResultA1.setText(mContext.getString(R.string.l));
            holder.r_a1.setBackgroundColor(Utils.getColor(R.color.customRed));
        } else {
            holder.txtResultA1.setText(mContext.getString(R.string.u));
            holder.r_a1.setBackgroundColor(Utils.getColor(R.color.customGray));
        }

        try {
            // Builds two lines, for example "Dif: 3 \nABC: 5 @ XYZ: 2". If teamCode is null,
            // getCodeMod throws and the text is cleared instead; an empty opponent code gives an
            // empty label.
            holder.txtScoreA1.setText(
                    "Dif: " + difScore + " \n" +
                    getCodeMod(teamCode) +  ": " + score +
                    " @ " + getCodeMod(opponentTeamId) +": " + opponentScore);
        } catch (Exception ex) {
            holder.txtScoreA1.setText("");
        }


    }

    @Override
    public int getItemCount() {
        return teams != null ? teams.length : 0;
    }


    /**
     * Replaces all six arrays at once and redraws every row, so the lengths must match before the
     * call.
     */
    public void setDataResults(String[] teams, String[] results, String[] date, String[] teamScore, String[] opponetScore, String[] difResult) {
        this.teams = teams;
        this.results = results;
        this.date = date;
        this.teamScore = teamScore;
        this.opponetScore = opponetScore;
        this.difResult = difResult;
        notifyDataSetChanged();
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {

        TextView txtDateA1;
        TextView txtScoreA1;
        TextView txtResultA1;
        TextView txtPitcherA1;
        RelativeLayout r_a1;
        RelativeLayout rlay_result;
        LinearLayout lin_imgA1;

        int indexPos;
        ImageView tmbA1;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            txtDateA1 = (TextView) itemView.findViewById(R.id.txtDateA1);
            txtScoreA1 = (TextView) itemView.findViewById(R.id.txtScoreA1);
            txtResultA1 = (TextView) itemView.findViewById(R.id.txtResultA1);
            txtPitcherA1 = (TextView) itemView.findViewById(R.id.txtPitcherA1);
            r_a1 = (RelativeLayout) itemView.findViewById(R.id.r_a1);
            rlay_result = (RelativeLayout) itemView.findViewById(R.id.rlay_result);
            lin_imgA1 = (LinearLayout) itemView.findViewById(R.id.lin_imgA1);
            tmbA1 = (ImageView) itemView.findViewById(R.id.tmbA1);
        }
    }

    /**
     * Rewrites the listed codes to their display form, then upper-cases the result; for example
     * "sdn" gives "SD" and an unlisted "abc" gives "ABC". Both "cwa" and "cha" map to "CWS". A
     * null code throws.
     */
    public String getCodeMod(String code) {
        if(code.equals("sdn")) code = "sd";
        else if(code.equals("nya")) code = "nyy";
        else if(code.equals("kca")) code = "kc";
        else if(code.equals("sfn")) code = "sf";
        else if(code.equals("cwa")) code = "cws";
        else if(code.equals("nyn")) code = "nym";
        else if(code.equals("lan")) code = "lad";
        else if(code.equals("sln")) code = "stl";
        else if(code.equals("tba")) code = "tb";
        else if(code.equals("chn")) code = "chc";
        else if(code.equals("ana")) code = "laa";
        else if(code.equals("cha")) code = "cws";

        return code.toUpperCase();
    }

    public String getTeamCode() {
        return teamCode;
    }

    /**
     * Code of the team whose results are shown; it is used on the left of every score line.
     */
    public void setTeamCode(String teamCode) {
        this.teamCode = teamCode;
    }
}
