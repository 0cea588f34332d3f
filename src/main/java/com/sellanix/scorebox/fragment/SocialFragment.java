/*
 * Displays the view built by a SocialAdapter for the game whose id DetailActivity holds in a
 * static field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.SocialAdapter;

public class SocialFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter is made on each view creation, so it reads the static gameId current at
        // that moment.
        SocialAdapter social = new SocialAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return social.getView();
    }
}
