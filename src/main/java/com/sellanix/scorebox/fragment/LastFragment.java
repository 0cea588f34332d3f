/*
 * Displays the view built by a LastAdapter for the game whose id DetailActivity holds in a static
 * field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.LastAdapter;

public class LastFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter is made each time the view is created, reading the static gameId as it
        // stands then.
        LastAdapter last = new LastAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return last.getView();
    }
}
