/*
 * Displays the view built by an OddsAdapter for the game whose id DetailActivity holds in a static
 * field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.OddsAdapter;

public class OddsFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The static activity and gameId need to be set before this view is created, since both
        // are read here.
        OddsAdapter odds = new OddsAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return odds.getView();
    }
}
