/*
 * Hosts four standings pages for one season in a ViewPager with matching tabs: team table, top
 * scorers, top assists and cards. The season id and an optional page selector come from the
 * arguments. The adapter creates all four page fragments up front for that season and hands them
 * out by position, while the TabLayout takes its labels from getPageTitle.
 */
package com.cyrevex.classifica;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.cyrevex.R;

public class StandingsTabsFragment extends Fragment {
    /**
     * Si occupa del caricamento e della visualizzazione delle pagine della classifica.
     */
    private ViewPager mViewPager; // finestra di scorrimento delle pagine
    private StandingsPagerAdapter mSezioneAdapter;
    private String mIdStagione; // id della stagione
    private int mTipoClassifica; // tipo di statistica da mostrare: con 2 si apre la seconda pagina

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_viewpager,container,false);
        // Missing arguments default to an empty season id and type 1, which leaves the pager on
        // the first page.
        this.mIdStagione = this.getArguments().getString("DATI_S_ID_STAGIONE","");
        this.mTipoClassifica = this.getArguments().getInt("DATI_I_TIPO_STATISTICA",1);
        this.mViewPager = (ViewPager) view.findViewById(R.id.container);
        // With four pages, an offscreen limit of 3 keeps every page alive once created, so swiping
        // between tabs does not rebuild page views.
        this.mViewPager.setOffscreenPageLimit(3);
        // Set up the ViewPager with the sections adapter.
        this.mSezioneAdapter = new StandingsPagerAdapter(getChildFragmentManager(),this.mIdStagione);
        mViewPager.setAdapter(mSezioneAdapter);
        TabLayout schedeClassifica=(TabLayout) view.findViewById(R.id.tabs);
        // Runs after setAdapter, so the tabs are created at once from the adapter's count and
        // titles.
        schedeClassifica.setupWithViewPager(mViewPager);
        // Type 2 selects index 1, the top scorers page, since positions count from 0.
        if (this.mTipoClassifica==2)
            mViewPager.setCurrentItem(1);
        return view;
    }

    private class StandingsPagerAdapter extends FragmentPagerAdapter {
        /**
         * The fragmento carica la classifica squadre.
         */
        StandingsFragment classificaFragment;

        TopScorersFragment classificaMarcatoriFragment;

        TopAssistsFragment classificaAssistmenFragment;

        CardsFragment classificaCartelliniFragment;

        /**
         * All four fragments are created eagerly for the given season and then reused; getItem
         * never constructs new ones.
         */
        public StandingsPagerAdapter(FragmentManager fm, String id_stagione) {
            super(fm);
            // crea i fragment delle pagine per la stagione indicata
            this.classificaFragment = StandingsFragment.newInstance(id_stagione);
            this.classificaMarcatoriFragment = TopScorersFragment.newInstance(id_stagione);
            this.classificaAssistmenFragment = TopAssistsFragment.newInstance(id_stagione);
            this.classificaCartelliniFragment = CardsFragment.newInstance(id_stagione);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragmento for the given page.
            switch (position) {
                case 0:
                    return this.classificaFragment;
                case 1:
                    return this.classificaMarcatoriFragment;
                case 2:
                    return this.classificaAssistmenFragment;
                case 3:
                    return this.classificaCartelliniFragment;
            }
            // Positions outside 0 to 3 fall back to the standings fragment, as getPageTitle does
            // with its title.
            return this.classificaFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.classifica);
                case 1:
                    return getString(R.string.classifica_marcatori);
                case 2:
                    return getString(R.string.classifica_assistmen);
                case 3:
                    return getString(R.string.classifica_cartellini);
            }
            return getString(R.string.classifica);
        }

        /**
         * The count of 4 must match the cases handled in getItem and getPageTitle.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }
    }
}
