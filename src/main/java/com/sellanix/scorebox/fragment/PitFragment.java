/*
 * Displays the view built by a PitAdapter for the game whose id DetailActivity holds in a static
 * field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.PitAdapter;

public class PitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter builds the whole layout; the fragment returns its view without changing it.
        PitAdapter pit = new PitAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return pit.getView();
    }
}
