/*
 * Lists this app's notification channels by name and opens the system settings page of the one
 * tapped. onCreate reads the channels once from NotificationManager and builds a names list in the
 * same order for the adapter, so a clicked position indexes both lists. The click listener takes
 * the channel id from that position, so channels changed while this screen stays open show up only
 * after onCreate runs again.
 */
package com.cyrevex.impostazioni.api26;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cyrevex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * I canali di notifica creati da NotificationChannelManager: ognuno apre le impostazioni di sistema
 * del canale, dove si scelgono suono e importanza.
 */
@RequiresApi(Build.VERSION_CODES.O)
public class ImpostazioniNotificheCanaliActivityApi26 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazioni_notifiche_canali_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may lack a toolbar; then no support action bar is set and no up navigation is
        // wired.
        if (toolbar != null) {
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitle(getString(R.string.impostazioni_canali_title));
            toolbar.setSubtitleTextColor(Color.parseColor("#dddddd"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Declared final so the click listener can read it; names must be built in this same order
        // for the position lookup to match.
        final List<NotificationChannel> channels = notificationManager.getNotificationChannels();
        List<String> names = new ArrayList<>();
        for (NotificationChannel channel : channels)
            names.add(channel.getName().toString());

        ListView list = findViewById(R.id.impostazioni_canali_lista);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This settings action needs both the package and the channel id extras to open
                // the page of that single channel.
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channels.get(position).getId());
                startActivity(intent);
            }
        });
    }
}
