package com.cyrevex.giocatore;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;
import com.cyrevex.data.PlayerEntry;

public class GiocatoreFormazioneActivity extends AppCompatActivity {

    private LinearLayout container;

    /**
     * Funzione che popola le statistiche non appena viene creata l'interfaccia
     *
     * @param entry L'oggetto {@link PlayerEntry}
     */
    private void populateStats(PlayerEntry entry) {
        // Intestazione
        View section = getLayoutInflater().inflate(2131492935, container, false);
        TextView txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(2131820701);
        container.addView(section);

        // Section
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.giornata_stats_recap);
        container.addView(section);

        // Totale
        View infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        TextView descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        TextView val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.total);
        // The "total" row shows entry.name as its value.
        val.setText(entry.name);
        container.addView(infoStats);

        // Presenze
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.presenze);
        // presenze is passed directly to setText, unlike the other fields wrapped in
        // String.valueOf.
        val.setText(entry.presenze);
        container.addView(infoStats);

        // Fantavoto
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fantavoto_mv);
        // Numeric fields go through String.valueOf so setText(int) is not taken as a resource id.
        val.setText(String.valueOf(entry.fantavotoMv));
        container.addView(infoStats);

        // Section - Bonus/Malus
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.bonus_mal);
        container.addView(section);

        // Fantagol
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fantagol);
        val.setText(String.valueOf(entry.fantagol));
        container.addView(infoStats);

        // Fantaassist
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fantassist);
        val.setText(String.valueOf(entry.fantassist));
        container.addView(infoStats);

        // Gol subiti
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.goals_subiti);
        val.setText(String.valueOf(entry.goalsSubiti));
        container.addView(infoStats);

        // Assist subiti
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.assist_subiti);
        val.setText(String.valueOf(entry.assistSubiti));
        container.addView(infoStats);

        // Porta inviolata
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.clean_net);
        val.setText(String.valueOf(entry.cleanNet));
        container.addView(infoStats);

        // Rows alternate formazione_field and formazione_field_alt layouts, giving striped rows;
        // keep the alternation when inserting rows.
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(2131820698);
        val.setText(String.valueOf(entry.cleanNetConGoal));
        container.addView(infoStats);


        // Autogol
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.autogoal);
        val.setText(String.valueOf(entry.autogoal));
        container.addView(infoStats);

        // Ammonizioni
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.ammonizioni);
        val.setText(String.valueOf(entry.ammonizioni));
        container.addView(infoStats);

        // Section - Rank
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.player_rank);
        container.addView(section);

        // Match Disputati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.match_disputati);
        val.setText(String.valueOf(entry.matchDisputati));
        container.addView(infoStats);

        // Completati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText("Completati");
        val.setText(String.valueOf(entry.completati));
        container.addView(infoStats);

        // % Completati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText("% "+getString(R.string.magrio));
        // Percent values get a " %" suffix appended to the number.
        val.setText(String.valueOf(entry.magrioPercent) + " %");
        container.addView(infoStats);

        // Da capovolgere
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.capovolti);
        val.setText(String.valueOf(entry.capovolti));
        container.addView(infoStats);

        // % Da capovolgere
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText("% "+getString(R.string.maggiore));
        val.setText(String.valueOf(entry.maggiorePercent) + " %");
        container.addView(infoStats);

        // Distanza Totale
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.distance_total);
        val.setText(String.valueOf(entry.distanceTotal));
        container.addView(infoStats);

        // Section - Identikit
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.identikit);
        container.addView(section);

        // Altezza
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.altezza);
        val.setText(String.valueOf(entry.altezza));
        container.addView(infoStats);

        // Peso
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.weight);
        val.setText(String.valueOf(entry.weight));
        container.addView(infoStats);

        // Valore di mercato
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.market_value);
        val.setText(String.valueOf(entry.marketValue));
        container.addView(infoStats);

        // Nazionalità
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.nationality);
        val.setText(String.valueOf(entry.nationality));
        container.addView(infoStats);

        // Section - Statistiche
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.statistics);
        container.addView(section);

        // xG
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.xG);
        val.setText(String.valueOf(entry.xG));
        container.addView(infoStats);

        // xA
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.xA);
        val.setText(String.valueOf(entry.xA));
        container.addView(infoStats);

        // xGp
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.xGp);
        val.setText(String.valueOf(entry.xGp));
        container.addView(infoStats);

        // FM
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fm);
        val.setText(String.valueOf(entry.fm));
        container.addView(infoStats);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_giocatore_dettaglio);

        // The entry comes serialized in the extras under "dati_formazione_giocatore"; without it
        // entry stays null and the name lookup below fails.
        Bundle x = getIntent().getExtras();
        PlayerEntry entry = null;
        // Recuperiamo tutti i valori dal bundle.
        if (x != null) {
            entry = (PlayerEntry) x.getSerializable("dati_formazione_giocatore");
        }


        // Imposta la toolbar non appena l'interfaccia viene creata.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        if (myToolbar != null) {
            myToolbar.setTitle(entry.name);
            this.setSupportActionBar(myToolbar);

            // Mostra la freccia "indietro"
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Aggiunge i dati recuperati dall'API al contenitore delle statistiche
        container = (LinearLayout) findViewById(R.id.container_stats);

        populateStats(entry);
    }
}
