/*
 * Drives the matches screen: it builds the list view, lets the user pick a day, and fills a
 * RecyclerAdapter with that day's games from the local Game table. Load progress lives in stored
 * UpdateInfo records: "selectDate" holds the chosen day as yyyyMMdd, and a per-day "Game" record's
 * status is polled once a second by verifyGame and setGames until it turns true, while
 * GameService.getStats is asked for the data. For today's date, updateGames re-fetches every 30
 * seconds while games are live. Much of the state is static and shared with MainActivity and
 * MyPicksAdapter, and view changes are posted with runOnUiThread because timer tasks and worker
 * threads call in. getView must run first, since it creates the views and adapter the other
 * methods touch.
 */
package com.sellanix.scorebox.adapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sellanix.scorebox.MainActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.GameService;
import com.sellanix.scorebox.util.Utils;
import com.melnykov.fab.FloatingActionButton;

import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Registers as the date picker's listener so onDateSet receives the user's choice; the constructor
 * publishes the instance through mMatches.
 */
public class MatchesAdapter implements DatePickerDialog.OnDateSetListener{

    static String TAG = "MatchesAdapter";
    /**
     * Holds the most recently constructed instance; each new construction replaces it.
     */
    public static MatchesAdapter mMatches;
    public static final String DATEPICKER_TAG = "datepicker";
    RecyclerView recyclerView;
    RecyclerAdapter rAdapter;
    /**
     * Kept static so timer tasks and worker threads can post to the UI thread; each constructor
     * call overwrites it.
     */
    static Activity context;
    /**
     * Written by onScrolled and read on each scroll-state change to decide whether the floating
     * button hides or shows.
     */
    static boolean scroll_down;
    RelativeLayout rlay_progress;
    RelativeLayout rlay_not_found;
    TextView txtDate;
    public static int REQUEST_VERSION = 201;
    /**
     * Set by onDateSet: true only when the picked day is later than three days before today.
     */
    public static boolean valDate = true;
    /**
     * Set by onDateSet: true when the picked day is tomorrow, or when it equals
     * Utils.getDateFuture().
     */
    public static boolean fDate = false;
    /**
     * Mirrors the text in txtDate after getView and after each onDateSet.
     */
    public static String formatDate = "";
    public static boolean today = true;
    /**
     * Raised by showLoading, so the list loaders call hideLoading only while a spinner is pending.
     */
    static boolean bandLoading = false;
    public static int currentYear = 0;
    public static TextView txtUsersToday;
    static boolean inicio = true;

    /**
     * Milliseconds per second; timers scale it, e.g. seg * 30 gives the 30000 ms polling period
     * and seg * 3 the 3000 ms account-check delay.
     */
    static int seg = 1000;
    /**
     * Used as seconds per minute in valGames: min * 15 * seg = 60 * 15 * 1000 = 900000 ms, the
     * 15-minute lead before a game's start.
     */
    static int min = 60;
    static int hour = 60;
    /**
     * Delay in milliseconds before hideLoading hides the spinner and reopens showGames.
     */
    static int tLoading = 100;
    View view;
    DatePickerDialog datePickerDialog;
    FloatingActionButton fab;
    /**
     * Day whose games are on screen, as yyyyMMdd; onDateSet compares the picked day to it to skip
     * reloading the same day.
     */
    public String currenDate = "";
    /**
     * Calendar for the picked day, shared statically; set in getView and replaced in onDateSet.
     */
    public static Calendar select_Date;
    /**
     * Cleared at the start of a forced updateGames and set again by setGames once the refreshed
     * list is on screen.
     */
    public static boolean ready = false;
    public static boolean inDetail = false;
    public static boolean premium = false;
    /**
     * Lets the first updateGames for today fetch even when valGames finds nothing live; cleared on
     * that first fetch.
     */
    static boolean init_show = true;
    boolean show = false;
    /**
     * Gate for showGames: set when a load begins and cleared only by hideLoading's delayed task,
     * so calls in between return at once.
     */
    static boolean isShow = false;

    /**
     * Storing the activity statically and in mMatches means the newest construction wins for every
     * later call.
     */
    public MatchesAdapter(Activity context) {
        super();
        MatchesAdapter.context = context;
        mMatches = this;
    }

    /**
     * Inflates a fresh layout and adapter on each call, wires scrolling, the floating button and
     * the date picker, starts the visitor counter, and begins the first load; the returned view is
     * what the caller displays.
     */
    public View getView() {

        LayoutInflater inflater = context.getLayoutInflater();
        view = inflater.inflate(R.layout.matches_layout, null, true);
        rAdapter = new RecyclerAdapter(context);
        recyclerView = (RecyclerView) view.findViewById(R.id.cardList);
        rlay_progress = (RelativeLayout) view.findViewById(R.id.rlay_progress);
        rlay_not_found = (RelativeLayout) view.findViewById(R.id.rlay_not_found);
        txtDate = (TextView) view.findViewById(R.id.txtDate);
        txtUsersToday = (TextView) view.findViewById(R.id.txtUsersToday);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.scrollToPosition(0);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(rAdapter);
        // The ±5 px threshold keeps small movements from flipping the direction flag; the button
        // only hides or shows when the scroll state changes.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (scroll_down)
                    fab.hide();
                else
                    fab.show();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 5) {
                    scroll_down = true;
                } else if (dy < -5) {
                    scroll_down = false;
                }
            }
        });

        // The stored day is yyyyMMdd; characters 0–3, 4–5 and 6–7 are joined with dots to fit the
        // yyyy.MM.dd format below. If parsing fails the calendar keeps the current moment.
        UpdateInfo updateSelect = Utils.getUpdateItem("selectDate");
        Log.i("selectDate", updateSelect.date);
        String cDate = updateSelect.date.substring(0,4) + "." + updateSelect.date.substring(4,6) + "." + updateSelect.date.substring(6,8);
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(df.parse(cDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.select_Date = calendar;
        Log.i("selectDate", "Calendar Day:"+Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, so 1 is added; single digits are padded, e.g. 3 becomes
        // "03", for the fallback text.
        int month = calendar.get(Calendar.MONTH) + 1;
        String mes,dia;
        if(String.valueOf(month).length() == 1){
            mes = "0" + month;
        }
        else{
            mes = String.valueOf(month);
        }
        if(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)).length() == 1){
            dia = "0" + calendar.get(Calendar.DAY_OF_MONTH);
        }
        else{
            dia = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Opens the picker on the stored day; the month is passed zero-based, as Calendar holds
        // it.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        fab = (FloatingActionButton)view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.setVibrate(true);
                // Limits picking to the year before the stored day's year through that year.
                datePickerDialog.setYearRange(calendar.get(Calendar.YEAR)-1, calendar.get(Calendar.YEAR));
                datePickerDialog.setCloseOnSingleTapDay(true);
                datePickerDialog.show(MainActivity.mActivity.getSupportFragmentManager(), DATEPICKER_TAG);
            }
        });

        String fecha = Utils.getCurrentDateStamp();; //yyyyMMdd format
        Log.i("selectDate", "fecha:"+fecha);
        try{
            // Built only from year, month and day, so the time is midnight; if locale formatting
            // throws, txtDate falls back to yyyy-MM-dd.
            Calendar cal = new GregorianCalendar(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            txtDate.setText(DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        }
        catch (Exception e){
            Log.e("error_picks", e.getMessage());
            txtDate.setText(calendar.get(Calendar.YEAR) + "-" + mes + "-" + dia);
        }


        formatDate = txtDate.getText().toString();
        currenDate = fecha;
        // The key joins today's stamp and the app version, so the counter call in setUsers runs
        // until a response succeeds for that day and version; afterwards getUsers only reads the
        // count.
        String val = currenDate + "_" + Utils.getVersion(context);
        if(getValueUsers(val) != true){
            setUsers(val);
        }
        else{
            getUsers();
        }

        currentYear = Utils.getCurrentYear();

        // The spinner shows before premium is known; on first start the load waits for billing in
        // checkBilling, otherwise premium comes from the stored subscription and games load at
        // once.
        showLoading();
        if(Utils.isFirstStart(context)){
            checkBilling();
        }
        else{
            premium = Utils.getPremiumSubscription(context);
            checkFreePremium();
            showGames();
        }

        return view;
    }

    /**
     * Runs one check, one second later on a Timer thread; games are loaded from there only if
     * MainActivity.billingInit is already true.
     */
    public void checkBilling(){
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                if (MainActivity.billingInit){
                    premium = Utils.getPremiumSubscription(context);
                    checkFreePremium();
                    showGames();
                }
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, seg);
    }

    /**
     * Grants premium for this session when the "userFreePremium" record is active and its date,
     * epoch milliseconds as text, is under an hour old. toHours truncates: 59 minutes gives 0 and
     * keeps premium, 60 minutes gives 1 and saves status false. Nothing happens when premium is
     * already true.
     */
    public void checkFreePremium(){
        if(!premium){
            UpdateInfo updatePublicity = Utils.getUpdateItem("userFreePremium");
            if (updatePublicity.status) {
                long tNow = new Date().getTime();
                long tFree = Long.parseLong(updatePublicity.date);
                long diff = tNow - tFree;
                long hours = TimeUnit.MILLISECONDS.toHours(diff);
                Log.i("hours_diff", String.valueOf(hours));
                if(hours >= 1){
                    updatePublicity.status = false;
                    updatePublicity.save();
                }
                else{
                    premium = true;
                }
            }
        }
    }

    /**
     * Without a stored "premium" record, one is created with status false and the account check in
     * setPremium decides premium. Otherwise the stored status is applied, games are shown, and
     * getPremium re-checks the stored status in the background.
     */
    public void setGolden(){
        UpdateInfo updatePremium = Utils.getUpdateItem("premium");
        if(updatePremium == null){
            updatePremium = new UpdateInfo();
            updatePremium.updateId = "premium";
            updatePremium.status = false;
            updatePremium.date = Utils.getCurrentDateStamp();
            updatePremium.save();

            setPremium();
        }
        else{
            if (updatePremium.status){
                premium = true;
                showGames();
                getPremium();
            }
            else{
                premium = false;
                showGames();
                getPremium();
            }
        }
    }

    /**
     * Receives the picked day with a zero-based month, updates the label, persists the day and
     * chooses among reloading, showing nothing, or keeping the current list.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Today's parts, used to build a midnight "today" that the picked day is compared with.
        Calendar c = Calendar.getInstance();
        int cYear = c.get(Calendar.YEAR);
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);

        try{
            Calendar cal = new GregorianCalendar(year, month, day);
            txtDate.setText(DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        }
        catch (Exception e){
            Log.e("error_line", TAG + " Error: line 314");
            txtDate.setText(year + "-" + String.valueOf(month + 1)+ "-" + String.valueOf(day));
        }

        formatDate = txtDate.getText().toString();

        String mes,dia,tMes,tDia;
        String fMes,fDia;

        // Shifted to one-based before padding, so the strings parse as real months.
        month = month + 1;
        cMonth = cMonth + 1;
        if(String.valueOf(month).length() == 1){
            mes = "0" + month;
        }
        else{
            mes = String.valueOf(month);
        }
        if(String.valueOf(day).length() == 1){
            dia = "0" + day;
        }
        else{
            dia = String.valueOf(day);
        }

        if(String.valueOf(cMonth).length() == 1){
            tMes = "0" + cMonth;
        }
        else{
            tMes = String.valueOf(cMonth);
        }
        if(String.valueOf(cDay).length() == 1){
            tDia = "0" + cDay;
        }
        else{
            tDia = String.valueOf(cDay);
        }

        // Both padded strings parse to midnight Dates, so the comparisons below depend only on the
        // day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date selectDate = null;
        Date hoy = null;
        try {
            selectDate = sdf.parse(year + "/" + mes + "/" + dia);
            hoy = sdf.parse(cYear + "/" + tMes + "/" + tDia);

        } catch (ParseException e) {
            Log.e("error_picks", e.getMessage());
        }
        Calendar selectFecha = Calendar.getInstance();
        selectFecha.setTime(selectDate);

        Calendar sDate = Calendar.getInstance();
        sDate.setTime(selectDate);
        this.select_Date = sDate;

        // Example: with today the 10th, hoy_m3 is the 7th; picking the 7th gives valDate false and
        // picking the 8th gives true.
        Calendar hoy_m3 = Calendar.getInstance();
        hoy_m3.setTime(hoy);
        hoy_m3.add(Calendar.DAY_OF_MONTH, -3);
        if(selectFecha.getTime().compareTo(hoy_m3.getTime()) > 0){
            valDate = true;
        }
        else{
            valDate = false;
        }

        Calendar hoy_mas1 = Calendar.getInstance();
        hoy_mas1.setTime(hoy);
        hoy_mas1.add(Calendar.DAY_OF_MONTH, +1);

        // The yyyyMMdd key is rebuilt from select_Date; month 3 and day 7 give the year followed
        // by "0307".
        if(String.valueOf(select_Date.get(Calendar.MONTH)+1).length() == 1){
            fMes = "0" + (select_Date.get(Calendar.MONTH)+1);
        }
        else{
            fMes = String.valueOf(select_Date.get(Calendar.MONTH)+1);
        }
        if(String.valueOf(select_Date.get(Calendar.DAY_OF_MONTH)).length() == 1){
            fDia = "0" + select_Date.get(Calendar.DAY_OF_MONTH);
        }
        else{
            fDia = String.valueOf(select_Date.get(Calendar.DAY_OF_MONTH));
        }

        String fecha = year + fMes + fDia;
        // Saved before any load because showGames, verifyGame, updateGames and setGames all read
        // the day from this record, not from arguments.
        UpdateInfo updateCurrentDate = Utils.getUpdateItem("selectDate");
        updateCurrentDate.date = fecha;
        updateCurrentDate.save();
        today = Utils.isToday(context);

        // Tomorrow: reloads only when it differs from currenDate, creating a missing Game record
        // with status false before showGames.
        if(hoy_mas1.getTime().compareTo(selectFecha.getTime()) == 0) {
            fDate = true;
            if(!currenDate.equals(fecha)){
                showLoading();

                currenDate = fecha;
                currentYear = year;
                UpdateInfo updateGame = Utils.getUpdateItem("Game",fecha);
                if(updateGame == null){
                    updateGame = new UpdateInfo();
                    updateGame.updateId = "Game";
                    updateGame.status = false;
                    updateGame.date = fecha;
                    updateGame.save();
                }
                showGames();
            }

        }
        else if(selectFecha.getTime().compareTo(hoy_mas1.getTime()) > 0){
            fDate = false;
            currenDate = fecha;
            currentYear = year;
            NotFoundView();
        }
        else{
            // Today or earlier: fDate follows Utils.getDateFuture(), and the list reloads only for
            // a different day than the one shown.
            if(Utils.getDateFuture().equals(fecha)){
                fDate = true;
            }
            else{
                fDate = false;
            }

            if(!currenDate.equals(fecha)){
                showLoading();

                currenDate = fecha;
                currentYear = year;
                UpdateInfo updateGame = Utils.getUpdateItem("Game",fecha);
                if(updateGame == null){
                    updateGame = new UpdateInfo();
                    updateGame.updateId = "Game";
                    updateGame.status = false;
                    updateGame.date = fecha;
                    updateGame.save();
                }
                showGames();
            }
        }

    }

    /**
     * Formats d as New York wall-clock text, then parses that text in the device's default zone,
     * so the result's local fields read New York time; if parsing throws, d is returned unchanged.
     */
    public Date setTime_ET(Date d){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        String today = sdf.format(d);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d = format.parse(today);
        } catch (Exception e) {
            Log.e("error_line", TAG + " Error: line 470");
        }

        return d;
    }

    /**
     * Posted to the UI thread: empties the list, raises bandLoading and shows the spinner over a
     * hidden not-found layout.
     */
    public void showLoading(){
        context.runOnUiThread(new Runnable() {
            public void run() {
                List<Game> orderGames = new ArrayList<Game>();
                rAdapter.setGameList(orderGames);
                rAdapter.notifyDataSetChanged();
                bandLoading = true;
                inicio = true;
                rlay_progress.setVisibility(View.VISIBLE);
                rlay_not_found.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Empties the list and shows the not-found layout; hideLoading then removes the spinner and
     * reopens showGames after its delay.
     */
    public void NotFoundView(){
        context.runOnUiThread(new Runnable() {
            public void run() {
                List<Game> orderGames = new ArrayList<Game>();
                rAdapter.setGameList(orderGames);
                rAdapter.notifyDataSetChanged();
                rlay_not_found.setVisibility(View.VISIBLE);
                hideLoading();
            }
        });
    }

    /**
     * Chooses one of three routes for the stored day: show today's stored games and start polling,
     * fetch another day and wait in verifyGame, or create the missing Game record first.
     */
    public void showGames(){
        if(!isShow) {
            isShow = true;
            MainActivity.showPromo(premium);
            context.runOnUiThread(new Runnable() {
                public void run() {
                    rlay_not_found.setVisibility(View.INVISIBLE);
                }
            });

            // The day comes from storage, so showGames must follow the save in onDateSet.
            UpdateInfo updateCurrentDate = Utils.getUpdateItem("selectDate");
            String cDate = updateCurrentDate.date;
            UpdateInfo updateGame = Utils.getUpdateItem("Game", cDate);
            if (updateGame != null) {
                // Today with a Game record: games load straight from the table ordered by
                // order_games, picks refresh, and updateGames(false) starts the 30-second cycle.
                if (cDate.equals(Utils.getCurrentDateStamp())) {
                    Log.i("checkStatusGame", "true");
                    // listG is captured by the runnables below, which run later on the UI thread.
                    List<Game> listG = Game.find(Game.class, "date_time = ?", new String[]{cDate}, "", "order_games asc", "");
                    Log.i("dateGames",cDate);
                    if (listG.size() > 0) {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                rAdapter.setGameList(listG);
                                rAdapter.notifyDataSetChanged();
                                if(bandLoading) {
                                    hideLoading();
                                }
                            }
                        });

                        if(MyPicksAdapter.mPicks != null)
                            MyPicksAdapter.mPicks.setPicks();

                        updateGames(false);
                    } else {
                        context.runOnUiThread(new Runnable() {
                            public void run() {
                                rAdapter.setGameList(listG);
                            }
                        });
                        NotFoundView();
                    }
                    showRate();
                } else {
                    // Another day with a record: the record is reset to status false so verifyGame
                    // waits for it to turn true after getStats is requested.
                    GameService gameService = new GameService(context);
                    gameService.getStats(Utils.getCurrentYear(), cDate);
                    updateGame.status = false;
                    updateGame.save();
                    showLoading();
                    verifyGame();
                }
            } else {
                // No record yet: one is created with status false; if the day equals the
                // "currentDate" record, polling takes over, otherwise the day is fetched and
                // awaited.
                updateGame = new UpdateInfo();
                updateGame.updateId = "Game";
                updateGame.status = false;
                updateGame.date = cDate;
                updateGame.save();

                UpdateInfo updateCurrent = Utils.getUpdateItem("currentDate");
                if (cDate.equals(updateCurrent.date)) {
                    updateGames(false);
                } else {
                    GameService gameService = new GameService(context);
                    gameService.getStats(Utils.getCurrentYear(), cDate);
                    showLoading();
                    verifyGame();
                }
            }
        }
    }

    /**
     * After 100 ms, on the UI thread, clears bandLoading, hides the spinner and resets isShow so
     * the next showGames can run.
     */
    public void hideLoading(){
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                context.runOnUiThread(new Runnable(){
                    public void run() {
                        bandLoading = false;
                        rlay_progress.setVisibility(View.INVISIBLE);
                        isShow = false;
                    }
                });
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, tLoading);
    }

    /**
     * A forced call clears ready and runs once; a non-forced call also schedules the next
     * non-forced call.
     */
    public void updateGames(final boolean forced){
        Log.i("updateStatus", "updateGames");

        if(forced == true)
            ready = false;

        context.runOnUiThread(new Runnable() {
            public void run() {
                rlay_not_found.setVisibility(View.INVISIBLE);
            }
        });

        UpdateInfo updateCurrentDate = Utils.getUpdateItem("selectDate");
        final String cDate = updateCurrentDate.date;
        // Only today's date is refreshed; for any other stored day the method returns without
        // rescheduling, which ends the cycle.
        if(cDate.equals(Utils.getCurrentDateStamp())) {
            // Fetches when forced, when valGames sees a game starting soon or under way, or on the
            // first call after start.
            if(forced || valGames() || init_show) {
                init_show = false;
                UpdateInfo updateGame = Utils.getUpdateItem("Game", cDate);
                if (updateGame != null) {
                    updateGame.status = false;
                    updateGame.save();
                } else {
                    updateGame = new UpdateInfo();
                    updateGame.updateId = "Game";
                    updateGame.status = false;
                    updateGame.date = cDate;
                    updateGame.save();
                }

                GameService gameService = new GameService(context);
                gameService.getStats(Utils.getCurrentYear(), cDate);
                setGames(forced);
            }
            // Example: a non-forced call reschedules itself 30000 ms later on a new Timer, so
            // polling repeats every 30 seconds while today stays selected.
            if(forced == false) {
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateGames(false);
                    }
                };
                Timer timer = new Timer();
                timer.schedule(timerTask, seg * 30);
            }
        }
    }

    /**
     * Records that this step was reached; later calls leave show true.
     */
    public void showRate(){
        if(show == false){
            show = true;
        }
    }

    /**
     * Waits for the selected day's Game record to have status true, checking once a second, then
     * shows that day's games without duplicates.
     */
    public void verifyGame(){
        UpdateInfo updateCurrentDate = Utils.getUpdateItem("selectDate");
        String cDate = updateCurrentDate.date;
        UpdateInfo updateGame = Utils.getUpdateItem("Game",cDate);
        if(updateGame.status) {
            List<Game> list = Game.find(Game.class, "date_time = ?", new String[]{cDate}, "", "order_games asc","");
            List<Game> listG = new ArrayList<Game>();
            // Keeps the first row for each gameId in order_games order; ids A, B, A give A, B.
            for (int gr = 0; gr < list.size(); gr++) {
                boolean bandU = false;
                for (int gu = 0; gu < listG.size(); gu++) {
                    if (listG.get(gu).gameId.equals(list.get(gr).gameId)) {
                        bandU = true;
                    }
                }
                if (!bandU) {
                    listG.add(list.get(gr));
                }
            }
            if(listG.size() > 0) {
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        rAdapter.setGameList(listG);
                        rAdapter.notifyDataSetChanged();
                        if(bandLoading) {
                            hideLoading();
                        }
                    }
                });
            }
            else{
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        rAdapter.setGameList(listG);
                    }
                });
                NotFoundView();
            }

            // Picks refresh whether or not any games were found.
            if(MyPicksAdapter.mPicks != null)
                MyPicksAdapter.mPicks.setPicks();
        }
        else{
            TimerTask timerTask = new TimerTask() {

                @Override
                public void run() {
                    verifyGame();
                }
            };

            Timer timer = new Timer();
            timer.schedule(timerTask, seg);
        }
    }

    /**
     * Reads the games of the "currentDate" record, not the selected day, and returns true when any
     * is live or about to start.
     */
    public boolean valGames(){
        boolean band = false;
        UpdateInfo updateCurrentdate = Utils.getUpdateItem("currentDate");
        List<Game> lgames = Game.find(Game.class, "date_time = ?", updateCurrentdate.date);
        for (Game game : lgames) {

            // Games neither in play and finished, postponed or canceled are skipped; all others
            // have their start time checked.
            if(!game.inPlay && (game.fin || game.postponed || game.canceled)){

            }
            else {
                String dtStart = game.time;
                // Example: a game at 7:00 PM counts from 6:45 PM on; a start time that fails to
                // parse is logged and the game skipped.
                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd hh:mm aa");
                try {
                    Date dateGame = format.parse(dtStart);
                    Log.i("gameTime", format.format(dateGame));

                    Date current = new Date();
                    Log.i("gameTimeNow", format.format(current));

                    // a game counts as active from 15 minutes before its start
                    long dg = dateGame.getTime() - (min * 15 * seg);
                    if (current.getTime() > dg) {
                        Log.i("gameTimeNow", "Mayor");
                        band = true;
                        break;
                    } else {
                        Log.i("gameTimeNow", "Menor");
                    }
                } catch (Exception e) {
                    Log.e("error_line", TAG + " Error: line 988");
                }
            }
        }
        // An empty list also returns true, so a day with no stored games still triggers a fetch.
        if(lgames.size() == 0){
            band = true;
        }
        return band;
    }

    /**
     * Only acts when the selected day is today and its Game record exists; until the record's
     * status is true it retries once a second, then shows the list.
     */
    public void setGames(final boolean forced){
        UpdateInfo updateCurrentDate = Utils.getUpdateItem("selectDate");
        String cDate = updateCurrentDate.date;
        final UpdateInfo updateGame = Utils.getUpdateItem("Game", cDate);
        if (updateGame != null){
            if (cDate.equals(Utils.getCurrentDateStamp())) {
                if (updateGame.status) {
                    List<Game> listG = Game.find(Game.class, "date_time = ?", new String[]{cDate}, "", "order_games asc","");
                    if (listG.size() > 0){
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rAdapter.setGameList(listG);
                                rAdapter.notifyDataSetChanged();
                                if (bandLoading) {
                                    hideLoading();
                                }
                            }
                        });
                    }
                    else{
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                rAdapter.setGameList(listG);
                            }
                        });
                        NotFoundView();
                    }

                    // After a forced refresh, the refresh button is shown again and ready is set.
                    if(forced == true) {
                        if(MainActivity.btnRefresh != null) {
                            context.runOnUiThread(new Runnable() {
                                public void run() {
                                    MainActivity.btnRefresh.setVisible(true);
                                }
                            });
                        }
                        ready = true;
                    }

                    if(MyPicksAdapter.mPicks != null)
                        MyPicksAdapter.mPicks.setPicks();
                } else {
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            setGames(forced);
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(timerTask, seg);
                }
            }
        }
    }

    /**
     * Returns true only when the stored int is exactly 1; a missing key reads as -1 and gives
     * false.
     */
    public boolean getValueUsers(String val){
        boolean band = false;
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        int defaultValue = -1;
        int count = sharedPref.getInt(val, defaultValue);
        if(count == 1)
            band = true;
        return band;
    }

    /**
     * commit writes synchronously, so the flag is stored before the method returns.
     */
    public void setValueUsers(String val){
        SharedPreferences sharedPref = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(val, 1);
        editor.commit();
    }

    /**
     * On a background thread, requests the counter URL for today's users key with argument 1,
     * reads the integer "Value" from the JSON reply and shows it. The key is saved only after that
     * succeeds, so a failed request leaves it unset and the next getView tries again; exceptions
     * are logged and the text is left unchanged.
     */
    public void setUsers(final String val){
        final Thread threadPost = new Thread(new Runnable() {
            public void run() {
                try {
                    CloseableHttpClient httpclient = HttpClientBuilder.create().build();
                    String cUrl = Utils.getCounterUrl("users_"+Utils.getCurrentDateStamp(),1);
                    HttpGet httpget = new HttpGet(cUrl);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseString = httpclient.execute(httpget, responseHandler);
                    httpclient.close();
                    Log.i("responseJson", responseString);
                    final String count = String.valueOf(new JSONObject(responseString).getInt("Value"));
                    context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                txtUsersToday.setText(count);
                                setValueUsers(val);
                                MainActivity.mActivity.mAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    Log.i("errorResponse",String.valueOf(e.getMessage()));
                }
            }
        });
        threadPost.start();
    }

    /**
     * Same request as setUsers but with argument 0 and without saving the key; the count is shown
     * and the main adapter is told to redraw.
     */
    public void getUsers(){
        final Thread threadGet = new Thread(new Runnable() {
            public void run() {
                try {
                    CloseableHttpClient httpclient = HttpClientBuilder.create().build();
                    String cUrl = Utils.getCounterUrl("users_"+Utils.getCurrentDateStamp(),0);
                    HttpGet httpget = new HttpGet(cUrl);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseString = httpclient.execute(httpget, responseHandler);
                    httpclient.close();
                    Log.i("responseJson", responseString);
                    final String count = String.valueOf(new JSONObject(responseString).getInt("Value"));
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtUsersToday.setText(count);
                            MainActivity.mActivity.mAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (Exception e) {
                    Log.i("errorResponse",String.valueOf(e.getMessage()));
                }
            }
        });
        threadGet.start();
    }

    /**
     * After three seconds, checks the device's accounts: a name that matches Android's email
     * pattern and, trimmed, equals one of two fixed addresses sets premium true, otherwise false.
     * Both the stored record and the field are updated, then games are shown; the "premium" record
     * must exist, which setGolden ensures before calling.
     */
    public void setPremium(){
        Log.i("golden_apk", "setPremium");
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                boolean isTanos = false;
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                AccountManager am = AccountManager.get(context);
                Account[] accounts = am.getAccounts();
                for(Account account: accounts){
                    if(emailPattern.matcher(account.name).matches()){
                        String possibleEmail = account.name;
                        Log.i("gmail", possibleEmail);
                        if(possibleEmail.trim().equals("owner@mail.example") || possibleEmail.trim().equals("dev@mail.example")) {
                            isTanos = true;
                            break;
                        }
                    }
                }

                UpdateInfo updatePremium = Utils.getUpdateItem("premium");
                if(isTanos){
                    updatePremium.status = true;
                    updatePremium.save();

                    premium = true;
                }
                else{
                    updatePremium.status = false;
                    updatePremium.save();

                    premium = false;
                }

                showGames();
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, seg*3);
    }

    /**
     * Runs the same account check after three seconds but updates only the stored "premium"
     * record; the premium field is unchanged until setGolden reads the record again.
     */
    public void getPremium(){
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                boolean isTanos = false;
                Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                AccountManager am = AccountManager.get(context);
                Account[] accounts = am.getAccounts();
                for(Account account: accounts){
                    if(emailPattern.matcher(account.name).matches()){
                        String possibleEmail = account.name;
                        Log.i("gmail", possibleEmail);
                        if(possibleEmail.trim().equals("owner@mail.example") || possibleEmail.trim().equals("dev@mail.example")) {
                            isTanos = true;
                            break;
                        }
                    }
                }

                UpdateInfo updatePremium = Utils.getUpdateItem("premium");
                if(isTanos) {
                    updatePremium.status = true;
                    updatePremium.save();
                }
                else{
                    updatePremium.status = false;
                    updatePremium.save();
                }
            }
        };

        Timer timer = new Timer();
        timer.schedule(timerTask, seg*3);
    }

    /**
     * Redraws the current list on the UI thread without reloading any data.
     */
    public void refeshMatches(){
        context.runOnUiThread(new Runnable() {
            public void run() {
                rAdapter.notifyDataSetChanged();
            }
        });
    }
}
