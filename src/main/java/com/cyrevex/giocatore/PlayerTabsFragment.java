/*
 * Hosts the player screen's three tabs. onCreateView reads the player id from the arguments,
 * builds a TabsAdapter and binds it to the ViewPager, then links the TabLayout so that the tab
 * titles come from getPageTitle. The adapter creates the info, statistics and match-log fragments
 * once and hands out the same instances after that.
 */
package com.cyrevex.giocatore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.google.android.material.tabs.TabLayout;

public class PlayerTabsFragment extends Fragment {

    private ViewPager viewPager;
    private String playerId = "";
    private TabsAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_player_tabs, container, false);

        Bundle bundle = getArguments();
        // Defaults to an empty id when the key is missing; getArguments itself must not return
        // null.
        playerId = bundle.getString("dati_idgiocatore", "");

        // ViewPager: gestore delle diverse pagine
        viewPager = (ViewPager) view.findViewById(R.id.playerscreen_viewPager);
        // The adapter uses the child fragment manager, so the pages live and die with this fragment.
        adapter = new TabsAdapter(getChildFragmentManager(), playerId);
        viewPager.setAdapter(adapter);

        // TabLayout: la sequenza di tab in alto
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.playerscreen_tabs);
        // setupWithViewPager builds one tab per adapter page, titled by getPageTitle, and keeps
        // tab selection and swiping in step.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    /********************************************************************************************************************
     * CLASS TABSADAPTER
     * Adattatore delle diverse schermate della sequenza
     *******************************************************************************************************************/

    private class TabsAdapter extends FragmentPagerAdapter {

        // Riferimenti utili
        PlayerInfoFragment screenDati;
        PlayerStatsFragment screenStatistiche;
        PlayerMatchLogFragment screenMatchLog;

        /**
         * All three pages are built eagerly with the same player id and then reused; a new
         * adapter, with new pages, is made each time onCreateView runs.
         */
        public TabsAdapter(FragmentManager fm, String playerId) {
            super(fm);

            // Creo le schermate una sola volta
            screenDati = PlayerInfoFragment.newInstance(playerId);
            screenStatistiche = PlayerStatsFragment.newInstance(playerId);
            screenMatchLog = PlayerMatchLogFragment.newInstance(playerId);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the info, statistics and match-log pages; any other
            // position falls back to the info page.
            switch (position) {
                case 0: return screenDati;
                case 1: return screenStatistiche;
                case 2: return screenMatchLog;
            }
            return screenDati;
        }

        @Override
        public int getCount() {
            // Must equal the number of cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the outer fragment's getString, so the fragment must be attached when the
            // tabs are built; an unknown position gets tab_default_title.
            switch (position) {
                case 0: return getString(R.string.player_data);
                case 1: return getString(R.string.player_statistics);
                case 2: return getString(R.string.player_match_log);
            }
            return getString(R.string.tab_default_title);
        }
    }

}
