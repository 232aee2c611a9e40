/*
 * Builds a dialog with one row per country among the enabled championships, skipping live ones.
 * Each row shows the country's flag and the names of its championships joined by commas, and
 * tapping a row moves the ViewPager to that country's first page. show() fills three parallel
 * lists indexed by row (page position, label, flag id) in a single pass over enabledChampionships.
 * The adapter then reads labels and flags by row position, and the click listener reads pages by
 * the same index.
 */
package com.cyrevex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.data.Championship;
import com.cyrevex.data.ChampionshipRegistry;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Elenca i paesi dei campionati mostrati, ciascuno con la sua bandiera (drawable b_<paese>) e i
 * nomi dei suoi campionati; la scelta di un paese porta il ViewPager alla prima pagina di quel
 * paese.
 */
public class FlagChooserDialog {

    private final MainActivity activity;
    private final ViewPager viewPager;

    public FlagChooserDialog(MainActivity activity, ViewPager viewPager) {
        this.activity = activity;
        this.viewPager = viewPager;
    }

    public void show() {
        // Una voce per paese, nell'ordine delle pagine: la pagina live non ha paese.
        final ArrayList<Integer> pages = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();
        final ArrayList<Integer> flags = new ArrayList<>();
        // Maps each country to its row index, which is the same in labels, flags and pages because
        // the three lists only grow together.
        HashMap<String, Integer> byCountry = new HashMap<>();
        for (int i = 0; i < ChampionshipRegistry.enabledChampionships.size(); i++) {
            Championship championship = ChampionshipRegistry.enabledChampionships.get(i);
            if (championship.isLive)
                continue;
            Integer index = byCountry.get(championship.country);
            // The first championship of a country creates its row and fixes the row's page as i,
            // its index in enabledChampionships. For example, [live, ITA A, ITA B, ENG PL] gives
            // the rows "A, B" with page 1 and "PL" with page 3.
            if (index == null) {
                byCountry.put(championship.country, labels.size());
                pages.add(i);
                labels.add(championship.name);
                // getIdentifier returns 0 when no drawable named b_<country> exists.
                flags.add(activity.getResources().getIdentifier("b_" + championship.country, "drawable", activity.getPackageName()));
            } else {
                labels.set(index, labels.get(index) + ", " + championship.name);
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_item, labels) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Una bandiera mancante (id 0) lascia la riga senza icona.
                row.setCompoundDrawablesWithIntrinsicBounds(flags.get(position), 0, 0, 0);
                // Converts 16 dp to pixels, so a density of 2.0 gives 32 px.
                row.setCompoundDrawablePadding((int) (16 * activity.getResources().getDisplayMetrics().density));
                return row;
            }
        };

        new AlertDialog.Builder(activity)
                .setTitle(R.string.flag_chooser_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position and indexes pages directly. With no
                        // ViewPager, the dialog just closes.
                        if (viewPager != null)
                            viewPager.setCurrentItem(pages.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
