/*
 * Builds the pitching-matchup view for one game. The constructor looks the game up once, and
 * getView inflates a fresh layout and stores its child views in fields. It fills in each pitcher's
 * name, ERA and win-loss line, and shows or hides the pitcher photos depending on
 * DetailActivity.showImg. It also wires three clicks: each photo area opens a player page, and the
 * button requests preview data and then opens PreviewActivity. Each getView call replaces the
 * stored view fields, so they refer to the most recently built view.
 */
package com.sellanix.scorebox.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellanix.scorebox.DetailActivity;
import com.sellanix.scorebox.PreviewActivity;
import com.sellanix.scorebox.R;
import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.UpdateInfo;
import com.sellanix.scorebox.service.PreviewService;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PreviewAdapter {

    /**
     * Each instance keeps its own activity and game; the click handlers read game when clicked.
     */
    Activity context;
    String gameId;
    Game game;

    /**
     * Photo addresses are built as this prefix, the pitcher code and ".jpg"; code "123" gives
     * "url_logo123.jpg".
     */
    static String urlPitcher = "url_logo";

    TextView txtPitcherAway,txtPitcherHome,txtIPAway,txtIPHome,txtWinAway, txtWinHome;
    ImageView thumbnailHome, thumbnailAway;
    Button btnGetPreview;
    LinearLayout lin_imgHome, lin_imgAway;

    public PreviewAdapter(Activity activity, String game_id) {
        context = activity;
        gameId = game_id;
        // Looked up once here; all text and every click handler read this same object.
        game = Utils.getGameItem(gameId);
    }

    public View getView() {

        LayoutInflater layotuInflater = context.getLayoutInflater();
        View view = layotuInflater.inflate(R.layout.preview_layout, null, false);

        txtPitcherAway = (TextView) view.findViewById(R.id.txtPitcherAway);
        txtPitcherHome = (TextView) view.findViewById(R.id.txtPitcherHome);
        txtIPAway = (TextView) view.findViewById(R.id.txtIPAway);
        txtIPHome = (TextView) view.findViewById(R.id.txtIPHome);
        txtWinAway = (TextView) view.findViewById(R.id.txtWinAway);
        txtWinHome = (TextView) view.findViewById(R.id.txtWinHome);

        thumbnailHome = (ImageView) view.findViewById(R.id.thumbnailHome);
        thumbnailAway = (ImageView) view.findViewById(R.id.thumbnailAway);
        btnGetPreview = (Button) view.findViewById(R.id.btnGetPreview);
        lin_imgHome = (LinearLayout) view.findViewById(R.id.lin_imgHome);
        lin_imgAway = (LinearLayout) view.findViewById(R.id.lin_imgAway);

        // When the flag is off, both thumbnails are set to GONE and no image is requested.
        if (DetailActivity.showImg) {
            // A name of "-" skips the load, and the thumbnail keeps whatever the layout gives it.
            if (!game.pitcherHomeName.equals("-"))
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(
                                urlPitcher + game.pitcherHomeCode + ".jpg",
                                thumbnailHome);
                    }
                });

            if (!game.pitcherAwayName.equals("-"))
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(
                                urlPitcher + game.pitcherAwayCode + ".jpg",
                                thumbnailAway);
                    }
                });
        } else
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thumbnailHome.setVisibility(View.GONE);
                    thumbnailAway.setVisibility(View.GONE);
                }
            });

        // Values get labels, so an ERA of "3.12" shows as "ERA: 3.12" and a record of "10-4" as
        // "W-L: 10-4".
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtPitcherAway.setText(game.pitcherAwayName);
                txtPitcherHome.setText(game.pitcherHomeName);
                txtIPAway.setText("ERA: " + game.pitcherAwayEra);
                txtIPHome.setText("ERA: " + game.pitcherHomeEra);
                txtWinAway.setText("W-L: " + game.pitcherAwayStat);
                txtWinHome.setText("W-L: " + game.pitcherHomeStat);
            }
        });

        // Opens the away pitcher's page by appending pitcherAwayCode to the player address and
        // sending an ACTION_VIEW intent from the clicked view's context.
        lin_imgAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://m.mlb.com/player/"+ game.pitcherAwayCode));
                v.getContext().startActivity(i);
            }
        });

        lin_imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://m.mlb.com/player/"+ game.pitcherHomeCode));
                v.getContext().startActivity(i);
            }
        });

        btnGetPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("linkPreview",game.linkPreview);

                // Uses the date held in the "selectDate" update record and the current year to
                // request the preview before PreviewActivity starts; that activity receives only
                // the title and gameId extras.
                UpdateInfo updateSelect = Utils.getUpdateItem("selectDate");
                PreviewService previewService = new PreviewService(context, game.gameId);
                previewService.getPreviewXml(Utils.getCurrentYear(),updateSelect.date,game.gameId);

                Intent intent = new Intent(v.getContext(), PreviewActivity.class);
                // Title form: the preview string, ": ", then "Away @ Home".
                intent.putExtra("title", context.getString(R.string.preview) + ": " + game.awayTeam + " @ " + game.homeTeam);
                intent.putExtra("gameId", game.gameId);
                v.getContext().startActivity(intent);
            }
        });

        return view;
    }
}
