/*
 * Renders one injury per ListView row: name, description, status, update, due date, a localized
 * position, and, when DetailActivity.showImg is true, a player photo. The activity and the injury
 * list are static fields, so every instance of this adapter shares them, and the latest
 * constructor or setListRSS call decides the rows all instances show. getCount, getItem and
 * getView all read that shared list, so after setListRSS the caller must call notifyDataSetChanged
 * for the view to redraw. The inflater belongs to each instance and is created the first time a
 * row is drawn. Rows reuse convertView and set every text field each time, so a recycled row shows
 * only the current injury's values.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Injuries;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InjuriesRowAdapter extends BaseAdapter {

    /**
     * Static and assigned through this in the constructor, so a second instance replaces the
     * activity and list seen by the first.
     */
    private static Activity activity;
    private LayoutInflater inflater;
    private static List<Injuries> listInjuries;
    /**
     * Used as a prefix: the photo address is this value, then the player id, then ".jpg".
     */
    static String urlPitcher = "url_logo";


    public InjuriesRowAdapter(Activity activity, List<Injuries> listInjuries) {
        this.activity = activity;
        this.listInjuries = listInjuries;
    }


    /**
     * Replaces the shared list without redrawing; the caller triggers the redraw with
     * notifyDataSetChanged.
     */
    public void setListRSS(List<Injuries> listInjuries) {
        this.listInjuries = listInjuries;
    }


    @Override public int getCount() {
        return listInjuries.size();
    }

    @Override public Object getItem(int location) {
        return listInjuries.get(location);
    }

    /**
     * The id is the row position, so ids are not stable when the list is swapped.
     */
    @Override public long getItemId(int position) {
        return position;
    }


    @Override public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once from the shared activity and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView is reused as is, and only a null one is inflated from injury_row.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.injury_row, null);

        TextView playerName = (TextView) convertView.findViewById(R.id.playerName);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        TextView update = (TextView) convertView.findViewById(R.id.update);
        TextView dueDate = (TextView) convertView.findViewById(R.id.dueDate);
        TextView _position = (TextView) convertView.findViewById(R.id.position);
        RelativeLayout rlay_img = (RelativeLayout) convertView.findViewById(R.id.rlay_img);
        ImageView imgPlayer = (ImageView) convertView.findViewById(R.id.imgPlayer);

        // position comes from the ListView and stays below getCount, the size of the same list.
        Injuries injury = listInjuries.get(position);
        playerName.setText(injury.playerName);
        description.setText(injury.injuryDesc);
        status.setText(injury.injuryStatus);
        update.setText(injury.injuryUpdate);
        dueDate.setText(injury.dueDate);
        // playerPosition must be non-null, because equals is called on it.
        String pos = injury.playerPosition;
        // The match is exact and case-sensitive on nine codes, each shown as its localized string;
        // any other code, such as "DH", is shown unchanged.
        if (pos.equals("P")) _position.setText(activity.getResources().getString(R.string.pos_p));
        else if (pos.equals("C")) _position.setText(activity.getResources().getString(R.string.pos_c));
        else if (pos.equals("1B")) _position.setText(activity.getResources().getString(R.string.pos_1b));
        else if (pos.equals("2B")) _position.setText(activity.getResources().getString(R.string.pos_2b));
        else if (pos.equals("3B")) _position.setText(activity.getResources().getString(R.string.pos_3b));
        else if (pos.equals("SS")) _position.setText(activity.getResources().getString(R.string.pos_ss));
        else if (pos.equals("LF")) _position.setText(activity.getResources().getString(R.string.pos_lf));
        else if (pos.equals("RF")) _position.setText(activity.getResources().getString(R.string.pos_rf));
        else if (pos.equals("CF")) _position.setText(activity.getResources().getString(R.string.pos_cf));
        else _position.setText(pos);
        // With showImg set, a player id of 42 loads "url_logo42.jpg" into imgPlayer, and
        // ImageLoader must already be initialised; otherwise the whole image area is hidden.
        if (DetailActivity.showImg)
            ImageLoader.getInstance().displayImage(urlPitcher + injury.playerId + ".jpg", imgPlayer);
        else
            rlay_img.setVisibility(View.GONE);


        convertView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            }
        });

        return convertView;
    }
}
