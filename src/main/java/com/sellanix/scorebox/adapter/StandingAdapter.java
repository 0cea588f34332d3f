/*
 * Adapter for a standings list: each row shows one team's record fields plus its name and logo
 * from the Teams table. The two teams of the current matchup are tinted by comparing their parsed
 * pct values. All data fields are static, so a new adapter or setListStanding replaces the data
 * every instance reads.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StandingAdapter extends BaseAdapter {

    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";
    static String TEAMS = "drawable://";
    static String homeId, awayId;
    /**
     * Parsed pct values, used only for row tinting.
     */
    static float awayPct, homePct;
    private static Activity activity;
    private LayoutInflater inflater;
    private static List<Standing> listStanding;

    public StandingAdapter(Activity activityParam, List<Standing> listStandingParam,
                           String homeIdParam, String awayIdParam,
                           String homePctParam, String awayPctParam) {
        super();
        StandingAdapter.activity = activityParam;
        StandingAdapter.listStanding = listStandingParam;
        StandingAdapter.homeId = homeIdParam;
        StandingAdapter.awayId = awayIdParam;
        // If either string is null or not a number, both are set to 0, so both matchup rows get
        // the neutral color.
        try{
            StandingAdapter.awayPct = Float.parseFloat(awayPctParam);
            StandingAdapter.homePct = Float.parseFloat(homePctParam);
        }catch (Exception e){
            StandingAdapter.awayPct = 0;
            StandingAdapter.homePct = 0;
        }
    }

    /**
     * Replaces the shared list without notifying the ListView, so the caller must refresh it, for
     * example with notifyDataSetChanged, for the new rows to show.
     */
    public void setListStanding(List<Standing> list){
        StandingAdapter.listStanding = list;
    }

    @Override
    public int getCount() {
        return listStanding.size();
    }

    @Override
    public Object getItem(int location) {
        return listStanding.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Alternating row layouts, so a new row is always inflated
        final View view;
        if(position % 2 == 0) {
            view = inflater.inflate(R.layout.standing_row, null);
        }else{
            view = inflater.inflate(R.layout.standing_row_2, null);
        }

        TextView txtTeamName = (TextView) view.findViewById(R.id.txtTeamName);
        CircleImageView imgTeam = (CircleImageView) view.findViewById(R.id.imgTeam);
        TextView txtWin = (TextView) view.findViewById(R.id.txtWin);
        TextView txtLose = (TextView) view.findViewById(R.id.txtLose);
        TextView txtPct = (TextView) view.findViewById(R.id.txtPct);
        TextView txtAway = (TextView) view.findViewById(R.id.txtAway);
        TextView txtHome = (TextView) view.findViewById(R.id.txtHome);
        TextView txtOppRuns = (TextView) view.findViewById(R.id.txtOppRuns);
        TextView txtRuns = (TextView) view.findViewById(R.id.txtRuns);

        // Takes the first Teams row for this team id; a team id missing from the table makes
        // get(0) throw, and the row fails to render.
        Teams team = Teams.find(Teams.class,"team_id = ?", listStanding.get(position).teamId).get(0);
        txtTeamName.setText(team.teamName);
        // The logo name goes through Utils.getCodeModLogo before the drawable prefix is added.
        ImageLoader.getInstance().displayImage(TEAMS + Utils.getCodeModLogo(team.imgName), imgTeam);

        txtWin.setText(listStanding.get(position).win);
        txtLose.setText(listStanding.get(position).lose);
        txtPct.setText(listStanding.get(position).pct);
        txtAway.setText(listStanding.get(position).away);
        txtHome.setText(listStanding.get(position).home);
        txtRuns.setText(listStanding.get(position).runs);
        txtOppRuns.setText(listStanding.get(position).oppRuns);

        // The team with the higher pct gets green and the other red; equal pct gives primary_dark
        // to both, and all other teams stay white. For example, homePct 0.6 and awayPct 0.5 make
        // the home row green and the away row red.
        if(homeId.equals(listStanding.get(position).teamId)) {
            if(homePct > awayPct){
                view.setBackgroundColor(Utils.getColor(R.color.customGreen));
            }else{
                if(homePct < awayPct){
                    view.setBackgroundColor(Utils.getColor(R.color.customRed));
                }else{
                    view.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                }
            }
        }else{
            if(awayId.equals(listStanding.get(position).teamId)){
                if(homePct > awayPct){
                    view.setBackgroundColor(Utils.getColor(R.color.customRed));
                }else{
                    if(homePct < awayPct){
                        view.setBackgroundColor(Utils.getColor(R.color.customGreen));
                    }else{
                        view.setBackgroundColor(Utils.getColor(R.color.primary_dark));
                    }
                }
            }else{
                view.setBackgroundColor(Utils.getColor(R.color.white));
            }
        }

        return view;
    }

}
