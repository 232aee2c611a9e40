/*
 * Hosts TweetListFragment for the account passed in the launching intent. It sets the toolbar
 * title from the flow name and adds the fragment only on first creation. It also tracks whether
 * the system bars are hidden. The static fullScreen and adLoaded flags are shared with the
 * fragment, and every immersive-mode call reads them.
 */
package com.cyrevex.twitter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;
import com.cyrevex.utils.AppUtils;

public class TwitterActivity extends AppCompatActivity {

    /**
     * Static, so they hold one value for the whole process; the fragment writes adLoaded, and the
     * system UI listener below writes fullScreen.
     */
    public static boolean fullScreen = false;
    public static boolean adLoaded = false;

    /**
     * Stays "" when the intent has no extras. It becomes null when the extras lack the key. The
     * fragment shows its no-account message in both cases.
     */
    private String twitterAccount = "";

    /**
     * Uses twitterAccount, so it must run after the extras have been read in onCreate.
     */
    private void addTwitterFragment(Intent intent) {
        TweetListFragment fragment = TweetListFragment.newInstance(twitterAccount);
        getSupportFragmentManager().beginTransaction().add(R.id.main_layout, fragment).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.twitter_activity);
        AppUtils.setImmersiveMode(this, true, fullScreen, adLoaded);

        String flowName = null;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            twitterAccount = extras.getString("DATI_ACCOUNT_TWITTER");
            flowName = extras.getString("DATI_NOME_FLUSSO");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);

        if (toolbar != null) {
            if (flowName != null)
                toolbar.setTitle(flowName);

            toolbar.setSubtitle(getString(R.string.tool_bar_twitter));
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed ();
                }
            });
        }

        // After recreation the fragment manager restores the earlier fragment itself, so adding
        // one again would stack a second list.
        if (savedInstanceState == null) {
            addTwitterFragment (getIntent ());
        }

        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // Only the fullscreen flag is tested: cleared means the bars are visible and
                // fullScreen becomes false, set means true.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    /**
                     * The system bars are visible.
                     * Uscita dalla modalita' a tutto schermo
                     */
                    fullScreen = false;
                } else {
                    fullScreen = true;
                }
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus, immersive mode is applied again with the current
        // shared flags.
        if (hasFocus) {
            AppUtils.setImmersiveMode(this, true, fullScreen, adLoaded);
        }
    }

}
