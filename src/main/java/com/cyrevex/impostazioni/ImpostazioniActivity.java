/*
 * Shows the main settings screen. The layout's toolbar, if present, becomes the action bar with an
 * up arrow that acts as Back, and a MainSettingsFragment fills the container.
 */
package com.cyrevex.impostazioni;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;

public class ImpostazioniActivity extends AppCompatActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so that vector drawables referenced by the layout inflated
        // next can load through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.impostazioni_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // replace is used instead of add, so when onCreate runs again after recreation the
        // restored fragment is swapped out rather than a second one stacked on it.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.impostazioni_fragment_container, new MainSettingsFragment())
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
