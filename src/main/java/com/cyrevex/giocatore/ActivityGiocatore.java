/*
 * Shows a player's screen: it reads the player id and name from the launching intent, installs the
 * toolbar with the name as title and a back arrow, and hosts a PlayerTabsFragment that receives
 * the id through its arguments.
 */
package com.cyrevex.giocatore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;

// Activity usata per il layout delle informazioni relative ai Giocatori.
// Questo layout contiene un fragment con le informazioni del giocatore.

public class ActivityGiocatore extends AppCompatActivity {

    private String playerId, playerName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_fragment);

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent; a null id is still handed to the fragment, and a null
            // name means no title is set.
            playerId = intent.getStringExtra("dati_idgiocatore");
            playerName = intent.getStringExtra("dati_nomegiocatore");
        }

        // Imposta la toolbar non appena l'interfaccia viene creata.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        if (myToolbar != null) {
            this.setSupportActionBar(myToolbar);

            // Mostra la freccia "indietro"
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (playerName != null) {
                getSupportActionBar().setTitle(playerName);
            }

            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The up arrow behaves exactly like the back key here.
                    onBackPressed();
                }
            });
        }

        // On recreation the fragment manager restores the fragment under this tag, so the lookup
        // keeps a second copy from being stacked in the container.
        PlayerTabsFragment f = (PlayerTabsFragment) getSupportFragmentManager().findFragmentByTag("PAGER_GIOCATORE");
        if (f == null) {
            f = new PlayerTabsFragment();
            Bundle args = new Bundle();
            args.putString("dati_idgiocatore", playerId);
            f.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, f, "PAGER_GIOCATORE")
                    .commit();
        }
    }
}
