/*
 * Displays the view built by a PreviewAdapter for the game whose id DetailActivity holds
 * statically; the inflater, container and saved state passed in play no part.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.PreviewAdapter;

public class PreviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter is made on each view creation, reading the static gameId as it stands
        // then.
        PreviewAdapter preview = new PreviewAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return preview.getView();
    }
}
