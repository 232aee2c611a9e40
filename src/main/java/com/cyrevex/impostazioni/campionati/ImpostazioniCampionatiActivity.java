/*
 * Lets the user reorder and show or hide every championship except the first registry entry, and
 * saves the result when the screen is paused. onCreate copies registry entries 1 to the end into
 * leagues. move swaps neighbours in that list, while a checkbox writes enabled straight into the
 * shared Championship object; both set changed. onPause passes leagues to
 * LeagueApiConfig.saveLeagues only when changed is set, then clears it.
 */
package com.cyrevex.impostazioni.campionati;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.cyrevex.R;
import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.impostazioni.LeagueApiConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ordine e visibilità dei campionati: una casella per mostrare o nascondere ciascuno e due frecce
 * per spostarlo. All'uscita, se qualcosa è cambiato, la lista si salva con LeagueApiConfig.saveLeagues
 * e la schermata principale ricostruisce le sue pagine.
 */
public class ImpostazioniCampionatiActivity extends AppCompatActivity {
    // I campionati senza la voce 0 (Live), che resta sempre prima
    private List<Championship> leagues = new ArrayList<>();
    /**
     * Set by move and by any checkbox change, cleared after a save; a toggle that is later undone
     * still counts as a change.
     */
    private boolean changed = false;
    private LeaguesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazioni_campionati_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitle(getString(R.string.impostazioni_campionati_title));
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

        // The size check keeps subList(1, size) valid, since with an empty registry subList(1, 0)
        // would throw; copying into leagues makes swaps reorder only this list, not the registry.
        if (ChampionshipRegistry.championships.size() > 1)
            leagues.addAll(ChampionshipRegistry.championships.subList(1, ChampionshipRegistry.championships.size()));
        adapter = new LeaguesAdapter();
        ListView list = findViewById(R.id.impostazioni_campionati_lista);
        list.setAdapter(adapter);
    }

    @Override
    public void onPause() {
        // Saving on pause covers every way of leaving the screen; clearing changed prevents a
        // second save on a later pause with no new edits.
        if (changed) {
            LeagueApiConfig.saveLeagues(leagues, PreferenceManager.getDefaultSharedPreferences(this));
            changed = false;
        }
        super.onPause();
    }

    private void move(int position, int to) {
        // Out-of-range targets are ignored, e.g. moving item 0 up asks for -1 and does nothing;
        // the arrows are also disabled at both ends.
        if (to < 0 || to >= leagues.size()) return;
        Collections.swap(leagues, position, to);
        changed = true;
        // Redraws every row, so each getView binds its listeners to the position the row has after
        // the swap.
        adapter.notifyDataSetChanged();
    }

    private class LeaguesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return leagues.size();
        }

        @Override
        public Championship getItem(int position) {
            return leagues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id, so after a move an id follows the row, not the championship.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.impostazioni_campionati_item, parent, false);
            final Championship c = getItem(position);
            CheckBox visible = convertView.findViewById(R.id.impostazioni_campionati_visibile);
            ImageButton up = convertView.findViewById(R.id.impostazioni_campionati_su);
            ImageButton down = convertView.findViewById(R.id.impostazioni_campionati_giu);
            // A recycled row still carries the listener of the championship it showed before;
            // removing it first stops setChecked from changing that old championship's enabled and
            // setting changed.
            visible.setOnCheckedChangeListener(null);
            visible.setText(c.name);
            visible.setChecked(c.enabled);
            visible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    c.enabled = isChecked;
                    changed = true;
                }
            });
            up.setEnabled(position > 0);
            up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: a row at position 3 swaps entries 3 and 2.
                    move(position, position - 1);
                }
            });
            down.setEnabled(position < leagues.size() - 1);
            down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    move(position, position + 1);
                }
            });
            return convertView;
        }
    }
}
