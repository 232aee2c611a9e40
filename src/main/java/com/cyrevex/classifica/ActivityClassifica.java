/*
 * Sets up the standings screen. onCreate reads the season id, league name and statistics type from
 * the launching intent and shows the league as the toolbar title. It then attaches a
 * StandingsTabsFragment whose arguments carry the season id and type.
 */
package com.cyrevex.classifica;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cyrevex.R;

public class ActivityClassifica extends AppCompatActivity
{
	private String seasonId;
	private String league;
	/**
	 * Starts at 1 and stays 1 when the intent has no statistics-type extra, because getIntExtra
	 * falls back to the same value.
	 */
	private int statisticsType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.classifica_activity);

		Intent i = getIntent();

		if (i != null)
		{
			this.seasonId = i.getStringExtra("DATI_S_ID_STAGIONE");
			this.league = i.getStringExtra("DATI_S_LEGA");
			this.statisticsType = i.getIntExtra("DATI_I_TIPO_STATISTICA", 1);
		}

		Toolbar toolbar = findViewById(R.id.toolbar_layout);
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			if (league != null)
			{
				getSupportActionBar().setTitle(league);
			}

			toolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
		}

		// After a configuration change the fragment manager restores the tagged fragment itself. A
		// new one is added only when none is found, since adding every time would stack a second
		// pager.
		StandingsTabsFragment listFragment = (StandingsTabsFragment) getSupportFragmentManager().findFragmentByTag("PAGER_CLASSIFICHE");

		if (listFragment == null)
		{
			Fragment fragment = new StandingsTabsFragment();
			Bundle args = new Bundle();
			args.putString("DATI_S_ID_STAGIONE", seasonId);
			args.putInt("DATI_I_TIPO_STATISTICA", statisticsType);

			fragment.setArguments(args);

			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment, "PAGER_CLASSIFICHE").commit();
		}
	}
}
