package com.cyrevex.squadra;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrevex.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

/**
 * Hosts the team screen: a ViewPager of team tabs, with an optional Twitter tab and a banner ad
 * that both depend on the Twitter account argument.
 */
public class SquadraTabsFragment extends Fragment
{

    // Metodi on() ---
//region Metodi on() ---

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // This is the onCreate of the parent class, not onCreateView; it is called a second time
        // here with the same state.
        super.onCreate( savedInstanceState );

        View v = inflater.inflate(R.layout.fragment_squadra_tabs, container, false );

        // INIZIALIZZAZIONE COMPONENTI ---
//region INIZIALIZZAZIONE COMPONENTI ---

        // RECUPERA I PARAMETRI ---
//region RECUPERA I PARAMETRI ---

        this.teamId = getArguments().getString("DATI_S_ID_SQUADRA", "");

        // Read before the pager adapter is built, because the adapter's constructor reads this
        // field to decide whether the Twitter tab exists.
        this.twitterAccount = getArguments().getString("DATI_S_ACCOUNT_TWITTER", "");

//endregion RECUPERA I PARAMETRI ---

        // CONFIGURA IL VIEWPAGER ---
//region CONFIGURA IL VIEWPAGER ---

        this.viewPager = v.findViewById( R.id.viewPager );

        // Uses the child fragment manager, so the tab fragments are held by this fragment.
        this.pagerAdapter = new SquadraPagerAdapter( getChildFragmentManager(), this.teamId );

        this.viewPager.setAdapter( this.pagerAdapter );

//endregion CONFIGURA IL VIEWPAGER ---

        // CONFIGURA IL TABLAYOUT ---
//region CONFIGURA IL TABLAYOUT ---

        TabLayout tabLayout = (TabLayout) v.findViewById( R.id.tabs );

        // Tab titles come from the adapter's getPageTitle, so the adapter must be set on the pager
        // before this call.
        tabLayout.setupWithViewPager( this.viewPager );

//endregion CONFIGURA IL TABLAYOUT ---

//endregion INIZIALIZZAZIONE COMPONENTI ---

        // CONFIGURA GLI ANNUNCI ---
//region CONFIGURA GLI ANNUNCI ---

        this.setupAds();

//endregion CONFIGURA GLI ANNUNCI ---

        return v;
    }


//endregion Metodi on() ---


    // Classi e variabili ---
//region Classi e variabili ---

    private String teamId;
    private String twitterAccount="";
    private ViewPager viewPager;
    private SquadraPagerAdapter pagerAdapter;

    private AdView adView = null;
    private AdRequest adRequest;

//endregion Classi e variabili ---


    // ================================================================
    // METODI PER LA CREAZIONE DEGLI ANNUNCI (BANNERS)
    // ================================================================
    // Metodi per la creazione degli annunci ---
//region Metodi per la creazione degli annunci  ---

    private void setupAds( )
    {

        //=====================
        //Controlla se mostrare o meno gli annunci
        //=====================
//region Controlla se mostrare o meno gli annunci

        if( this.twitterAccount!=null && !this.twitterAccount.isEmpty() )
        {
            // Mostra gli annunci solo se c'è il twitter
        }
        else
        {
            // No Twitter account means no ads: the method returns before any AdRequest is built or
            // any ad view is looked up.
            return;
        }
//endregion Controlla se mostrare o meno gli annunci


        if(this.adView!=null)
        {

            // A second call with an ad view already found just shows it again and skips building a
            // new request and listener.
            this.adView.setVisibility( View.VISIBLE );
            return;
        }


        //=====================
        //Crea la AdRequest
        //=====================
//region Crea la AdRequest

        AdRequest.Builder builder = new AdRequest.Builder();
        // Devices added here get test ads instead of live ones. The strings are device hashes and
        // are kept exactly as given.
        builder.addTestDevice("5C830BCDC6E6B71A0193C2440245E301");
        builder.addTestDevice("6D0B4B7CAABE4FE5A55979751454AD1D");
        builder.addTestDevice("8159619DED02117EE4E1831BEF83C31F");
        builder.addTestDevice("1506814BAE89A52184C33A5C44CB2DEF");
        builder.addTestDevice("9B58AECA60BBBB9FDA0C8F9748769F67");
        builder.addTestDevice("FBA57CEDDA2D99D6C3186A257C2FE5D1");
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adRequest = builder.build();

//endregion Crea la AdRequest


        //=====================
        //Recupera il riferimento alla view
        //=====================
//region Recupera il riferimento alla view

        this.adView = getActivity().findViewById(R.id.adView);

//endregion Recupera il riferimento alla view


        if (this.adView != null && this.adRequest != null )
        {
            this.adView.setAdListener( new AdListener()
            {
                @Override
                public void onAdFailedToLoad( int i )
                {
                    // On failure the banner is hidden so it leaves no empty space. The callbacks
                    // use the field, so it must stay non-null once set.
                    adView.setVisibility( View.GONE );
                    Log.i("FragmentSquadra", "ADV: ADMOB: onAdFailedToLoad" );
                }

                @Override
                public void onAdLoaded()
                {
                    adView.setVisibility( View.VISIBLE );
                }
            });

            //=====================
            //Carica l'annuncio
            //=====================
//region Carica l'annuncio

            this.adView.loadAd( this.adRequest );
//endregion Carica l'annuncio
        }

    }

//endregion Metodi per la creazione degli annunci  ---



    // Classe interna che rappresenta il pager ---
//region Classe interna che rappresenta il pager ---

    private class SquadraPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Fixed in the constructor. getCount, getItem and getPageTitle all branch on it, so the
         * tab order depends on it.
         */
        private boolean hasTwitter;

        TwitterFeedFragment twitterFragment;
        TeamInfoFragment infoFragment;
        PlayersFragment playersFragment;
        MatchListFragment matchesFragment;
        TeamStatsFragment statsFragment;
        SquadTransfersFragment transfersFragment;

        public SquadraPagerAdapter(FragmentManager fm, String teamId)
        {
            super(fm);

            // Same rule as setupAds: a null or empty account means no Twitter tab, and then no ads
            // either.
            this.hasTwitter = true;
            if( SquadraTabsFragment.this.twitterAccount==null || SquadraTabsFragment.this.twitterAccount.isEmpty() )
            { this.hasTwitter = false; }

            if( this.hasTwitter )
            {
                this.twitterFragment = TwitterFeedFragment.newInstance( SquadraTabsFragment.this.twitterAccount );
            }
            // The flag is passed on so the info tab can hide the president row when there is no
            // Twitter tab.
            this.infoFragment = TeamInfoFragment.newInstance( teamId, this.hasTwitter );
            this.playersFragment = PlayersFragment.newInstance( teamId );
            this.matchesFragment = MatchListFragment.newInstance( teamId );
            this.statsFragment = TeamStatsFragment.newInstance( teamId );
            this.transfersFragment = SquadTransfersFragment.newInstance( teamId );
        }

        /**
         * Six tabs with Twitter first, otherwise five. This must match the index branches in
         * getItem and getPageTitle.
         */
        @Override
        public int getCount()
        {
            if( this.hasTwitter )
            { return 6; }
            else
            { return 5; }
        }

        /**
         * Every tab fragment is created once in the constructor and returned here. Any index out
         * of range falls back to the info tab.
         */
        @Override
        public Fragment getItem(int position)
        {
            if( this.hasTwitter )
            {
                // Se c'è il twitter
                if( position==0 ){ return this.twitterFragment; }
                else if( position==1 ){ return this.infoFragment; }
                else if( position==2 ){ return this.playersFragment; }
                else if( position==3 ){ return this.matchesFragment; }
                else if( position==4 ){ return this.statsFragment; }
                else if( position==5 ){ return this.transfersFragment; }
                else
                { return this.infoFragment; }
            }
            else
            {
                // Se non c'è il twitter
                if( position==0 ){ return this.infoFragment; }
                else if( position==1 ){ return this.playersFragment; }
                else if( position==2 ){ return this.matchesFragment; }
                else if( position==3 ){ return this.statsFragment; }
                else if( position==4 ){ return this.transfersFragment; }
                else
                { return this.infoFragment; }
            }
        }

        /**
         * Titles follow the same index order as getItem. With Twitter, index 0 is "Seguici" and
         * every other index shifts by one.
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            if( this.hasTwitter )
            {
                // Se c'è il twitter
                if( position==0 )
                { return getString(R.string.Seguici); }
                else if( position==1 )
                { return getString(R.string.Informazioni); }
                else if( position==2 )
                { return getString(R.string.Squadra); }
                else if( position==3 )
                { return getString(R.string.Partite); }
                else if( position==4 )
                { return getString(R.string.Statistiche); }
                else if( position==5 )
                { return getString(R.string.Calciomercato); }
                else
                { return getString(R.string.Informazioni); }
            }
            else
            {
                // Se non c'è il twitter
                if( position==0 )
                { return getString(R.string.Informazioni); }
                else if( position==1 )
                { return getString(R.string.Squadra); }
                else if( position==2 )
                { return getString(R.string.Partite); }
                else if( position==3 )
                { return getString(R.string.Statistiche); }
                else if( position==4 )
                { return getString(R.string.Calciomercato); }
                else
                { return getString(R.string.Informazioni); }
            }
        }
    }

//endregion Classe interna che rappresenta il pager ---



}
