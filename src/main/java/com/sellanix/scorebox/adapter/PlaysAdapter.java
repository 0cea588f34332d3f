package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Plays;

import java.util.List;
import java.util.Locale;

/**
 * ListView adapter for the play-by-play rows of PlaysActivity: half inning, description and event.
 */
public class PlaysAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Plays> listPlays;

    public PlaysAdapter(Activity activity, List<Plays> listPlays) {
        this.activity = activity;
        this.listPlays = listPlays;
    }

    /**
     * Replaces the list without notifying. The caller must call notifyDataSetChanged.
     */
    public void setListPlays(List<Plays> listPlays) {
        this.listPlays = listPlays;
    }

    @Override public int getCount() {
        return listPlays.size();
    }

    @Override public Object getItem(int location) {
        return listPlays.get(location);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused, so every text field below is set on each call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.plays_row, null);

        TextView txtInning = (TextView) convertView.findViewById(R.id.txtInning);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txtDesc);
        TextView txtEvent = (TextView) convertView.findViewById(R.id.txtEvent);

        Plays play = listPlays.get(position);
        // Same form as the inning shown on the game cards, e.g. "Top 3".
        txtInning.setText(play.inningState + " " + play.inning);

        // The same language test as the rest of the app. A play without Spanish text shows the
        // English one.
        if (Locale.getDefault().getLanguage().equals("es")
                && play.descEsp != null && play.descEsp.length() > 0) {
            txtDesc.setText(play.descEsp);
            txtEvent.setText(play.eventEsp);
        } else {
            txtDesc.setText(play.descIng);
            txtEvent.setText(play.eventIng);
        }

        return convertView;
    }
}
