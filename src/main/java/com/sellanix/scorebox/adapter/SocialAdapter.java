/*
 * Shows one game's pick panel: the user taps the away or home team, the choice is saved as a local
 * Picks row, and a remote counter for that team is bumped. Once a pick exists, or the game is over
 * or past the first inning, both counters are read and drawn as a percentage bar chart. Network
 * calls run on their own threads and report back through awayRes and homeRes, which share resAway
 * and resHome. The first reply requests the other team's count, and the second calls setData,
 * which posts the chart to the UI thread.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Picks;
import com.sellanix.scorebox.model.Teams;
import com.sellanix.scorebox.util.Utils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class SocialAdapter {

    /**
     * context and gameId are static, so every instance shares them and the last one constructed
     * wins; getView reads gameId at once and keeps this panel's own game.
     */
    static Activity context;
    static String gameId;
    static String TAG = "SocialAdapter";
    /**
     * Prefix joined to a stored image name to build the URI passed to ImageLoader.displayImage.
     */
    static String TEAMS = "drawable://";
    static String LOGO = "http://a.espncdn.com/combiner/i?img=/i/teamlogos/mlb/500/scoreboard/";
    Game game;
    /**
     * A value of -1 means that side's counter has not been received yet; awayRes and homeRes test
     * it to choose between fetching the other side and drawing the chart.
     */
    int resHome = -1, resAway = -1;
    RelativeLayout rlay_away, rlay_home, rlay_selec, rlay_graph;
    CircleImageView thumbnailHome, thumbnailAway, myPickImg;
    TextView txtMyPick, nameCard;
    BarChart chart;
    private String[] mTeams = new String[] {"Away", "Home"};

    /**
     * setData adds the away bar at x index 0 to yVals1 and the home bar at x index 1 to yVals2.
     */
    ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
    ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();

    public SocialAdapter(Activity context, String gameId) {
        SocialAdapter.context = context;
        SocialAdapter.gameId = gameId;
    }

    /**
     * Inflates the panel, binds its views, loads the game for the static gameId and wires both
     * team taps; the returned view is filled in later by background replies.
     */
    public View getView() {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.social_layout, null, true);

        rlay_away = (RelativeLayout) rowView.findViewById(R.id.rlay_away);
        rlay_home = (RelativeLayout) rowView.findViewById(R.id.rlay_home);
        rlay_selec = (RelativeLayout) rowView.findViewById(R.id.rlay_selec);
        rlay_graph = (RelativeLayout) rowView.findViewById(R.id.rlay_graph);
        thumbnailHome = (CircleImageView) rowView.findViewById(R.id.thumbnailHome);
        thumbnailAway = (CircleImageView) rowView.findViewById(R.id.thumbnailAway);
        myPickImg = (CircleImageView) rowView.findViewById(R.id.myPickImg);
        nameCard = (TextView) rowView.findViewById(R.id.nameCard);
        txtMyPick = (TextView) rowView.findViewById(R.id.txtMyPick);
        chart = (BarChart) rowView.findViewById(R.id.chart);

        // Every later step reads this Game, including the click handlers and setData.
        game = Utils.getGameItem(gameId);

        // Both bars share the same label text; the team names appear through the data set labels
        // built in setData.
        mTeams[0] = context.getString(R.string.users);
        mTeams[1] = context.getString(R.string.users);

        ImageLoader.getInstance().displayImage(TEAMS + game.imgHomeName, thumbnailHome);
        ImageLoader.getInstance().displayImage(TEAMS + game.imgAwayName, thumbnailAway);

        // Counter keys join the game's dateTime, origPos and team id with underscores, so each
        // team in each game has its own counter.
        final String gAway = game.dateTime + "_" + game.origPos +"_"+ game.idAway;
        rlay_away.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Hides the choice at once so it cannot be tapped twice, stores the pick, then
                // bumps the away counter; type 2 sends the new count to awayRes.
                rlay_selec.setVisibility(View.INVISIBLE);
                setValuePick(game.gameId, game.idAway);
                setPick(gAway, 2);
            }
        });

        final String gHome = game.dateTime + "_" + game.origPos +"_"+ game.idHome;
        rlay_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rlay_selec.setVisibility(View.INVISIBLE);
                setValuePick(game.gameId, game.idHome);
                setPick(gHome, 1);
            }
        });

        // A non-numeric inning leaves 0, which counts as not past the first inning.
        int inning = 0;
        if(game.inPlay){
            try {
                inning = Integer.parseInt(game.inning);
            }catch (Exception e){}
        }

        // Picking is closed once the game is finished, a pick is already stored, or play has
        // passed the first inning; in those cases the counts are fetched instead of offering a
        // choice.
        if(game.fin || getValuePick(game.gameId) || (game.inPlay && inning > 1)) {
            rlay_selec.setVisibility(View.INVISIBLE);
            rlay_graph.setVisibility(View.INVISIBLE);
            // Starts the fetch chain with the away count; awayRes then asks for the home count,
            // and setData runs once both are known.
            getPicks(gAway, 2);
            setMyPick();
        }else{
            // Open game with no pick: the selection stays visible and the chart waits for a tap.
            rlay_graph.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }

    /**
     * Shows the stored pick for this game by looking up its team. Any failure, including no stored
     * pick (get(0) on an empty result throws), hides the image and shows a no-pick message in
     * English or Spanish.
     */
    public void setMyPick() {
        try {
            Picks myPick = Picks.find(Picks.class,"game_id = ?", game.gameId).get(0);
            Teams team = Teams.find(Teams.class,"team_id = ?", myPick.teamId).get(0);
            ImageLoader.getInstance().displayImage(TEAMS+team.imgName, myPickImg);
            txtMyPick.setText(team.teamCity+" "+team.teamName);
        }catch (Exception e){
            myPickImg.setVisibility(View.GONE);

            // The language code, e.g. "es" for Spanish.
            String currentLanguage = Locale.getDefault().getLanguage();
            if(!currentLanguage.equals("es")) {
                txtMyPick.setText("You don't have pick por this match");
            }else{
                txtMyPick.setText("No tienes pronóstico para este partido");
            }
        }
    }

    /**
     * Turns the two counts into whole percentages of their sum. For example, resAway 3 and resHome
     * 1 give 100/4 = 25 per vote, so the bars are 75 and 25, with labels ending "3 of 4" and "1 of
     * 4".
     */
    private void setData() {

        float resAwayF = 0;
        float resHomeF = 0;

        // Skips the division when both counts are 0, leaving both bars at 0 instead of dividing by
        // zero.
        if(resAway > 0 || resHome > 0) {
            resAwayF = resAway * ( 100 / (float) ( resAway + resHome) );
            resHomeF = resHome * ( 100 / (float) ( resAway + resHome) );
        }

        yVals1.add(new BarEntry(Math.round(resAwayF), 0));
        yVals2.add(new BarEntry(Math.round(resHomeF), 1));

        ArrayList<String> xVals = new ArrayList<String>();


        int total = resAway + resHome;
        xVals.add(mTeams[0]+" "+ resAway +" "+context.getString(R.string.of)+" "+ total);
        xVals.add(mTeams[1]+" "+ resHome +" "+context.getString(R.string.of)+" "+ total);

        BarDataSet set1 = new BarDataSet(yVals1, game.awayTeam+" %");
        set1.setColor(Utils.getColor(R.color.away));
        BarDataSet set2 = new BarDataSet(yVals2, game.homeTeam+" %");
        set2.setColor(Utils.getColor(R.color.home));

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);
        dataSets.add(set2);

        BarData data = new BarData(xVals, dataSets);

        chart.setDescription("");
        chart.setDrawValueAboveBar(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setEnabled(false);

        // setData is reached from the network threads, so the chart data, visibility and text
        // changes are posted to the UI thread.
        context.runOnUiThread(new Runnable() {
            public void run() {
                chart.setData(data);
                rlay_graph.setVisibility(View.VISIBLE);
                rlay_selec.setVisibility(View.INVISIBLE);
                nameCard.setText(context.getString(R.string.picks_users));
            }
        });
    }

    /**
     * Stores the away count; if the home count is still -1 it requests that, otherwise both are
     * known and the chart is drawn. Runs on a network thread.
     */
    public void awayRes(int res){
        resAway = res;
        if(resHome == -1) {
            String gHome = game.dateTime + "_" + game.origPos +"_"+ game.idHome;
            getPicks(gHome, 1);
        }else{
            setData();
        }
    }

    /**
     * Mirror of awayRes: stores the home count and either requests the away count or draws the
     * chart.
     */
    public void homeRes(int res){
        resHome = res;
        if(resAway == -1) {
            String gAway = game.dateTime + "_" + game.origPos +"_"+ game.idAway;
            getPicks(gAway, 2);
        }else{
            setData();
        }
    }

    /**
     * Reads the counter for key on a new thread, with 0 as getCounterUrl's second argument. The
     * integer "Value" field of the JSON reply goes to homeRes when type is 1, or to awayRes
     * otherwise.
     */
    public void getPicks(final String key, final int type) {

        Thread threadGet = new Thread(new Runnable() {
            public @Override
            void run() {
                try {
                    CloseableHttpClient httpclient = HttpClientBuilder.create().build();
                    String cUrl = Utils.getCounterUrl(key, 0);
                    HttpGet httpget = new HttpGet(cUrl);

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseString = httpclient.execute(httpget, responseHandler);
                    httpclient.close();
                    Log.i("responseJson", responseString);
                    JSONObject jObject = new JSONObject(responseString);
                    int count = jObject.getInt("Value");

                    if(type == 1) {
                        homeRes(count);
                    }else{
                        awayRes(count);
                    }
                } catch (Exception e) {

                    // Any HTTP or JSON failure is only logged, so the matching res field stays -1
                    // and the chart is never shown.
                    Log.i("errorResponse", String.valueOf(e.getMessage()));
                }
            }
        });

        threadGet.start();
    }

    /**
     * Same request and reply handling as getPicks, but with 1 as getCounterUrl's second argument.
     * The returned count feeds awayRes or homeRes, which then fetches the other team and draws the
     * chart.
     */
    public void setPick(final String key, final int type) {

        Thread threadPost = new Thread(new Runnable() {
            public @Override
            void run() {
                try {
                    CloseableHttpClient httpclient = HttpClientBuilder.create().build();
                    String cUrl = Utils.getCounterUrl(key, 1);
                    HttpGet httpget = new HttpGet(cUrl);

                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String responseString = httpclient.execute(httpget, responseHandler);
                    httpclient.close();
                    Log.i("responseJson", responseString);

                    JSONObject jObject = new JSONObject(responseString);
                    int count = jObject.getInt("Value");

                    if(type == 1) {
                        homeRes(count);
                    }else {
                        awayRes(count);
                    }

                } catch (Exception e) {
                    // A failed request is only logged; the local pick is already saved and the
                    // chart stays hidden.
                    Log.i("errorResponse", String.valueOf(e.getMessage()));
                }
            }
        });

        threadPost.start();
    }

    /**
     * True when at least one Picks row exists for gameId; an empty result makes get(0) throw,
     * which is caught and leaves picks null.
     */
    public boolean getValuePick(String gameId){
        boolean band = false;
        Picks picks = null;
        try{
            picks = Picks.find(Picks.class,"game_id = ?", gameId).get(0);
        }catch (Exception e){}

        if(picks != null) {
            band = true;
        }

        return band;
    }

    /**
     * Saves the pick with the selected date, then refreshes the MyPicksAdapter list and this
     * panel's pick display. Called from the tap handlers on the UI thread before the counter is
     * bumped.
     */
    public void setValuePick(String gameId, String teamId){

        Picks pick = new Picks();
        pick.gameId = gameId;
        pick.teamId = teamId;
        pick.date = Utils.getSelectDate(context);
        pick.save();
        MyPicksAdapter.mPicks.setPicks();

        setMyPick();
    }
}
