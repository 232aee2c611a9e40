/*
 * Shows one team's screen. It reads the team id, name and Twitter account from the launching
 * intent and uses the name as the toolbar title. It hosts a SquadraTabsFragment that receives the
 * id and the account as arguments. The options menu is tailored only when the team matches the
 * favourite-team id in the default preferences: the calendar item is shown and one item of the
 * push on/off pair is made visible according to the stored flag. onOptionsItemSelected relies on
 * the MenuItem references captured during menu creation and on the shared prefs field, so the push
 * items must go through onCreateOptionsMenu before they can be selected.
 */
package com.cyrevex.squadra;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.cyrevex.R;
import com.cyrevex.calendar.CalendarReminders;
import com.cyrevex.push.PushNotificationManager;

public class ActivitySquadra extends AppCompatActivity
{
    /**
     * Assigned in onCreateOptionsMenu only in the favourite-team branch; otherwise they remain
     * null.
     */
    private MenuItem pushOnItem = null;
    private MenuItem pushOffItem = null;

	private String teamId;
    private String teamName;
    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String twitterAccount = "";
    /**
     * Default shared preferences: read for the favourite team id and the push flag, written when a
     * push item is toggled.
     */
    private SharedPreferences prefs;


    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_squadra);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Intent intent = getIntent();
        if (intent != null) {
            teamId = intent.getStringExtra("DATI_S_ID_SQUADRA");
            teamName = intent.getStringExtra("DATI_S_SQUADRA");
            twitterAccount = intent.getStringExtra("DATI_S_ACCOUNT_TWITTER");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Without a toolbar in the layout, no support action bar is installed, and the up arrow
        // and title are skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (teamName != null)
                getSupportActionBar().setTitle(teamName);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The navigation arrow acts exactly like the back button.
                    onBackPressed();
                }
            });
        }
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change the FragmentManager restores the fragment under this tag,
        // so a new pager and its arguments are created only on first launch.
        SquadraTabsFragment fragment = (SquadraTabsFragment)fm.findFragmentByTag("PAGER_SQUADRA");

        if (fragment == null) {
            fragment = new SquadraTabsFragment();

            //Passo i dati ricevuti al fragment
            Bundle arguments = new Bundle();
            arguments.putString("DATI_S_ID_SQUADRA", teamId);
            arguments.putString("DATI_S_ACCOUNT_TWITTER", twitterAccount);
            fragment.setArguments(arguments);

            // Uses the same tag as the lookup above, so this add happens once.
            fm.beginTransaction().add(R.id.vp_match_pager, fragment, "PAGER_SQUADRA").commit();
        }
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getMenuInflater();
        // Visibility is changed here only for the favourite team; for any other team the items
        // keep whatever the menu resource declares.
        mi.inflate(R.menu.fragment_notifiche, menu);
        MenuItem calendar = menu.findItem(R.id.action_calendar);

        // An empty string is the default when no favourite has been saved.
        String favTeamId = prefs.getString("pref_ext_idsquadrapreferita", "");
        if (teamId.equals(favTeamId)) {
            calendar.setVisible(true);
            pushOnItem = menu.findItem(R.id.action_push_on);
            pushOffItem = menu.findItem(R.id.action_push_off);

            // Exactly one of the pair is visible: when the flag is true the off item is offered,
            // and when it is false the on item is offered.
            boolean state = prefs.getBoolean("pref_squadra_preferita_pushtwitter", false);
            if (state) {
                pushOnItem.setVisible(false);
                pushOffItem.setVisible(true);
            } else {
                pushOnItem.setVisible(true);
                pushOffItem.setVisible(false);
            }
        }
        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_calendar:
            {
                // The dialog receives the name and id that were read from the intent.
                new CalendarReminders(this).showFetchDialog(teamName, teamId);
            }
            return true;
            case R.id.action_push_on:
            {
                boolean updateServer = true;
                // Sends the stored favourite id rather than teamId, with updateServer true here
                // and false in the off branch. The saved flag and the item swap keep the menu
                // consistent with what onCreateOptionsMenu reads next time.
                PushNotificationManager.updateTwitterTopics(updateServer, prefs.getString("pref_ext_idsquadrapreferita", ""), "");
                prefs.edit().putBoolean("pref_squadra_preferita_pushtwitter", true).apply();
                pushOnItem.setVisible(false);
                pushOffItem.setVisible(true);
                Toast.makeText(this, getString(R.string.push_on), Toast.LENGTH_SHORT).show();
            }
            return true;
            case R.id.action_push_off:
            {
                boolean updateServer = false;
                PushNotificationManager.updateTwitterTopics(updateServer, prefs.getString("pref_ext_idsquadrapreferita", ""), "");
                prefs.edit().putBoolean("pref_squadra_preferita_pushtwitter", false).apply();
                pushOnItem.setVisible(true);
                pushOffItem.setVisible(false);
                Toast.makeText(this, getString(R.string.push_off), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        // Unhandled items, including the home button, fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
