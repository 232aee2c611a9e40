package com.cyrevex.fetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

/**
 * Parte di codice comune ai fragment che ricevono refresh e ricerca.
 */
abstract public class BaseFragment extends Fragment {

    /**
     * Bundle argument keys shared by the subclasses.
     */
    public static String argChampionship = "ARG_CAMPIONATO";
    public static String argPosition = "ARG_NUMERO_POSIZIONE";

    abstract public void refresh();

    // metodi che ogni fragment deve implementare
    public abstract void openStandings();
    public abstract void reload(boolean positionsReset);
    public abstract void search(String text);
    public abstract boolean isLive();
    public abstract void scrollToToday();
    public abstract void selectSeason(String season);
    public abstract void loadMatches(boolean force, Date date);
    public abstract void openScorers();


    private RefreshReceiver refreshReceiver;

    private void unregisterRefreshReceiver(){
        LocalBroadcastManager.getInstance(BaseFragment.this.getActivity()).unregisterReceiver(refreshReceiver);
    }
    /**
     * Listens for two local actions, refresh and search. It is registered in onViewCreated, in
     * place of the one a previous view registered, and unregistered in onDestroy, and the receiver
     * instance is kept so the same object can be unregistered later.
     */
    private void registerRefreshReceiver(){
        if (refreshReceiver != null)
            unregisterRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("TAG_REFRESH");
        intentFilter.addAction("TAG_RICERCA");
        refreshReceiver = new RefreshReceiver();
        LocalBroadcastManager.getInstance(BaseFragment.this.getActivity()).registerReceiver(refreshReceiver, intentFilter);

    }
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that have no action.
            if(intent == null || intent.getAction() == null)
                return;

            if(intent.getAction().equals("TAG_REFRESH")) {
                BaseFragment.this.refresh();
            }else if(intent.getAction().equals("TAG_RICERCA")) {
                // The search text comes from the "EXTRA_TEST" extra. It can be null when the extra
                // is missing, and it is passed to search as it is.
                BaseFragment.this.search(intent.getStringExtra("EXTRA_TEST"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before calling super, so the receiver can no longer call refresh or search
        // during teardown.
        unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerRefreshReceiver();
    }
}
