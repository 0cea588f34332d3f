/*
 * Displays the view built by a MatchesAdapter, which gets only MainActivity's static activity
 * reference and no game id.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.adapter.MatchesAdapter;

public class MatchesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter is built on each onCreateView call, so any content it loads is rebuilt
        // too.
        MatchesAdapter matches = new MatchesAdapter(MainActivity.mActivity);
        return matches.getView();
    }
}
