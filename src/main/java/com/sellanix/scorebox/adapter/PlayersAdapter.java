/*
 * Fills a ListView with one row of batting stats per hitter. getView creates the inflater on first
 * use and reuses recycled rows. It then writes the hitter's name, hits, home runs, RBI and steals
 * as given. Average, slugging and on-base go through Utils.getFloat first. The row's background
 * colour comes from the batting average, except the first row, which always gets a fixed colour.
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
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.util.Utils;

import java.util.List;

public class PlayersAdapter extends BaseAdapter {

    /**
     * Static, so the latest constructed adapter's activity is shared by all instances.
     */
    private static Activity activity;
    private LayoutInflater inflater;
    private List<Hitter> listHitters;

    public PlayersAdapter(Activity activity, List<Hitter> listHitters) {
        this.activity = activity;
        this.listHitters = listHitters;
    }

    /**
     * Swaps the list reference only; the caller must call notifyDataSetChanged for the ListView to
     * redraw.
     */
    public void setListPlayers(List<Hitter> listPlayers) {
        this.listHitters = listPlayers;
    }

    @Override
    public int getCount() {
        return listHitters.size();
    }

    @Override
    public Object getItem(int location) {
        return listHitters.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is obtained on the first getView call and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as is, so every field and the background are set again below to
        // overwrite its old values.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_players, null);

        TextView txtName = (TextView) convertView.findViewById(R.id.txtName);
        TextView txtH = (TextView) convertView.findViewById(R.id.txtH);
        TextView txtHR = (TextView) convertView.findViewById(R.id.txtHR);
        TextView txtAvg = (TextView) convertView.findViewById(R.id.txtAvg);
        TextView txtRbi = (TextView) convertView.findViewById(R.id.txtRbi);
        TextView txtSlg = (TextView) convertView.findViewById(R.id.txtSlg);
        TextView txtObp = (TextView) convertView.findViewById(R.id.txtObp);
        TextView txtSB = (TextView) convertView.findViewById(R.id.txtSB);

        txtName.setText(listHitters.get(position).playerName);
        txtH.setText(listHitters.get(position).h);
        txtHR.setText(listHitters.get(position).hr);
        // Average, slugging and on-base are shown as the string form of the float that
        // Utils.getFloat returns.
        txtAvg.setText(String.valueOf(Utils.getFloat(listHitters.get(position).avg)));
        txtRbi.setText(listHitters.get(position).rbi);
        txtSlg.setText(String.valueOf(Utils.getFloat(listHitters.get(position).slg)));
        txtObp.setText(String.valueOf(Utils.getFloat(listHitters.get(position).obp)));
        txtSB.setText(listHitters.get(position).sb);

        // Row 0 always gets avg_color. Other rows use strict thresholds: 0.31 is good, 0.30 is
        // normal, and 0.20 or lower is bad.
        if (position>0) {
            float avg_player = Utils.getFloat(listHitters.get(position).avg);
            if (avg_player > 0.3F)
                convertView.setBackgroundColor(Utils.getColor(R.color.good));
            else if (avg_player > 0.2F)
                convertView.setBackgroundColor(Utils.getColor(R.color.normal));
            else
                convertView.setBackgroundColor(Utils.getColor(R.color.bad));
        } else
            convertView.setBackgroundColor(Utils.getColor(R.color.avg_color));

        return convertView;
    }
}
