package com.cyrevex.squadra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.NameTranslator;

/**
 * Team info tab. It reads the team id and the Twitter flag from its arguments and fills a set of
 * labels from a TeamInfo result.
 */
public class TeamInfoFragment extends Fragment
{

    // Metodi on() ---
//region Metodi on() ---

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View v = inflater.inflate( R.layout.fragment_squadra_tab_squadra, container, false );

        //=====================
        //Recupero id della squadra
        //=====================
//region Recupero id della squadra

        this.teamId = getArguments().getString("dati_idsquadra");

//endregion Recupero id della squadra


        //=====================
        //Eventuale flag contenente la presenza del twitter
        //=====================
//region Eventuale flag contenente la presenza del twitter
        boolean twitter = false;
        // Set by SquadraTabsFragment's adapter. When false, the president label is hidden below.
        twitter = getArguments().getBoolean( "dati_b_twitter", false );
//endregion Eventuale flag contenente la presenza del twitter


        //=====================
        //Riferimento componenti grafici
        //=====================
//region Riferimento componenti grafici

        this.pb = v.findViewById( R.id.progressBar );

        this.tvTeamName = v.findViewById( R.id.faSquadraInfoTxtName );

        this.tvCoach = v.findViewById( R.id.faSquadraInfoTxtTrainer );

        this.tvCity = v.findViewById( R.id.faSquadraInfoTxtCity );

        this.imgLogo = v.findViewById( R.id.faSquadraInfoImgLogo );

        this.tvBudget = v.findViewById( R.id.faSquadraInfoTxtBudget );

        this.tvPresident = v.findViewById( R.id.faSquadraInfoTxtPresident );
        // Se non c'è il twitter, nasconde il presidente
        if( !twitter ){ this.tvPresident.setVisibility( View.GONE ); }

        this.tvCapacity = v.findViewById( R.id.faSquadraInfoTxtCapacity );

        this.tvYear = v.findViewById( R.id.faSquadraInfoTxtYear );

        this.tvWebsite = v.findViewById( R.id.faSquadraInfoTxtWebsite );

        this.tvPhone = v.findViewById( R.id.faSquadraInfoTxtPhone );

        this.tvSurface = v.findViewById( R.id.faSquadraInfoTxtSurface );

        this.tvSponsor = v.findViewById( R.id.faSquadraInfoTxtSponsor );

        this.tvStadium = v.findViewById( R.id.faSquadraInfoTxtStadium );

        this.tvAddress = v.findViewById( R.id.faSquadraInfoTxtAddress );

        this.tvEmail = v.findViewById( R.id.faSquadraInfoTxtEmail );

        this.tvError = v.findViewById( R.id.faSquadraInfoError );

        this.infoRowFirst = v.findViewById( R.id.faSquadraTeamRowFirst );
        this.infoRowSecond = v.findViewById( R.id.faSquadraTeamRowSecond );
        this.infoRowThird = v.findViewById( R.id.faSquadraTeamRowThird );

//endregion Riferimento componenti grafici



        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Loading starts here, after onCreateView has found every view, because showTeamInfo
        // writes to those views.
        super.onViewCreated( view, savedInstanceState );

        //=====================
        //Esegue l'aggiornamento
        //=====================
//region Esegue l'aggiornamento

        this.loadTeamInfo();

//endregion Esegue l'aggiornamento
    }

//endregion Metodi on() ---



    // Classi e variabili ---
//region Classi e variabili ---

    private String teamId;

    private TextView tvError,tvTeamName,tvCoach,tvCity,tvBudget,tvPresident,tvCapacity,tvYear,tvWebsite,tvPhone;
    private TextView tvSurface,tvSponsor,tvStadium,tvAddress,tvEmail;

    private ProgressBar pb;
    private ImageView imgLogo;

    private View infoRowFirst,infoRowSecond,infoRowThird;

//endregion Classi e variabili ---


    // CARICA LE INFORMAZIONI DELLA SQUADRA ---
//region CARICA LE INFORMAZIONI DELLA SQUADRA ---

    private void loadTeamInfo()
    {
        // Mostra la progressbar
        this.pb.setVisibility( View.VISIBLE );

        // Crea l'oggetto per recuperare i dati in background
        TeamInfoTask task = new TeamInfoTask(this, true, "xxx");

        // Crea l'url
        String url = LeagueApiConfig.teamUrl.replace("[ID_SQUADRA]", this.teamId);

        // Esegue il task in background
        task.execute(url);
    }

//endregion CARICA LE INFORMAZIONI DELLA SQUADRA ---



    // MOSTRA LE INFORMAZIONI DELLA SQUADRA ---
//region MOSTRA LE INFORMAZIONI DELLA SQUADRA ---

    public synchronized void showTeamInfo(TeamInfo i )
    {
        // Runs for both success and failure. A null result means the load failed.
        this.pb.setVisibility( View.GONE );

        // Controlla i dati
        if( i==null )
        {
            this.tvError.setVisibility( View.VISIBLE );
            this.infoRowFirst.setVisibility( View.GONE );
            this.infoRowSecond.setVisibility( View.GONE );
            this.infoRowThird.setVisibility( View.GONE );

            return;
        }
        else
        {
            this.tvError.setVisibility( View.GONE );
            this.infoRowFirst.setVisibility( View.VISIBLE );
            this.infoRowSecond.setVisibility( View.VISIBLE );
            this.infoRowThird.setVisibility( View.VISIBLE );
        }

        // Visualizza le informazioni ricevute
        this.tvTeamName.setText( i.name );
        if( i.coach ==null || i.coach.isEmpty() )
        { this.tvCoach.setText( R.string.NonDisponibile ); }
        else
        { this.tvCoach.setText( i.coach ); }
        this.tvCity.setText( i.stadiumCity );
        // Logo drawables are named "b_" plus the country id. getIdentifier returns 0 when no such drawable
        // exists, and the catch below then clears the image.
        int iLogoId = getResources().getIdentifier("b_"+ i.countryId, "drawable", getActivity().getPackageName() );
        try
        {
            this.imgLogo.setImageResource( iLogoId );
        }
        catch(Exception ex)
        { this.imgLogo.setImageDrawable( null ); }
        this.tvBudget.setText( NameTranslator.translate( i.countryName,getContext() ) );
        if( i.president ==null || i.president.isEmpty() )
        { this.tvPresident.setText( R.string.NonDisponibile ); }
        else
        { this.tvPresident.setText( i.president ); }
        this.tvCapacity.setText( i.capacity );
        this.tvYear.setText( i.founded );
        this.tvWebsite.setText( i.website );
        this.tvPhone.setText( i.phone );

        // A missing surface shows the not-available text, as the other optional fields do.
        String so = i.surface == null ? this.getResources().getString(R.string.NonDisponibile) : i.surface.toLowerCase();
        String si;
        switch( so )
        {
            // Only these two values (compared in lower case) are translated; any other value is
            // shown lower-cased.
            case "artificial turf":
                si = this.getResources().getString(R.string.ErbaArtificiale);
                break;
            case "grass":
                si = this.getResources().getString(R.string.ErbaNaturale);
                break;
            default:
                si = so;
                break;
        }
        this.tvSurface.setText( si );

        if( i.sponsor ==null || i.sponsor.isEmpty() )
        { this.tvSponsor.setText( R.string.NonDisponibile ); }
        else
        { this.tvSponsor.setText( i.sponsor ); }

        if( i.stadiumName ==null || i.stadiumName.isEmpty() )
        { this.tvStadium.setText( R.string.NonDisponibile ); }
        else
        { this.tvStadium.setText( i.stadiumName ); }

        if( i.stadiumAddress ==null || i.stadiumAddress.isEmpty() )
        { this.tvAddress.setText( R.string.NonDisponibile ); }
        else
        { this.tvAddress.setText( i.stadiumAddress ); }

        if( i.email ==null ||i.email.isEmpty() )
        { this.tvEmail.setText( R.string.NonDisponibile ); }
        else
        { this.tvEmail.setText( i.email ); }
    }

//endregion MOSTRA LE INFORMAZIONI DELLA SQUADRA ---


    // Crea un'istanza del fragment ---
//region Crea un'istanza del fragment ---

    public static TeamInfoFragment newInstance(String idSquadra, boolean twitter )
    {
        TeamInfoFragment fragment = new TeamInfoFragment();

        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString under the same key, which works
        // for a String value.
        args.putSerializable( "dati_idsquadra", idSquadra );
        args.putBoolean("dati_b_twitter", twitter );
        fragment.setArguments( args );

        return fragment;
    }

//endregion Crea un'istanza del fragment ---
}
