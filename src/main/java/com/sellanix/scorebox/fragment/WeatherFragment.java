/*
 * Looks up the game for DetailActivity's static gameId, then displays the view a WeatherAdapter
 * builds from that game's location rather than from the id.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.WeatherAdapter;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.util.Utils;

public class WeatherFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The returned Game must be non-null, since its location field is read directly on the
        // next line.
        Game game = Utils.getGameItem(DetailActivity.gameId);
        // Unlike the other detail adapters, this one gets the location only, so weather depends on
        // where the game is played.
        WeatherAdapter weather = new WeatherAdapter(DetailActivity.mActivity, game.location);
        return weather.getView();
    }
}
