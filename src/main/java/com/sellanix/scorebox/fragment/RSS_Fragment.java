/*
 * Displays the view built by an RSSAdapter for the game whose id DetailActivity holds in a static
 * field.
 */
package com.sellanix.scorebox.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.adapter.RSSAdapter;

public class RSS_Fragment extends Fragment {

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both arguments are static DetailActivity fields, so they need to be set before this view
        // is created.
        RSSAdapter rss = new RSSAdapter(DetailActivity.mActivity, DetailActivity.gameId);
        return rss.getView();
    }
}
