/*
 * Binds a list of Match entries to a RecyclerView in which each entry's state field picks the row
 * kind. States 1 to 4 build header rows (icon header, matchday, title, date) on HeaderViewHolder,
 * and any other state builds a match row on MatchViewHolder. getItemViewType, onCreateViewHolder
 * and onBindViewHolder all key on that same field, so the inflated layout and the holder cast
 * agree. The owning MatchListFragment supplies context, colors, dimensions and strings while
 * binding, and it receives openMatchDetail calls when a match row is clicked.
 */
package com.cyrevex.squadra;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;
import com.cyrevex.data.Match;
import com.cyrevex.utils.DateHelper;

import java.util.List;

public class MatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Stored by reference and indexed by adapter position in every method, so any change to this
     * list needs a matching RecyclerView notify call before the next layout.
     */
    private final List<Match> matches;
    /**
     * Read without a null check for colors, sizes and strings in the match branch; only the click
     * listener tests it for null.
     */
    private final MatchListFragment fragment;

    public MatchListAdapter(List<Match> partite, MatchListFragment frag )
    {
        this.matches = partite;
        this.fragment = frag;
    }

    @Override
    public int getItemCount()
    { return this.matches.size(); }

    @Override
    public int getItemViewType(int position)
    {
        // The state doubles as the view type, so the cast in onBindViewHolder holds only while an
        // entry's state stays the same between creating and binding its holder.
        return this.matches.get(position).state;
    }

    @Override
    public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position )
    {
        Match item = this.matches.get(position);

        int iType = item.state;

        if( iType== 1 )
        {
            // Intestazione con testo e icona
            HeaderViewHolder hHolder = (HeaderViewHolder)holder;

            // For state 1, the label comes from liveClock, and minute, when positive, is passed
            // straight to setImageResource as a drawable resource id.
            hHolder.label.setText( item.liveClock );

            // Zero or a negative value hides the icon; setting GONE explicitly keeps a recycled
            // header from showing an earlier row's icon.
            if( item.minute >0 )
            {
                hHolder.icon.setImageResource( item.minute );
                hHolder.icon.setVisibility( View.VISIBLE);
            }
            else
            { hHolder.icon.setVisibility( View.GONE ); }
        }
        else if( iType==2 )
        {
            // Intestazione della giornata
            HeaderViewHolder hHolder = (HeaderViewHolder)holder;

            if( item.statusText!=null )
            {
                // Whole or decimal numbers get the Giornata prefix, e.g. "12" becomes the Giornata
                // string plus " 12", while any other text is shown unchanged.
                if( item.statusText.matches( "\\d+(?:\\.\\d+)?" ) )
                {
                    hHolder.label.setText( hHolder.label.getContext().getString( R.string.Giornata ) + " " + item.statusText );
                }
                else
                {
                    hHolder.label.setText(item.statusText);
                }
            }
            else
            {
                // Cleared rather than left alone, so a recycled holder never keeps an older label.
                hHolder.label.setText("");
            }
        }
        else if( iType== 4 )
        {
            // Se è il titolo
            HeaderViewHolder hHolder = (HeaderViewHolder)holder;

            if( item.homeTeam!=null )
            {
                // State 4 title rows take their text from homeTeam, falling back to an empty
                // label.
                hHolder.label.setText(item.homeTeam);
            }
            else
            {
                hHolder.label.setText("");
            }
        }
        else if( iType== 3 )
        {
            // Mostra la data
            HeaderViewHolder hHolder = (HeaderViewHolder)holder;
            // State 3 rows show only item.date as formatted by DateHelper.formatDate.
            hHolder.label.setText( DateHelper.formatDate( item.date ) );
        }
        else
        {
            // Riga della partita
            MatchViewHolder mHolder = (MatchViewHolder)holder;

            // Kept on the holder so the click listener reads whichever item is bound when the
            // click happens, not the one bound when the listener was set.
            mHolder.item = item;

            // ---

            // Stabilisce il colore del testo in base allo stato della partita
            if( Match.isLiveState( item.statusCode) )
            {
                // Se la partita è in live, il colore è rosso
                mHolder.statusText.setTextColor(Color.RED);
                mHolder.homeScore.setTextColor(Color.RED);
                mHolder.awayScore.setTextColor(Color.RED);
            }
            else
            {
                // Non-live rows reset all three colors because a recycled holder may still carry
                // the red from a live match.
                mHolder.statusText.setTextColor(Color.BLACK);
                mHolder.homeScore.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.clr_classifica) );
                mHolder.awayScore.setTextColor(ContextCompat.getColor(this.fragment.getContext(), R.color.clr_classifica) );
            }

            // ---

            // Stabilisce lo stato
            String status = "";
            // Every branch, the default included, sets the same small text size, so a recycled row
            // never keeps a different size; code 6 and any code above 10 fall to the default and
            // show "-".
            switch ( item.statusCode )
            {
                // Code 0 shows the formatted date, and the click listener below ignores rows with
                // this code.
                case 0:

                    // Se non è iniziata il testo da mostrare è la data
                    status = this.matches.get(position).getFormattedDate();

                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                // Code 1 appends an apostrophe to homeLogoUrl, e.g. "67" becomes "67'".
                case 1:

                    // Se è in live, mostra il minutaggio
                    status = item.homeLogoUrl + "'";
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                // Codes 2 to 5 and 7 to 10 each map to one fixed string resource read through the
                // fragment.
                case 2:

                    // Se è all'intervallo
                    status = fragment.getString( R.string.Annullata );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 3:

                    // Se è stata conclusa
                    status = fragment.getString( R.string.Sospesa );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 4:

                    // Se è stata interrotta
                    status = fragment.getString( R.string.Posticipata );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 5:

                    // Se è stata rinviata
                    status = fragment.getString( R.string.Terminata );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 7:

                    // Se è in pausa
                    status = fragment.getString( R.string.Ritardo );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 8:

                    // Se sono in corso i rigori
                    status = fragment.getString( R.string.Rinviata );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 9:

                    // Se è da definire
                    status = fragment.getString( R.string.Interrotta );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                case 10:

                    // Se è stata annullata
                    status = fragment.getString( R.string.TempoSupplementare );
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
                    break;

                default:

                    // Altri stati
                    status = "-";
                    mHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.fragment.getResources().getDimension(R.dimen.txtadapter_partite_stato_testo_piccolo));
            }
            // Set once after the switch, so every code replaces any text left from an earlier
            // binding.
            mHolder.statusText.setText( status );

            // Squadra in casa
            if( item.homeStanding!=null )
            {
                // Both team names come from the standings objects, and a missing one clears the
                // view instead of keeping recycled text.
                mHolder.homeTeam.setText(item.homeStanding.name);
            }
            else
            {
                mHolder.homeTeam.setText("");
            }

            // Squadra in trasferta
            if( item.awayStanding!=null )
            {
                mHolder.awayTeam.setText(item.awayStanding.name);
            }
            else
            {
                mHolder.awayTeam.setText("");
            }

            // Risultato in casa
            mHolder.homeScore.setText( item.awayLogoUrl );

            // Risultato in trasferta
            mHolder.awayScore.setText( item.league );

            // Arbitro
            if( !item.referee.equals("") )
            {
                // A non-empty referee value is wrapped in parentheses, e.g. "X" is shown as "(X)".
                mHolder.extraText.setText("(" + item.referee + ")");
                mHolder.extraText.setVisibility( View.VISIBLE );
            }
            else
            {
                // Hidden rather than blanked, so the row reserves no space for it.
                mHolder.extraText.setVisibility( View.GONE );
            }

            // Click
            mHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                // Only rows whose current statusCode is not 0 open the detail, through the
                // fragment.
                @Override
                public void onClick(View v)
                {
                    // Apre il dettaglio della partita
                    if( fragment != null && mHolder.item.statusCode != 0 )
                    { fragment.openMatchDetail( mHolder.item ); }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int iType )
    {
        // Has to mirror the state checks in onBindViewHolder, which casts the holder by the same
        // state; a new header state needs a branch in both methods.
        if( iType == 1 )
        {
            // ### INTESTAZIONE ###
//region ### INTESTAZIONE ###

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_partite_header, parent, false);

            return new HeaderViewHolder(view);

//endregion ### INTESTAZIONE ###
        }
        else if( iType == 2 )
        {
            // ### LA GIORNATA ###
//region ### LA GIORNATA ###

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_partite_header_2, parent, false);

            return new HeaderViewHolder(view);

//endregion ### LA GIORNATA ###
        }
        else if( iType == 4 )
        {
            // ### IL TITOLO SOPRA ###
//region ### IL TITOLO SOPRA ###

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_partite_header_title, parent, false);

            return new HeaderViewHolder(view);

//endregion ### IL TITOLO SOPRA ###
        }
        else if( iType == 3 )
        {
            // ### LA DATA ###
//region ### LA DATA ###

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_partite_header_data, parent, false);

            return new HeaderViewHolder(view);

//endregion ### LA DATA ###
        }
        else
        {
            // ### LA PARTITA ###
//region ### LA PARTITA ###

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_partite, parent, false);

            // Any state outside 1 to 4 gets the match row layout and MatchViewHolder.
            return new MatchViewHolder(view);

//endregion ### LA PARTITA ###
        }
    }

    // Classi interne
//region Classi interne

    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public final TextView label;
        /**
         * Only state 1 binding touches icon; the other header kinds set label alone.
         */
        public final ImageView icon;

        public HeaderViewHolder(View view)
        {
            super(view);

            this.label = view.findViewById( R.id.txt );
            this.icon = view.findViewById( R.id.img );
        }
    }

    public class MatchViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Holds the same view that was passed to super, for the click listener set in
         * onBindViewHolder.
         */
        public final View itemView;
        public final TextView statusText;
        public final TextView homeTeam;
        public final TextView awayTeam;
        public final TextView homeScore;
        public final TextView awayScore;
        public final TextView extraText;

        /**
         * Replaced on every bind of a match row and read by the click listener at click time.
         */
        public Match item;

        public MatchViewHolder(View view)
        {
            super(view);
            this.itemView = view;

            this.statusText = view.findViewById( R.id.txt_stato );
            this.homeTeam = view.findViewById( R.id.txt_home );
            this.awayTeam = view.findViewById( R.id.txt_away );
            this.homeScore = view.findViewById( R.id.txt_risultato_home );
            this.awayScore = view.findViewById( R.id.txt_risultato_away );
            this.extraText = view.findViewById( R.id.txt_arbitro );

            // Hidden once when the holder is built, so no match row ever shows this image.
            ImageView g = view.findViewById( R.id.img_g );
            g.setVisibility( View.GONE );
        }
    }

//endregion Classi interne
}
