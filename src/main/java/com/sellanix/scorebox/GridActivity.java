package com.sellanix.scorebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.sellanix.scorebox.adapter.HitAdapter;
import com.sellanix.scorebox.adapter.PlayersAdapter;
import com.sellanix.scorebox.model.Hitter;
import com.sellanix.scorebox.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * One team's hitters, best average first, under the team-average row. The lists come from
 * HitAdapter.orderPlayer, which fills them just before this screen starts.
 */
public class GridActivity extends AppCompatActivity {

    ListView listView;
    PlayersAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        // "team" says which side to show; "home" and "away" carry the two team names.
        Intent intent = getIntent();
        String team = intent.getStringExtra("team");
        boolean home = "home".equals(team);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle(intent.getStringExtra(home ? "home" : "away"));
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));
        SystemBarTintManager mStatusBarManager = new SystemBarTintManager(this);
        mStatusBarManager.setStatusBarTintEnabled(true);
        mStatusBarManager.setTintColor(Utils.getColor(R.color.primary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The static lists are null when this screen is restored in a new process before any
        // HitAdapter was built; the list is empty then.
        List<Hitter> hitters = home ? HitAdapter.hittersHome : HitAdapter.hittersAway;
        if (hitters == null)
            hitters = new ArrayList<>();

        listView = (ListView) findViewById(R.id.list);
        adapter = new PlayersAdapter(GridActivity.this, hitters);
        listView.setAdapter(adapter);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
}
