/*
 * onCreate reads a title and a game id from the launching Intent, then looks up the first stored
 * Preview row for that game id. The row's content is split by lines into a title, a body and an
 * author line. The game's pitcher names and photos fill the lower part of the screen. When the row
 * is missing, waitPreview repeats the same lookup on a timer thread and hands the finished strings
 * to the UI thread through the static context field.
 */
package com.sellanix.scorebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellanix.scorebox.model.Game;
import com.sellanix.scorebox.model.Preview;
import com.sellanix.scorebox.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows a game's preview text and its two pitchers. If no preview is stored yet, it polls storage
 * once a second until one appears or the screen is finishing.
 */
public class PreviewActivity extends AppCompatActivity {
    public TextView title;
    public TextView content;
    /**
     * This is static and set in onCreate. The timer task in waitPreview uses it to reach the UI
     * thread.
     */
    static Activity context;
    TextView txtNameAway;
    TextView txtNameHome;
    TextView txtVS;
    TextView txtAutor;
    ImageView imgAway;
    ImageView imgHome;
    /**
     * This is the prefix for pitcher photo addresses. The pitcher code and ".jpg" are appended to
     * it, so code 123 gives url_logo123.jpg.
     */
    static String urlPitcher = "url_logo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        context = this;

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);

        Intent intent = getIntent();
        String _title = intent.getStringExtra("title");
        String gameId = intent.getStringExtra("gameId");
        // The toolbar title comes from the Intent's title extra, not from a string resource.
        mToolbar.setTitle(_title);

        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));

        SystemBarTintManager mStatusBarManager = new SystemBarTintManager(this);
        mStatusBarManager.setStatusBarTintEnabled(true);
        mStatusBarManager.setTintColor(Utils.getColor(R.color.primary));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        txtNameAway = (TextView) findViewById(R.id.txtNameAway);
        txtNameHome = (TextView) findViewById(R.id.txtNameHome);
        txtVS = (TextView) findViewById(R.id.txtVS);
        txtAutor = (TextView) findViewById(R.id.txtAutor);

        imgAway = (ImageView) findViewById(R.id.imgAway);
        imgHome = (ImageView) findViewById(R.id.imgHome);

        Preview preview = null;
        try {
            // An empty result makes get(0) throw. The empty catch turns that, or any other lookup
            // failure, into a null preview, which sends the flow to waitPreview.
            preview = Preview.find(Preview.class, "game_id = ?", gameId).get(0);
        } catch (Exception ex) {}

        if(preview != null){
            // First line is the title, last non-empty line the author, the rest is the body
            String[] arrContent = preview.content.split("\n");
            String t = arrContent[0];
            title.setText(t);
            String c = "";
            String autor = "";
            // For example, "T\nA\n\nB\nBy X" splits into five parts. Index 2 is blank and skipped,
            // A and B each get a blank line after them in the body, and By X becomes the author.
            // split drops trailing empty lines, but a last line of only spaces leaves the author
            // empty.
            for(int i=1; i<arrContent.length; i++){
                String cad = arrContent[i];
                if(cad.trim().length() > 0) {
                    if (i == arrContent.length - 1) {
                        autor = cad;
                    } else {
                        c += cad + "\n\n";
                    }
                }
            }
            content.setText(c);
            txtAutor.setText(autor);

            // Pitcher names and photo codes come from the Game row with the same id.
            Game game = Utils.getGameItem(gameId);
            txtNameAway.setText(game.pitcherAwayName);
            txtNameHome.setText(game.pitcherHomeName);
            txtVS.setText("VS");

            ImageLoader.getInstance().displayImage(urlPitcher + game.pitcherHomeCode + ".jpg", imgHome);
            ImageLoader.getInstance().displayImage(urlPitcher + game.pitcherAwayCode + ".jpg", imgAway);
        }else{
            // Until a row is found, the views keep their layout defaults.
            waitPreview(gameId);
        }
    }

    /**
     * Runs one lookup after a one-second delay. The parsing matches onCreate's, but the results
     * are handed to a UI-thread Runnable.
     */
    public void waitPreview(final String gameId){
        // Poll every second until the preview is stored
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Preview preview = null;
                try {
                    preview = Preview.find(Preview.class, "game_id = ?", gameId).get(0);
                } catch (Exception ex) {}

                if(preview != null){
                    final String[] arrContent = preview.content.split("\n");
                    String t = arrContent[0];
                    String c = "";
                    String autor = "";
                    for(int i=1; i<arrContent.length; i++){
                        String cad = arrContent[i];
                        if(cad.trim().length() > 0) {
                            if (i == arrContent.length - 1) {
                                autor = cad;
                            } else {
                                c += cad + "\n\n";
                            }
                        }
                    }
                    // c and autor are reassigned in the loop, so the anonymous Runnable cannot
                    // capture them directly, but these final copies can be captured.
                    final String _title = t;
                    final String _content = c;
                    final String _autor = autor;

                    // The Game lookup runs on the timer thread, and only the view updates are
                    // posted.
                    final Game game = Utils.getGameItem(gameId);
                    // Views are changed only on the UI thread, so the results are posted through
                    // the static activity reference.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            title.setText(_title);
                            content.setText(_content);
                            txtAutor.setText(_autor);
                            txtNameAway.setText(game.pitcherAwayName);
                            txtNameHome.setText(game.pitcherHomeName);
                            txtVS.setText("VS");

                            ImageLoader.getInstance().displayImage(urlPitcher + game.pitcherHomeCode + ".jpg", imgHome);
                            ImageLoader.getInstance().displayImage(urlPitcher + game.pitcherAwayCode + ".jpg", imgAway);

                        }
                    });


                }else if (!isFinishing()){
                    // The retries stop once the screen is finishing. Until then, each miss
                    // schedules another one-second lookup.
                    waitPreview(gameId);
                }

            }
        };
        Timer timer = new Timer();
        // One-shot task. The retry is a fresh waitPreview() call from the else branch, with a new
        // Timer each second, until the screen is finishing.
        timer.schedule(timerTask, 1000L);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the preview menu, and returning true makes it shown.
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id){
            // This is the up arrow enabled in onCreate, and it closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so its fonts apply to this screen.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * These lifecycle overrides only call the base class.
     */
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
