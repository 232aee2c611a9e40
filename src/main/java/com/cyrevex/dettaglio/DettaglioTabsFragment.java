/*
 * Hosts the match detail screen as six swipeable tabs that share one Match. onCreateView reads the
 * Match and an optional start tab from the arguments. It builds DettaglioPagerAdapter on the child
 * fragment manager and attaches it to the ViewPager, and the TabLayout then takes its titles from
 * getPageTitle. Every page change after setup calls collapsePanel on the host, so the host
 * activity must be an ActivityDettaglio.
 */
package com.cyrevex.dettaglio;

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
import com.cyrevex.data.Match;

public class DettaglioTabsFragment extends Fragment {

    private DettaglioPagerAdapter dettaglioPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_dettaglio, container, false);

        Match detail = (Match)getArguments().getSerializable("dati_dettaglio");
        // Defaults to 0, the overview tab; valid values are 0 to 5, for example 4 opens the info
        // tab.
        int tabSelezionato = getArguments().getInt("tab_selezionato", 0);

        ViewPager mViewPager = (ViewPager)view.findViewById(R.id.container);
        dettaglioPagerAdapter = new DettaglioPagerAdapter(getChildFragmentManager(), detail);

        mViewPager.setAdapter(dettaglioPagerAdapter);
        if (tabSelezionato != 0) {
            mViewPager.setCurrentItem(tabSelezionato);
        }
        // Registered after setCurrentItem, so the initial jump to tabSelezionato does not collapse
        // the panel.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((ActivityDettaglio)getActivity()).collapsePanel();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        TabLayout tabLayout = view.findViewById(R.id.tabs);
        // Links tabs to pages; tab labels come from the adapter's getPageTitle in page order.
        tabLayout.setupWithViewPager(mViewPager);

        return view;

    }

    private class DettaglioPagerAdapter extends FragmentPagerAdapter {

        MatchOverviewFragment overviewTab;
        MatchLineupFragment lineupTab;
        MatchDetailFragment eventsTab;
        MatchStatsFragment statsTab;
        DettaglioInfoFragment infoTab;
        WebVideoFragment videoTab;


        /**
         * All six tab fragments are built here from the same Match, and getItem hands back these
         * same instances rather than new ones.
         */
        public DettaglioPagerAdapter(FragmentManager fm, Match detail) {
            super(fm);

            overviewTab = MatchOverviewFragment.newInstance(detail);
            lineupTab = MatchLineupFragment.newInstance(detail);

            eventsTab = MatchDetailFragment.newInstance(detail);

            statsTab = MatchStatsFragment.newInstance(detail);

            infoTab  = DettaglioInfoFragment.newInstance(detail);

            videoTab = WebVideoFragment.newInstance(detail);
        }

        @Override
        public Fragment getItem(int position) {

            // getItem is called to instantiate the fragment for the given page.
            switch(position)    {
                case 0:
                    return overviewTab;
                case 1:
                    return lineupTab;
                case 2:
                    return eventsTab;

                case 3:
                    return statsTab;

                case 4:
                    return infoTab;

                case 5:
                    return videoTab;

                default:
                    return overviewTab;
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles must stay in the same order as getItem, or tabs would be labelled with
            // another page's name.
            switch(position) {

                case 0:
                    return getString(R.string.tab_overview);

                case 1:
                    return getString(R.string.tab_lineup);

                case 2:
                    return getString(R.string.tab_events);

                case 3:
                    return getString(R.string.tab_stats);

                case 4:
                    return getString(R.string.tab_info);

                case 5:
                    return getString(R.string.tab_videos);

                default:
                    return getString(R.string.tab_overview);
            }
        }

        @Override
        public int getCount() {
            // Must match the number of cases in getItem and getPageTitle; a larger count would
            // show extra overview pages.
            return 6;
        }
    }
}
