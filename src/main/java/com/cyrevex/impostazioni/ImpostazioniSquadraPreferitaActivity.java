/*
 * Shows the favorite-team settings screen. The toolbar, if found, gets a white title, a subtitle
 * from a string resource and an up arrow that calls onBackPressed, and then a FavoriteTeamFragment
 * fills the container.
 */
package com.cyrevex.impostazioni;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;

public class ImpostazioniSquadraPreferitaActivity extends AppCompatActivity{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazioni_squadra_preferita_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // If the layout has no toolbar, the action bar setup is skipped but the fragment is still
        // shown.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitle(getString(R.string.impostazioni_squadra_preferita_title));
            toolbar.setSubtitleTextColor(Color.parseColor("#dddddd"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // replace leaves only this fragment in the container.
        getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.impostazioni_fragment_container, new FavoriteTeamFragment())
                    .commit();

    }
}
