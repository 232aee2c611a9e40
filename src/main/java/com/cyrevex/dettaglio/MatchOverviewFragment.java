/*
 * Builds the match overview tab from the Match in the fragment arguments. The detail request
 * starts when the view is created and again on every pull-to-refresh. showDetails takes a
 * DetailedMatch and rebuilds one vertical LinearLayout. It clears the layout and lets the host
 * activity bind the match, then adds event rows, or one status row when there are no events,
 * followed by a weather card and a lineup card when that data exists. addEvent turns each
 * MatchEvent into a row whose layout depends on its kind and order code, and adds click handlers
 * that open a site link after a confirmation dialog or open a player page. The refresh indicator
 * is the only state shared between the request and the result.
 */
package com.cyrevex.dettaglio;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrevex.R;
import com.cyrevex.data.DetailedMatch;
import com.cyrevex.data.Match;
import com.cyrevex.data.MatchEvent;
import com.cyrevex.giocatore.ActivityGiocatore;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.ImageLoadTask;

// fragment che mostra gli eventi, il meteo e la formazione della partita
public class MatchOverviewFragment extends Fragment implements DettaglioTab {
    /**
     * Read from the arguments in onCreateView; its score field is the value put into every request
     * URL, and its statusCode chooses how many URLs are fetched.
     */
    private Match matchData;
    /**
     * Set in onCreateView, so loadData checks it for null before using it.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * The list that every row is added to; showDetails empties it before each rebuild.
     */
    private LinearLayout container;

    /**
     * Null until onCreateView runs; the cast there throws ClassCastException if the fragment is
     * hosted by any other activity type.
     */
    private ActivityDettaglio activity;

    /**
     * The framework recreates fragments through this no-argument constructor, so the match data
     * has to travel in the arguments Bundle set by newInstance.
     */
    public MatchOverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Expects arguments set by newInstance; getArguments() returns null for a fragment built any
     * other way, and the next call would then throw.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dettaglio_partita, container, false);

        // Taken here and kept, because showDetails calls bindMatch and bindMinute on the host
        // activity.
        activity = (ActivityDettaglio)getActivity();
        // The key must match the one written in newInstance.
        matchData = (Match)getArguments().getSerializable("dati_dettaglio");

        // The same refresh layout id is used by the statistics tab's layout.
        swipeRefresh = (SwipeRefreshLayout)v.findViewById(R.id.detailListContainer3);
        // this. is needed because the container parameter of this method hides the field of the
        // same name.
        this.container = (LinearLayout)v.findViewById(R.id.container);

        // A pull calls loadData again, which starts a new request; the rows already shown stay
        // until showDetails clears them.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        return v;
    }

    /**
     * Loading starts here rather than in onCreateView, so swipeRefresh and container are already
     * set when the request begins.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs again each time the view is recreated, so every new view sends its own request.
        loadData();
    }

    /**
     * Match is stored with putSerializable, so it must be Serializable and a copy of it reaches
     * the fragment.
     */
    public static MatchOverviewFragment newInstance(Match datiPartita) {
        MatchOverviewFragment fragment = new MatchOverviewFragment();

        // aggiungo della variabile da passare al fragment
        Bundle args = new Bundle();
        // Read back in onCreateView under the same key.
        args.putSerializable("dati_dettaglio", datiPartita);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Starts the request for the match detail. The refresh indicator is turned on here and turned
     * off in showDetails, or here when there is no score.
     */
    private void loadData(){
        // mostro la finestra di attesa
        if (swipeRefresh != null)
            swipeRefresh.setRefreshing(true);

        // Without a score no task is started, and the refresh indicator set just above is
        // cleared at the end.
        if(matchData.score != null) {
            // An ongoing match asks for two URLs, the match detail and the TV stations; any other
            // status passes null as the second URL. In both templates each "[ID_PARTITA]" is
            // replaced by score, so a score of "123" turns ".../[ID_PARTITA]" into ".../123".
            if (Match.isOngoing(matchData.statusCode)){
                // recupero dettaglio partita
                new MatchDetailTask(this, true, "xxx").execute(
                        LeagueApiConfig.matchUrl.replace("[ID_PARTITA]", matchData.score),
                        LeagueApiConfig.tvStationsUrl.replace("[ID_PARTITA]", matchData.score));
            } else {
                // recupero dettaglio partita
                new MatchDetailTask(this, true, "xxx").execute(
                        LeagueApiConfig.matchUrl.replace("[ID_PARTITA]", matchData.score), null);
            }
        } else if (swipeRefresh != null)
            swipeRefresh.setRefreshing(false);
    }

    /**
     * synchronized so that two results cannot rebuild the list at once. A null result stops the
     * spinner and keeps the rows already shown. Otherwise the list is cleared and rebuilt. Any
     * exception during the build ends it silently, leaving the rows added so far.
     */
    public synchronized void showDetails(DetailedMatch matchDetails) {

        // fermo la finestra di attesa
        swipeRefresh.setRefreshing(false);

        // controllo se ha recuperato dei dati
        if (matchDetails == null)
            return;

        // Every step from here to the end, including the host activity calls, runs inside this
        // try.
        try {
            // se la griglia di partite contiene già dati la svuoto
            if (container != null && container.getChildCount()>0)
                container.removeAllViews();

            // Binds the match data on the host activity before any row is built here.
            activity.bindMatch(matchDetails);

            // se sono disponibili gli eventi li aggiungo, altrimenti mostro lo stato della partita
            if (matchDetails.events != null && matchDetails.events.size() != 0) {
                // Each flag limits its header to one insertion, placed just before the first event
                // that meets its condition. For example, with hasStarted, extraTime and penalties
                // all true, non-empty round, venueCity and time, and events with side 10, 60 and
                // 100, all three headers go in before the side-10 event, in first-half,
                // extra-time, penalties order.
                boolean firstHalfHeaderAdded = false;
                boolean extraTimeHeaderAdded = false;
                boolean penaltiesHeaderAdded = false;

                // scorro gli eventi della partita
                for (MatchEvent matchEvent : matchDetails.events) {
                    // se la partita è iniziata aggiungo l'intestazione del primo tempo
                    if (!firstHalfHeaderAdded && matchDetails.hasStarted && matchEvent.side <= 45 && matchDetails.round != null && !matchDetails.round.isEmpty()) {
                        // visualizzo l'intestazione del primo tempo
                        addEvent(new MatchEvent(99, "", getString(R.string.first_half), "", matchDetails.round, -1, "", null));
                        // Set only after the header is added, so a match that has not started or
                        // has an empty round gets no first-half header.
                        firstHalfHeaderAdded = true;
                    }

                    // se previsto il tempo supplementare
                    if (!extraTimeHeaderAdded && matchDetails.extraTime && matchEvent.side <= 90 && matchDetails.venueCity != null && !matchDetails.venueCity.isEmpty()) {
                        // visualizzo l'intestazione dei tempi supplementari
                        addEvent(new MatchEvent(99, "", getString(R.string.extraTime), "", matchDetails.venueCity, -1, "", null));
                        // The extra-time header text comes from venueCity and is shown only when
                        // extraTime is set and venueCity is non-empty.
                        extraTimeHeaderAdded = true;
                    }

                    // se previsti i rigori
                    if (!penaltiesHeaderAdded && matchDetails.penalties && matchEvent.side <= 120 && matchDetails.time != null && !matchDetails.time.isEmpty()) {
                        // visualizzo l'intestazione dei rigori
                        addEvent(new MatchEvent(99, "", getString(R.string.penaltyShootout), "", matchDetails.time, -1, "", null));
                        // The penalties header text comes from time and is shown only when
                        // penalties is set and time is non-empty.
                        penaltiesHeaderAdded = true;
                    }

                    // aggiungo l'evento al relativo contenitore
                    addEvent(matchEvent);
                }
            }else{
                // creo la riga e la aggiungo alla griglia
                View v = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_stato, container, false);
                // Shown only when the events list is null or empty.
                TextView matchStatus = v.findViewById(R.id.matchStatus);
                // Status codes map as 0 not started, 3 ended, 10 postponed; any other value, such
                // as 5, reads as in progress.
                if(matchDetails.statusCode == 0)
                    matchStatus.setText(getString(R.string.not_started));
                else  if(matchDetails.statusCode == 3)
                    matchStatus.setText(getString(R.string.end));
                else  if(matchDetails.statusCode == 10)
                    matchStatus.setText(getString(R.string.postponed));
                else
                    matchStatus.setText(getString(R.string.in_progress));
                // The status row takes the place of the event rows, so the list always has at
                // least one row before the weather card.
                container.addView(v);
            }

            // bindMinute runs after the event rows are built, whether or not any events were
            // present.
            activity.bindMinute(matchDetails);

            // controllo se sono disponibili i dati meteo
            if (matchDetails.stats != null) {
                // Inflated for any non-null stats, but added to the list only if at least one
                // field below sets verified.
                View v = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_meteo, container, false);

                // se è disponibile la condizioni le imposto
                boolean verified = false;
                // A non-empty description counts as weather data even when it matches none of the
                // strings below.
                if (matchDetails.stats.description != null && !matchDetails.stats.description.equals("")) {
                    // The comparisons are exact and case-sensitive, so "Rain" or "light rain"
                    // leave condition null.
                    String condition = null;
                    if (matchDetails.stats.description.equals("clear sky"))
                        condition = getString(R.string.clear_sky);
                    if (matchDetails.stats.description.equals("few clouds"))
                        condition = getString(R.string.few_clouds);
                    if (matchDetails.stats.description.equals("scattered clouds"))
                        condition = getString(R.string.scattered_clouds);
                    if (matchDetails.stats.description.equals("broken clouds"))
                        condition = getString(R.string.broken_clouds);
                    if (matchDetails.stats.description.equals("shower rain"))
                        condition = getString(R.string.shower_rain);
                    if (matchDetails.stats.description.equals("rain"))
                        condition = getString(R.string.rain);
                    if (matchDetails.stats.description.equals("thunderstorm"))
                        condition = getString(R.string.thunderstorm);
                    if (matchDetails.stats.description.equals("snow"))
                        condition = getString(R.string.snow);
                    if (matchDetails.stats.description.equals("mist"))
                        condition = getString(R.string.mist);

                    // When no string matched, weatherDetails keeps the text from its layout.
                    if (condition != null)
                        ((TextView) v.findViewById(R.id.weatherDetails)).setText(condition);

                    // Setting verified here, even with no translation, is enough to add the card.
                    verified = true;

                    // The icon loads only inside the description branch, so a missing description
                    // also means no icon.
                    if (matchDetails.stats.iconUrl != null && !matchDetails.stats.iconUrl.equals("")) {
                        // The second argument passed to ImageLoadTask is left as it stands.
                        ImageView iconaMeteo = v.findViewById(R.id.weatherIcon);

                        new ImageLoadTask(iconaMeteo, 0).execute(matchDetails.stats.iconUrl);

                        // The view's tag holds the icon URL that was just requested.
                        iconaMeteo.setTag(matchDetails.stats.iconUrl);
                    }

                } else {
                    // Only the condition card is hidden; the other cards are still checked on
                    // their own.
                    v.findViewById(R.id.weatherCard).setVisibility(View.GONE);
                }

                // visualizzo la temperatura
                if (matchDetails.stats.temperature != null && !matchDetails.stats.temperature.equals("")) {
                    // The unit suffix is added only when a unit is given. For example, "18" with
                    // "celsius" becomes "18 °C", "64" with "F" becomes "64 °F", and any unit other
                    // than CELSIUS gives °F. With no unit the raw text is shown.
                    String temperatura = matchDetails.stats.temperature;
                    if (matchDetails.stats.temperatureUnit != null && !matchDetails.stats.temperatureUnit.equals("")) {
                        if (matchDetails.stats.temperatureUnit.equalsIgnoreCase("CELSIUS")) {
                            temperatura += " °C";
                        } else {
                            temperatura += " °F";
                        }
                    }

                    ((TextView) v.findViewById(R.id.temperatureDetails)).setText(temperatura);

                    // Temperature alone is enough to add the weather card.
                    verified = true;
                } else {
                    // Humidity, pressure, wind speed and wind direction below each follow this
                    // rule: the value is shown as given, with no unit added, and an empty field
                    // hides only its own card.
                    v.findViewById(R.id.temperatureCard).setVisibility(View.GONE);
                }

                // visualizzo l'umidità
                if (matchDetails.stats.humidity != null && !matchDetails.stats.humidity.equals("")) {
                    ((TextView) v.findViewById(R.id.humidityDetails)).setText(matchDetails.stats.humidity);

                    // Like the fields after it, this sets verified on its own.
                    verified = true;
                } else {
                    v.findViewById(R.id.humidityCard).setVisibility(View.GONE);
                }

                // visualizzo la pressione
                if (matchDetails.stats.pressure != null && !matchDetails.stats.pressure.equals("")) {
                    ((TextView) v.findViewById(R.id.pressureDetails)).setText(matchDetails.stats.pressure);

                    verified = true;
                } else {
                    v.findViewById(R.id.pressureCard).setVisibility(View.GONE);
                }

                // visualizzo la velocita vento
                if (matchDetails.stats.windSpeed != null && !matchDetails.stats.windSpeed.equals("")) {
                    ((TextView) v.findViewById(R.id.windSpeedDetails)).setText(matchDetails.stats.windSpeed);

                    verified = true;
                } else {
                    v.findViewById(R.id.windSpeedCard).setVisibility(View.GONE);
                }

                // visualizzo la direzione del vento
                if (matchDetails.stats.windDegrees != null && !matchDetails.stats.windDegrees.equals("")) {
                    ((TextView) v.findViewById(R.id.windDegreesDetails)).setText(matchDetails.stats.windDegrees);

                    verified = true;
                } else {
                    v.findViewById(R.id.windDegreesCard).setVisibility(View.GONE);
                }

                // se ho trovato dei dati valido
                if (verified)
                    container.addView(v);
            }

            // controllo se è disponibile la formazione
            if (matchDetails.lineup != null) {
                // Inflated for any non-null lineup, but added only when at least one player row is
                // built.
                View v = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_formazione, container, false);

                // recupero il contenitore dove aggiungere i giocatori
                LinearLayout listaGiocatoriLayout = v.findViewById(R.id.players);

                // Stays false for a null or empty ids list, so the lineup card is left out.
                boolean verified = false;
                // se esiste l'elenco dei giocatori lo aggiungo
                if (matchDetails.lineup.ids != null) {
                    // aggiungo l'elenco dei giocatori
                    int i = 0;
                    // Each entry in lineup.ids is shown as plain text in the player name view. The
                    // counter shades even positions, so the first, third and fifth rows get the
                    // gray background.
                    for (String giocatore : matchDetails.lineup.ids) {
                        // aggiungo la riga al contenitore
                        View giocatoreView = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_formazione_singola, listaGiocatoriLayout, false);

                        // imposto il nome del giocatore
                        ((TextView) giocatoreView.findViewById(R.id.lineupPlayerName)).setText(giocatore);

                        // coloro lo sfondo delle righe alterne
                        if (i % 2 == 0)
                            giocatoreView.setBackgroundColor(ContextCompat.getColor(giocatoreView.getContext(), R.color.gray_background_friendly_match));

                        // incremento l'indice
                        i++;

                        // aggiungo il giocatore alla formazione
                        listaGiocatoriLayout.addView(giocatoreView);

                        // One entry in ids is enough to add the card.
                        verified = true;
                    }
                }

                // se ho trovato dei dati valido
                if (verified)
                    container.addView(v);
            }

        } catch (Exception ex) {


        }
    }

    /**
     * Picks a layout first. Kind 1 uses the _sinistra layouts and kind 2 uses the _destra ones; in
     * both, orders 10, 11, 12 and 16 take the goal variant, 15 takes the rigore variant, and other
     * orders take the plain one. Any other kind is centred: 99 for header rows, 18 for the site
     * row, the rest plain. It then fills the views for the order, may add a click handler, and
     * appends the row.
     */
    private void addEvent(MatchEvent event) {
        // recupero il tipo di evento registrato
        int eventKind = event.kind;

        // dichiaro il riferimento al layout
        View layout = null;

        // controllo se l'evento riguarda la squadra casa
        if (eventKind == 1) {
            // seleziono la riga del rispettivo evento
            if (event.order == 10 || event.order == 11 || event.order == 12 || event.order == 16)
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_giocatore_sinistra_goal, container, false);
            else if (event.order == 15)
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_giocatore_sinistra_rigore, container, false);
            else
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_giocatore_sinistra, container, false);
        } else if (eventKind == 2) {
            // seleziono la riga del rispettivo evento
            if (event.order == 10 || event.order == 11 || event.order == 12 || event.order == 16)
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_giocatore_destra_goal, container, false);
            else if (event.order == 15)
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_giocatore_destra_rigore, container, false);
            else
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_giocatore_destra, container, false);
        } else {
            // The synthetic header rows built in showDetails always land in this branch.
            if (event.order == 99)
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_centro_data_turno_data, container, false);
            else if (event.order == 18)
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_meteo_sito, container, false);
            else
                layout = getActivity().getLayoutInflater().inflate(R.layout.elenco_partite_item_centro, container, false);
        }

        // dichiaro le variabili usate per impostare l'evento
        ImageView eventImage = layout.findViewById(R.id.eventImage);
        // The views are looked up by id in whichever layout was chosen, and a layout may not
        // contain all of them, so each use below checks for null.
        TextView playerName = layout.findViewById(R.id.playerName);
        TextView assistName = layout.findViewById(R.id.assistName);
        final TextView playerDetail = layout.findViewById(R.id.playerDetail);
        TextView eventMinute = layout.findViewById(R.id.eventMinute);

        // a seconda dell'id dell'evento visualizzo dei dati diversi
        switch (event.order) {
            // A goal row gets an "ass: " line only for a non-empty assist name; otherwise
            // assistName keeps its layout visibility. teamName is written into the eventMinute
            // view.
            case 10:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_arrow);
                if (playerName != null)
                    playerName.setText(event.playerName);
                if (playerDetail != null)
                    playerDetail.setText(event.detail);
                if (assistName != null) {
                    if (event.assistName != null && !event.assistName.isEmpty()) {
                        assistName.setText("ass: " + event.assistName);
                        assistName.setVisibility(View.VISIBLE);
                    }
                }
                if (eventMinute != null && event.teamName != null && !event.teamName.isEmpty())
                    eventMinute.setText(event.teamName);
                break;
            // A non-empty eventType replaces the player name with eventType plus a degree sign, so
            // "2" shows as "2°". The detail gets " (R)" appended.
            case 11:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_arrow);
                if (playerName != null) {
                    if (event.eventType != null && !event.eventType.isEmpty())
                        playerName.setText(event.eventType + "°");
                    else
                        playerName.setText(event.playerName);
                }
                if (playerDetail != null)
                    playerDetail.setText(event.detail + " (R)");
                if (eventMinute != null && event.teamName != null && !event.teamName.isEmpty())
                    eventMinute.setText(event.teamName);
                break;
            // Same as order 10 but with " (A)" appended to the detail and no assist line.
            case 12:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_arrow);
                if (playerName != null)
                    playerName.setText(event.playerName);
                if (playerDetail != null)
                    playerDetail.setText(event.detail + " (A)");
                if (eventMinute != null && event.teamName != null && !event.teamName.isEmpty())
                    eventMinute.setText(event.teamName);
                break;
            // Yellow-card rows use the yellow colour and normal event size for the detail.
            case 13:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_yellow_card);
                if (playerName != null)
                    playerName.setText(event.playerName);
                if (playerDetail != null) {
                    playerDetail.setText(event.detail);
                    playerDetail.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_details_for_events));
                    playerDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_font_normal_event));
                }
                break;
            // Red-card rows use the red colour and the larger exclusion size for the detail.
            case 14:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_red_card);
                if (playerName != null)
                    playerName.setText(event.playerName);
                if (playerDetail != null) {
                    playerDetail.setText(event.detail);
                    playerDetail.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_details_for_events));
                    playerDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_font_exclusion_event));
                }
                break;
            // Penalty rows show the detail in black and assistName in green, written even when it
            // is null or empty.
            case 15:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_penalty_goal);
                if (playerName != null)
                    playerName.setText(event.playerName);
                if (playerDetail != null) {
                    playerDetail.setText(event.detail);
                    playerDetail.setTextColor(ContextCompat.getColor(getActivity(), R.color.black_details_for_events));
                    playerDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_font_penalty_scored));
                }
                if (assistName != null) {
                    assistName.setText(event.assistName);
                    assistName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_details_for_events));
                    assistName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_font_penalty_not_scored));
                }
                break;
            // Uses the same eventType-or-name rule as order 11, with no team name.
            case 16:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_goal);
                if (playerName != null) {
                    if (event.eventType != null && !event.eventType.isEmpty())
                        playerName.setText(event.eventType + "°");
                    else
                        playerName.setText(event.playerName);
                }
                if (playerDetail != null)
                    playerDetail.setText(event.detail);
                break;
            // Styled like a yellow card but with the missed-penalty icon.
            case 17:
                if (eventImage != null)
                    eventImage.setImageResource(R.mipmap.ic_penalty_not_scored);
                if (playerName != null)
                    playerName.setText(event.playerName);
                if (playerDetail != null) {
                    playerDetail.setText(event.detail);
                    playerDetail.setTextColor(ContextCompat.getColor(getActivity(), R.color.yellow_details_for_events));
                    playerDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.details_font_normal_event));
                }
                break;
            // link del sito
            case 18:
                String linkSito = event.minuteText;
                if (linkSito != null && !linkSito.isEmpty()) {
                    // recupero il link da aprire
                    final Uri uriSito = Uri.parse(event.minuteText);

                    if (uriSito != null && uriSito.getHost() != null) {
                        // imposto il link
                        ((TextView) layout.findViewById(R.id.playerDetail)).setText(uriSito.getHost().replace("www.", ""));

                        // apro il link su click
                        layout.setOnClickListener(new View.OnClickListener() {
                            // Asks for confirmation before leaving the app; the Uri is captured as
                            // a final local for the nested listener.
                            @Override
                            public void onClick(View view) {
                                // creo il dialog per mostrare l'avviso
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

                                // imposto il titolo del dialog
                                alertDialog.setTitle(getString(R.string.weather_page));

                                // imposto il messaggio del dialog
                                alertDialog.setMessage(getString(R.string.open_weather_website));

                                // imposto la risposta positiva
                                alertDialog.setPositiveButton(getString(R.string.continue_to_site), new DialogInterface.OnClickListener() {
                                    // Opens the link with ACTION_VIEW, so whichever app handles
                                    // the Uri shows it.
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uriSito);
                                        startActivity(intent);
                                    }
                                });

                                // imposto la risposta negativa
                                alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    // Does nothing beyond the dialog's own dismissal on the button
                                    // click.
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                                // mostro il dialog
                                alertDialog.show();
                            }
                        });
                    } else {
                        layout.setVisibility(View.GONE);
                    }
                }
                break;

            // riga di intestazione (primo tempo, supplementari, rigori)
            case 99:
                if (playerDetail != null)
                    playerDetail.setText(event.detail);
                if (assistName != null)
                    assistName.setText(event.assistName);
                break;

            // Unknown orders are logged under the tag "TEST", and the row is still added with its
            // layout defaults.
            default:
                Log.e("TEST", "tipo: " + event.order + " - testo: " + event.detail);
                break;
        }

        // controllo se impostare il click per visualizzare i dettagli del giocatore
        if (event.order != 18 && event.order != 99 && event.order != 100) {
            // Only rows with a non-empty playerId open the player page. Orders 18, 99 and 100 are
            // excluded, so this never replaces the site-link listener.
            if (event.playerId != null && event.playerId.length() > 0) {
                final String playerId = event.playerId;
                // The name extra carries event.detail, not event.playerName.
                final String detailName = event.detail;

                // imposto l'apertura del giocatore su click
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // apro la pagina di esplorazione del giocatore
                        Intent playerPageIntent = new Intent(getActivity(), ActivityGiocatore.class);
                        // The player page reads these two extra keys.
                        playerPageIntent.putExtra("dati_idgiocatore", playerId);
                        playerPageIntent.putExtra("dati_nomegiocatore", detailName);
                        startActivity(playerPageIntent);
                    }
                });
            }
        }

        // aggiungo l'evento alla lista
        container.addView(layout);
    }
}
