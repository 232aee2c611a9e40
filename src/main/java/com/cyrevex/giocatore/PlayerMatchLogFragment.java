/*
 * Shows a player's match log as a growing list, one page of matches at a time. newInstance stores
 * the player id in the arguments, and onCreateView reads it and binds the views. onViewCreated
 * resets page to 0 and calls loadPage, which fills a URL template and hands it, with this
 * fragment, to a MatchListTask. showMatches takes a list of DetailedMatch objects and appends, for
 * each match, either a header row or a summary row followed by its event rows to container; it
 * then stops the spinners and advances page. Nothing clears container, so each later page is
 * appended below the earlier ones.
 */
package com.cyrevex.giocatore;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.utils.DateHelper;

import java.util.List;

public class PlayerMatchLogFragment extends Fragment {
	
	/**
	 * Parent that every match and event row is appended to. The field has the same name as
	 * onCreateView's container parameter, which is why that method assigns it through this.
	 */
	private LinearLayout container;

    /**
     * Read from the arguments in onCreateView; null when the argument was never set, in which case
     * loadPage shows the empty view instead of making a request.
     */
    private String playerId; // dati giocatore

    /**
     * Used only as a spinner for the first page: onCreateView disables the pull gesture, and
     * loadPage and showMatches drive it through setRefreshing.
     */
    private SwipeRefreshLayout swipeRefresh;
	private ImageButton reloadButton;
	private ProgressBar progressBar;

    /**
     * Zero-based index of the next page to request. loadPage puts it into the URL, and only
     * showMatches advances it, after a non-empty result, so an empty page leaves it unchanged.
     */
    private int page = 0;

    /**
     * Starts loading the page at index page, with the reload button hidden until showMatches shows
     * it again after a non-empty result. It is called from onViewCreated and from the reload
     * button, both after onCreateView has bound the views used here.
     */
    private void loadPage(){
        reloadButton.setVisibility(View.INVISIBLE);
        if(playerId!=null) {
			// Page 0 shows the SwipeRefreshLayout spinner at the top; later pages use the
			// load-more progress bar instead.
			if(page>0){
                progressBar.setVisibility(View.VISIBLE);
            }
			else{
                swipeRefresh.setRefreshing(true);
			}

            // URL that will be searched
            String url = LeagueApiConfig.playerSeasonEventsUrl.replace("[ID_GIOCATORE]", playerId);
            url = url.replace("[PAG]", page + "");
            // The request is handed off and this method does not wait for it, so the spinner
            // started above stays on; showMatches is the method in this class that turns it off.
            new MatchListTask(this).execute(url);

        }
        else{
            // Without an id there is nothing to request, so the empty view is shown and page is
            // left as it is.
            View rootView = getView();
            View emptyView = rootView.findViewById(R.id.empty);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Factory to use when creating this fragment: onCreateView dereferences getArguments(), which
	 * is null unless the Bundle set here is present.
	 */
	public static PlayerMatchLogFragment newInstance(String idPlayer) {
	    PlayerMatchLogFragment myFragment = new PlayerMatchLogFragment();

	    Bundle args = new Bundle();
	    // Stored with putSerializable but read back with getString under the same key; this works
	    // because the value is a String.
	    args.putSerializable("dati_idgiocatore", idPlayer);
	    myFragment.setArguments(args);

	    return myFragment;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_player_matchlog, container, false);

        playerId = this.getArguments().getString("dati_idgiocatore");

		this.container = (LinearLayout)rootView.findViewById(R.id.container);
		
		// refresh
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // Turns off the pull-to-refresh gesture, while the layout is still used to show the
        // refreshing indicator.
        swipeRefresh.setEnabled(false);

        reloadButton = (ImageButton) rootView.findViewById(R.id.reload);
        // Each click calls loadPage with the current page. After a non-empty page showMatches has
        // already advanced it, so the button fetches the next page rather than repeating the
        // first.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });

        // load more
        progressBar = (ProgressBar) rootView.findViewById(R.id.load_more_progress);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load the first page
        page = 0;
        // page is reset just above so that a recreated view starts again from the first page. At
        // this point the view exists, so loadPage can safely use getView().
        loadPage();
    }

	/**
	 * Appends one page of results. A null or empty list stops both spinners and shows the empty
	 * view, leaving page and the hidden reload button unchanged. Otherwise each match adds rows in
	 * list order and page goes up by one.
	 */
	public synchronized void showMatches(List<DetailedMatch> listMatches) {
		// Were any matches found?
		if (listMatches == null || listMatches.isEmpty()) {
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);
            View rootView = getView();
			View emptyView = rootView.findViewById(R.id.empty);
		    emptyView.setVisibility(View.VISIBLE);
 		}
		else{
			// If a row throws partway through, the rows already appended stay in container and the
			// rest of this page's matches are not shown; the spinner and page updates below still
			// run.
			try{
				for (DetailedMatch match : listMatches) {

                    // States 1, 2, 4 and 3 each get a single header row from their own layout,
                    // bound by bindSummaryDetail; any other state gets a summary row followed by
                    // one row per event. Rows are inflated against the root view only for layout
                    // parameters; the bind methods attach them to container.
                    if (match.state == 1) {
                        // crea linearlayout da aggiungere ed aggiungo la riga
                        bindSummaryDetail(
                                LayoutInflater.from(getContext())
                                        .inflate(R.layout.content_summary_header_live, (ViewGroup)getView(), false),
                                match);
                    } else if (match.state == 2) {
                        // crea linearlayout da aggiungere ed aggiungo la riga
                        bindSummaryDetail(
                                LayoutInflater.from(getContext())
                                        .inflate(R.layout.content_summary_header_postponed, (ViewGroup) getView(), false),
                                match);
                    } else if (match.state == 4) {
                        // crea linearlayout da aggiungere ed aggiungo la riga
                        bindSummaryDetail(
                                LayoutInflater.from(getContext())
                                        .inflate(R.layout.content_summary_header_suspended, (ViewGroup) getView(), false),
                                match);
                    } else if (match.state == 3) {
                        // crea linearlayout da aggiungere ed aggiungo la riga
                        bindSummaryDetail(
                                LayoutInflater.from(getContext())
                                        .inflate(R.layout.content_summary_header, (ViewGroup) getView(), false),
                                match);
                    } else {
                        addSummaryRow(
                                LayoutInflater.from(getContext())
                                        .inflate(R.layout.content_summary, (ViewGroup)getView(), false),
                                match);

                        // Events follow their match's summary row directly, because both are
                        // appended to the same container in order.
                        addEvents(match);
                    }
                }
			}
	        catch(Exception ex){
	        	
	        }

            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.INVISIBLE);

            // This is the only place page advances, so the next loadPage call asks for the
            // following page.
            page = page + 1;

            reloadButton.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Fills the match_time label of a header row with text that depends on state, then appends the
	 * row to container. showMatches only passes states 1 to 4, and any other state would leave the
	 * label as the layout defines it.
	 */
	private void bindSummaryDetail(View rowView, Match match){

        TextView matchTime = (TextView)rowView.findViewById(R.id.match_time);
        if(match.state == 1){

            matchTime.setText(match.liveClock);
        }
        else if(match.state==2){

            if(match.statusText!=null) {
                // A statusText made only of digits, optionally with one decimal part, gets the
                // summary_postponded string prefixed: 90 or 45.5 match, while 45. or a word does
                // not and is shown unchanged.
                if (match.statusText.matches("\\d+(?:\\.\\d+)?"))   // solo numeri
                    matchTime.setText(getString(R.string.summary_postponded) + " " + match.statusText);
                else
                    matchTime.setText(match.statusText);
            }
            else
                matchTime.setText("");
        }
        else if(match.state==4){

            // In this state the label shows homeTeam, or an empty string when it is null.
            if(match.homeTeam != null)
                matchTime.setText(match.homeTeam);
            else
                matchTime.setText("");
        }
        else if(match.state==3){

            matchTime.setText(DateHelper.format(match.date));
        }

        container.addView(rowView);
    }
	
	/**
	 * Binds a summary row with the team names from the home and away standings, the away logo URL
	 * value, the league and the referee, then appends it to container. Two views of the layout are
	 * hidden first, so this row never shows the player or the home score.
	 */
	private void addSummaryRow(View rowView, final Match match){

		TextView homeTeamName = (TextView)rowView.findViewById(R.id.home_team_name);
        TextView awayTeamName = (TextView)rowView.findViewById(R.id.away_team_name);
        TextView awayTeamCrest = (TextView)rowView.findViewById(R.id.away_team_crest);
        TextView leagueName = (TextView)rowView.findViewById(R.id.league_name);
        TextView referee = (TextView)rowView.findViewById(R.id.referee);

        rowView.findViewById(R.id.right_team_player).setVisibility(View.GONE);
        rowView.findViewById(R.id.home_team_score).setVisibility(View.GONE);


        // A missing standing gives an empty name rather than leaving the layout's default text.
        if(match.homeStanding!=null){
            homeTeamName.setText(match.homeStanding.name);

        }
        else{
            homeTeamName.setText("");
         }

        if(match.awayStanding!=null){
            awayTeamName.setText(match.awayStanding.name);
        }
        else{
            awayTeamName.setText("");
        }

        awayTeamCrest.setText(match.awayLogoUrl);

        leagueName.setText(match.league);

        // referee must be non-null here. An empty string hides the label, and any other value is
        // shown in parentheses, so X becomes (X).
        if(!match.referee.equals("")){
            referee.setText("(" + match.referee + ")");
            referee.setVisibility(View.VISIBLE);
        }
        else{
            referee.setVisibility(View.GONE);
        }

        // Clicks on the row go to onSummaryClick with the match captured as a final variable.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSummaryClick(match);
            }
        });

		container.addView(rowView);
	}

    private void onSummaryClick(Match match){

    }
	
	/**
	 * Adds one row per event, in list order, through addEventView; the match's events list must be
	 * non-null.
	 */
	private void addEvents(DetailedMatch match){
		for (MatchEvent summary: match.events) {
		    addEventView(summary);
		}
	}

    /**
     * Builds one event row in three steps: it chooses a layout from kind and order, fills the
     * views found in it according to order, and then appends the row to container, whatever branch
     * ran.
     */
    private void addEventView(MatchEvent videoEvent){

        View viewInserimento = null;
        // kind 1 uses the right-hand layouts and kind 2 the left-hand ones; within each, orders
        // 10, 11, 12 and 16 share the goal layout and order 15 has its own. Any other kind uses
        // the info layout for order 99, the link layout for 18 and a generic layout otherwise.
        if(videoEvent.kind == 1) {
            if (videoEvent.order == 10 || videoEvent.order == 11 || videoEvent.order == 12 || videoEvent.order == 16) {
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_team_right_goal, container, false);
            } else if (videoEvent.order == 15) {
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_team_right_yellow2red, container, false);
            } else
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_team_right, container, false);
        }
        else if(videoEvent.kind == 2){
            if(videoEvent.order == 10 || videoEvent.order == 11 || videoEvent.order == 12 || videoEvent.order == 16){
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_team_left_goal, container, false);
            }
            else if (videoEvent.order == 15) {
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_team_left_yellow2red, container, false);
            }
            else
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_team_left, container, false);
        }
        else{
            if(videoEvent.order == 99)
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_log_info, container, false);
            else if(videoEvent.order == 18)
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_log_link, container, false);
            else
                viewInserimento = getActivity().getLayoutInflater().inflate(R.layout.content_match_info, container, false);
        }


        // All five views are looked up by the right_team_ ids, whatever layout was inflated. A
        // layout that lacks one returns null, which is why most setters below are guarded.
        ImageView eventIcon = (ImageView)viewInserimento.findViewById(R.id.right_team_type);
        TextView player = (TextView)viewInserimento.findViewById(R.id.right_team_player);
        TextView comment = (TextView)viewInserimento.findViewById(R.id.right_team_comment);
        TextView assist = (TextView)viewInserimento.findViewById(R.id.right_team_assist);
        TextView teamName = (TextView)viewInserimento.findViewById(R.id.right_team_name);

        // Orders 10, 11 and 12 set the same icon, player and team name. The comment gets a (R)
        // suffix for 11 and an (A) suffix for 12, and only 10 shows the assist, made visible only
        // when assistName is non-empty.
        if(videoEvent.order == 10){
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_goal);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail);
            }
            if (assist!=null && videoEvent.assistName!=null && !videoEvent.assistName.isEmpty()) {
                assist.setText("ass: " + videoEvent.assistName);
                assist.setVisibility(View.VISIBLE);
            }
            if (teamName!=null && videoEvent.teamName!=null && !videoEvent.teamName.isEmpty()) {
                teamName.setText(videoEvent.teamName);
            }
        }
        else if(videoEvent.order == 11){
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_goal);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail + " (R)");
            }
            if (teamName!=null && videoEvent.teamName!=null && !videoEvent.teamName.isEmpty()) {
                teamName.setText(videoEvent.teamName);
            }
        }
        else if(videoEvent.order == 12){
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_goal);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail + " (A)");
            }
            if (teamName!=null && videoEvent.teamName!=null && !videoEvent.teamName.isEmpty()) {
                teamName.setText(videoEvent.teamName);
            }
        }
        else if(videoEvent.order == 16){
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_penalty);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail);
            }
        }
        else if(videoEvent.order == 17){
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_missed_penalty);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail);
                comment.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
            }
        }
        else if(videoEvent.order == 13) {
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_yellow_card);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail);
                comment.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_large));
            }
        }
        else if(videoEvent.order == 14) {
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_red_card);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail);
                comment.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorYellow));
                comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_larger));
            }
        }
        else if(videoEvent.order == 15){
            if(eventIcon != null) {
                eventIcon.setImageResource(R.drawable.ic_events_yellow_red_card);
            }
            if(player != null) {
                player.setText(videoEvent.playerName);
            }
            if(comment != null) {
                comment.setText(videoEvent.detail);
                comment.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPurple));
                comment.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_huge));
            }
            if(assist != null) {
                assist.setText(videoEvent.assistName);
                assist.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                assist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_gigantic));
            }
        }
        else if(videoEvent.order == 18){
            if(videoEvent.minuteText!=null && !videoEvent.minuteText.isEmpty()) {
                // minuteText contiene un link: l'etichetta mostra l'hostname,
                // tap sull'evento per aprire la pagina relativa.
                final Uri uri = Uri.parse(videoEvent.minuteText);
                if(null==uri || null==uri.getHost()){
                    viewInserimento.setVisibility(View.GONE);
                }
                else {
                    TextView label = (TextView)viewInserimento.findViewById(R.id.right_team_comment);
                    label.setText(uri.getHost().replace("www.", ""));

                    viewInserimento.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Nothing is opened until the user confirms; the cancel button's
                            // listener does nothing, so pressing it just closes the dialog.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle(getString(R.string.openlink_title));
                            builder.setMessage(getString(R.string.openlink_message));
                            builder.setPositiveButton(getString(R.string.openlink_yes),
                                new DialogInterface.OnClickListener() { @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Apro browser con url relativo
                                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        // ACTION_VIEW with the parsed Uri lets the system choose
                                        // an app that handles its scheme.
                                        startActivity(intent);
                                    } });
                            builder.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() { @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                            });
                            builder.show();
                        }
                    });
                }
            }
        }
        else if(videoEvent.order == 99){
            // Info rows show detail and assistName, with no icon or player.
            if(comment != null) {
                comment.setText(videoEvent.detail);
            }
            if(assist != null) {
                assist.setText(videoEvent.assistName);
            }
        }
        else {
            // Orders not handled above are logged with their text, and the inflated row is still
            // appended without any field set.
            Log.e("TEST", "tipo: " + videoEvent.order + " - testo: " + videoEvent.detail);
        }
        if (videoEvent.order != 18 && videoEvent.order != 99 && videoEvent.order != 100 &&
                videoEvent.playerId!=null && videoEvent.playerId.length()>0) {
            final String fid = videoEvent.playerId;
            final String fname = videoEvent.detail;
        }
        // Reached on every path, including hidden link rows and orders that were only logged.
        container.addView(viewInserimento);
    }

}
