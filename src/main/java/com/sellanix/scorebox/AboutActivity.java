/*
 * Loads a web page into this screen's WebView, with the "title" and "url" extras supplying the
 * toolbar text and the address. The toolbar and the status bar are tinted with the primary colour,
 * and the up arrow closes the screen. Fonts are applied through the Calligraphy wrapper placed on
 * the base context.
 */
package com.sellanix.scorebox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.sellanix.scorebox.util.Utils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the page given in the "url" extra under a toolbar titled with the "title" extra.
 */
public class AboutActivity extends AppCompatActivity {

    WebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Intent intent = getIntent();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        mToolbar.setTitle(intent.getStringExtra("title"));
        setSupportActionBar(mToolbar);
        mToolbar.setBackgroundColor(Utils.getColor(R.color.primary));
        SystemBarTintManager mStatusBarManager = new SystemBarTintManager(this);
        mStatusBarManager.setStatusBarTintEnabled(true);
        mStatusBarManager.setTintColor(Utils.getColor(R.color.primary));
        // getSupportActionBar is only non-null after setSupportActionBar above, so this call has
        // to stay below it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.webview);
        webView.loadUrl(intent.getStringExtra("url"));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to whichever screen started this one, instead of rebuilding a
                // parent from the manifest.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void attachBaseContext(Context newBase) {
        // The context is wrapped here, before onCreate inflates the layout, so that the views get
        // the Calligraphy fonts.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }
}
