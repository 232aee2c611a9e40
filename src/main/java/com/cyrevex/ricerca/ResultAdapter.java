/*
 * Shows a mixed list of search hits in a RecyclerView, using a player row for entries whose type
 * is 1 and a team row otherwise. getItemViewType passes each entry's type code to
 * onCreateViewHolder, which picks the layout and holder. onBindViewHolder uses the same code to
 * cast both the entry and the holder and fill the views. Tapping a row calls back into the owning
 * fragment's openDetail with that row's entry.
 */
package com.cyrevex.ricerca;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.R;

import java.util.ArrayList;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives row taps; when null, taps do nothing.
     */
    private final RicercaFragment fragment;
    /**
     * Kept by reference as passed in, so its order is the display order. Each entry's type must
     * match its class, 1 for PlayerResult and 2 for TeamResult, for the casts in binding to hold.
     */
    private final ArrayList<SearchResult> items;

    /**
     * Holds a player row's views, looked up once when the row is inflated so later binds do not
     * search the view tree again.
     */
    public class PlayerViewHolder extends RecyclerView.ViewHolder {
        public final TextView birthCity;
        public final TextView birthDate;
        public final TextView birthPlace;
        public final TextView firstName;
        public final TextView leagueName;
        public final ImageView nationFlagView;
        public final TextView nationality;
        public final View root;
        public final TextView shirtNumber;
        public final TextView surname;
        public final LinearLayout teamInfoLayout;
        public final TextView teamName;
        public final ImageView teamFlagView;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.surname = itemView.findViewById(R.id.surname);
            this.firstName = itemView.findViewById(R.id.firstname);
            this.nationFlagView = itemView.findViewById(R.id.nation);
            this.nationality = itemView.findViewById(R.id.nationality);
            this.teamFlagView = itemView.findViewById(R.id.idCountry);
            this.birthCity = itemView.findViewById(R.id.birthcity);
            this.birthDate = itemView.findViewById(R.id.birthdate);
            this.birthPlace = itemView.findViewById(R.id.birthplace);
            // Container for team name, league and shirt number, hidden as a whole for a player
            // without a team.
            this.teamInfoLayout = itemView.findViewById(R.id.infosquadra);
            this.teamName = itemView.findViewById(R.id.squadraGiocatore);
            this.leagueName = itemView.findViewById(R.id.competizione);
            this.shirtNumber = itemView.findViewById(R.id.maglia);
        }
    }

    /**
     * Holds a team row's views, looked up once per inflated row.
     */
    public class TeamViewHolder extends RecyclerView.ViewHolder {
        public final TextView countryName;
        public final TextView leagueName;
        public final View root;
        public final TextView teamName;
        public final ImageView teamLogo;

        public TeamViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.teamName = itemView.findViewById(R.id.squadra);
            this.teamLogo = itemView.findViewById(R.id.logo);
            this.countryName = itemView.findViewById(R.id.paese);
            this.leagueName = itemView.findViewById(R.id.campionato);
        }
    }

    public ResultAdapter(ArrayList<SearchResult> items, RicercaFragment fragment) {
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type code doubles as the view type, so RecyclerView keeps player and team rows in
        // separate recycling pools and never hands a team holder to a player entry.
        return this.items.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final SearchResult result = this.items.get(position);
        // Type 1 is a player and 2 a team; other codes bind nothing.
        int i = result.type;
        if (i == 1) {
            final PlayerResult player = (PlayerResult) result;
            PlayerViewHolder playerHolder = (PlayerViewHolder) holder;
            playerHolder.surname.setText(player.surname);
            playerHolder.firstName.setText(player.firstName);
            playerHolder.nationFlagView.setImageResource(player.nationFlag);
            playerHolder.nationality.setText(player.nationality);
            playerHolder.teamFlagView.setImageResource(player.teamFlag);
            playerHolder.birthCity.setText(player.birthCity);
            playerHolder.birthDate.setText(player.birthDate);
            playerHolder.birthPlace.setText(player.birthPlace);
            // Both branches set the visibility because holders are reused. A row hidden for a
            // player with a null or empty team name must be shown again when it later binds a
            // player who has one.
            if (player.teamName == null || player.teamName.isEmpty()) {
                playerHolder.teamInfoLayout.setVisibility(View.GONE);
            } else {
                playerHolder.teamName.setText(player.teamName);
                playerHolder.leagueName.setText(player.leagueName);
                playerHolder.shirtNumber.setText(player.shirtNumber);
                playerHolder.teamInfoLayout.setVisibility(View.VISIBLE);
            }
            // The listener is replaced on every bind and captures this position's entry, so a
            // recycled row opens the entry it now shows.
            playerHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ResultAdapter.this.fragment != null) {
                        ResultAdapter.this.fragment.openDetail(result);
                    }
                }
            });
        } else if (i == 2) {
            final TeamResult team = (TeamResult) result;
            TeamViewHolder teamHolder = (TeamViewHolder) holder;
            teamHolder.teamName.setText(team.name);
            teamHolder.teamLogo.setImageResource(team.logoResource);
            teamHolder.countryName.setText(team.countryName);
            teamHolder.leagueName.setText(team.leagueName);
            teamHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ResultAdapter.this.fragment != null) {
                        ResultAdapter.this.fragment.openDetail(result);
                    }
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View rowView;
        RecyclerView.ViewHolder holder;
        // Only type 1 gets the player layout; every other type, 2 included, gets a team row.
        if (type == 1) {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is still
            // passed so the layout's own size parameters apply.
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listaricerca_player, parent, false);
            holder = new PlayerViewHolder(rowView);
        } else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_listaricerca_team, parent, false);
            holder = new TeamViewHolder(rowView);
        }
        return holder;
    }
}
