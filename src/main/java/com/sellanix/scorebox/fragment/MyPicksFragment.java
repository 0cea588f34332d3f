/*
 * Displays the view built by a MyPicksAdapter, which gets only MainActivity's static activity
 * reference and no game id.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.adapter.MyPicksAdapter;

public class MyPicksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is rebuilt on each onCreateView call; the inflater and container passed in
        // are not used.
        MyPicksAdapter picks = new MyPicksAdapter(MainActivity.mActivity);
        return picks.getView();
    }
}
