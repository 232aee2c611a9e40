/*
 * Shows one player's match statistics. The activity takes a serialized PlayerEntry from the intent
 * extras, titles the toolbar with its name, and fills a vertical container with rows built at run
 * time. populateStats walks a fixed sequence, appending section headers and label/value rows, so
 * the on-screen order is the code order. The container field must be bound in onCreate before
 * populateStats runs, since every row is added to it.
 */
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

    /**
     * Vertical LinearLayout holding every header and statistic row; it is null until onCreate
     * binds it, so populateStats must not run earlier.
     */
    private LinearLayout container;

    /**
     * Funzione che popola le statistiche non appena viene creata l'interfaccia
     *
     * @param entry L'oggetto {@link PlayerEntry}
     */
    private void populateStats(PlayerEntry entry) {
        // Intestazione
        View section = getLayoutInflater().inflate(2131492935, container, false);
        // The lookup is scoped to the just-inflated view, so each header and row edits its own
        // TextViews, not ones already in the container.
        TextView txt = (TextView) section.findViewById(R.id.sectionTitle);
        // An int argument to setText is taken as a string resource id, not as text to show.
        txt.setText(2131820701);
        // Views are inflated with attachToRoot false, so they get the container's layout params
        // but appear only when addView appends them; appending at the end keeps the sections in
        // code order.
        container.addView(section);

        // Section
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        // The same section layout is reused for each header; only the title differs.
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.giornata_stats_recap);
        container.addView(section);

        // Nome e cognome
        View infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        // Both row layouts must define descrizione_field and value_field, or findViewById returns
        // null and the setText calls below throw.
        TextView descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        TextView val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_nome_cognome);
        // entry.name is passed as a CharSequence; a null name shows as an empty field.
        val.setText(entry.name);
        // Each row is a fresh inflation and nothing is reused, so calling populateStats twice
        // would add every row a second time.
        container.addView(infoStats);

        // Numero di maglia
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        // Within each section, rows alternate between formazione_field and formazione_field_alt,
        // always starting with formazione_field after a header; a new row takes the layout
        // opposite to the one above it to keep the pattern.
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_numero_maglia);
        // shirtNumber is a String and goes directly to setText, unlike the int fields wrapped in
        // String.valueOf.
        val.setText(entry.shirtNumber);
        container.addView(infoStats);

        // Minuti giocati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_minuti_giocati);
        // String.valueOf turns the int into text; passing the int directly would select the
        // setText(int) overload and look it up as a resource id, failing or showing an unrelated
        // string.
        val.setText(String.valueOf(entry.minutesPlayed));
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
        // Counters are shown as plain integers with no formatting or units; a value of 0 shows as
        // 0.
        val.setText(String.valueOf(entry.goals));
        container.addView(infoStats);

        // Fantaassist
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fantassist);
        val.setText(String.valueOf(entry.assists));
        container.addView(infoStats);

        // Gol subiti
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.goals_subiti);
        val.setText(String.valueOf(entry.goalsConceded));
        container.addView(infoStats);

        // Rigori sbagliati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_rigori_sbagliati);
        val.setText(String.valueOf(entry.missedPenalties));
        container.addView(infoStats);

        // Tiri in porta
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_tiri_porta);
        val.setText(String.valueOf(entry.shotsOnTarget));
        container.addView(infoStats);

        // Shots-off-target row; its label is passed as a raw int, which setText treats as a string
        // resource id.
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(2131820698);
        val.setText(String.valueOf(entry.shotsOffTarget));
        container.addView(infoStats);


        // Cartellini rossi
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_cartellini_rossi);
        val.setText(String.valueOf(entry.redCards));
        container.addView(infoStats);

        // Ammonizioni
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.ammonizioni);
        val.setText(String.valueOf(entry.yellowCards));
        container.addView(infoStats);

        // Section - Rank
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.player_rank);
        container.addView(section);

        // Passaggi
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_passaggi);
        val.setText(String.valueOf(entry.passes));
        container.addView(infoStats);

        // Completati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        // Unlike the other labels, this one is a literal CharSequence, so setText shows it as is
        // in every locale.
        descr.setText("Completati");
        // Each accurate counter gets its own row right after its total, with no ratio computed: 40
        // passes and 32 completed show as 40 and 32, not as a percentage.
        val.setText(String.valueOf(entry.passesAccurate));
        container.addView(infoStats);

        // Cross
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_cross);
        val.setText(String.valueOf(entry.crosses));
        container.addView(infoStats);

        // Cross completati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_cross_completati);
        val.setText(String.valueOf(entry.crossesAccurate));
        container.addView(infoStats);

        // Lanci
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_lanci);
        val.setText(String.valueOf(entry.throughBalls));
        container.addView(infoStats);

        // Sostituzioni
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_sostituzioni);
        val.setText(String.valueOf(entry.substitutions));
        container.addView(infoStats);

        // Section - Identikit
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.identikit);
        container.addView(section);

        // Tackle
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_tackles);
        val.setText(String.valueOf(entry.tackles));
        container.addView(infoStats);

        // Contrasti
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_contrasti);
        // The contrasti label shows entry.blocks and, in the next row, salvataggi shows
        // entry.clearances; labels and field names do not share wording, so these pairings are
        // fixed only here.
        val.setText(String.valueOf(entry.blocks));
        container.addView(infoStats);

        // Salvataggi
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_salvataggi);
        val.setText(String.valueOf(entry.clearances));
        container.addView(infoStats);

        // Intercetti
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_intercetti);
        val.setText(String.valueOf(entry.interceptions));
        container.addView(infoStats);

        // Section - Statistiche
        section = getLayoutInflater().inflate(R.layout.section, container, false);
        txt = (TextView) section.findViewById(R.id.sectionTitle);
        txt.setText(R.string.statistics);
        container.addView(section);

        // Parate
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_parate);
        val.setText(String.valueOf(entry.saves));
        container.addView(infoStats);

        // Rigori parati
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_rigori_parati);
        val.setText(String.valueOf(entry.savedPenalties));
        container.addView(infoStats);

        // Falli commessi
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_falli_commessi);
        val.setText(String.valueOf(entry.foulsCommitted));
        container.addView(infoStats);

        // Falli subiti
        infoStats = getLayoutInflater().inflate(R.layout.formazione_field_alt, container, false);
        descr = (TextView) infoStats.findViewById(R.id.descrizione_field);
        val = (TextView) infoStats.findViewById(R.id.value_field);
        descr.setText(R.string.fragment_formazioni_giocatore_falli_subiti);
        val.setText(String.valueOf(entry.foulsDrawn));
        // This is the last row; a row appended after it would use formazione_field to continue the
        // alternation.
        container.addView(infoStats);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain container_stats, while the toolbar is optional given the null
        // check below.
        setContentView(R.layout.activity_giocatore_dettaglio);

        // getExtras returns null when the intent carries no extras, leaving entry null.
        Bundle x = getIntent().getExtras();
        PlayerEntry entry = null;
        // Recuperiamo tutti i valori dal bundle.
        if (x != null) {
            // The extra must hold a PlayerEntry stored as Serializable; any other type fails this
            // cast with ClassCastException, and a missing key gives null.
            entry = (PlayerEntry) x.getSerializable("dati_formazione_giocatore");
        }


        // Imposta la toolbar non appena l'interfaccia viene creata.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);

        // Without a toolbar in the layout the screen still fills its statistics but shows no title
        // or back arrow.
        if (myToolbar != null) {
            myToolbar.setTitle(entry.name);
            this.setSupportActionBar(myToolbar);

            // Mostra la freccia "indietro"
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Navigation clicks go to onBackPressed, so the arrow returns to the previous screen
            // like the back key.
            myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Aggiunge i dati recuperati dall'API al contenitore delle statistiche
        container = (LinearLayout) findViewById(R.id.container_stats);

        // Runs after container is bound just above; swapping the two lines would add rows to a
        // null container.
        populateStats(entry);
    }
}
