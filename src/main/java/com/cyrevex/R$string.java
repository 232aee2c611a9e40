package com.cyrevex;

/**
 * Each field holds the integer handle for one string resource, and code passes it to
 * Context.getString or Resources.getString to get the text for the current locale. The handles
 * follow the Android layout 0xPPTTEEEE. PP is the package (0x7f is the app's own package), TT is
 * the resource type (0x11 for every string in this class), and EEEE is the entry index. For
 * example, 0x7f11001f splits into package 0x7f, type 0x11 and entry 0x001f, which is entry 31.
 * Fields are static final int constants, so the compiler inlines them into every class that reads
 * them. If a value changes here but a caller is not recompiled, that caller keeps the old number
 * and gets a different string or a Resources.NotFoundException. Two fields must never share one
 * value, or both names would resolve to the same text.
 */
public final class R$string {

	/**
	 * The abc_ entries are strings that the AppCompat support library looks up by these handles.
	 * Renaming or removing them breaks that library's views, such as the action bar, search view
	 * and menus.
	 */
	public static final int abc_action_bar_home_description = 0x7f110000;
	public static final int abc_action_bar_up_description = 0x7f110001;
	public static final int abc_action_menu_overflow_description = 0x7f110002;
	public static final int abc_action_mode_done = 0x7f110003;
	public static final int abc_activity_chooser_view_see_all = 0x7f110004;
	public static final int abc_activitychooserview_choose_application = 0x7f110005;
	public static final int abc_capital_off = 0x7f110006;
	public static final int abc_capital_on = 0x7f110007;
	public static final int abc_menu_alt_shortcut_label = 0x7f110008;
	public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;
	public static final int abc_menu_delete_shortcut_label = 0x7f11000a;
	public static final int abc_menu_enter_shortcut_label = 0x7f11000b;
	public static final int abc_menu_function_shortcut_label = 0x7f11000c;
	public static final int abc_menu_meta_shortcut_label = 0x7f11000d;
	public static final int abc_menu_shift_shortcut_label = 0x7f11000e;
	public static final int abc_menu_space_shortcut_label = 0x7f11000f;
	public static final int abc_menu_sym_shortcut_label = 0x7f110010;
	/**
	 * The shortcut labels above are combined by this prepend label when menus show keyboard
	 * shortcuts. All of the names must stay present together.
	 */
	public static final int abc_prepend_shortcut_label = 0x7f110011;
	public static final int abc_search_hint = 0x7f110012;
	public static final int abc_searchview_description_clear = 0x7f110013;
	public static final int abc_searchview_description_query = 0x7f110014;
	public static final int abc_searchview_description_search = 0x7f110015;
	public static final int abc_searchview_description_submit = 0x7f110016;
	public static final int abc_searchview_description_voice = 0x7f110017;
	public static final int abc_shareactionprovider_share_with = 0x7f110018;
	public static final int abc_shareactionprovider_share_with_application = 0x7f110019;
	public static final int abc_toolbar_collapse_description = 0x7f11001a;
	/**
	 * Entries from here on are named by the app itself. The indices keep rising in step with the
	 * alphabetical order of the names, so a new name slots in and shifts the indices of everything
	 * after it.
	 */
	public static final int action_settings = 0x7f11001b;
	public static final int add_match_reminder_calendario = 0x7f11001c;
	public static final int add_match_reminder_date_label = 0x7f11001d;
	public static final int add_match_reminder_prompt = 0x7f11001e;
	/**
	 * The manifest and launcher usually read this string by resource reference, not through this
	 * field. Even if no Java code names this field, the entry itself is still needed.
	 */
	public static final int app_name = 0x7f11001f;
	/**
	 * This value, like the other _behavior entries below, is a class name that CoordinatorLayout
	 * reads from layout XML. It is not text for display, so translating or changing it breaks that
	 * layout behaviour.
	 */
	public static final int appbar_scrolling_view_behavior = 0x7f110020;
	public static final int bottom_sheet_behavior = 0x7f110021;
	public static final int character_counter_content_description = 0x7f110022;
	public static final int character_counter_overflowed_content_description = 0x7f110023;
	public static final int character_counter_pattern = 0x7f110024;
	public static final int chip_text = 0x7f110025;
	public static final int clear_text_end_icon_content_description = 0x7f110026;
	/**
	 * The codice_ entries come in pairs: a short label and a matching _desc text. A lookup that
	 * builds one from the other relies on the _desc suffix staying exact.
	 */
	public static final int codice_fine_partita = 0x7f110027;
	public static final int codice_fine_primo_tempo = 0x7f110028;
	public static final int codice_fine_tempi_regolamentari = 0x7f110029;
	public static final int codice_promozione = 0x7f11002a;
	public static final int codice_promozione_desc = 0x7f11002b;
	public static final int codice_promozione_playoff = 0x7f11002c;
	public static final int codice_promozione_playoff_desc = 0x7f11002d;
	public static final int codice_promozione_playout = 0x7f11002e;
	public static final int codice_promozione_playout_desc = 0x7f11002f;
	public static final int codice_qualificazione_16 = 0x7f110030;
	public static final int codice_qualificazione_16_desc = 0x7f110031;
	public static final int codice_qualificazione_4 = 0x7f110032;
	public static final int codice_qualificazione_4_desc = 0x7f110033;
	public static final int codice_qualificazione_8 = 0x7f110034;
	public static final int codice_qualificazione_8_desc = 0x7f110035;
	public static final int codice_qualificazione_champions_league_diretta = 0x7f110036;
	public static final int codice_qualificazione_champions_league_diretta_desc = 0x7f110037;
	public static final int codice_qualificazione_champions_league_preliminari = 0x7f110038;
	public static final int codice_qualificazione_champions_league_preliminari_desc = 0x7f110039;
	public static final int codice_qualificazione_europa_league_diretta = 0x7f11003a;
	public static final int codice_qualificazione_europa_league_diretta_desc = 0x7f11003b;
	public static final int codice_qualificazione_europa_league_preliminari = 0x7f11003c;
	public static final int codice_qualificazione_europa_league_preliminari_desc = 0x7f11003d;
	public static final int codice_retrocessione = 0x7f11003e;
	public static final int codice_retrocessione_desc = 0x7f11003f;
	public static final int codice_rigori = 0x7f110040;
	/**
	 * This entry is read by the crash-reporting library at start-up, not by app code.
	 */
	public static final int com_crashlytics_android_build_id = 0x7f110041;
	/**
	 * The common_google_play_services_ strings are shown by Google Play services when it asks the
	 * user to install, enable or update it. That library finds them by these names.
	 */
	public static final int common_google_play_services_enable_button = 0x7f110042;
	public static final int common_google_play_services_enable_text = 0x7f110043;
	public static final int common_google_play_services_enable_title = 0x7f110044;
	public static final int common_google_play_services_install_button = 0x7f110045;
	public static final int common_google_play_services_install_text = 0x7f110046;
	public static final int common_google_play_services_install_title = 0x7f110047;
	public static final int common_google_play_services_notification_channel_name = 0x7f110048;
	public static final int common_google_play_services_notification_ticker = 0x7f110049;
	public static final int common_google_play_services_unknown_issue = 0x7f11004a;
	public static final int common_google_play_services_unsupported_text = 0x7f11004b;
	public static final int common_google_play_services_update_button = 0x7f11004c;
	public static final int common_google_play_services_update_text = 0x7f11004d;
	public static final int common_google_play_services_update_title = 0x7f11004e;
	public static final int common_google_play_services_updating_text = 0x7f11004f;
	public static final int common_google_play_services_wear_update_text = 0x7f110050;
	public static final int common_open_on_phone = 0x7f110051;
	public static final int common_signin_button_text = 0x7f110052;
	public static final int common_signin_button_text_long = 0x7f110053;
	public static final int consenso_dati = 0x7f110054;
	public static final int consenso_dati_titolo = 0x7f110055;
	public static final int consenso_dati_url_dettagli = 0x7f110056;
	public static final int copy = 0x7f110057;
	/**
	 * default_web_client_id and the firebase, gcm, google_ and project_id entries further down are
	 * configuration values. Google and Firebase libraries read them by name at start-up, so they
	 * are not user-facing text and must not be translated.
	 */
	public static final int default_web_client_id = 0x7f110058;
	public static final int dialog_add_match_reminder_button_ok = 0x7f110059;
	/**
	 * The dialog_add_match_reminder_ entries cover the calendar reminder flow. They give one
	 * message per outcome: success, a general error, missing account, no Google account, missing
	 * permission and an event that is already present.
	 */
	public static final int dialog_add_match_reminder_consistency_error = 0x7f11005a;
	public static final int dialog_add_match_reminder_error = 0x7f11005b;
	public static final int dialog_add_match_reminder_error_account = 0x7f11005c;
	public static final int dialog_add_match_reminder_error_account_no_google = 0x7f11005d;
	public static final int dialog_add_match_reminder_error_permessi = 0x7f11005e;
	public static final int dialog_add_match_reminder_error_presente = 0x7f11005f;
	public static final int dialog_add_match_reminder_success = 0x7f110060;
	public static final int dialog_alert_title = 0x7f110061;
	public static final int dillo_a_un_amico = 0x7f110062;
	public static final int error_icon_content_description = 0x7f110063;
	public static final int error_player = 0x7f110064;
	public static final int expand_button_title = 0x7f110065;
	public static final int exposed_dropdown_menu_content_description = 0x7f110066;
	public static final int fab_transformation_scrim_behavior = 0x7f110067;
	public static final int fab_transformation_sheet_behavior = 0x7f110068;
	/**
	 * Firebase Cloud Messaging uses this label to create its fallback notification channel when a
	 * message names no channel.
	 */
	public static final int fcm_fallback_notification_channel_label = 0x7f110069;
	public static final int firebase_database_url = 0x7f11006a;
	public static final int floating_button_aggiorna = 0x7f11006b;
	public static final int floating_button_classifica = 0x7f11006c;
	public static final int floating_button_live_oggi = 0x7f11006d;
	public static final int floating_button_marcatori = 0x7f11006e;
	public static final int floating_button_notizie = 0x7f11006f;
	/**
	 * The fragment_ entries are grouped by screen through the second part of their name:
	 * classifiche, dettaglio, formazioni and so on. Keeping that prefix makes it clear which
	 * screen owns each text.
	 */
	public static final int fragment_classifiche_titolo_classifica_assist = 0x7f110070;
	public static final int fragment_classifiche_titolo_classifica_cartellini = 0x7f110071;
	public static final int fragment_classifiche_titolo_classifica_marcatori = 0x7f110072;
	public static final int fragment_classifiche_titolo_classifica_squadre = 0x7f110073;
	public static final int fragment_classifiche_titolo_girone = 0x7f110074;
	public static final int fragment_classifiche_titolo_gruppo = 0x7f110075;
	public static final int fragment_commenti_non_disponibili = 0x7f110076;
	public static final int fragment_dettaglio_arbitro = 0x7f110077;
	public static final int fragment_dettaglio_titolo_commenti = 0x7f110078;
	public static final int fragment_dettaglio_titolo_formazioni = 0x7f110079;
	public static final int fragment_dettaglio_titolo_live = 0x7f11007a;
	public static final int fragment_dettaglio_titolo_scommesse = 0x7f11007b;
	public static final int fragment_dettaglio_titolo_statistiche = 0x7f11007c;
	public static final int fragment_dettaglio_titolo_testa_testa = 0x7f11007d;
	public static final int fragment_dettaglio_titolo_video = 0x7f11007e;
	public static final int fragment_formazioni_giocatore_assist = 0x7f11007f;
	public static final int fragment_formazioni_giocatore_azioni_difensive = 0x7f110080;
	public static final int fragment_formazioni_giocatore_cartellini_gialli = 0x7f110081;
	public static final int fragment_formazioni_giocatore_cartellini_rossi = 0x7f110082;
	public static final int fragment_formazioni_giocatore_contrasti = 0x7f110083;
	public static final int fragment_formazioni_giocatore_cross = 0x7f110084;
	public static final int fragment_formazioni_giocatore_cross_completati = 0x7f110085;
	public static final int fragment_formazioni_giocatore_dati_anagrafici = 0x7f110086;
	public static final int fragment_formazioni_giocatore_falli_cartellini = 0x7f110087;
	public static final int fragment_formazioni_giocatore_falli_commessi = 0x7f110088;
	public static final int fragment_formazioni_giocatore_falli_subiti = 0x7f110089;
	public static final int fragment_formazioni_giocatore_fuorigioco = 0x7f11008a;
	public static final int fragment_formazioni_giocatore_goal_fatti = 0x7f11008b;
	public static final int fragment_formazioni_giocatore_goal_subiti = 0x7f11008c;
	public static final int fragment_formazioni_giocatore_goal_tiri = 0x7f11008d;
	public static final int fragment_formazioni_giocatore_intercetti = 0x7f11008e;
	public static final int fragment_formazioni_giocatore_lanci = 0x7f11008f;
	public static final int fragment_formazioni_giocatore_minuti_giocati = 0x7f110090;
	public static final int fragment_formazioni_giocatore_nome_cognome = 0x7f110091;
	public static final int fragment_formazioni_giocatore_numero_maglia = 0x7f110092;
	public static final int fragment_formazioni_giocatore_parate = 0x7f110093;
	public static final int fragment_formazioni_giocatore_passaggi = 0x7f110094;
	public static final int fragment_formazioni_giocatore_passaggi_completati = 0x7f110095;
	public static final int fragment_formazioni_giocatore_rigori_sbagliati = 0x7f110096;
	public static final int fragment_formazioni_giocatore_rigori_segnati = 0x7f110097;
	public static final int fragment_formazioni_giocatore_salvataggi = 0x7f110098;
	public static final int fragment_formazioni_giocatore_tackles = 0x7f110099;
	public static final int fragment_formazioni_giocatore_tiri_fuori = 0x7f11009a;
	public static final int fragment_formazioni_giocatore_tiri_porta = 0x7f11009b;
	public static final int fragment_formazioni_giocatore_tiri_totali = 0x7f11009c;
	public static final int fragment_formazioni_giocatore_titolo = 0x7f11009d;
	/**
	 * The _non_disponibili and _non_disponibile entries are the empty-state messages a screen
	 * shows when its data list is empty or missing.
	 */
	public static final int fragment_formazioni_non_disponibili = 0x7f11009e;
	public static final int fragment_giocatore_tab_dati = 0x7f11009f;
	public static final int fragment_giocatore_tab_statistiche = 0x7f1100a0;
	public static final int fragment_giocatore_tab_storico = 0x7f1100a1;
	public static final int fragment_live_giornata = 0x7f1100a2;
	public static final int fragment_live_nessun_evento_presente = 0x7f1100a3;
	public static final int fragment_live_nessuna_scommessa_presente = 0x7f1100a4;
	public static final int fragment_live_partita_cancellata = 0x7f1100a5;
	public static final int fragment_live_partita_eventi_non_disponibili = 0x7f1100a6;
	public static final int fragment_live_partita_finita_eventi_non_disponibili = 0x7f1100a7;
	public static final int fragment_live_partita_non_iniziata = 0x7f1100a8;
	public static final int fragment_live_scommesse_bookmakers = 0x7f1100a9;
	public static final int fragment_live_video_dialog_bottone_vai = 0x7f1100aa;
	public static final int fragment_live_video_dialog_messaggio = 0x7f1100ab;
	public static final int fragment_live_video_dialog_titolo = 0x7f1100ac;
	public static final int fragment_notizie_msg_link_sito = 0x7f1100ad;
	public static final int fragment_ricerca_hint = 0x7f1100ae;
	public static final int fragment_ricerca_nessun_risultato = 0x7f1100af;
	/**
	 * This message is shown when a search query is too short to run. The minimum length itself is
	 * enforced in code, not in this file.
	 */
	public static final int fragment_ricerca_pochi_caratteri = 0x7f1100b0;
	public static final int fragment_rosa_allenatore = 0x7f1100b1;
	public static final int fragment_rosa_attaccanti = 0x7f1100b2;
	public static final int fragment_rosa_centrocampisti = 0x7f1100b3;
	public static final int fragment_rosa_difensori = 0x7f1100b4;
	public static final int fragment_rosa_non_specificato = 0x7f1100b5;
	public static final int fragment_rosa_portieri = 0x7f1100b6;
	public static final int fragment_rosa_squadra_non_disponibile = 0x7f1100b7;
	public static final int fragment_scheda_giocatore_altezza = 0x7f1100b8;
	public static final int fragment_scheda_giocatore_data_nascita = 0x7f1100b9;
	public static final int fragment_scheda_giocatore_luogo_nascita = 0x7f1100ba;
	public static final int fragment_scheda_giocatore_maglia = 0x7f1100bb;
	public static final int fragment_scheda_giocatore_nazionalita = 0x7f1100bc;
	public static final int fragment_scheda_giocatore_non_disponibile = 0x7f1100bd;
	public static final int fragment_scheda_giocatore_peso = 0x7f1100be;
	public static final int fragment_scheda_giocatore_ruolo = 0x7f1100bf;
	public static final int fragment_scheda_giocatore_ruolo_attaccante = 0x7f1100c0;
	public static final int fragment_scheda_giocatore_ruolo_centrocampista = 0x7f1100c1;
	public static final int fragment_scheda_giocatore_ruolo_difensore = 0x7f1100c2;
	public static final int fragment_scheda_giocatore_ruolo_non_disponibile = 0x7f1100c3;
	public static final int fragment_scheda_giocatore_ruolo_portiere = 0x7f1100c4;
	public static final int fragment_scheda_giocatore_squadra = 0x7f1100c5;
	public static final int fragment_scheda_giocatore_statistiche_doppia_ammonizione = 0x7f1100c6;
	public static final int fragment_scheda_giocatore_statistiche_minuti = 0x7f1100c7;
	public static final int fragment_scheda_giocatore_statistiche_nome_campionato = 0x7f1100c8;
	public static final int fragment_scheda_giocatore_statistiche_nome_squadra = 0x7f1100c9;
	public static final int fragment_scheda_giocatore_statistiche_non_disponibili = 0x7f1100ca;
	public static final int fragment_scheda_giocatore_statistiche_non_entrato = 0x7f1100cb;
	public static final int fragment_scheda_giocatore_statistiche_presenze = 0x7f1100cc;
	public static final int fragment_scheda_giocatore_statistiche_sostituito = 0x7f1100cd;
	public static final int fragment_scheda_giocatore_statistiche_subentrato = 0x7f1100ce;
	public static final int fragment_scheda_giocatore_statistiche_titolare = 0x7f1100cf;
	public static final int fragment_scheda_giocatore_titolo = 0x7f1100d0;
	public static final int fragment_scheda_squadra_allenatore = 0x7f1100d1;
	public static final int fragment_scheda_squadra_anno_fondazione = 0x7f1100d2;
	public static final int fragment_scheda_squadra_nome = 0x7f1100d3;
	public static final int fragment_scheda_squadra_non_disponibile = 0x7f1100d4;
	public static final int fragment_scheda_squadra_ranking_uefa = 0x7f1100d5;
	public static final int fragment_scheda_squadra_ranking_uefa_coefficiente = 0x7f1100d6;
	public static final int fragment_scheda_squadra_ranking_uefa_posizione = 0x7f1100d7;
	public static final int fragment_scheda_squadra_ranking_uefa_punti = 0x7f1100d8;
	public static final int fragment_scheda_squadra_ranking_uefa_stato_posizione = 0x7f1100d9;
	public static final int fragment_scheda_squadra_stadio = 0x7f1100da;
	public static final int fragment_scheda_squadra_stadio_anno_costruzione = 0x7f1100db;
	public static final int fragment_scheda_squadra_stadio_citta = 0x7f1100dc;
	public static final int fragment_scheda_squadra_stadio_fax = 0x7f1100dd;
	public static final int fragment_scheda_squadra_stadio_indirizzo = 0x7f1100de;
	public static final int fragment_scheda_squadra_stadio_nome = 0x7f1100df;
	public static final int fragment_scheda_squadra_stadio_posti = 0x7f1100e0;
	public static final int fragment_scheda_squadra_stadio_telefono = 0x7f1100e1;
	public static final int fragment_scheda_squadra_stadio_terreno = 0x7f1100e2;
	public static final int fragment_scheda_squadra_stadio_terreno_erba = 0x7f1100e3;
	public static final int fragment_scheda_squadra_stadio_terreno_erba_sintetica = 0x7f1100e4;
	public static final int fragment_scheda_squadra_titolo = 0x7f1100e5;
	public static final int fragment_scheda_squadra_twitter = 0x7f1100e6;
	public static final int fragment_squadra_titolo_dati = 0x7f1100e7;
	public static final int fragment_squadra_titolo_partite = 0x7f1100e8;
	public static final int fragment_squadra_titolo_rosa = 0x7f1100e9;
	public static final int fragment_squadra_titolo_statistiche = 0x7f1100ea;
	public static final int fragment_squadra_titolo_trasferimenti = 0x7f1100eb;
	public static final int fragment_squadra_titolo_twitter = 0x7f1100ec;
	public static final int fragment_statistiche_ammonizioni = 0x7f1100ed;
	public static final int fragment_statistiche_angoli = 0x7f1100ee;
	public static final int fragment_statistiche_attacchi = 0x7f1100ef;
	public static final int fragment_statistiche_espulsioni = 0x7f1100f0;
	public static final int fragment_statistiche_falli_commessi = 0x7f1100f1;
	public static final int fragment_statistiche_fuorigioco = 0x7f1100f2;
	public static final int fragment_statistiche_header_altro = 0x7f1100f3;
	public static final int fragment_statistiche_header_falli_cartellini = 0x7f1100f4;
	public static final int fragment_statistiche_header_goal_tiri = 0x7f1100f5;
	public static final int fragment_statistiche_header_passaggi = 0x7f1100f6;
	public static final int fragment_statistiche_non_disponibili = 0x7f1100f7;
	public static final int fragment_statistiche_parate = 0x7f1100f8;
	public static final int fragment_statistiche_passaggi = 0x7f1100f9;
	public static final int fragment_statistiche_passaggi_riusciti = 0x7f1100fa;
	public static final int fragment_statistiche_perc_passaggi_riusciti = 0x7f1100fb;
	public static final int fragment_statistiche_possesso_palla = 0x7f1100fc;
	public static final int fragment_statistiche_punizioni = 0x7f1100fd;
	public static final int fragment_statistiche_rimesse_dal_fondo = 0x7f1100fe;
	public static final int fragment_statistiche_rimesse_laterali = 0x7f1100ff;
	public static final int fragment_statistiche_sostituzioni = 0x7f110100;
	public static final int fragment_statistiche_squadra_casa = 0x7f110101;
	public static final int fragment_statistiche_squadra_clean_sheets = 0x7f110102;
	public static final int fragment_statistiche_squadra_goal_fatti = 0x7f110103;
	public static final int fragment_statistiche_squadra_goal_sbagliati = 0x7f110104;
	public static final int fragment_statistiche_squadra_goal_subiti = 0x7f110105;
	public static final int fragment_statistiche_squadra_media_gol_fatti_per_gara = 0x7f110106;
	public static final int fragment_statistiche_squadra_media_gol_subiti_per_gara = 0x7f110107;
	public static final int fragment_statistiche_squadra_media_primo_gol_fatto_per_gara = 0x7f110108;
	public static final int fragment_statistiche_squadra_media_primo_gol_subito_per_gara = 0x7f110109;
	public static final int fragment_statistiche_squadra_minuti_goal_fatti = 0x7f11010a;
	public static final int fragment_statistiche_squadra_non_disponibili = 0x7f11010b;
	public static final int fragment_statistiche_squadra_pareggiate = 0x7f11010c;
	public static final int fragment_statistiche_squadra_perse = 0x7f11010d;
	public static final int fragment_statistiche_squadra_totali = 0x7f11010e;
	public static final int fragment_statistiche_squadra_trasferta = 0x7f11010f;
	public static final int fragment_statistiche_squadra_vinte = 0x7f110110;
	public static final int fragment_statistiche_tiri_bloccati = 0x7f110111;
	public static final int fragment_statistiche_tiri_dentro_area = 0x7f110112;
	public static final int fragment_statistiche_tiri_fuori = 0x7f110113;
	public static final int fragment_statistiche_tiri_fuori_area = 0x7f110114;
	public static final int fragment_statistiche_tiri_in_porta = 0x7f110115;
	public static final int fragment_statistiche_tiri_totali = 0x7f110116;
	public static final int fragment_trasferimenti_squadra_acquisti = 0x7f110117;
	public static final int fragment_trasferimenti_squadra_cessioni = 0x7f110118;
	public static final int fragment_trasferimenti_squadra_definitivo = 0x7f110119;
	public static final int fragment_trasferimenti_squadra_gratuito = 0x7f11011a;
	public static final int fragment_trasferimenti_squadra_non_disponibili = 0x7f11011b;
	public static final int fragment_trasferimenti_squadra_prestito = 0x7f11011c;
	public static final int fragment_trasferimento_attaccante = 0x7f11011d;
	public static final int fragment_trasferimento_centrocampista = 0x7f11011e;
	public static final int fragment_trasferimento_difensore = 0x7f11011f;
	public static final int fragment_trasferimento_portiere = 0x7f110120;
	public static final int fragment_twitter_caricamento = 0x7f110121;
	public static final int fragment_twitter_squadra_non_disponibile = 0x7f110122;
	/**
	 * The next entries are identifiers for Firebase and Google services. These libraries match
	 * them against the server-side project, so they must stay consistent with each other.
	 */
	public static final int gcm_defaultSenderId = 0x7f110123;
	public static final int google_api_key = 0x7f110124;
	public static final int google_app_id = 0x7f110125;
	public static final int google_crash_reporting_api_key = 0x7f110126;
	public static final int google_storage_bucket = 0x7f110127;
	/**
	 * The header_ entries are column headings in the standings and scorer tables. The _casa and
	 * _trasferta variants split one statistic into home and away.
	 */
	public static final int header_assist = 0x7f110128;
	public static final int header_calciatore = 0x7f110129;
	public static final int header_cartellini = 0x7f11012a;
	public static final int header_cartellini_gialli = 0x7f11012b;
	public static final int header_cartellini_rossi = 0x7f11012c;
	public static final int header_differenza_reti = 0x7f11012d;
	public static final int header_giocate = 0x7f11012e;
	public static final int header_giocate_casa = 0x7f11012f;
	public static final int header_giocate_trasferta = 0x7f110130;
	public static final int header_goal_fatti = 0x7f110131;
	public static final int header_goal_fatti_casa = 0x7f110132;
	public static final int header_goal_fatti_trasferta = 0x7f110133;
	public static final int header_goal_rigore_segnati = 0x7f110134;
	public static final int header_goal_segnati = 0x7f110135;
	public static final int header_goal_subiti = 0x7f110136;
	public static final int header_goal_subiti_casa = 0x7f110137;
	public static final int header_goal_subiti_trasferta = 0x7f110138;
	public static final int header_non_disponibile = 0x7f110139;
	public static final int header_pareggiate = 0x7f11013a;
	public static final int header_pareggiate_casa = 0x7f11013b;
	public static final int header_pareggiate_trasferta = 0x7f11013c;
	public static final int header_perse = 0x7f11013d;
	public static final int header_perse_casa = 0x7f11013e;
	public static final int header_perse_trasferta = 0x7f11013f;
	public static final int header_punti = 0x7f110140;
	public static final int header_squadra = 0x7f110141;
	public static final int header_ultime_partite = 0x7f110142;
	public static final int header_vinte = 0x7f110143;
	public static final int header_vinte_casa = 0x7f110144;
	public static final int header_vinte_trasferta = 0x7f110145;
	/**
	 * This is another behavior class name for CoordinatorLayout, not display text.
	 */
	public static final int hide_bottom_view_on_scroll_behavior = 0x7f110146;
	public static final int icon_content_description = 0x7f110147;
	public static final int impostazioni_notifiche = 0x7f110148;
	public static final int impostazioni_notifiche_suono_nomedefault = 0x7f110149;
	public static final int impostazioni_squadra_preferita = 0x7f11014a;
	public static final int item_partita_menu_notifica = 0x7f11014b;
	public static final int item_partita_menu_promemoria = 0x7f11014c;
	public static final int item_partita_menu_testa_a_testa = 0x7f11014d;
	public static final int item_partita_menu_video = 0x7f11014e;
	/**
	 * These three labels mark live events by match phase. They match the codice_fine_ codes
	 * earlier in the file.
	 */
	public static final int live_evento_dopo_tempi_supplementari = 0x7f11014f;
	public static final int live_evento_primo_tempo = 0x7f110150;
	public static final int live_evento_tempi_regolamentari = 0x7f110151;
	public static final int menu_cerca = 0x7f110152;
	public static final int menu_condividi = 0x7f110153;
	/**
	 * The menu_ entries feed the preference screens and the main drawer. Titles and their _summary
	 * texts come in pairs per preference.
	 */
	public static final int menu_impostazioni_campionati_summary = 0x7f110154;
	public static final int menu_impostazioni_campionati_title = 0x7f110155;
	public static final int menu_impostazioni_gruppo_campionati = 0x7f110156;
	public static final int menu_invia_mail = 0x7f110157;
	public static final int menu_main_campionati_regionali = 0x7f110158;
	public static final int menu_main_contattaci = 0x7f110159;
	public static final int menu_main_dilloaunamico = 0x7f11015a;
	public static final int menu_main_esci = 0x7f11015b;
	public static final int menu_main_gruppo_comunicazione = 0x7f11015c;
	public static final int menu_main_impostazioni = 0x7f11015d;
	public static final int menu_main_notizie = 0x7f11015e;
	public static final int menu_main_ricerca = 0x7f11015f;
	public static final int menu_main_squadra_preferita = 0x7f110160;
	public static final int menu_main_vota = 0x7f110161;
	public static final int menu_notifiche_gruppo_altro = 0x7f110162;
	public static final int menu_notifiche_gruppo_campionati = 0x7f110163;
	public static final int menu_notifiche_gruppo_notifiche = 0x7f110164;
	public static final int menu_notifiche_gruppo_personale = 0x7f110165;
	public static final int menu_notifiche_led_summary = 0x7f110166;
	public static final int menu_notifiche_led_title = 0x7f110167;
	public static final int menu_notifiche_raggruppa_title = 0x7f110168;
	public static final int menu_notifiche_seleziona = 0x7f110169;
	public static final int menu_notifiche_summary = 0x7f11016a;
	public static final int menu_notifiche_suono = 0x7f11016b;
	public static final int menu_notifiche_suono_altro_summary = 0x7f11016c;
	public static final int menu_notifiche_suono_altro_title = 0x7f11016d;
	public static final int menu_notifiche_suono_fine_partita_summary = 0x7f11016e;
	public static final int menu_notifiche_suono_fine_partita_title = 0x7f11016f;
	public static final int menu_notifiche_suono_fine_primo_tempo_summary = 0x7f110170;
	public static final int menu_notifiche_suono_fine_primo_tempo_title = 0x7f110171;
	public static final int menu_notifiche_suono_fine_summary = 0x7f110172;
	public static final int menu_notifiche_suono_fine_title = 0x7f110173;
	public static final int menu_notifiche_suono_goal_summary = 0x7f110174;
	public static final int menu_notifiche_suono_goal_title = 0x7f110175;
	public static final int menu_notifiche_suono_gruppo_altro = 0x7f110176;
	public static final int menu_notifiche_suono_gruppo_squadra_preferita = 0x7f110177;
	public static final int menu_notifiche_suono_inizio_partita_summary = 0x7f110178;
	public static final int menu_notifiche_suono_inizio_partita_title = 0x7f110179;
	public static final int menu_notifiche_suono_inizio_secondo_tempo_summary = 0x7f11017a;
	public static final int menu_notifiche_suono_inizio_secondo_tempo_title = 0x7f11017b;
	public static final int menu_notifiche_suono_inizio_summary = 0x7f11017c;
	public static final int menu_notifiche_suono_inizio_title = 0x7f11017d;
	public static final int menu_notifiche_suono_squadra_preferita_goal_fatto_summary = 0x7f11017e;
	public static final int menu_notifiche_suono_squadra_preferita_goal_fatto_title = 0x7f11017f;
	/**
	 * This title and the summary two lines below do not share the same stem: the summary has a
	 * repeated "suono". Any lookup that pairs titles with summaries by name has to allow for that.
	 */
	public static final int menu_notifiche_suono_squadra_preferita_goal_subito_title = 0x7f110180;
	public static final int menu_notifiche_suono_summary = 0x7f110181;
	public static final int menu_notifiche_suono_suono_squadra_preferita_goal_subito_summary = 0x7f110182;
	public static final int menu_notifiche_suono_title = 0x7f110183;
	public static final int menu_notifiche_tipi_summary = 0x7f110184;
	public static final int menu_notifiche_tipi_title = 0x7f110185;
	public static final int menu_notifiche_tipo = 0x7f110186;
	public static final int menu_notifiche_tipo_ammonizioni_summary = 0x7f110187;
	public static final int menu_notifiche_tipo_ammonizioni_title = 0x7f110188;
	public static final int menu_notifiche_tipo_espulsioni_summary = 0x7f110189;
	public static final int menu_notifiche_tipo_espulsioni_title = 0x7f11018a;
	public static final int menu_notifiche_tipo_finepartita_summary = 0x7f11018b;
	public static final int menu_notifiche_tipo_finepartita_title = 0x7f11018c;
	public static final int menu_notifiche_tipo_fineprimotempo_summary = 0x7f11018d;
	public static final int menu_notifiche_tipo_fineprimotempo_title = 0x7f11018e;
	public static final int menu_notifiche_tipo_goal_summary = 0x7f11018f;
	public static final int menu_notifiche_tipo_goal_title = 0x7f110190;
	public static final int menu_notifiche_tipo_iniziopartita_summary = 0x7f110191;
	public static final int menu_notifiche_tipo_iniziopartita_title = 0x7f110192;
	public static final int menu_notifiche_tipo_iniziosecondotempo_summary = 0x7f110193;
	public static final int menu_notifiche_tipo_iniziosecondotempo_title = 0x7f110194;
	public static final int menu_notifiche_tipo_norigore_summary = 0x7f110195;
	public static final int menu_notifiche_tipo_norigore_title = 0x7f110196;
	public static final int menu_notifiche_title = 0x7f110197;
	public static final int menu_notifiche_vibra_summary = 0x7f110198;
	public static final int menu_notifiche_vibra_title = 0x7f110199;
	public static final int menu_reg_aggiungi = 0x7f11019a;
	public static final int menu_reg_rimuovi = 0x7f11019b;
	public static final int menu_squadra_preferita_campionati = 0x7f11019c;
	public static final int menu_squadra_preferita_evidenziata_summary = 0x7f11019d;
	public static final int menu_squadra_preferita_evidenziata_title = 0x7f11019e;
	public static final int menu_squadra_preferita_pushtwitter_summary = 0x7f11019f;
	public static final int menu_squadra_preferita_pushtwitter_title = 0x7f1101a0;
	public static final int menu_squadra_preferita_seleziona = 0x7f1101a1;
	public static final int menu_squadra_preferita_summary = 0x7f1101a2;
	public static final int menu_squadra_preferita_title = 0x7f1101a3;
	public static final int menu_vaia = 0x7f1101a4;
	/**
	 * The meteo_ condition strings use English condition names such as clear_sky and few_clouds,
	 * while the labels use Italian ones. Code that maps a weather condition to one of these names
	 * depends on the English spelling.
	 */
	public static final int meteo_broken_clouds = 0x7f1101a5;
	public static final int meteo_cielo = 0x7f1101a6;
	public static final int meteo_clear_sky = 0x7f1101a7;
	public static final int meteo_few_clouds = 0x7f1101a8;
	public static final int meteo_mist = 0x7f1101a9;
	public static final int meteo_nubi = 0x7f1101aa;
	public static final int meteo_rain = 0x7f1101ab;
	public static final int meteo_scattered_clouds = 0x7f1101ac;
	public static final int meteo_shower_rain = 0x7f1101ad;
	public static final int meteo_snow = 0x7f1101ae;
	public static final int meteo_temperatura = 0x7f1101af;
	public static final int meteo_thunderstorm = 0x7f1101b0;
	public static final int meteo_titolo = 0x7f1101b1;
	public static final int meteo_umidita = 0x7f1101b2;
	public static final int meteo_vento_direzione = 0x7f1101b3;
	public static final int meteo_vento_velocita = 0x7f1101b4;
	public static final int msg_campionato_regionale_aggiunto = 0x7f1101b5;
	public static final int msg_campionato_regionale_rimosso = 0x7f1101b6;
	public static final int msg_chiudi = 0x7f1101b7;
	public static final int msg_dati_non_disponibili = 0x7f1101b8;
	public static final int msg_dettagli = 0x7f1101b9;
	public static final int msg_no_browser = 0x7f1101ba;
	public static final int msg_no_client_posta = 0x7f1101bb;
	public static final int msg_no_connection_available = 0x7f1101bc;
	public static final int msg_no_connessione_internet = 0x7f1101bd;
	public static final int msg_notifica_notizie_aggiunta = 0x7f1101be;
	public static final int msg_notifica_notizie_eliminata = 0x7f1101bf;
	public static final int msg_notifica_partita_aggiunta = 0x7f1101c0;
	public static final int msg_notifica_partita_eliminata = 0x7f1101c1;
	public static final int msg_ricarica = 0x7f1101c2;
	public static final int msg_rimosso = 0x7f1101c3;
	public static final int msg_salva = 0x7f1101c4;
	public static final int msg_spinner_all = 0x7f1101c5;
	public static final int msg_webview_noconnection = 0x7f1101c6;
	/**
	 * The mtrl_ entries belong to the Material Components library, for badges, chips and the date
	 * picker, and are looked up by that library.
	 */
	public static final int mtrl_badge_numberless_content_description = 0x7f1101c7;
	public static final int mtrl_chip_close_icon_content_description = 0x7f1101c8;
	/**
	 * This is the suffix the Material badge adds when a count exceeds its maximum, as in "999+".
	 */
	public static final int mtrl_exceed_max_badge_number_suffix = 0x7f1101c9;
	public static final int mtrl_picker_a11y_next_month = 0x7f1101ca;
	public static final int mtrl_picker_a11y_prev_month = 0x7f1101cb;
	public static final int mtrl_picker_announce_current_selection = 0x7f1101cc;
	public static final int mtrl_picker_cancel = 0x7f1101cd;
	public static final int mtrl_picker_confirm = 0x7f1101ce;
	public static final int mtrl_picker_date_header_selected = 0x7f1101cf;
	public static final int mtrl_picker_date_header_title = 0x7f1101d0;
	public static final int mtrl_picker_date_header_unselected = 0x7f1101d1;
	public static final int mtrl_picker_day_of_week_column_header = 0x7f1101d2;
	public static final int mtrl_picker_invalid_format = 0x7f1101d3;
	public static final int mtrl_picker_invalid_format_example = 0x7f1101d4;
	public static final int mtrl_picker_invalid_format_use = 0x7f1101d5;
	public static final int mtrl_picker_invalid_range = 0x7f1101d6;
	public static final int mtrl_picker_navigate_to_year_description = 0x7f1101d7;
	public static final int mtrl_picker_out_of_range = 0x7f1101d8;
	public static final int mtrl_picker_range_header_only_end_selected = 0x7f1101d9;
	public static final int mtrl_picker_range_header_only_start_selected = 0x7f1101da;
	public static final int mtrl_picker_range_header_selected = 0x7f1101db;
	public static final int mtrl_picker_range_header_title = 0x7f1101dc;
	public static final int mtrl_picker_range_header_unselected = 0x7f1101dd;
	public static final int mtrl_picker_save = 0x7f1101de;
	public static final int mtrl_picker_text_input_date_hint = 0x7f1101df;
	public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f1101e0;
	public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f1101e1;
	public static final int mtrl_picker_text_input_day_abbr = 0x7f1101e2;
	public static final int mtrl_picker_text_input_month_abbr = 0x7f1101e3;
	public static final int mtrl_picker_text_input_year_abbr = 0x7f1101e4;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f1101e5;
	public static final int mtrl_picker_toggle_to_day_selection = 0x7f1101e6;
	public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f1101e7;
	public static final int mtrl_picker_toggle_to_year_selection = 0x7f1101e8;
	/**
	 * The navigation drawer passes these two strings to its toggle as accessibility descriptions
	 * for the open and closed states.
	 */
	public static final int navigation_drawer_close = 0x7f1101e9;
	public static final int navigation_drawer_open = 0x7f1101ea;
	public static final int nazione_europa = 0x7f1101eb;
	public static final int nazione_francia = 0x7f1101ec;
	public static final int nazione_germania = 0x7f1101ed;
	public static final int nazione_inghilterra = 0x7f1101ee;
	public static final int nazione_italia = 0x7f1101ef;
	public static final int nazione_olanda = 0x7f1101f0;
	public static final int nazione_spagna = 0x7f1101f1;
	public static final int not_set = 0x7f1101f2;
	/**
	 * The four entries from here to password_toggle_content_description are listed in descending
	 * order, from 0x7f1101f6 down to 0x7f1101f3, unlike the rest of the file. The values are still
	 * distinct and fill the gap between not_set at 0x7f1101f2 and path_password_strike_through at
	 * 0x7f1101f7. Order in the source does not matter, but any new entry must avoid all four
	 * values.
	 */
	public static final int path_password_eye_mask_visible = 0x7f1101f6;
	public static final int path_password_eye_mask_strike_through = 0x7f1101f5;
	/**
	 * The path_ entries are vector path data used by the Material password toggle icon, not text.
	 * Changing them changes the drawn shape.
	 */
	public static final int path_password_eye = 0x7f1101f4;
	/**
	 * The Material text input layout uses this string for its password visibility toggle button.
	 */
	public static final int password_toggle_content_description = 0x7f1101f3;
	public static final int path_password_strike_through = 0x7f1101f7;
	/**
	 * The pref_ entries below appear to be the strings of a preference screen template. They are
	 * kept in the same type range as every other string.
	 */
	public static final int pref_default_display_name = 0x7f1101f8;
	public static final int pref_description_social_recommendations = 0x7f1101f9;
	public static final int pref_header_data_sync = 0x7f1101fa;
	public static final int pref_header_general = 0x7f1101fb;
	public static final int pref_header_notifications = 0x7f1101fc;
	public static final int pref_ringtone_silent = 0x7f1101fd;
	public static final int pref_title_add_friends_to_messages = 0x7f1101fe;
	public static final int pref_title_display_name = 0x7f1101ff;
	public static final int pref_title_new_message_notifications = 0x7f110200;
	public static final int pref_title_ringtone = 0x7f110201;
	public static final int pref_title_social_recommendations = 0x7f110202;
	public static final int pref_title_sync_frequency = 0x7f110203;
	public static final int pref_title_system_sync_settings = 0x7f110204;
	public static final int pref_title_vibrate = 0x7f110205;
	/**
	 * Preference support library message, shown after a preference value is copied.
	 */
	public static final int preference_copied = 0x7f110206;
	public static final int project_id = 0x7f110207;
	/**
	 * The push_canale_ strings name the notification channels shown in system settings. On API 26
	 * and later the channel id, not this label, decides where a notification goes, so changing
	 * this text only renames what the user sees.
	 */
	public static final int push_canale_altro = 0x7f110208;
	public static final int push_canale_fine = 0x7f110209;
	public static final int push_canale_fine_primo_tempo = 0x7f11020a;
	public static final int push_canale_goal = 0x7f11020b;
	public static final int push_canale_inizio = 0x7f11020c;
	public static final int push_canale_inizio_secondo_tempo = 0x7f11020d;
	public static final int push_canale_preferita_goal_fatto = 0x7f11020e;
	public static final int push_canale_preferita_goal_subito = 0x7f11020f;
	/**
	 * The push_msg_ entries are notification message texts, one per match event type.
	 */
	public static final int push_msg_autogoal = 0x7f110210;
	public static final int push_msg_fine_primo_tempo = 0x7f110211;
	public static final int push_msg_goal = 0x7f110212;
	public static final int push_msg_inizio_secondo_tempo = 0x7f110213;
	public static final int push_msg_partita_iniziata = 0x7f110214;
	public static final int push_msg_partita_rinviata = 0x7f110215;
	public static final int push_msg_partita_sospesa = 0x7f110216;
	public static final int push_msg_partita_terminata = 0x7f110217;
	public static final int push_msg_rigore_fallito = 0x7f110218;
	public static final int push_msg_rigore_goal = 0x7f110219;
	/**
	 * The reminder_tutto_ entries cover adding or removing reminders in bulk, with a separate
	 * message for each result.
	 */
	public static final int reminder_tutto_descrizione = 0x7f11021a;
	public static final int reminder_tutto_elimina_errore = 0x7f11021b;
	public static final int reminder_tutto_elimina_ok = 0x7f11021c;
	public static final int reminder_tutto_inserisci_ok = 0x7f11021d;
	public static final int reminder_tutto_pulsante_aggiungi = 0x7f11021e;
	public static final int reminder_tutto_pulsante_rimuovi = 0x7f11021f;
	/**
	 * This entry is probably the news feed address, which code reads as configuration, not as
	 * display text.
	 */
	public static final int rss_notizie = 0x7f110220;
	public static final int s1 = 0x7f110221;
	public static final int s2 = 0x7f110222;
	public static final int s3 = 0x7f110223;
	public static final int s4 = 0x7f110224;
	public static final int s5 = 0x7f110225;
	public static final int s6 = 0x7f110226;
	public static final int s7 = 0x7f110227;
	/**
	 * AppCompat reads this title for the search menu item by name.
	 */
	public static final int search_menu_title = 0x7f110228;
	public static final int squadra_preferita_menu_promemoria = 0x7f110229;
	/**
	 * The stato_partita_ entries give one label per match state. Code that maps a status value to
	 * a label must cover each of them, including undetermined time and penalties.
	 */
	public static final int stato_partita_cancellata = 0x7f11022a;
	public static final int stato_partita_fine_primo_tempo = 0x7f11022b;
	public static final int stato_partita_fine_tempi_regolamentari = 0x7f11022c;
	public static final int stato_partita_orario_da_definire = 0x7f11022d;
	public static final int stato_partita_rigori = 0x7f11022e;
	public static final int stato_partita_rinviata = 0x7f11022f;
	public static final int stato_partita_sospesa = 0x7f110230;
	public static final int stato_partita_terminata = 0x7f110231;
	/**
	 * The platform notification layout uses this text when a notification number is too large to
	 * show.
	 */
	public static final int status_bar_notification_info_overflow = 0x7f110232;
	/**
	 * The preference library uses this summary for a collapsed preference group.
	 */
	public static final int summary_collapsed_preference_list = 0x7f110233;
	public static final int title_activity_classifica = 0x7f110234;
	public static final int title_activity_dettaglio = 0x7f110235;
	public static final int title_activity_giocatore = 0x7f110236;
	public static final int title_activity_giocatore_formazione = 0x7f110237;
	public static final int title_activity_impostazioni = 0x7f110238;
	public static final int title_activity_impostazioni_campionati = 0x7f110239;
	public static final int title_activity_squadra = 0x7f11023a;
	public static final int tv_titolo = 0x7f11023b;
	/**
	 * The tw__ entries, with a double underscore, belong to the Twitter kit library, which looks
	 * them up by name. Several are format strings with placeholders, so translations must keep the
	 * same placeholders in the same types.
	 */
	public static final int tw__like_tweet = 0x7f11023c;
	public static final int tw__liked_tweet = 0x7f11023d;
	public static final int tw__loading_tweet = 0x7f11023e;
	public static final int tw__login_btn_txt = 0x7f11023f;
	public static final int tw__pause = 0x7f110240;
	public static final int tw__play = 0x7f110241;
	/**
	 * This and the next entry are date format patterns for relative tweet times, not plain text. A
	 * translation must remain a valid pattern.
	 */
	public static final int tw__relative_date_format_long = 0x7f110242;
	public static final int tw__relative_date_format_short = 0x7f110243;
	public static final int tw__replay = 0x7f110244;
	public static final int tw__retweeted_by_format = 0x7f110245;
	public static final int tw__share_content_format = 0x7f110246;
	public static final int tw__share_subject_format = 0x7f110247;
	public static final int tw__share_tweet = 0x7f110248;
	public static final int tw__tweet_content_description = 0x7f110249;
	public static final int tw__tweet_media = 0x7f11024a;
	/**
	 * These are the on and off labels for the switch and checkbox preferences in the v7 preference
	 * support library.
	 */
	public static final int v7_preference_off = 0x7f11024b;
	public static final int v7_preference_on = 0x7f11024c;
	/**
	 * The youtube_ labels name the fields on the video detail view. youtube_invalid_videoid is the
	 * message shown when no video id can be played.
	 */
	public static final int youtube_channelname_label = 0x7f11024d;
	public static final int youtube_date_label = 0x7f11024e;
	public static final int youtube_desc_label = 0x7f11024f;
	public static final int youtube_fullscreenbutton_label = 0x7f110250;
	public static final int youtube_invalid_videoid = 0x7f110251;
	public static final int youtube_title_label = 0x7f110252;

}
