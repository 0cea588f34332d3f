/*
 * Displays the view built by an InjuriesAdapter for the game whose id DetailActivity holds
 * statically; the inflater, container and saved state passed in play no part.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.InjuriesAdapter;

public class InjuriesFragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both arguments are static DetailActivity fields, so they need to be set before this view
        // is created.
        InjuriesAdapter injuries = new InjuriesAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return injuries.getView();
    }
}
