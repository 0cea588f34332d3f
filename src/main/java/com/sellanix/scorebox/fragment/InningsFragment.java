/*
 * Displays the view built by an InningAdapter for the game whose id DetailActivity holds in a
 * static field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.InningAdapter;

public class InningsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter builds the whole layout; the fragment only hands back what getView returns.
        InningAdapter inning = new InningAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return inning.getView();
    }
}
