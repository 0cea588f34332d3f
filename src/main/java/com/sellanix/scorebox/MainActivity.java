package com.sellanix.scorebox;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.astuetz.PagerSlidingTabStrip;
import com.sellanix.scorebox.adapter.MatchesAdapter;
import com.sellanix.scorebox.adapter.MenuAdapter;
import com.sellanix.scorebox.fragment.MatchesFragment;
import com.sellanix.scorebox.fragment.MyPicksFragment;
import com.sellanix.scorebox.fragment.RateFragment;
import com.sellanix.scorebox.model.Pitcher;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.BackGroundService;
import com.sellanix.scorebox.util.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher: the games and my-picks tabs, the drawer menu and the rate prompt. It also creates the
 * rows the rest of the app reads without creating them, and starts BackGroundService.
 */
public class MainActivity extends AppCompatActivity implements RateFragment.OnFragmentInteractionListener {

    static String TAG = "MainActivity";
    static final String RATE_TAG = "rate";

    /**
     * Set first thing in onCreate: the fragments and adapters read it while they build.
     */
    public static MainActivity mActivity;
    // Google's public test unit ids. [0] and [1] banner, [2] medium rectangle (the banner test id
    // serves every banner size). Static so DetailActivity can read them without this screen.
    public static String[] ads = {
            "ca-app-pub-3940256099942544/6300978111",
            "ca-app-pub-3940256099942544/6300978111",
            "ca-app-pub-3940256099942544/6300978111"};
    public static String[] insterticialAds = {"ca-app-pub-3940256099942544/1033173712"};
    // "code,teamId,city,name,leagueId"; arrImg holds the logo of the same index.
    public static String[] arrTeams = {
            "bal,110,Baltimore,Orioles,103",
            "bos,111,Boston,Red Sox,103",
            "nya,147,New York,Yankees,103",
            "tba,139,Tampa Bay,Rays,103",
            "tor,141,Toronto,Blue Jays,103",
            "cha,145,Chicago,White Sox,103",
            "cle,114,Cleveland,Guardians,103",
            "det,116,Detroit,Tigers,103",
            "kca,118,Kansas City,Royals,103",
            "min,142,Minnesota,Twins,103",
            "hou,117,Houston,Astros,103",
            "ana,108,Los Angeles,Angels,103",
            "oak,133,Oakland,Athletics,103",
            "sea,136,Seattle,Mariners,103",
            "tex,140,Texas,Rangers,103",
            "atl,144,Atlanta,Braves,104",
            "mia,146,Miami,Marlins,104",
            "nyn,121,New York,Mets,104",
            "phi,143,Philadelphia,Phillies,104",
            "was,120,Washington,Nationals,104",
            "chn,112,Chicago,Cubs,104",
            "cin,113,Cincinnati,Reds,104",
            "mil,158,Milwaukee,Brewers,104",
            "pit,134,Pittsburgh,Pirates,104",
            "sln,138,St. Louis,Cardinals,104",
            "ari,109,Arizona,Diamondbacks,104",
            "col,115,Colorado,Rockies,104",
            "lan,119,Los Angeles,Dodgers,104",
            "sdn,135,San Diego,Padres,104",
            "sfn,137,San Francisco,Giants,104"};
    public static int[] arrImg = {
            R.drawable.logo_bal, R.drawable.logo_bos, R.drawable.logo_nya, R.drawable.logo_tba,
            R.drawable.logo_tor, R.drawable.logo_cha, R.drawable.logo_cle, R.drawable.logo_det,
            R.drawable.logo_kca, R.drawable.logo_min, R.drawable.logo_hou, R.drawable.logo_ana,
            R.drawable.logo_oak, R.drawable.logo_sea, R.drawable.logo_tex, R.drawable.logo_atl,
            R.drawable.logo_mia, R.drawable.logo_nyn, R.drawable.logo_phi, R.drawable.logo_was,
            R.drawable.logo_chn, R.drawable.logo_cin, R.drawable.logo_mil, R.drawable.logo_pit,
            R.drawable.logo_sln, R.drawable.logo_ari, R.drawable.logo_col, R.drawable.logo_lan,
            R.drawable.logo_sdn, R.drawable.logo_sfn};
    public static MenuItem btnRefresh;
    // There is no billing library to wait for, so onCreate sets it at once.
    public static boolean billingInit = false;
    // Same value as DetailActivity.REQUEST_SUBSCRIPTION, the code its result handler answers to.
    public static int REQUEST_SUBSCRIPTION = 202;

    public MenuAdapter mAdapter;
    Toolbar mToolbar;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mDrawerToggle;
    boolean promoShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set, and the rows created, before the tab fragments build their views.
        mActivity = this;
        createData();
        billingInit = true;

        Intent serviceIntent = new Intent(BackGroundService.ACTION_FOREGROUND);
        serviceIntent.setClass(this, BackGroundService.class);
        startService(serviceIntent);

        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));

        // Titles in the order MenuAdapter handles them: [0] standings, [1] rate, [2] share.
        String titles[] = {getString(R.string.menu_standings), getString(R.string.menu_rate), getString(R.string.menu_share)};
        int icons[] = {R.drawable.ic_standings, R.drawable.ic_rate, R.drawable.ic_share};
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MenuAdapter(titles, icons, getString(R.string.app_name), "", R.drawable.ic_app);
        drawerList.setAdapter(mAdapter);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With two tabs a limit of 1 keeps both built from the start: SocialAdapter reads
        // MyPicksAdapter.mPicks without a null check.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(),
                new String[]{getString(R.string.tab_games), getString(R.string.tab_my_picks)}));
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        tabs.setTextColor(Utils.getColor(R.color.white));
    }

    /**
     * Rows that other classes read but never create. selectDate goes back to today at every
     * start, and so do MatchesAdapter's flags of the picked date (statics that outlive the
     * activity); the others are created only when absent.
     */
    void createData() {
        UpdateInfo selectDate = Utils.getUpdateItem("selectDate");
        if (selectDate == null) {
            selectDate = new UpdateInfo();
            selectDate.updateId = "selectDate";
        }
        selectDate.date = Utils.getCurrentDateStamp();
        selectDate.save();
        MatchesAdapter.today = true;
        MatchesAdapter.fDate = false;
        MatchesAdapter.valDate = true;

        createUpdateItem("currentDate", "");
        createUpdateItem("userEngagement", "");
        createUpdateItem("promoApp", "");
        createUpdateItem("userFreePremium", "");
        createUpdateItem("premiumPromoApp", "");
        createUpdateItem("selectSeason", "R" + Utils.getCurrentYear());

        if (!Teams.findAll(Teams.class).hasNext()) {
            for (int i = 0; i < arrTeams.length; i++) {
                String[] data = arrTeams[i].split(",");
                Teams team = new Teams();
                team.teamCode = data[0];
                team.teamId = data[1];
                team.teamCity = data[2];
                team.teamName = data[3];
                team.imgName = String.valueOf(arrImg[i]);
                team.imgId = arrImg[i];
                team.save();
            }
            Log.i(TAG, "teams created");
        }

        // Placeholder the pitcher screens fall back to; recognised by its name "-".
        if (Pitcher.find(Pitcher.class, "player_id = ?", "-").isEmpty()) {
            Pitcher pitcher = new Pitcher();
            pitcher.playerId = "-";
            pitcher.playerName = "-";
            pitcher.stats = false;
            pitcher.save();
        }
    }

    void createUpdateItem(String id, String date) {
        if (Utils.getUpdateItem(id) == null) {
            UpdateInfo update = new UpdateInfo();
            update.updateId = id;
            update.date = date;
            update.status = false;
            update.save();
        }
    }

    /**
     * Shows the rate prompt once per start to a user who is not premium. Called from timer
     * threads, so the fragment is added on the UI thread.
     */
    public static void showPromo(final boolean premium) {
        final MainActivity activity = mActivity;
        if (activity == null || premium) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (!activity.promoShown && !activity.isFinishing()) {
                    activity.promoShown = true;
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.rate_container, new RateFragment(), RATE_TAG)
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    void hidePromo() {
        Fragment rate = getSupportFragmentManager().findFragmentByTag(RATE_TAG);
        if (rate != null) {
            getSupportFragmentManager().beginTransaction().remove(rate).commitAllowingStateLoss();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // RateFragment sends Uri.parse("cancel") or Uri.parse("rate").
        String action = uri.toString();
        if (action.equals("rate")) {
            Utils.openOnGoogleMarket(this);
            hidePromo();
        } else if (action.equals("cancel")) {
            hidePromo();
        }
    }

    /**
     * Puts the main toolbar back to its colour when a detail screen closes.
     */
    public static void updateActionBarTransparency() {
        if (mActivity != null && mActivity.mToolbar != null) {
            mActivity.mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        btnRefresh = menu.findItem(R.id.action_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // Only today's games are updated: MatchesAdapter.setGames shows it again once the
                // forced update has finished, so on another date it is left shown.
                if (MatchesAdapter.mMatches != null && Utils.isToday(this)) {
                    item.setVisible(false);
                    MatchesAdapter.mMatches.updateGames(true);
                }
                return true;
            case R.id.action_dif_result:
                startActivity(new Intent(this, DiferenceResultActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        String[] TITLES;

        public MainPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm);
            TITLES = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new MatchesFragment();
            }
            return new MyPicksFragment();
        }
    }
}
