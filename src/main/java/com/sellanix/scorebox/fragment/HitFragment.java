/*
 * Displays the view built by a HitAdapter for the game whose id DetailActivity holds in a static
 * field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.HitAdapter;

public class HitFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter is made on each onCreateView call, so it reads the static gameId current
        // at that moment.
        HitAdapter hit = new HitAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return hit.getView();
    }
}
