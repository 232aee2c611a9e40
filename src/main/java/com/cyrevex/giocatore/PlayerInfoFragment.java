/*
 * Shows one player's details. newInstance stores the player id in the arguments; onCreateView
 * reads it back and caches the views; onViewCreated calls loadPlayer, which shows the progress bar
 * and starts a PlayerInfoTask on the player URL. showPlayer then hides the progress bar and fills
 * either the empty view or the content view from a PlayerEntry. The cached views must exist before
 * showPlayer runs, because it uses them without checks.
 */
package com.cyrevex.giocatore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;
import com.cyrevex.data.PlayerEntry;
import com.cyrevex.impostazioni.LeagueApiConfig;

import java.text.SimpleDateFormat;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PlayerInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlayerInfoFragment extends Fragment {

    // Dati
    private String playerId;

    // Riferimenti utili
    private TextView emptyView;
    private TextView typeText;
    private TextView nameText;
    private TextView birthDateText;
    private TextView nationalityText;
    private TextView roleText;
    private TextView clubText;
    private View contentView;
    private ProgressBar progressBar;

    /**********************************************************************************************
     * FUNZIONI
     **********************************************************************************************/

    public PlayerInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Requires onCreateView to have run, because it uses progressBar and emptyView. The URL is
     * LeagueApiConfig.playerUrl with its "[ID_GIOCATORE]" placeholder replaced by the id; without
     * an id, only the empty view is made visible.
     */
    private void loadPlayer() {
        progressBar.setVisibility(TextView.VISIBLE);

        if (playerId != null) {
            PlayerInfoTask playerInfoTask = new PlayerInfoTask(this, true, "xxx");
            playerInfoTask.execute(LeagueApiConfig.playerUrl.replace("[ID_GIOCATORE]", playerId));

        } else {
            emptyView.setVisibility(TextView.VISIBLE);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PlayerInfoFragment.
     */
    public static PlayerInfoFragment newInstance(String playerId) {
        PlayerInfoFragment fragment = new PlayerInfoFragment();

        Bundle bundle = new Bundle();
        // Stored with putSerializable but read back in onCreateView with getString, which works
        // because the value is a String stored under the same key.
        bundle.putSerializable("dati_idgiocatore", playerId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_player_info, container, false);

        Bundle bundle = getArguments();
        playerId = bundle.getString("dati_idgiocatore");

        // Salvo i riferimenti alle view
        progressBar = (ProgressBar) view.findViewById(R.id.playerdata_progressbar);

        typeText = (TextView) view.findViewById(R.id.playerscreen_type);
        nameText = (TextView) view.findViewById(R.id.playerscreen_name);
        birthDateText = (TextView) view.findViewById(R.id.playerscreen_birthdate);
        nationalityText = (TextView) view.findViewById(R.id.playerscreen_nationality);
        roleText = (TextView) view.findViewById(R.id.playerscreen_role);
        clubText = (TextView) view.findViewById(R.id.playerscreen_club);

        emptyView = (TextView) view.findViewById(R.id.playerscreen_empty);

        contentView = view.findViewById(R.id.playerscreen_content);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts only after onCreateView has returned, so every view reference that
        // loadPlayer and showPlayer use is already set.
        loadPlayer();
    }

    /**********************************************************************************************
     * SHOWPLAYER
     * Carica il giocatore
     **********************************************************************************************/
    public synchronized void showPlayer(PlayerEntry player) {
        // Finito di caricare nascondo la barra di caricamento
        progressBar.setVisibility(TextView.GONE);

        // Se non ci sono dati del giocatore mostro la vista vuota
        if (player == null || (player.name.equals("") && player.birthDate.equals("") && player.nationality.equals("") && player.birthPlace.equals("") && player.club.equals(""))) {
            // The player counts as empty when it is null or when its name, birth date,
            // nationality, birth place and club are all empty strings; the type alone does not
            // count.
            emptyView.setVisibility(TextView.VISIBLE);

        // Se invece ho trovato un giocatore lo mostro
        } else {
            contentView.setVisibility(TextView.VISIBLE);

            // Type codes 1 to 5 each select their own string resource, and any other value falls
            // back to player_type_coach.
            switch (player.type) {
                case 1: typeText.setText(R.string.player_type_goalkeeper); break;
                case 2: typeText.setText(R.string.player_type_defender); break;
                case 3: typeText.setText(R.string.player_type_middle); break;
                case 4: typeText.setText(R.string.player_type_ahead); break;
                case 5: typeText.setText(R.string.player_type_coach); break;
                default: typeText.setText(R.string.player_type_coach); break;
            }

            nameText.setText(player.name);

            // Converte la data da yyyy-MM-dd a dd-MM-yyyy
            SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                String date = player.birthDate;
                // A birth date in yyyy-MM-dd form is redisplayed as dd-MM-yyyy; a value that fails
                // to parse, including null, is shown as received.
                date = displayFormat.format(parseFormat.parse(date));
                birthDateText.setText(date);
            } catch (Exception ex) {
                birthDateText.setText(player.birthDate);
            }

            nationalityText.setText(player.nationality);

            // roleText shows the birth place and falls back to the player_type_coach string when
            // it is null or empty; clubText below follows the same rule for the club.
            if (player.birthPlace != null && !player.birthPlace.equals("")) roleText.setText(player.birthPlace);
            else roleText.setText(R.string.player_type_coach);

            if (player.club != null && !player.club.equals("")) clubText.setText(player.club);
            else clubText.setText(R.string.player_type_coach);
        }
    }
}
