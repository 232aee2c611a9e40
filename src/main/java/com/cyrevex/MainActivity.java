/*
 * Runs the main screen: a navigation drawer, a tabbed ViewPager of championship match lists, a
 * season spinner, two floating action buttons with a pop-up option menu, a search box and an
 * advertising banner. onCreate reads the league order and hidden set from preferences, wires the
 * views, dispatches any launch intent, then starts ChampionshipLoader and AdvFetchTask.
 * onCampionatiLoaded and onAdvLoaded are the public entry points that take the championship list
 * and the banner configuration. Championship lists live in the static ChampionshipRegistry, and
 * the search text and the system bar and banner flags are static fields. Search text reaches the
 * page fragments as a local broadcast, while the FAB menu options call the current page's
 * BaseFragment through MatchPagerAdapter.getFragment.
 */
package com.cyrevex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.cyrevex.adv.ActivitySplashScreen;
import com.cyrevex.adv.AdvConfig;
import com.cyrevex.adv.AdvFetchTask;
import com.cyrevex.data.ChampionshipLoader;
import com.cyrevex.data.ChampionshipRegistry;
import com.cyrevex.data.Championship;
import com.cyrevex.data.Match;
import com.cyrevex.data.Team;
import com.cyrevex.dettaglio.ActivityDettaglio;
import com.cyrevex.fetch.BaseFragment;
import com.cyrevex.impostazioni.ChampionshipPreferenceKeys;
import com.cyrevex.impostazioni.ImpostazioniActivity;
import com.cyrevex.impostazioni.ImpostazioniSquadraPreferitaActivity;
import com.cyrevex.impostazioni.LeagueApiConfig;
import com.cyrevex.impostazioni.NotificationSettingsFragment;
import com.cyrevex.push.NotificationChannelManager;
import com.cyrevex.push.PushNotificationManager;
import com.cyrevex.ricerca.RicercaActivity;
import com.cyrevex.squadra.ActivitySquadra;
import com.cyrevex.twitter.TwitterActivity;
import com.cyrevex.utils.AppUtils;
import com.cyrevex.utils.ImageDiskCache;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener, DatePickerDialog.OnDateSetListener, PageSelectionListener {

    private static final String TAG = "MainActivity";
    private SearchView searchView;
    /**
     * Static, so it outlives one instance of the activity; set in onCreateOptionsMenu and shown by
     * onPageSelected only on pages other than 0.
     */
    private static MenuItem twitterOptionItem = null;
    private FloatingActionButton addFab;
    private AdView adView = null;
    /**
     * Public and static, so other classes can reach it; every onCreate replaces it with a new
     * ImageDiskCache bound to the new activity.
     */
    public static ImageDiskCache imageCache;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private TabLayout tabLayout;
    private MatchPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    //Opzioni
    public SharedPreferences prefs = null;
    private TextView titleText;
    private AppCompatSpinner seasonSpinner;
    //Ricerca per testo
    public static String searchQuery = "";
    /**
     * While true, the next onItemSelected from seasonSpinner is swallowed and the flag is then
     * cleared. onPageSelected sets it before installing a new adapter, so the selection that the
     * adapter itself fires never reaches the fragment.
     */
    private boolean skipSpinnerEvent = true;
    private MenuItem favoriteMenuItem;
    /**
     * One-shot permission for moveToSecondPage to jump to page 1; any page selection or any call
     * to moveToSecondPage clears it.
     */
    private boolean pageSwitchPending = true;
    //Drawer layout
    private DrawerLayout drawerLayout = null;
    private FloatingActionButton menuFab;
    private ConstraintLayout fabMenuLayout;
    private LinearLayout standingsOption;
    private LinearLayout scorersOption;
    private Animation openAnimation;
    private Animation closeAnimation;
    //Banner pubblicitari
    private AdvConfig adv = null;
    //Visibilità della ActionBar e delle Soft Navigation Buttons
    public static boolean fullScreen = false;
    //Visibilità del banner
    public static boolean adShown = false;
    //Fab menu
    private boolean fabMenuOpen = false;

    /**
     * Each back press undoes only one layer, tested in this order: open drawer, open FAB menu,
     * expanded search, a non-first season on a page other than 0, a date filter on page 0. Only
     * when none of these applies does the activity really go back.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (fabMenuOpen)
            closeFabMenuIfOpen();
        else if (closeSearchView()) {
            // La ricerca attiva è stata chiusa.
        } else if (seasonSpinner.getSelectedItemPosition() > 0 && viewPager.getCurrentItem() > 0)
            seasonSpinner.setSelection(0, true);
        else if (viewPager != null && pagerAdapter != null && viewPager.getCurrentItem() == 0 && pagerAdapter.selectedDate != null) {
            // Passes the current time to loadMatches, the same call onDateSet makes with the
            // picked day, so the page goes back to the current date.
            pagerAdapter.getFragment(0).loadMatches(true, Calendar.getInstance().getTime());
            pagerAdapter.setSelectedDate(null);
            // getPageTitle(0) is read only after setSelectedDate(null), so anything it derives
            // from the selected date already sees the cleared value.
            tabLayout.getTabAt(0).setText(pagerAdapter.getPageTitle(0));
            menuFab.show();
        } else {
            // The static search text is emptied before leaving so that a later instance does not
            // restore it in onCreateOptionsMenu; old matches are pruned through
            // PushNotificationManager first.
            searchQuery = "";
            PushNotificationManager.removeOldMatches(this);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The action bar is set up only when the layout has a toolbar; its built-in title is
        // hidden because titleText and seasonSpinner show the title instead.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The toggle is subclassed only so that opening the drawer also closes the FAB menu, which
        // would otherwise stay open under the drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                closeFabMenuIfOpen();
            }
        };

        drawerLayout.addDrawerListener(toggle);
        // syncState aligns the toolbar's drawer icon with the current drawer state, for example
        // after the activity is recreated with the drawer open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours instead of the default tint.
        navigationView.setItemIconTintList(null);
        // Kept so onStart can change its title and icon to match the favourite team.
        favoriteMenuItem = navigationView.getMenu().findItem(R.id.nav_squadra_preferita);

        // Notification channels exist only from Android O on, so older devices skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannelManager.createChannels(this);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The order preference is a comma-separated list of championship ids: "3,1,2" becomes
        // ["3","1","2"]. A missing or empty value falls back to the campionati_id resource array.
        String order = prefs.getString(ChampionshipPreferenceKeys.orderPrefKey, null);
        String[] orderArray = order != null && !order.isEmpty() ? order.split(",") : null;
        if (orderArray == null)
            orderArray = getResources().getStringArray(R.array.campionati_id);
        // The hidden set defaults to empty, so with no saved preference every championship in the
        // order list counts as visible to updateLeagueIndex.
        Set<String> hide = prefs.getStringSet(ChampionshipPreferenceKeys.hiddenPrefKey, new HashSet<String>());
        LeagueApiConfig.updateLeagueIndex(orderArray, hide);
        LeagueApiConfig.packageName = getApplicationContext().getPackageName();
        PushNotificationManager.loadMatches(this);

        titleText = (TextView) findViewById(R.id.tabTitle);
        seasonSpinner = (AppCompatSpinner) findViewById(R.id.tabStagione);
        // The screen starts on page 0, which shows the plain title; onPageSelected swaps to the
        // season spinner on any other page.
        titleText.setVisibility(View.VISIBLE);
        seasonSpinner.setVisibility(View.GONE);
        seasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignored while skipSpinnerEvent is set or while no pages exist. Example: a page
                // change sets the flag, the new adapter fires one selection which is dropped, and
                // the user's next pick is sent to the current fragment.
                if (!skipSpinnerEvent && pagerAdapter != null && viewPager != null) {
                    BaseFragment lista = pagerAdapter.getFragment(viewPager.getCurrentItem());
                    if (lista != null) {
                        // The chosen season string goes to the fragment's selectSeason and is also
                        // kept as a Crashlytics key for crash reports.
                        lista.selectSeason((String) seasonSpinner.getSelectedItem());
                        Crashlytics.setString("toolbar_stagione", seasonSpinner.getSelectedItem().toString());
                    }
                }
                skipSpinnerEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        addFabSetup();
        setupFabMenuButtons();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorLayout = (LinearLayout) findViewById(R.id.error);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change reapplies immersive mode with the current bar and banner flags
                // and closes the FAB menu.
                AppUtils.setImmersiveMode(MainActivity.this, true, fullScreen, adShown);
                closeFabMenuIfOpen();
                skipSpinnerEvent = true;
                pageSwitchPending = false;
                // Pages above 0 belong to other championships and get a season spinner; the
                // position is used directly as an index into
                // ChampionshipRegistry.enabledChampionships, so page order follows that list.
                if (position > 0) {
                    addFab.hide();
                    menuFab.show();
                    Championship currentChampionship = ChampionshipRegistry.enabledChampionships.get(position);
                    TreeMap<String, String> seasons = currentChampionship.seasons;
                    // A championship without seasons still gets a spinner with one "---" entry, so
                    // the adapter is never empty. The keys of a TreeMap come out in sorted order,
                    // which is the order shown.
                    if (seasons == null) {
                        seasons = new TreeMap<>();
                        seasons.put("---", "-");
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainActivity.this, R.layout.tabbar_finestra_spinner, new ArrayList<String>(seasons.keySet()));
                    adapter.setDropDownViewResource(R.layout.tabbar_finestra_spinner_dropdown_item);
                    seasonSpinner.setAdapter(adapter);
                    // Restores the season chosen earlier for this championship; getPosition
                    // returns -1 when it is not among the keys, and the spinner then stays on its
                    // first entry.
                    String selectedSeason = ChampionshipRegistry.enabledChampionships.get(position).selectedSeason;
                    if (selectedSeason != null) {
                        int spinnerPosition = adapter.getPosition(selectedSeason);
                        if (spinnerPosition >= 0)
                            seasonSpinner.setSelection(spinnerPosition);
                    }

                    titleText.setVisibility(View.GONE);
                    seasonSpinner.setVisibility(View.VISIBLE);
                    seasonSpinner.setEnabled(true);
                    // essendo tranne la prima pagina e' possibile per l'utente scegliere altre stagioni.

                    if (twitterOptionItem != null) {
                        twitterOptionItem.setVisible(true);
                    }
                } else {
                    // On page 0 the choice between menuFab.hide() and menuFab.show() follows whether
                    // pagerAdapter.selectedDate holds a date filter.
                    addFab.show();
                    if (pagerAdapter.selectedDate != null) {
                        menuFab.hide();
                    } else {
                        menuFab.show();
                    }


                    titleText.setVisibility(View.VISIBLE);
                    seasonSpinner.setVisibility(View.GONE);

                    if (twitterOptionItem != null)
                        twitterOptionItem.setVisible(false);

                }
                // Records the name of the championship now in view as a Crashlytics key.
                Crashlytics.setString("view_pager_campionato", ChampionshipRegistry.enabledChampionships.get(position).name);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A launch intent is dispatched at once with firedFromPopup false, so no refresh broadcast
        // is sent; handleIntent opens either the Twitter or the detail activity. A recreated
        // activity has already dispatched it.
        final Intent intent = getIntent();
        if (intent != null && savedInstanceState == null)
            handleIntent(intent, false);

        imageCache = new ImageDiskCache(this);
        // The splash activity starts before any data is loaded, and only when a splash image
        // already exists in the cache directory.
        showSplashIfCached();
        loadCampionati();
        loadAdv();

        View decorView = getWindow().getDecorView();
        // Listener visibilità delle barre di sistema
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The flag mirrors SYSTEM_UI_FLAG_FULLSCREEN: set when the flag is present,
                // cleared when it is absent.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    fullScreen = false;
                else
                    fullScreen = true;
            }
        });
        // Listener di gestione tap
        drawerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch reapplies immersive mode; returning false lets the touch reach the
                // views underneath as usual.
                AppUtils.setImmersiveMode(MainActivity.this, true, fullScreen, adShown);
                return false;  //Ritornando false la gestione passa agli altri listener
            }
        });
    }

    /**
     * Runs when the menu is first built and again after invalidateOptionsMenu, which onStart calls
     * when a favourite team is set, so the star icon and search state are redrawn each time.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The Twitter item follows the same rule as onPageSelected: hidden on page 0, visible
        // elsewhere.
        twitterOptionItem = menu.findItem(R.id.action_fllux);
        if (twitterOptionItem != null && viewPager != null)
            if (viewPager.getCurrentItem() == 0)
                twitterOptionItem.setVisible(false);
            else
                twitterOptionItem.setVisible(true);

        MenuItem favSquadra = menu.findItem(R.id.action_favedsquadra);
        // Filled star when a favourite team id is stored, empty star otherwise; the value comes
        // from preferences read in onStart.
        if (LeagueApiConfig.favoriteTeamId != null && !LeagueApiConfig.favoriteTeamId.isEmpty())
            favSquadra.setIcon(R.drawable.ic_star_filled);
        else
            favSquadra.setIcon(R.drawable.ic_star_border);


        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        // Collapsing the search item sends an empty query through onQueryTextChange, so every
        // fragment drops its text filter; expanding it leaves immersive mode while the user types.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onQueryTextChange("");
                AppUtils.setImmersiveMode(MainActivity.this, true, fullScreen, adShown);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                AppUtils.setImmersiveMode(MainActivity.this, false, fullScreen, adShown);
                return true;
            }
        });
        searchView.setIconifiedByDefault(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    AppUtils.setImmersiveMode(MainActivity.this, false, fullScreen, adShown);
            }
        });
        // After the menu is rebuilt, a non-empty static query reopens the search box with that
        // text without submitting it; clearFocus keeps the keyboard from opening. An empty query
        // leaves the box collapsed.
        if (searchQuery.length() > 0) {
            if (searchView.isIconified()) {
                searchView.setIconified(false);
                searchView.setQuery(searchQuery, false);
                searchView.clearFocus();
            }
        } else {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        return true;
    }

    /**
     * year, the zero-based month and dayOfMonth come as DatePickerDialog reports them. The
     * date is applied only when the current page's fragment reports isLive().
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        if (pagerAdapter != null && viewPager != null) {
            int currentTabIndex = viewPager.getCurrentItem();
            BaseFragment fragment = pagerAdapter.getFragment(currentTabIndex);
            if (fragment != null && fragment.isLive()) {
                // Calendar.getInstance keeps the current time of day and set changes only the
                // date. DateUtils.isToday then decides: picking today stores null as no filter,
                // picking any other day stores the Calendar as the filter.
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, dayOfMonth);
                Date data = selected.getTime();
                fragment.loadMatches(true, data);
                if (DateUtils.isToday(data.getTime())) {
                    pagerAdapter.setSelectedDate(null);
                    menuFab.show();
                }else {
                    pagerAdapter.setSelectedDate(selected);
                    menuFab.hide();
                }
                // The tab title is computed only after setSelectedDate, so it reflects the date
                // just stored or cleared.
                tabLayout.getTabAt(currentTabIndex).setText(pagerAdapter.getPageTitle(0));
            }
        }
    }

    /**
     * Only intents carrying an "evt" or "text" extra are dispatched, and with firedFromPopup true,
     * so the detail path first asks the pages to refresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getStringExtra("evt") != null || intent.getStringExtra("text") != null) {
            handleIntent(intent, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_fllux: {
                Intent i = new Intent(this, TwitterActivity.class);
                Bundle b = new Bundle();
                // The current page index picks the championship whose Twitter account and name go
                // to TwitterActivity; this item is visible only on pages other than 0.
                Championship currentChampionship = ChampionshipRegistry.enabledChampionships.get(viewPager.getCurrentItem());
                b.putString("DATI_ACCOUNT_TWITTER", currentChampionship.twitter);
                b.putString("DATI_NOME_FLUSSO", currentChampionship.name);
                i.putExtras(b);
                startActivity(i);
                return true;
            }
            case R.id.action_favedsquadra: {
                openFavoriteTeam();
                return true;
            }
            case R.id.action_search: {
                onSearchRequested();
                return true;
            }
            case R.id.action_language: {
                // FlagChooserDialog is given the ViewPager so it can act on the pages.
                FlagChooserDialog dialog = new FlagChooserDialog(this, viewPager);
                dialog.show();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does nothing until the pager adapter exists. It then stores the text in the static
     * searchQuery and broadcasts "TAG_RICERCA" with the text under "EXTRA_TEST", so every
     * listening fragment filters itself.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        // Inoltro a tutti i frammenti il testo da ricercare
        if (pagerAdapter == null)
            return false;

        searchQuery = newText;
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent = new Intent("TAG_RICERCA");
        intent.putExtra("EXTRA_TEST", newText);
        broadcastManager.sendBroadcast(intent);
        // Returning false leaves SearchView to apply its default handling of the text change.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only drops focus to hide the keyboard; filtering already happened on each
        // text change, and returning true marks the submit as handled.
        if (searchView != null)
            searchView.clearFocus();
        return true;
    }

    /**
     * A set ChampionshipRegistry.changed flag is consumed here by rebuilding the pager and going
     * back to the plain title. Otherwise a set highlightChanged flag, raised by openFavoriteTeam
     * before it opens settings, is consumed by a "TAG_REFRESH" broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (ChampionshipRegistry.changed) {
            ChampionshipRegistry.changed = false;
            setupViewPager();
            titleText.setVisibility(View.VISIBLE);
            seasonSpinner.setVisibility(View.GONE);
        }else if (LeagueApiConfig.highlightChanged) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("TAG_REFRESH"));
            LeagueApiConfig.highlightChanged = false;
        }
        closeFabMenuIfOpen();
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Mostro il dialogo di benvenuto al primo avvio dell'applicazione
        final SharedPreferences appPreferences = getSharedPreferences("localPreferences", MODE_PRIVATE);
        boolean isFirstRun = appPreferences.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.dialog_welcome_title));
            builder.setMessage(getString(R.string.dialog_welcome_text));
            builder.setNegativeButton(getString(R.string.dialog_welcome_negative),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The privacy link opens only if some activity can handle ACTION_VIEW
                            // for it; otherwise a toast is shown and the failure is logged,
                            // instead of startActivity throwing.
                            intent.setData(Uri.parse(getString(R.string.dialog_app_privacy_link)));
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(MainActivity.this, getString(R.string.dialog__no_browser_installed), Toast.LENGTH_SHORT).show();
                                Crashlytics.log(Log.ERROR, TAG, "Impossibile avviare il browser per visulizzare il dettaglio sulla privacy: " + getString(R.string.dialog_app_privacy_link));
                            }
                        }
                    });
            builder.setNeutralButton(getString(R.string.dialog_welcome_neutral),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Do nothing
                        }
                    });
            builder.show();
            // Salvo il NON primo avvio
            appPreferences.edit().putBoolean("isFirstRun", false).apply();
        }

        // The favourite team fields are read again on every start, so changes made in the settings
        // activities take effect when the user returns here.
        LeagueApiConfig.favoriteTeamId = prefs.getString("pref_ext_idsquadrapreferita", "");
        LeagueApiConfig.favoriteTeamName = prefs.getString("pref_ext_nomesquadrapreferita", "");
        LeagueApiConfig.favoriteLeagueId = prefs.getString("pref_ext_idlegapreferito", "");
        LeagueApiConfig.highlightFavorite = prefs.getBoolean("pref_squadra_preferita_evidenziata", true);
        // All three values must be non-empty to count as a favourite; if any is missing the drawer
        // item falls back to the default title and empty star.
        if (LeagueApiConfig.favoriteTeamId.isEmpty() || LeagueApiConfig.favoriteTeamName.isEmpty() || LeagueApiConfig.favoriteLeagueId.isEmpty()) {
            favoriteMenuItem.setTitle(R.string.menu_squadra_preferita);
            favoriteMenuItem.setIcon(R.drawable.ic_star_nofill);
        } else {
            // invalidateOptionsMenu makes onCreateOptionsMenu run again so the toolbar star
            // matches the stored team.
            invalidateOptionsMenu();
            favoriteMenuItem.setTitle(LeagueApiConfig.favoriteTeamName);
            favoriteMenuItem.setIcon(R.drawable.ic_star_fill);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied whenever the window regains focus, for example after a
        // dialog closes.
        if (hasFocus)
            AppUtils.setImmersiveMode(this, true, fullScreen, adShown);
    }

    /**
     * Apre l'activity Twitter con il flusso indicato nell'intent.
     */
    private void openTwitter(Intent intent, boolean firedFromPopup) {
        String nomeFlusso = intent.getStringExtra("nsq");
        String account = intent.getStringExtra("acc");
        Intent detailIntent = new Intent(this, TwitterActivity.class);
        detailIntent.putExtra("DATI_NOME_FLUSSO", nomeFlusso);
        detailIntent.putExtra("DATI_ACCOUNT_TWITTER", account);
        startActivity(detailIntent);
    }

    /**
     * Reperisce i dati dei campionati dalla cache locale del device o direttamente
     * dal server remoto.
     */
    private synchronized void loadCampionati() {
        if (!ChampionshipRegistry.championships.isEmpty()) {
            errorLayout.setVisibility(View.GONE);
            setupViewPager();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            ChampionshipRegistry.championships.clear();
            long lastUpdatedValue = prefs.getLong("pref_campionati_millisecondi", 0);
            boolean forceUpdate = true;
            // forceUpdate stays true when no timestamp is stored (0) or when it is 2 hours
            // (7,200,000 ms) old or more. Example: a download 90 minutes ago gives 5,400,000 ms,
            // which is under the limit, so forceUpdate is false.
            if (lastUpdatedValue > 0) {
                Calendar now = Calendar.getInstance();
                long difference = now.getTimeInMillis() - lastUpdatedValue;
                // 2h
                if (difference < 7200000)
                    forceUpdate = false;
            }
            ChampionshipLoader task = new ChampionshipLoader(this, forceUpdate, "pref_campionati_millisecondi");
            String cacheKey = "campionati-locale";
            task.execute(LeagueApiConfig.leaguesUrl, cacheKey);
        }
    }

    /**
     * Avvia il task di caricamento dell'Adv.
     */
    private void loadAdv() {
        // AdvFetchTask gets a true flag, the preference key for its timestamp and the cache key
        // "adv-locale".
        AdvFetchTask task = new AdvFetchTask(this, true, "pref_adv_millisecondi");
        task.execute("http://backend.example/soccerv2/adv.do", "adv-locale");
    }

    /**
     * Istanzia l'adapter dei campionati e lo assegna al ViewPager.
     */
    private void setupViewPager() {
        // A new MatchPagerAdapter is created on each call, so fragments obtained through the
        // previous adapter no longer belong to the pager.
        pagerAdapter = new MatchPagerAdapter(getSupportFragmentManager(), this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Chiude il FAB menu se aperto.
     */
    private void closeFabMenuIfOpen() {
        if (!fabMenuOpen)
            return;
        fabMenuOpen = false;
        ViewCompat.animate(menuFab)
                .rotation(0.0F)
                .withLayer()
                .setDuration(300L)
                .setInterpolator(new OvershootInterpolator(10.0F))
                .start();
        fabMenuLayout.startAnimation(closeAnimation);
    }

    /**
     * Costruisce l'intent per la condivisione dell'app.
     */
    private Intent buildShareIntent() {
        // Returns null if building the intent throws; the drawer's share item then shows an error
        // toast instead of starting an activity.
        Intent sendIntent = null;
        try {
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ABOUT_FEEDBACK));
        } catch (Exception e) {
            sendIntent = null;
        }
        return sendIntent;

    }

    /**
     * Inserisce il banner standard.
     */
    private synchronized void loadAdMobBanner() {
        Log.d(TAG, "ADV: impostaBannerAdMob");
        final AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("5C279C6AA0241517AF28B2F2CA22E23A");
        builder.addTestDevice("6DA58904290D853CDA591FAAEC748DEF");
        builder.addTestDevice("81198622186468E8D9A07B7D3A2ACC5E");
        builder.addTestDevice("1588532644000C719C761A790EBE3103");
        builder.addTestDevice("9BF68D9CE7CDDECBCE66C78F2FD3A6B5");
        builder.addTestDevice("4917832E1A34E4B6E1CF88C0EBE1C132");
        builder.addTestDevice("FBD6EA6251F68BBFBB82A0109707EECC");
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        final AdRequest adRequest = builder.build();
        adView = (AdView) findViewById(R.id.admob);
        if (adView != null && adRequest != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int error) {
                    adView.setVisibility(View.GONE);
                    Log.i(TAG, "ADV: ADMOB: onAdFailedToLoad");
                    AppUtils.setImmersiveMode(MainActivity.this, false, fullScreen, adShown);
                    adShown = false;
                    if (adv != null) showAdvBanner(adv.items);
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    adShown = true;
                    AppUtils.setImmersiveMode(MainActivity.this, true, fullScreen, adShown);
                }
            });
            adView.loadAd(adRequest);
        }
    }

    /**
     * Configura le opzioni disponibili nel FAB menu.
     */
    private void setupFabMenuButtons() {
        openAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_open);
        closeAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_close);
        // The layout is hidden in onAnimationEnd, not when the close starts, so it stays visible
        // while it slides out.
        closeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fabMenuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        standingsOption = (LinearLayout) findViewById(R.id.resetFilters);
        scorersOption = (LinearLayout) findViewById(R.id.refreshData);
        LinearLayout todayOption = (LinearLayout) findViewById(R.id.filterByDate);
        LinearLayout refreshOption = (LinearLayout) findViewById(R.id.filterByFavorite);
        menuFab = (FloatingActionButton) findViewById(R.id.showOptions);
        fabMenuLayout = (ConstraintLayout) findViewById(R.id.fabMenuLayout);
        menuFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fabMenuOpen)
                    closeFabMenuIfOpen();
                else
                    openFabMenu();
            }
        });

        standingsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFabMenuIfOpen();
                if (pagerAdapter != null) {
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).openStandings();
                }
            }
        });

        scorersOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFabMenuIfOpen();
                if (pagerAdapter != null) {
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).openScorers();
                }
            }
        });

        todayOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFabMenuIfOpen();
                if (pagerAdapter != null) {
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).scrollToToday();
                }
            }
        });

        refreshOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFabMenuIfOpen();
                if (pagerAdapter != null) {
                    pagerAdapter.getFragment(viewPager.getCurrentItem()).reload(false);
                }
            }
        });
    }

    /**
     * Configura il FAB che apre la selezione della data.
     */
    private void addFabSetup() {
        addFab = (FloatingActionButton) findViewById(R.id.addMatch);
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFabMenuIfOpen();
                final Calendar c = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(MainActivity.this, MainActivity.this,
                        c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }

    /**
     * Avvia l'activity splash screen se il banner è presente nella cache della device.
     */
    private void showSplashIfCached() {
        final File file = new File(this.getCacheDir(), AdvConfig.SplashAdvImage.IMAGE_FILE_NAME);
        if (!file.exists())
            return;
        final Intent intent = new Intent(this, ActivitySplashScreen.class);
        intent.putExtra("dati_nome_img", this.getCacheDir() + "/" + AdvConfig.SplashAdvImage.IMAGE_FILE_NAME);
        startActivity(intent);
    }

    /**
     * invia il segnale di aggiornamento a tutti i Frame che stanno ascoltando.
     */
    private void sendRefreshBroadcast() {
        if (pagerAdapter != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.sendBroadcast(new Intent("TAG_REFRESH"));
        }
    }

    /**
     * Se non esiste una squadra preferita apre le impostazioni altrimenti apre l'activity per
     * l'analisi dei dati di stagione della squadra preferita.
     *
     */
    private void openFavoriteTeam() {
        if (LeagueApiConfig.favoriteTeamId.isEmpty()) {
            LeagueApiConfig.highlightChanged = true;
            startActivity(new Intent(this, ImpostazioniSquadraPreferitaActivity.class));
        } else {
            Intent intent = new Intent(this, ActivitySquadra.class);
            intent.putExtra("DATI_S_ID_SQUADRA", LeagueApiConfig.favoriteTeamId);
            intent.putExtra("DATI_S_SQUADRA", LeagueApiConfig.favoriteTeamName);
            intent.putExtra("DATI_S_ID_STAGIONE", ChampionshipRegistry.getSeasonIdById(LeagueApiConfig.favoriteLeagueId));
            // The Twitter account stays "" when the championship or the team is not found in the
            // registry.
            String twitter = "";
            Championship championship = ChampionshipRegistry.findById(LeagueApiConfig.favoriteLeagueId);
            if (championship != null) {
                Team currentTeam = championship.getTeam(LeagueApiConfig.favoriteTeamId);
                if (currentTeam != null)
                    twitter = currentTeam.twitter;
            }
            intent.putExtra("DATI_S_ACCOUNT_TWITTER", twitter);
            startActivity(intent);
        }
    }

    /**
     * Mostra il primo banner dell'elenco con priorità positiva non ancora utilizzato.
     *
     * @param elencoBanner elenco dei banner disponibili
     */
    private void showAdvBanner(ArrayList<AdvConfig.AdvItem> elencoBanner) {
        for (AdvConfig.AdvItem info : elencoBanner) {
            if (info.priority > 0 && !info.enabled) {
                if (info.type.equals("ADMOB")) {
                    info.enabled = true;
                    loadAdMobBanner();
                    break;
                } else if (info.type.equals("CUSTOM")) {
                    info.enabled = true;
                    showCustomBanner(info);
                    break;
                }
            }
        }
    }

    /**
     * Imposta il banner in base alla configurazione dell'adv ricevuta.
     *
     * @param advItems informazioni sull'adv
     */
    public synchronized void onAdvLoaded(AdvConfig advItems) {
        this.adv = advItems;

        if (this.adv == null)
            // Default
            loadAdMobBanner();
        else
            showAdvBanner(this.adv.items);
    }

    /**
     * Apre il FAB menu se chiuso.
     */
    private void openFabMenu() {
        if (!fabMenuOpen) {
            if (pagerAdapter != null && viewPager != null) {
                BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                if (currentFragment == null) {
                    Crashlytics.log(Log.ERROR, TAG, "apriFabMenu(): Errore nel determinare la pagina attiva nel View Pager");
                    return;
                } else {
                    if (currentFragment.isLive()) {
                        standingsOption.setVisibility(View.GONE);
                        scorersOption.setVisibility(View.GONE);
                    } else {
                        standingsOption.setVisibility(View.VISIBLE);
                        scorersOption.setVisibility(View.VISIBLE);
                    }
                }
                fabMenuOpen = true;
                ViewCompat.animate(menuFab)
                        .rotation(45.0F)
                        .withLayer()
                        .setDuration(300L)
                        .setInterpolator(new OvershootInterpolator(10.0F))
                        .start();
                fabMenuLayout.setVisibility(View.INVISIBLE);
                fabMenuLayout.startAnimation(openAnimation);
            }
        }
    }

    /**
     * Apre l'activity contente il dettaglio per la partita.
     *
     * @param intent intento contenente i dati della partita
     */
    private void openDettaglio(Intent intent, boolean firedFromPopup) {
        if (firedFromPopup)
            sendRefreshBroadcast();
        String score = intent.getStringExtra("idp");
        if (score == null)
            return;
        String homeId = intent.getStringExtra("ids");
        if (homeId == null)
            return;
        String homeStandingId = intent.getStringExtra("sqcid");
        String awayStandingId = intent.getStringExtra("sqtid");
        String homeStandingName = intent.getStringExtra("sqc");
        String awayStandingName = intent.getStringExtra("sqt");

        Match match = new Match();
        match.score = score;
        match.homeId = homeId;

        // A standing entry is filled only when both its id and its name extras are present; with
        // one of them missing, that side is left as the Match created it.
        if (homeStandingId != null && homeStandingName != null) {
            if (match.homeStanding == null)
                match.homeStanding = new com.cyrevex.classifica.Team();
            match.homeStanding.id = homeStandingId;
            match.homeStanding.name = homeStandingName;
        }
        if (awayStandingId != null && awayStandingName != null) {
            if (match.awayStanding == null)
                match.awayStanding = new com.cyrevex.classifica.Team();
            match.awayStanding.id = awayStandingId;
            match.awayStanding.name = awayStandingName;
        }

        Intent detailIntent = new Intent(this, ActivityDettaglio.class);
        detailIntent.putExtra("dati_dettaglio", match);
        startActivity(detailIntent);
    }

    /**
     * Riceve i campionati caricati e configura il ViewPager.
     */
    public synchronized void onCampionatiLoaded(ArrayList<Championship> campionati) {
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        ChampionshipRegistry.championships = campionati != null ? campionati : new ArrayList<Championship>();
        if (campionati == null || campionati.size() == 0) {
            errorLayout.setVisibility(View.VISIBLE);
            final AppCompatButton riprova = (AppCompatButton) findViewById(R.id.riprovaDownload);
            riprova.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCampionati();
                }
            });
        } else {
            // enabledChampionships is rebuilt from the enabled championships only, so the pages and
            // their indices follow this filtered list.
            ChampionshipRegistry.enabledChampionships.clear();
            for (Championship info : campionati) {
                if (info.enabled)
                    ChampionshipRegistry.enabledChampionships.add(info);
                // Notification team sets are loaded for every championship, enabled or not, from
                // the key pushPrefPrefix plus the championship id; championships without a saved
                // set are left out of leagueTeams.
                Set<String> values = prefs.getStringSet(NotificationSettingsFragment.pushPrefPrefix + info.id, null);
                if (values != null)
                    PushNotificationManager.leagueTeams.put(info.id, values);
            }
            setupViewPager();
        }
    }

    /**
     * Dall'intento deduce l'Activity da avviare (twitter o dettaglio) e avvia il dispatching all'activity
     * richiesta.
     *
     * @param intent
     * @param firedFromPopup
     */
    private void handleIntent(Intent intent, boolean firedFromPopup) {
        String type = intent.getStringExtra("type");
        if (type != null && type.equals("text"))
            openTwitter(intent, firedFromPopup);
        else
            openDettaglio(intent, firedFromPopup);
    }

    /**
     * Se richiesto e non è ancora avvenuto un cambio pagina, sposta il ViewPager sulla seconda
     * pagina.
     *
     * @param liveListEmpty
     */
    public synchronized void moveToSecondPage(boolean liveListEmpty) {
        // Se richiesto passo dalla prima pagina alla seconda posizione.
        if (liveListEmpty && pageSwitchPending) {
            pageSwitchPending = false;
            viewPager.setCurrentItem(1);
        } else
            pageSwitchPending = false;
    }

    /**
     * Se la ricerca per testo è attiva viene chiusa
     *
     * @return true se la ricerca è stata chiusa
     */
    private boolean closeSearchView() {
        if (searchView == null)
            return false;
        if (!searchView.isIconified()) {
            if (searchQuery.length() > 0) {
                searchQuery = "";
                searchView.setQuery("", false);
            }
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    /**
     * Gestisce i clic sugli elementi del menu di navigazione.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_settings) {
            startActivity(new Intent(this, ImpostazioniActivity.class));
        } else if (id == R.id.nav_squadra_preferita) {
            openFavoriteTeam();
        } else if (id == R.id.nav_search) {
            startActivity(new Intent(this, RicercaActivity.class));
        } else if (id == R.id.nav_feedback) {
            // The feedback mail gets the app version in the subject, or "nd" when the package
            // lookup fails. The body starts with blank lines for the user's text, followed by a
            // FirebaseInstanceId value, the Android ID and
            // PushNotificationManager.describeState().
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
            }
            String version = pInfo != null ? pInfo.versionName : "nd";
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ABOUT_FEEDBACK) + " - ver. " + version);
            String messaggioTemporaneo = "";
            messaggioTemporaneo += "\n\n\n\n\n" + "Token: " + FirebaseInstanceId.getInstance().getToken();
            messaggioTemporaneo += "\n" + "ID: " + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            messaggioTemporaneo += "\n" + PushNotificationManager.describeState();
            emailIntent.putExtra(Intent.EXTRA_TEXT, messaggioTemporaneo);
            String logMessage = FirebaseInstanceId.getInstance().getToken();
            // The log records only whether the FirebaseInstanceId value is present, never the
            // value itself.
            Log.d(TAG, "TOKEN: " + ((logMessage == null || logMessage.isEmpty()) ? "NO Token" : "present"));
            try {
                // The chooser throws ActivityNotFoundException when no app can send the mail; the
                // user then sees a toast instead of a crash.
                startActivity(Intent.createChooser(emailIntent, getString(R.string.settings_invia_anche_token)));
            } catch (ActivityNotFoundException ex2) {
                Toast.makeText(this, getString(R.string.ABOUT_NO_EMAIL_TOAST), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_share) {
            Intent sendIntent = buildShareIntent();
            if (sendIntent != null)
                startActivity(sendIntent);
            else
                Toast.makeText(getBaseContext(), "Error", Toast.LENGTH_SHORT).show();
        } else if (id == R.id.nav_rate) {
            // The market: scheme is tried first; if starting it throws, the store's web page for
            // the same package id opens instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
            } catch (Exception e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }
        } else if (id == R.id.nav_close) {
            finish();
        }
        drawerLayout.closeDrawer(Gravity.START);
        return true;

    }

    /**
     * Callback from PageSelectionListener with a tab position and a count. The branch on liveCount > 0
     * passes true for positive counts and false for zero or negative ones, and any exception is
     * reported to Crashlytics instead of being thrown.
     */
    @Override
    public void onLiveCountChanged(int position, int liveCount) {
        synchronized("" + position) {
            try {
                if (tabLayout != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(position);
                    if (tab != null) {
                        BadgeDrawable badge = tab.getOrCreateBadge();
                        badge.setNumber(liveCount);
                        if (liveCount > 0)
                            badge.setVisible(true);
                        else
                            badge.setVisible(false);
                    }
                }
            } catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Carica l'immagine del banner custom e la rende visibile.
     *
     * @param info informazioni sull'adv nella corrente visualizzazione.
     */
    private void showCustomBanner(final AdvConfig.AdvItem info) {
        Log.d(TAG, "ADV: impostaBannerCustom");
        final ImageView imageView = (ImageView) findViewById(R.id.custom_banner);
        Picasso
                .with(this)
                .load(info.imageUrl)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "ADV: CUSTOM: errore caricamento immagine " + info.imageUrl);
                        showAdvBanner(adv.items);
                    }
                });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click logs "ad_custom_banner_clic" to Firebase Analytics with the target link,
                // then opens that link with ACTION_VIEW. The listener is attached at once, before
                // the image has finished loading.
                Bundle bundle = new Bundle();
                bundle.putString("ad_href", info.linkUrl);
                FirebaseAnalytics fa = FirebaseAnalytics.getInstance(MainActivity.this);
                fa.logEvent("ad_custom_banner_clic", bundle);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(info.linkUrl));
                startActivity(i);
            }
        });
    }
}
