/*
 * Feeds a RecyclerView with a mix of header rows and match rows drawn from one list of Match
 * objects, where each item's state picks its layout: 1 to 4 are header kinds and any other value
 * is a match row. The constructor keeps the caller's full list and at once fills a visible sublist
 * through filter, using the global search text, and every position-based method reads only that
 * visible sublist. Binding a match row sets each view it touches in both branches of every check,
 * so a recycled holder carries nothing over from its previous match. Each row's popup menu and row
 * click pass work on to the owning FixturesFragment, to PushNotificationManager and to
 * CalendarReminders.
 */
package com.cyrevex.fetch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.MainActivity;
import com.cyrevex.R;
import com.cyrevex.calendar.CalendarReminders;
import com.cyrevex.classifica.Team;
import com.cyrevex.data.Match;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.push.PushNotificationManager;
import com.cyrevex.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owning fragment: it supplies context, resources and strings while binding, its query object
     * drives the live filter and the push menu check, and it opens the detail screen.
     */
    private final FixturesFragment callback;
    /**
     * The list passed to the constructor, kept by reference, so changes the caller makes to it
     * only reach the screen after the next filter call rebuilds visibleItems.
     */
    private final List<Match> allItems;
    /**
     * Rows actually shown; getItemCount, getItemViewType and onBindViewHolder all index into this
     * list, never into allItems.
     */
    private final List<Match> visibleItems = new ArrayList<>();
    /**
     * Last text applied by filter; it stays null until a non-null query has been applied, which
     * lets the first filter call skip the early return.
     */
    public String query = null;

    public MatchListAdapter(List<Match> allItems, FixturesFragment callback){
        this.allItems = allItems;
        this.callback = callback;
        // Fills visibleItems right away, so a new adapter already reflects the current search
        // text; a null or empty search text shows every item.
        this.filter(MainActivity.searchQuery);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The state field is returned unchanged, and onCreateViewHolder and onBindViewHolder
        // branch on the same values, so a new state needs a case in both or the holder cast fails.
        return visibleItems.get(position).state;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Match match = visibleItems.get(position);
        // State 1 header: the title comes from liveClock, and a positive minute is passed as an
        // image resource id for the icon; zero or a negative value hides the icon with GONE, so a
        // recycled header loses any earlier image.
        if(match.state == 1){
            HeaderHolder holderTitle = (HeaderHolder) holder;
            holderTitle.title.setText(match.liveClock);
            if(match.minute > 0) {
                holderTitle.icon.setImageResource(match.minute);
                holderTitle.icon.setVisibility(View.VISIBLE);
            }else
                holderTitle.icon.setVisibility(View.GONE);
        }else if(match.state == 2){
            HeaderHolder holderTitle = (HeaderHolder) holder;
            if(match.statusText != null) {
                // A plain number, whole or with one decimal part, gets the result label in front:
                // "12" becomes the label, a space and "12", "2.5" also matches, and any other text
                // such as "1-0" is shown as it is.
                if (match.statusText.matches("\\d+(?:\\.\\d+)?"))
                    holderTitle.title.setText(holderTitle.title.getContext().getString(R.string.label_result_sul_titolo) + " " + match.statusText);
                else
                    holderTitle.title.setText(match.statusText);
            }else
                holderTitle.title.setText("");
        }else if(match.state == 4){
            HeaderHolder holderTitle = (HeaderHolder) holder;
            if(match.homeTeam != null)
                holderTitle.title.setText(match.homeTeam);
            else
                holderTitle.title.setText("");
        }else if(match.state == 3){
            HeaderHolder holderTitle = (HeaderHolder) holder;
            holderTitle.title.setText(DateHelper.formatDate(match.date));
        }else{
            // Match rows: every check below sets a value in both of its branches, so a recycled
            // holder never shows colors, texts or visibility left from an earlier match.
            final MatchViewHolder matchHolder = (MatchViewHolder) holder;
            // variabile che viene usata sul click della riga
            matchHolder.match = match;

            // colore orario se match live
            if(Match.isLiveState(match.statusCode)) {
                matchHolder.timeText.setTextColor(Color.RED);
                matchHolder.homeScore.setTextColor(Color.RED);
                matchHolder.awayScore.setTextColor(Color.RED);
            }else {
                // Non-live rows reset the time to black and both scores to the colorSerieA
                // resource, undoing the red that a live match may have left on this holder.
                matchHolder.timeText.setTextColor(Color.BLACK);
                matchHolder.homeScore.setTextColor(ContextCompat.getColor(callback.getContext(), R.color.colorSerieA));
                matchHolder.awayScore.setTextColor(ContextCompat.getColor(callback.getContext(), R.color.colorSerieA));
            }

            // testo da mettere nell'orario
            String text = null;
            // Picks the time text from statusCode: 0 shows the formatted date, 1 shows homeLogoUrl
            // followed by an apostrophe, 2 to 5 and 7 to 10 show a fixed status string, and 6 or
            // any unlisted code shows "-". Every branch applies the same text size resource.
            switch (match.statusCode){
                case 0:
                    text = visibleItems.get(position).getFormattedDate();
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                // For example a homeLogoUrl of "67" is shown as 67 followed by an apostrophe.
                case 1:
                    text = match.homeLogoUrl + "\'";
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 2:
                    text = callback.getString(R.string.partita_rinviata);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 3:
                    text = callback.getString(R.string.partita_sospesa);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 4:
                    text = callback.getString(R.string.partita_rinviata_data_indefinita);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 5:
                    text = callback.getString(R.string.partita_rinviata_data_da_definire);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 7:
                    text = callback.getString(R.string.partita_walkover_non_effettuato);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 8:
                    text = callback.getString(R.string.partita_non_presente);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 9:
                    text = callback.getString(R.string.partita_annullata);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                case 10:
                    text = callback.getString(R.string.partita_cancellata);
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    break;
                default:
                    matchHolder.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, callback.getResources().getDimension(R.dimen.home_text_size_card_orario_infinito));
                    text = "-";
                    break;
            }
            matchHolder.timeText.setText(text);

            // testo da mettere nel logo broardcast
            if(match.stadium != null && !match.stadium.isEmpty()) {
                switch (match.stadium){
                    case "SKY":
                        matchHolder.broadcastLogo.setImageResource(R.drawable.ic_sky_logo);
                        matchHolder.broadcastLogo.setVisibility(View.VISIBLE);
                        break;
                    case "DAZN":
                        matchHolder.broadcastLogo.setImageResource(R.drawable.ic_dazn_logo);
                        matchHolder.broadcastLogo.setVisibility(View.VISIBLE);
                        break;
                    default:
                        matchHolder.broadcastLogo.setVisibility(View.INVISIBLE);
                        break;
                }
            }else{
                matchHolder.broadcastLogo.setVisibility(View.INVISIBLE);
            }

            // testo nelle segnature di ogni squadra
            if(match.homeStanding != null) {
                matchHolder.homeText.setText(match.homeStanding.name);
                matchHolder.homeText.setVisibility(View.VISIBLE);
            }else{
                matchHolder.homeText.setVisibility(View.INVISIBLE);
            }
            if(match.awayStanding != null)
                matchHolder.awayText.setText(match.awayStanding.name);
            else
                matchHolder.awayText.setText("");

            // sfondo evidenziato quando è la squadra che si vuole evidenziare
            if(LeagueApiConfig.highlightFavorite && (match.homeStanding.id.equals(LeagueApiConfig.favoriteTeamId) || match.awayStanding.id.equals(LeagueApiConfig.favoriteTeamId)))
                matchHolder.root.setBackgroundResource(R.drawable.bgc_serie_a);
            else
                matchHolder.root.setBackgroundResource(R.drawable.selector_partita);

            // punteggio
            matchHolder.homeScore.setText(match.awayLogoUrl);
            // The two score views are filled from awayLogoUrl and league; just above, the
            // background becomes the highlight drawable when highlighting is on and either team id
            // equals the favorite id, and is reset to the row selector otherwise.
            matchHolder.awayScore.setText(match.league);

            // dettaglio
            if(!match.referee.equals("")) {
                // A non-empty referee is shown in brackets; an empty one hides the line with GONE,
                // collapsing its space.
                matchHolder.detailText.setText("(" + match.referee + ")");
                matchHolder.detailText.setVisibility(View.VISIBLE);
            }else
                matchHolder.detailText.setVisibility(View.GONE);

            // campanella notifiche
            if(Match.isOngoing(matchHolder.match.statusCode)) {
                // The bell shows only for ongoing matches the push manager reports as notified,
                // checked with the score value, both standing ids and awayTeam; the same score
                // value is the key used to add and remove the match in the menu below.
                if(PushNotificationManager.isNotified(matchHolder.match.score, matchHolder.match.homeStanding.id, matchHolder.match.awayStanding.id, matchHolder.match.awayTeam)) {
                    matchHolder.pushIcon.setVisibility(View.VISIBLE);
                }else{
                    matchHolder.pushIcon.setVisibility(View.GONE);
                }
            }else{
                matchHolder.pushIcon.setVisibility(View.GONE);
            }

            // A new listener replaces the earlier one on every bind; it reads matchHolder.match
            // when clicked, so it always acts on the match currently bound to this holder.
            matchHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onClick(View v) {
                    // Item states are worked out each time the menu opens, so they reflect
                    // subscriptions at click time rather than at bind time.
                    PopupMenu popup = new PopupMenu(matchHolder.menuButton.getContext(), matchHolder.menuButton);
                    popup.inflate(R.menu.popup_menu);
                    // Push item rules: a match that is not ongoing, or one the fragment's query
                    // does not report as notified, gets a gray disabled item; a team subscription
                    // gets a red disabled item; otherwise the item stays enabled, red when the
                    // match is tracked and black when it is not.
                    if(Match.isOngoing(matchHolder.match.statusCode)) {
                        if(callback.query.isNotified(matchHolder.match.homeId, matchHolder.match.homeStanding.id, matchHolder.match.awayStanding.id)) {
                            if (PushNotificationManager.isTeamSubscribed(matchHolder.match.homeStanding.id, matchHolder.match.awayStanding.id, matchHolder.match.awayTeam)) {
                                DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_push).getIcon(), Color.RED);
                                popup.getMenu().findItem(R.id.menu_button_push).setEnabled(false);
                            } else {
                                if (PushNotificationManager.isMatchTracked(matchHolder.match.score)) {
                                    DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_push).getIcon(), Color.RED);
                                    popup.getMenu().findItem(R.id.menu_button_push).setEnabled(true);
                                } else {
                                    DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_push).getIcon(), Color.BLACK);
                                    popup.getMenu().findItem(R.id.menu_button_push).setEnabled(true);
                                }
                            }
                        }else{
                            DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_push).getIcon(), Color.GRAY);
                            popup.getMenu().findItem(R.id.menu_button_push).setEnabled(false);
                        }
                    }else {
                        DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_push).getIcon(), Color.GRAY);
                        popup.getMenu().findItem(R.id.menu_button_push).setEnabled(false);
                    }
                    // The calendar item is enabled only for a future date and a statusCode other
                    // than 10, the code that shows the partita_cancellata text above.
                    if(CalendarReminders.isFutureDate(DateHelper.formatEventDate(matchHolder.match.date)) && matchHolder.match.statusCode != 10) {
                        DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_calendar).getIcon(), Color.BLACK);
                        popup.getMenu().findItem(R.id.menu_button_calendar).setEnabled(true);
                    }else{
                        DrawableCompat.setTint(popup.getMenu().findItem(R.id.menu_button_calendar).getIcon(), Color.GRAY);
                        popup.getMenu().findItem(R.id.menu_button_calendar).setEnabled(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Log.d("DEBUG", item.getTitle()+"");
                            if(item.getItemId() == R.id.menu_button_calendar){
                                // The reminder title joins the two standing names, so names "A"
                                // and "B" give "A - B".
                                String titolo = matchHolder.match.homeStanding.name + " - " + matchHolder.match.awayStanding.name;
                                new CalendarReminders(matchHolder.menuButton.getContext()).showAddDialog(titolo, DateHelper.formatEventDate(matchHolder.match.date));
                            }else if(item.getItemId() == R.id.menu_button_push){
                                // Toggles tracking keyed by score: an untracked match is added
                                // with awayTeam and date, the item tinted red and the row bell
                                // shown; a tracked one is removed and both are reverted. Only this
                                // holder's views change, with no notify call.
                                if(!PushNotificationManager.isMatchTracked(matchHolder.match.score)) {
                                    Context context = callback.getContext();
                                    PushNotificationManager.addMatch(context, matchHolder.match.score, matchHolder.match.awayTeam, matchHolder.match.date);
                                    DrawableCompat.setTint(item.getIcon(), Color.RED);
                                    matchHolder.pushIcon.setVisibility(View.VISIBLE);
                                    Toast.makeText(matchHolder.menuButton.getContext(), matchHolder.menuButton.getContext().getString(R.string.push_notification_subscribe), Toast.LENGTH_LONG).show();
                                }else {
                                    Context context = callback.getContext();
                                    PushNotificationManager.removeMatch(context, matchHolder.match.score, matchHolder.match.awayTeam);
                                    DrawableCompat.setTint(item.getIcon(), Color.BLACK);
                                    matchHolder.pushIcon.setVisibility(View.GONE);
                                    Toast.makeText(matchHolder.menuButton.getContext(), matchHolder.menuButton.getContext().getString(R.string.push_notification_unsubscribe), Toast.LENGTH_LONG).show();
                                }
                            }else if(item.getItemId() == R.id.menu_button_detail){
                                // Opens the detail screen on its default tab.
                                callback.openDetailTab(matchHolder.match, ActivityDettaglio.defaultTab);
                            }
                            return false;
                        }
                    });

                    // The menu is shown through MenuPopupHelper instead of popup.show() so that
                    // setForceShowIcon makes the tinted item icons appear; this restricted API is
                    // why onClick carries the SuppressLint annotation.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(matchHolder.menuButton.getContext(), (MenuBuilder) popup.getMenu(), matchHolder.menuButton);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });

            // A row click opens the detail for the match bound at click time; the null check skips
            // it when there is no fragment.
            matchHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null)
                        callback.openDetail(matchHolder.match);
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // viewType values follow getItemViewType: 1 to 4 inflate the four header layouts, all
        // using HeaderHolder, and any other value inflates the match row layout.
        if(viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_title, parent, false);
            return new HeaderHolder(itemView);
        }else if(viewType == 2){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_results, parent, false);
            return new HeaderHolder(itemView);
        }else if(viewType == 4){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_broadcasts, parent, false);
            return new HeaderHolder(itemView);
        }else if(viewType == 3){
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_recovers, parent, false);
            return new HeaderHolder(itemView);
        }else{
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row, parent, false);
            return new MatchViewHolder(itemView);
        }
    }

    /**
     * One holder type serves all four header layouts; each needs a text_view_title view, since
     * every header branch writes the title.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder{
        public final TextView title;
        public final ImageView icon;

        public HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_view_title);
            // findViewById gives null when a layout lacks this view; only the state 1 branch
            // touches icon.
            icon = view.findViewById(R.id.image_partita_live);
        }
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder {
        /**
         * Unlike the views, this is reassigned on every bind so the click listeners read the
         * current match.
         */
        public Match match;
        public final View root;
        public final TextView timeText;
        public final ImageView broadcastLogo;
        public final TextView homeText;
        public final TextView awayText;
        public final TextView homeScore;
        public final TextView awayScore;
        public final TextView detailText;
        public final ImageView menuButton;
        public final ImageView pushIcon;

        public MatchViewHolder(View view) {
            super(view);
            root = view;
            timeText = view.findViewById(R.id.time_text);
            broadcastLogo = view.findViewById(R.id.broadcast_logo_text);
            homeText = view.findViewById(R.id.home_text);
            awayText = view.findViewById(R.id.away_text);

            homeScore = view.findViewById(R.id.home_score);
            awayScore = view.findViewById(R.id.away_score);
            detailText = view.findViewById(R.id.detail_text);

            menuButton = view.findViewById(R.id.view_match_node_button_menu);
            pushIcon = view.findViewById(R.id.view_match_node_pushicon);
        }
    }

    /**
     * Rebuilds visibleItems from allItems for a search text and returns the number of visible
     * rows; within this class it is the only method that changes visibleItems.
     */
    public int filter(final String query) {
        if (visibleItems == null) {
            return 0;
        }
        // Returns early without rebuilding when the global search text equals the last query
        // applied. This check reads MainActivity.searchQuery, not the query parameter.
        if(this.query != null && MainActivity.searchQuery.equals(this.query))
            return visibleItems.size();


        // Stored before rebuilding so a later call with the same global search text returns early.
        this.query = query;

        visibleItems.clear();
        // Null or empty text shows every item, whatever its state.
        if(query == null || query.length() == 0) {
            visibleItems.addAll(allItems);
        }else {
            for(Match match : allItems) {
                // Case-insensitive substring match: query "RO" becomes "ro" and matches a team
                // name "Roma" on either side; when the fragment's query object is live, liveClock
                // is searched too. Any item lacking either standing is dropped whenever text is
                // given, whatever its state.
                if (match.homeStanding != null && match.awayStanding != null && (
                        (match.homeStanding.name != null && match.homeStanding.name.toLowerCase().contains(query.toLowerCase()))
                            || (match.awayStanding.name != null && match.awayStanding.name.toLowerCase().contains(query.toLowerCase()))
                            || (callback.query.isLive && match.liveClock != null && match.liveClock.toLowerCase().contains(query.toLowerCase()))
                        )) {
                    visibleItems.add(match);
                }
            }
        }
        // Full refresh, since any subset of rows may have appeared or disappeared.
        notifyDataSetChanged();

        return visibleItems.size();
    }
}
