/*
 * Shows the detail screen for one game: a header with both team logos, the scores and a status
 * label, two banner ads, a progress overlay and, once data is ready, a tabbed pager of per-game
 * fragments. onCreate places the banners and may load an interstitial, then setDetail wires the
 * views, reads the game id from the launching Intent and calls startServices. On a Timer thread,
 * startServices asks the pitcher and last-matches services for data, and showDetail polls the
 * stored update rows. When both rows are ready, fillView builds the tabs on the UI thread, and
 * hideProgress waits for the second banner before it shows Continue. Scrolling moves the header
 * with a damped parallax offset, and several static fields (game, gameId, values, sfManager,
 * mActivity) are reassigned by each new instance.
 */
package com.sellanix.scorebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.avast.android.dialogs.iface.ISimpleDialogListener;
import com.sellanix.scorebox.adapter.AdsAdapter;
import com.sellanix.scorebox.adapter.MatchesAdapter;
import com.sellanix.scorebox.adapter.WeatherAdapter;
import com.sellanix.scorebox.fragment.HitFragment;
import com.sellanix.scorebox.fragment.InjuriesFragment;
import com.sellanix.scorebox.fragment.InningsFragment;
import com.sellanix.scorebox.fragment.LastFragment;
import com.sellanix.scorebox.fragment.PickFragment;
import com.sellanix.scorebox.fragment.PitFragment;
import com.sellanix.scorebox.fragment.PreviewFragment;
import com.sellanix.scorebox.fragment.RSS_Fragment;
import com.sellanix.scorebox.fragment.SocialFragment;
import com.sellanix.scorebox.fragment.WeatherFragment;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Standing;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.LastMatchesService;
import com.sellanix.scorebox.service.PitcherService;
import com.sellanix.scorebox.util.Utils;
import com.sellanix.scorebox.weather.WeatherInfo;
import com.sellanix.scorebox.weather.YahooWeatherInfoListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.manuelpeinado.fadingactionbar.view.ObservableScrollable;
import com.manuelpeinado.fadingactionbar.view.OnScrollChangedCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Registers itself as the scroll callback in setDetail, so scroll changes reach onScroll and then
 * setPosition.
 */
public class DetailActivity extends AppCompatActivity  implements YahooWeatherInfoListener,OnScrollChangedCallback,ISimpleDialogListener {

    private MyPagerAdapter adapter;
    /**
     * Raw "Values" extra from the launching Intent, stored statically by setDetail.
     */
    static String values;
    /**
     * Game id from the "gameId" Intent extra; startServices and showDetail use it to look up the
     * game and its update rows.
     */
    public static String gameId;
    LinearLayout list;
    private Toolbar mToolbar;
    private int mInitialStatusBarColor;
    private int mFinalStatusBarColor;
    private SystemBarTintManager mStatusBarManager;
    private View mHeader;
    /**
     * Damped scroll last applied to the header; updateParallaxEffect moves the header by the
     * difference from this value, not by an absolute amount.
     */
    private int mLastDampedScroll;
    private ViewPager pager;
    private PagerSlidingTabStrip tabs;
    /**
     * Scheme prefix that makes ImageLoader load the team images named in Game from drawable
     * resources.
     */
    static String TEAMS = "drawable://";
    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";
    CircleImageView thumbNailHome;
    CircleImageView thumbNailAway;
    TextView txtScoreHome;
    TextView txtScoreAway;
    TextView txtPorcAway;
    TextView txtPorcHome;
    TextView txtFinal;
    TextView txtProgress;
    TextView txtDate;
    public static FragmentManager sfManager;
    RelativeLayout r_layAd;
    RelativeLayout r_layAd2;
    RelativeLayout rlay_progress;
    RelativeLayout rlay_princ;
    Button btnContinue;
    /**
     * Game found from gameId in setDetail and read later by the standings click handler and by
     * fillView.
     */
    static Game game;
    /**
     * Set true by getImg during setDetail; fillView adds the preview tab for games that are
     * neither finished nor in play only when this is true.
     */
    public static boolean showImg = false;
    static ImageView imgStanding;
    /**
     * Current instance, set in onCreate before the ad adapters and services receive it.
     */
    public static DetailActivity mActivity;
    LinearLayout mTabsLinearLayout;
    /**
     * Set by the second banner's callback on success or on error; hideProgress polls it before
     * showing Continue.
     */
    boolean isAdLoaded = false;
    InterstitialAd mInterstitialAd;
    /**
     * Delay in milliseconds between polling retries in showDetail and hideProgress, so each retry
     * waits one second.
     */
    int seg = 1000;
    int min = 60;
    int hour = 60;
    int tLoading = 100;
    boolean band =  false;
    int lastPos = 0;
    /**
     * Scroll position at which the header first became fully hidden (ratio 1); 0 means it is not
     * hidden.
     */
    int hidePos = 0;
    /**
     * Request code that the three dialog button callbacks compare against.
     */
    public static int REQUEST_SUBSCRIPTION = 202;
    @Override
    protected void onStart() {
        super.onStart();
    }

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(com.sellanix.scorebox.R.layout.activity_detail);
        // Assigned first because the ad adapters, the interstitial and the services all receive
        // this instance.
        mActivity   =   this;
        //Show Ads
        r_layAd = (RelativeLayout) findViewById(R.id.rlay_ad);
        r_layAd2 = (RelativeLayout) findViewById(R.id.rlay_ad2);
        // First banner uses ad slot 1 and has no callback, so it has no effect on the progress
        // overlay.
        AdsAdapter adsAdapter = new AdsAdapter(mActivity,MainActivity.ads[1],1,null);
        r_layAd.addView(adsAdapter.getView());
        // Both success and error mark the ad as loaded, so a failed banner still lets hideProgress
        // show Continue.
        AdsAdapter adsAdapter2 = new AdsAdapter(mActivity, MainActivity.ads[2], 2, new AdsAdapter.AsyncResponse() {
            @Override
            public void processFinish(boolean hide) {
                isAdLoaded = true;
            }

            @Override
            public void processError() {
                isAdLoaded = true;
            }
        });
        r_layAd2.addView(adsAdapter2.getView());
        // The interstitial is created only on visits chosen by the counter; because closing it
        // calls finishActivity, a shown ad takes over the Up button's finish.
        if(checkShowIntersticial()){
            mInterstitialAd = new InterstitialAd(mActivity);
            mInterstitialAd.setAdUnitId(MainActivity.insterticialAds[0]);
            mInterstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed(){
                    super.onAdClosed();
                    finishActivity();
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue is the only way the overlay is dismissed.
                rlay_progress.setVisibility(View.GONE);
            }
        });
        // Runs the rest of the setup, which ends by starting the background requests.
        setDetail();

    }



    /**
     * Keeps a persistent visit counter in an UpdateInfo row and returns true when the stored value
     * is a multiple of 3 before incrementing. Trace: first visit creates the row with 1 and
     * returns false; later visits read 1, 2, 3, 4, so the fourth visit returns true, then the
     * seventh, tenth and so on.
     */
    public boolean checkShowIntersticial(){
        boolean showAd = false;
        if(UpdateInfo.find(UpdateInfo.class,"update_id = ?","show_intersticial_counter").size() > 0){
            UpdateInfo showIntersticial = UpdateInfo.find(UpdateInfo.class,"update_id = ?","show_intersticial_counter").get(0);
            if(showIntersticial.number % 3 == 0){
                showAd = true;
            }

            //Counter
            showIntersticial.number++;
            showIntersticial.save();
        }
        else{
            UpdateInfo showIntersticial = new UpdateInfo();
            showIntersticial.number = 1;
            showIntersticial.updateId = "show_intersticial_counter";
            showIntersticial.save();
        }

        return showAd;
    }

    /**
     * Requires setDetail to have assigned list and rlay_princ. For premium users it empties the
     * detail list and gives the header the same 160 dp height that setDetail uses.
     */
    public void checkPremium(){
        if(MatchesAdapter.premium){
            list.removeAllViews();
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) rlay_princ.getLayoutParams();
            params.height = (int) Utils.convertDpToPixel(160,this);
        }
    }

    public void setDetail(){
        // Cleared again in finishActivity and onBackPressed.
        MatchesAdapter.inDetail = true;

        sfManager = getSupportFragmentManager();
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.alpha));
        mToolbar.setTitle("");
        // Title is blanked before the toolbar becomes the action bar, so only the header content
        // shows text.
        setSupportActionBar(mToolbar);

        mHeader = findViewById(R.id.header);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ObservableScrollable scrollView = (ObservableScrollable) findViewById(R.id.scrollview);
        // Scroll changes reach onScroll and then setPosition, which drives the parallax.
        scrollView.setOnScrollChangedCallback(this);

        list = (LinearLayout) findViewById(R.id.lin_detail);

        thumbNailHome = (CircleImageView) findViewById(R.id.thumbnailHome);
        thumbNailAway = (CircleImageView) findViewById(R.id.thumbnailAway);
        txtScoreHome = (TextView) findViewById(R.id.txtScoreHome);
        txtScoreAway = (TextView) findViewById(R.id.txtScoreAway);
        txtPorcHome = (TextView) findViewById(R.id.txtPorcHome);
        txtPorcAway = (TextView) findViewById(R.id.txtPorcAway);
        txtProgress = (TextView) findViewById(R.id.txtProgress);
        txtPorcHome.setText("");
        txtPorcAway.setText("");
        txtFinal = (TextView) findViewById(R.id.txtFinal);

        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDate.setText(MatchesAdapter.formatDate);

        rlay_progress = (RelativeLayout) findViewById(R.id.rlay_progress);
        rlay_princ = (RelativeLayout) findViewById(R.id.rlay_princ);
        // Changes the existing layout params in place: 160 dp header for premium users, 130 dp
        // otherwise.
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) rlay_princ.getLayoutParams();
        if(MatchesAdapter.premium){
            params.height = (int) Utils.convertDpToPixel(160,this);
        }
        else{
            params.height = (int) Utils.convertDpToPixel(130,this);
        }

        // Must run before fillView reads showImg.
        getImg();

        //Get Fragment Values
        Intent intent = getIntent();
        values = intent.getStringExtra("Values");
        gameId = intent.getStringExtra("gameId");
        game = Utils.getGameItem(gameId);

        imgStanding = (ImageView) findViewById(R.id.imgStanding);
        imgStanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Relies on a Standing row for the home team; if find returns none, get(0) throws.
                Standing teamHome = Standing.find(Standing.class,"team_id = ?",game.idHome).get(0);

                Intent intent = new Intent(v.getContext(), StandingActivity.class);
                intent.putExtra("league",teamHome.leagueId);
                intent.putExtra("home",game.idHome);
                intent.putExtra("away",game.idAway);
                v.getContext().startActivity(intent);
            }
        });
        // Status label precedence: finished, then in play (with sub-codes), then canceled, then
        // pre-game codes. Example: an in-play game with status "IR" shows the delayed text, a game
        // not started with "PW" shows warmup, and any other code shows waiting.
        if(game.fin){
            txtFinal.setText("FINAL");
        }
        else if(game.inPlay){
            if(game.status_ind.equals("MA") || game.status_ind.equals("MF")) {
                txtFinal.setText(getString(R.string.challenge));
            }
            else if(game.status_ind.equals("IR")){
                txtFinal.setText(getString(R.string.delayed));
            }
            else{
                txtFinal.setText(getString(R.string.play));
            }

        }
        else if(game.canceled){
            txtFinal.setText(getString(R.string.canceled));
        }
        else if(game.status_ind.equals("PR")){
            txtFinal.setText(getString(R.string.delayed));
        }
        else if(game.status_ind.equals("P")){
            txtFinal.setText(getString(R.string.pregame));
        }
        else if(game.status_ind.equals("PW")){
            txtFinal.setText(getString(R.string.warmup));
        }
        else{
            txtFinal.setText(getString(R.string.waiting));
        }

        ImageLoader.getInstance().displayImage(TEAMS+game.imgHomeName,thumbNailHome);
        ImageLoader.getInstance().displayImage(TEAMS+game.imgAwayName,thumbNailAway);

        txtScoreAway.setText(game.resultAway);
        txtScoreHome.setText(game.resultHome);

        // Zero scroll starts the header unshifted; before layout the header height is 0, and the
        // headerHeight > 0 check keeps the ratio at 0.
        setPosition(0);

        //Se muestra el ProgressBar
        showProgress();
        if(!MatchesAdapter.premium) {

        }

        startServices();
    }

    /**
     * getItem matches the title at each position against localized string resources, so the titles
     * list built in fillView decides which fragments exist and in what order.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        List<String> TITLES = null;

        public MyPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            TITLES = titles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES.get(position);
        }

        @Override
        public int getCount() {
            return TITLES.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            String title = TITLES.get(position);
            Log.i("fragment", title);
            if(title.equals(getString(R.string.innings)))
                frag =  new InningsFragment();
            else if(title.equals(getString(R.string.hitting)))
                frag =  new HitFragment();
            else if(title.equals(getString(R.string.pitching)))
                frag =  new PitFragment();
            else if(title.equals(getString(R.string.last_results)))
                frag =  new LastFragment();
            else if(title.equals(getString(R.string.weather)))
                frag =  new WeatherFragment();
            else if(title.equals(getString(R.string.pick)))
                frag =  new PickFragment();
            else if(title.equals(getString(R.string.picks_users)))
                frag =  new SocialFragment();
            else if(title.equals(getString(R.string.news)))
                frag =  new RSS_Fragment();
            else if(title.equals(getString(R.string.preview)))
                frag =  new PreviewFragment();
            else if(title.equals(getString(R.string.injuries)))
                frag =  new InjuriesFragment();

            return frag;
        }
    }

    /**
     * Waits 500 ms on a new Timer thread, reloads the game for gameId, requests home pitcher stats
     * and recent matches, and then starts the showDetail polling on that same thread.
     */
    public void startServices(){
        TimerTask task = new TimerTask() {
            public void run() {
                        Game game = Utils.getGameItem(gameId);

                        PitcherService pitcher = new PitcherService(mActivity);
                        pitcher.getStatsPicheo(game.idHome, game.pitcherHomeCode, 1, gameId, "R");

                        LastMatchesService lastmatch = new LastMatchesService(mActivity);
                        lastmatch.getLastMatches(1, gameId);

                        showDetail();
            }
            };
        Timer timer = new Timer();
        timer.schedule(task, 500);
    }
    /**
     * Polls once per second (seg), with no retry limit, until both the "lastGames" and
     * "currentPitcher" update rows for this game report status true; it stops once the screen is
     * finishing. Each retry runs on a new Timer thread, so anything that touches views from here
     * must go through runOnUiThread.
     */
    public void showDetail(){

        Log.i("detailGame", "showDetail");
        UpdateInfo updateLast = Utils.getUpdateItem("lastGames",gameId);
        UpdateInfo updatePitcher = Utils.getUpdateItem("currentPitcher",gameId);

        if(updateLast != null && updateLast.status == true && updatePitcher != null && updatePitcher.status == true){
            //Lleno la info a las vistas
            fillView();
        }
        else if (!isFinishing()) {

            TimerTask task = new TimerTask() {
                public void run() {
                    showDetail();
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, seg);
        }
    }
    /**
     * Waits 200 ms, then switches to the UI thread, because showDetail calls this from a Timer
     * thread and the pager and tab views may only be touched on the UI thread.
     */
    public void fillView(){
        TimerTask task = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        List<String> titles = new ArrayList<String>();

                        //Titulo
                        if(game.fin || game.inPlay){
                            titles.add(getString(R.string.innings));
                        }
                        else{
                            if(showImg) {
                                titles.add(getString(R.string.preview));
                            }
                        }

                        titles.add(getString(R.string.hitting));
                        titles.add(getString(R.string.pitching));

                        // && binds tighter than ||, so the pick tab needs today or fDate, and then
                        // either a game that is neither finished nor canceled, or a premium user.
                        if((MatchesAdapter.today || MatchesAdapter.fDate) &&
                                (!game.fin && !game.canceled || MatchesAdapter.premium)){
                            titles.add(getString(R.string.pick));
                        }

                        titles.add(getString(R.string.injuries));

                        titles.add(getString(R.string.last_results));

                        if(MatchesAdapter.valDate){
                            titles.add(getString(R.string.picks_users));
                        }
                        // Initialize the ViewPager and set an adapter
                        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
                        pager = (ViewPager) findViewById(R.id.pager);
                        // At most seven titles can be added, so a limit of 8 keeps every tab's
                        // fragment alive instead of recreating it on swipe.
                        pager.setOffscreenPageLimit(8);

                        pager.setDrawingCacheEnabled(true);
                        adapter = new MyPagerAdapter(getSupportFragmentManager(), titles);
                        pager.setAdapter(adapter);

                        // Converts 4 dp to pixels for the gap between pages.
                        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                                .getDisplayMetrics());
                        pager.setPageMargin(pageMargin);

                        tabs.setViewPager(pager);
                        tabs.setTextColor(Color.WHITE);
                        tabs.setIndicatorColor(Color.WHITE);
                        // Highlights only the selected tab label; it relies on mTabsLinearLayout,
                        // which setUpTabStrip assigns later in this same UI-thread run, before any
                        // page change can happen.
                        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {

                                for(int i = 0 ; i < mTabsLinearLayout.getChildCount(); i++) {
                                    TextView tv = (TextView)mTabsLinearLayout.getChildAt(i);
                                    if(i == position)
                                        tv.setTextColor(Color.WHITE);
                                    else
                                        tv.setTextColor(Utils.getColor(R.color.gray_tabs));
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });

                        setUpTabStrip();

                        //Se esconde el progressbar
                        hideProgress();

                    }
                });
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 200);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up shows the interstitial when one has finished loading; otherwise it finishes at once.
        if (id == android.R.id.home) {
            if(mInterstitialAd != null && mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }else{
                finishActivity();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * On API 16 and above, refreshes MainActivity's action bar transparency, then clears the
     * detail flag before finishing.
     */
    public void finishActivity(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MainActivity.updateActionBarTransparency();
        }
        MatchesAdapter.inDetail = false;
        finish();
    }
    @Override
    public void onDestroy() {
        Log.i("checkStatus","onDestroy");

        super.onDestroy();
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo) {

        // Null results are ignored, so any earlier weather info in WeatherAdapter is kept.
        if(weatherInfo != null) {
            //Get Location and Current Weather Info
            WeatherAdapter.mWeatherInfo = weatherInfo;

        }
    }
    @Override
    public void onBackPressed() {

        // Repeats finishActivity's steps but never shows the interstitial.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MainActivity.updateActionBarTransparency();
        }
        MatchesAdapter.inDetail = false;
        finish();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Passing 0 moves the header back by the last damped offset and resets mLastDampedScroll
        // to 0.
        updateParallaxEffect(0);

    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply its fonts to views inflated in this
        // activity.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onScroll(int l, int scrollPosition) {
        setPosition(scrollPosition);
    }

    public void setPosition(int scrollPosition){
        // The scroll range over which the header hides is its height minus the toolbar's. Example:
        // header 400 px and toolbar 100 px give 300; a scroll of 150 gives ratio 0.5, and a scroll
        // of 450 is clamped to ratio 1.
        int headerHeight = mHeader.getHeight() - mToolbar.getHeight();
        float ratio = 0;
        if(scrollPosition > 0 && headerHeight > 0) {
            ratio = (float) Math.min(Math.max(scrollPosition, 0), headerHeight) / headerHeight;
        }
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setShowHideAnimationEnabled(true);
        // hidePos records the first position at ratio 1, stays while fully hidden, and drops back
        // to 0 as soon as the header is partly visible.
        if(ratio == 1){
            // Remember the position where the header became fully hidden
            if(hidePos > 0 && scrollPosition > hidePos+100){
            }
            else if(hidePos == 0){
                hidePos = scrollPosition;
            }
        }
        else{
            hidePos = 0;
        }
        lastPos = scrollPosition;
        updateParallaxEffect(scrollPosition);
    }

    /**
     * Passes 1 - ratio, so ratio 0 gives the initial color and ratio 1 gives the final one.
     * Example: red 0 to 200 at ratio 0.25 gives param 0.75 and red 50.
     */
    private void updateStatusBarColor(float scrollRatio) {
        int r = interpolate(Color.red(mInitialStatusBarColor), Color.red(mFinalStatusBarColor), 1 - scrollRatio);
        int g = interpolate(Color.green(mInitialStatusBarColor), Color.green(mFinalStatusBarColor), 1 - scrollRatio);
        int b = interpolate(Color.blue(mInitialStatusBarColor), Color.blue(mFinalStatusBarColor), 1 - scrollRatio);
        mStatusBarManager.setTintColor(Color.rgb(r, g, b));
    }

    /**
     * Moves the header by half of each scroll change. Example: scrolling from 0 to 200 gives
     * damped 100 and offset -100, so the header shifts down 100 px; returning to 0 shifts it back.
     */
    private void updateParallaxEffect(int scrollPosition) {

        float damping = .5f;
        int currentDampedScroll = (int) (scrollPosition * damping);
        int offset =   mLastDampedScroll - currentDampedScroll;
        mHeader.offsetTopAndBottom(-offset);
        mLastDampedScroll = currentDampedScroll;
    }

    /**
     * Linear blend that returns from at param 1 and to at param 0; the cast truncates toward zero.
     */
    private int interpolate(int from, int to, float param) {
        return (int) (from * param + to * (1 - param));
    }

    public void showProgress(){
        // setDetail shows the overlay before the background requests start.
        rlay_progress.setVisibility(View.VISIBLE);
    }
    /**
     * The Continue button appears only after the second ad reports either success or error. Until
     * then this checks again every second while the screen is open. The overlay itself stays until
     * the user taps Continue.
     */
    public void hideProgress(){
        if(isAdLoaded) {
            runOnUiThread(new Runnable() {
                public void run() {
                    txtProgress.setVisibility(View.GONE);
                    btnContinue.setVisibility(View.VISIBLE);
                }
            });
        }else if (!isFinishing()) {
            TimerTask task = new TimerTask() {
                public void run() {
                    hideProgress();
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, seg);
        }
    }
    public void getImg(){
        // Setting this flag is the only work done here; fillView reads it when choosing tabs.
        showImg =   true;
    }
    @Override
    public void onPositiveButtonClicked(int requestCode) {
        if (requestCode == REQUEST_SUBSCRIPTION) {
            // OnPositive of my request has been clicked
        }
    }

    @Override
    public void onNegativeButtonClicked(int requestCode) {
        if (requestCode == REQUEST_SUBSCRIPTION) {
            // OnNegative of my request has been clicked
        }
    }

    @Override
    public void onNeutralButtonClicked(int requestCode) {
        if (requestCode == REQUEST_SUBSCRIPTION) {
            // OnNeutral of my request has been clicked
        }
    }
    
    /**
     * The strip's first child is taken as the LinearLayout that holds one TextView per tab. Tab 0
     * starts white because the pager opens on page 0; every other tab starts gray.
     */
    public void setUpTabStrip(){
        mTabsLinearLayout = (LinearLayout)tabs.getChildAt(0);
        for(int i = 0 ; i < mTabsLinearLayout.getChildCount(); i++){
            TextView tv = (TextView)mTabsLinearLayout.getChildAt(i);
            if(i == 0)
                tv.setTextColor(Color.WHITE);
            else
                tv.setTextColor(Utils.getColor(R.color.gray_tabs));
        }
    }
}
