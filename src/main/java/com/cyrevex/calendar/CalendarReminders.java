/*
 * Creates calendar events with alert reminders in the device calendar, either one at a time from a
 * formatted date string or in bulk from a team's upcoming fixtures, and deletes the ones created
 * earlier. showAddDialog and showFetchDialog both request permissions, fill a calendar spinner
 * through loadCalendars and, on confirm, store the chosen reminder minutes and calendar id in
 * fields before acting. The fetch dialog first clears old reminders and then starts a
 * MatchListTask, whose result comes back through scheduleMatches. scheduleMatches reads those same
 * fields, so they must be set before the task finishes. Every insert goes through addEvent, which
 * skips any event that already has the same title and start.
 */
package com.cyrevex.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.cyrevex.R;
import com.cyrevex.impostazioni.LeagueApiConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class CalendarReminders {

    /**
     * The column order fixes the indexes loadCalendars reads: 0 is the id, 1 the display name and
     * 2 the account name.
     */
    private final static String[] calendarProjection = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.ACCOUNT_NAME
    };

    /**
     * The column order fixes the indexes deleteAllReminders reads: 0 is the event id, 2 the title
     * and 3 the description.
     */
    private final static String[] eventProjection = new String[] {
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION
    };

    private Context context = null;
    /**
     * Loaded from resources. It is appended to every event description this class writes, and
     * deleteAllReminders matches on it to find those events.
     */
    private String descriptionMarker = "";
    /**
     * Set by both dialogs' confirm handlers and read later by scheduleMatches; it stays 0 until a
     * dialog has been confirmed.
     */
    private int reminderMinutesBeforeEvent = 0;
    /**
     * Static caches shared by all instances and kept index-aligned, so spinner position i maps to
     * calendarIds entry i. They are never reloaded while both are non-empty.
     */
    private static ArrayList<String> calendarNames = new ArrayList<>();
    private static ArrayList<Long> calendarIds = new ArrayList<>();
    /**
     * Id of the calendar chosen in the last confirmed dialog; scheduleMatches inserts into this
     * calendar.
     */
    private long calendarId = 0;

    public CalendarReminders(Context context)
    {
        this.context = context;
        this.descriptionMarker = this.context.getString(R.string.append_to_name);
    }

    /**
     * Gathers every missing calendar or account permission and requests them all in one call. The
     * context must be an Activity, or the cast throws ClassCastException. The request is
     * asynchronous, so the dialog that follows is built before the user answers.
     */
    private void requestCalendarPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
        {
            permissions.add(Manifest.permission.WRITE_CALENDAR);
        }
        if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_CALENDAR);
        }
        if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.GET_ACCOUNTS);
        }
        if (permissions.size() > 0) {
            String[] somethingNotGranted = new String[permissions.size()];
            for (int i= 0; i < permissions.size(); i++) {
                somethingNotGranted[i] = permissions.get(i);
            }
            ActivityCompat.requestPermissions((Activity) context, somethingNotGranted, 99);
        }
    }

    private void loadCalendars(Spinner spinner, LinearLayout ll) {
        // Queries only when either cache is empty; both are cleared first so that a half-filled
        // pair cannot stay misaligned.
        if (calendarNames.isEmpty() || calendarIds.isEmpty()) {
            calendarNames.clear();
            calendarIds.clear();
            ContentResolver cr = this.context.getContentResolver();
            Uri uri = CalendarContract.Calendars.CONTENT_URI;
            // Selects Google-account calendars where the access level is at least contributor, so
            // that events can be written to them.
            String selection =
                    "(" + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?) AND (" +
                    CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= " + CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR +
                    ")";
            String[] selectionArgs = new String[] { "com.google" };
            // Without READ_CALENDAR the query is skipped and the caches stay empty, so the confirm
            // handlers later report that no calendar was found.
            if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.context, this.context.getString(R.string.no_calendar_found),
                        Toast.LENGTH_LONG).show();
                return;
            }
            Cursor cur = cr.query(uri, calendarProjection, selection, selectionArgs, null);
            if (cur == null) {
                Toast.makeText(this.context, this.context.getString(R.string.no_track_calendar_found),
                        Toast.LENGTH_LONG).show();
                return;
            }
            while (cur.moveToNext()) {
                long calID;
                String calName;
                String accountName;

                // Reads columns by position, following calendarProjection.
                calID = cur.getLong(0);
                calName = cur.getString(1);
                accountName = cur.getString(2);
                calendarNames.add(calName);
                calendarIds.add(calID);
            }
            cur.close();
        }
        if (!calendarNames.isEmpty()) {
            ArrayAdapter<String> ca = new ArrayAdapter<>(this.context, android.R.layout.simple_spinner_item,
                    calendarNames);
            ca.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(ca);
            // The calendar chooser row is made visible only when there is more than one calendar;
            // with a single one, spinner position 0 selects it.
            if (CalendarReminders.calendarNames.size() > 1) {
                ll.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.no_track_calendar_found),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the same "EEEE dd-MM-yyyy HH:mm" format as addEventFromText, with weekday names in
     * the default locale. Returns true only when that moment is strictly after now; text that
     * cannot be parsed returns false.
     */
    public static boolean isFutureDate(String event_date) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd-MM-yyyy HH:mm", Locale.getDefault());
        Calendar now = Calendar.getInstance(Locale.getDefault());
        try {
            Date event_date_date = sdf.parse(event_date);
            if (now.getTimeInMillis() < event_date_date.getTime()) {
                return true;
            }
        } catch (ParseException ignore) {
        }
        return false;
    }

    /**
     * Dialog for a single event whose start is given as text in dateText and whose title is title.
     * OK checks that a calendar is chosen, reads the reminder minutes and calendar, then adds the
     * event.
     */
    public void showAddDialog(final String title, final String dateText) {
        requestCalendarPermissions();
        AlertDialog.Builder adb = new AlertDialog.Builder(this.context);
        @SuppressLint("InflateParams") LinearLayout dialogRemindersLinearLayout =
                (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dialog_inviapromemoria, null);
        TextView textView = dialogRemindersLinearLayout.findViewById(R.id.textViewDialogInviaPromemoria);
        final Spinner spinnerReminderPreTime = dialogRemindersLinearLayout.findViewById(R.id.dialogspinneriniziopromemoria);
        final LinearLayout linearLayoutCalendars = dialogRemindersLinearLayout.findViewById(R.id.linearLayoutDialogCalendar);
        final Spinner spinnerCalendars = dialogRemindersLinearLayout.findViewById(R.id.dialogSpinnerCalendars);
        textView.setText(dateText);
        // imposto la durata promemoria di default
        spinnerReminderPreTime.setSelection(2);
        loadCalendars(spinnerCalendars, linearLayoutCalendars);
        adb.setTitle(title);
        adb.setIcon(R.drawable.ic_calendar_36);
        adb.setView(dialogRemindersLinearLayout);
        adb.setCancelable(true);
        adb.setNeutralButton(android.R.string.cancel, (dialog, which) -> {
        });
        adb.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            if (!hasCalendarSelected(spinnerCalendars)) {
                return;
            }
            // The resource values are minutes as strings, index-aligned with the spinner entries;
            // e.g. if the selected position's value is "30", the reminder fires 30 minutes before
            // the start.
            String tempi[] = CalendarReminders.this.context.getResources().getStringArray(R.array.tempi_promemoria_valori);
            reminderMinutesBeforeEvent = Integer.parseInt(tempi[spinnerReminderPreTime.getSelectedItemPosition()]);
            calendarId = calendarIds.get(spinnerCalendars.getSelectedItemPosition());
            // The success toast shows only on true, because the methods below show their own error
            // toasts when they return false.
            if (addEventFromText(dateText, title, reminderMinutesBeforeEvent, calendarId)) {
                Toast.makeText(CalendarReminders.this.context, CalendarReminders.this.context.getString(R.string.confirm_reminder_saved),
                        Toast.LENGTH_LONG).show();
            }
        });
        AlertDialog dialog = adb.create();
        dialog.show();
        // The dialog buttons exist only after show(), so they are coloured afterwards.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 120, 0));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
    }

    /**
     * dateText must match "EEEE dd-MM-yyyy HH:mm" in the default locale: a full weekday
     * name, day-month-year joined by dashes, then hour and minute. If it does not parse, an error
     * toast is shown and nothing is written.
     */
    private boolean addEventFromText(String dateText, String title,
                                    int reminderMinutesBeforeEvent, long calId)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd-MM-yyyy HH:mm", Locale.getDefault());
        Date date;
        try {
            date = sdf.parse(dateText);
        } catch (ParseException pe) {
            Toast.makeText(this.context, this.context.getString(R.string.error_reminder_save), Toast.LENGTH_LONG).show();
            return false;
        }

        return this.addEvent(date, title, reminderMinutesBeforeEvent, calId);
    }

    /**
     * Inserts an event and then an alert reminder tied to that event's id. Returns false without
     * writing when an event with the same title already starts at the same instant, or when
     * WRITE_CALENDAR is missing; also false, after its error toast, when an insert fails.
     */
    private boolean addEvent(Date start, String title,
                                    int reminderMinutesBeforeEvent, long calId)
    {
        ContentResolver cr = this.context.getContentResolver();
        ContentValues values = new ContentValues();

        try {
            long startTime = start.getTime();
            long endTime = start.getTime() + 105 * 60000; //un'ora e tre quarti da quando comincia l'evento

            // Se non c'e' un evento nello stesso momento con lo stesso titolo.
            if (!this.eventExists(startTime, title)) {

                values.put(CalendarContract.Events.EVENT_TIMEZONE,
                        TimeZone.getDefault().getID());
                values.put(CalendarContract.Events.DTSTART, startTime);
                values.put(CalendarContract.Events.DTEND, endTime);
                values.put(CalendarContract.Events.TITLE, title);
                // The marker suffix in the description is what deleteAllReminders later searches
                // for.
                values.put(CalendarContract.Events.DESCRIPTION, title + " (" +
                        this.descriptionMarker + ")");
                values.put(CalendarContract.Events.CALENDAR_ID, calId);
                values.put(CalendarContract.Events.STATUS, 1);
                values.put(CalendarContract.Events.HAS_ALARM, 1);
                values.put(CalendarContract.Events.ALL_DAY, 0); // 0 for false, 1 for true

                Uri uri;
                Uri eventUri;
                if (ContextCompat.checkSelfPermission(this.context,Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.context, this.context.getString(R.string.error_reminder_save), Toast.LENGTH_LONG).show();
                    return false;
                }
                // The new event's id is the last path segment of the returned URI, and the
                // reminder row needs it as EVENT_ID.
                eventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                long eventID = Long.parseLong(eventUri.getLastPathSegment());
                uri = CalendarContract.Reminders.CONTENT_URI;
                // values is reused for the reminder row, so the event columns are cleared out of
                // it first.
                values.clear();
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values.put(CalendarContract.Reminders.MINUTES, reminderMinutesBeforeEvent);
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                cr.insert(uri, values);
            } else {
                Toast.makeText(this.context, this.context.getString(R.string.reminder_already_exists), Toast.LENGTH_LONG).show();
                return false;
            }
        } catch (Exception e) {
            Log.d("Promemoria", "Errore!" + e);
            Toast.makeText(this.context, this.context.getString(R.string.error_reminder_save) + e.toString(), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Titles are compared exactly, so two events at the same start with different matchups are
     * both kept.
     */
    private boolean eventExists(long start, String title) {
        Cursor cursor = null;
        // controllo se c'e' un evento nello stesso momento
        try {
            String[] projection = new String[]{
                    CalendarContract.Instances._ID,
                    CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END,
                    CalendarContract.Instances.EVENT_ID,
                    CalendarContract.Instances.TITLE
            };
            // Begin and end are both start, so only instances spanning that single moment come
            // back.
            cursor = CalendarContract.Instances.query(this.context.getContentResolver(), projection, start, start);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String suspectedConflictTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Instances.TITLE));
                    if (title.equals(suspectedConflictTitle)) {
                        cursor.close();
                        return true;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            // in caso di errore l'evento viene considerato inesistente
        }
        return false;
    }

    /**
     * Bulk dialog for teamId. The positive button replaces the existing reminders with fresh ones
     * built from the feed, and the negative button only deletes them.
     */
    public void showFetchDialog(final String dialogTitle, final String teamId) {
        requestCalendarPermissions();
        AlertDialog.Builder adb = new AlertDialog.Builder(this.context);
        @SuppressLint("InflateParams") LinearLayout dialogRemindersLinearLayout =
                (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.dialog_inviapromemoria, null);
        TextView dialogTextView = dialogRemindersLinearLayout.findViewById(R.id.textViewDialogInviaPromemoria);
        final LinearLayout linearLayoutCalendars = dialogRemindersLinearLayout.findViewById(R.id.linearLayoutDialogCalendar);
        final Spinner spinnerDialogRemindersReminderPreTime = dialogRemindersLinearLayout.findViewById(R.id.dialogspinneriniziopromemoria);
        final Spinner spinnerCalendars = dialogRemindersLinearLayout.findViewById(R.id.dialogSpinnerCalendars);
        dialogTextView.setText(this.context.getString(R.string.compare_match_dialog));
        // imposto la durata promemoria di default
        spinnerDialogRemindersReminderPreTime.setSelection(2);
        loadCalendars(spinnerCalendars, linearLayoutCalendars);

        adb.setTitle(dialogTitle);
        adb.setIcon(R.drawable.ic_calendar_36);
        adb.setView(dialogRemindersLinearLayout);
        adb.setCancelable(true);
        adb.setNeutralButton(android.R.string.cancel, (dialog, which) -> {
        });
        adb.setPositiveButton(R.string.compare_match_dialog_post, (dialog, which) -> {
            if (!hasCalendarSelected(spinnerCalendars))
                return;
            // Reminders whose titles contain dialogTitle are removed first. Otherwise a match
            // already in the calendar would make addEvent return false and stop scheduleMatches at
            // that point.
            deleteAllReminders(dialogTitle);
            String tempi[] = CalendarReminders.this.context.getResources().getStringArray(R.array.tempi_promemoria_valori);
            reminderMinutesBeforeEvent = Integer.parseInt(tempi[spinnerDialogRemindersReminderPreTime.getSelectedItemPosition()]);
            // Both fields are set before the task starts because scheduleMatches reads them when
            // the result arrives.
            calendarId = calendarIds.get(spinnerCalendars.getSelectedItemPosition());
            MatchListTask async = new MatchListTask(CalendarReminders.this, teamId);
            String baseUrl = LeagueApiConfig.teamResultsUrl;
            // The placeholders in the configured URL are replaced with the team id and the flag
            // value 1 before the task is executed.
            baseUrl = baseUrl.replace("[ID_SQUADRA]", teamId);
            baseUrl = baseUrl.replace("[SOLO_DA_GIOCARE]", "1");
            async.execute(baseUrl);
        });
        adb.setNegativeButton(R.string.compare_match_dialog_del, (dialog, which) -> {
            if (CalendarReminders.this.deleteAllReminders(dialogTitle)) {
                Toast.makeText(CalendarReminders.this.context, CalendarReminders.this.context.getString(R.string.confirm_delete_reminder),
                        Toast.LENGTH_SHORT).show();
            }
        });
        AlertDialog dialog = adb.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 120, 0));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.GRAY);
    }

    /**
     * Adds one event per match using the fields set by the fetch dialog. It stops at the first
     * false from addEvent, which leaves later matches unadded and skips the success toast. An
     * empty list still shows the success toast.
     */
    public synchronized void scheduleMatches(ArrayList<Match> list) {
        boolean tuttoOk = true;
        for (Match match : list) {
            if (!this.addEvent(match.date, match.matchup, reminderMinutesBeforeEvent, calendarId)) {
                tuttoOk = false;
                break;
            }
        }
        if (tuttoOk) {
            Toast.makeText(this.context, this.context.getString(R.string.confirm_reminders_saved),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Guards the calendarIds lookup in both confirm handlers: it rejects the action when no
     * calendars were loaded or the spinner position lies past the end of the cache.
     */
    private boolean hasCalendarSelected(Spinner spinnerCalendars) {
        if (calendarIds == null || calendarIds.isEmpty()) {
            Toast.makeText(this.context, this.context.getString(R.string.no_track_calendar_found),
                    Toast.LENGTH_LONG).show();
            return false; //Calendario non trovato
        }
        int id = spinnerCalendars.getSelectedItemPosition();
        if (id >= CalendarReminders.calendarIds.size()) {
            Toast.makeText(this.context, this.context.getString(R.string.error_reminder_save),
                    Toast.LENGTH_LONG).show();
            return false; //Calendario non disponibile
        }
        return true;
    }

    /**
     * Cancelliamo tutti i promemoria che contengono {@code squadra} nel titolo.
     * @param squadra la squadra inclusa nei promemoria
     * @return true se ha avuto successo, false altrimenti
     */
    private boolean deleteAllReminders(String squadra) {
        try {
            ContentResolver contentResolver = this.context.getContentResolver();
            Cursor cursor;
            // Searches instances from one year before now to one year after: the second add of two
            // years moves from minus one to plus one.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, -1);
            long eventStart = cal.getTimeInMillis();
            cal.add(Calendar.YEAR, 2);
            long eventEnd = cal.getTimeInMillis();
            // The LIKE pre-filter takes titles starting with "Calcio Europeo: " or descriptions
            // containing the marker; the loop below also requires the title to contain squadra.
            String[] selectionArgs = new String[] { "Calcio Europeo: %", "%" + descriptionMarker + "%" };
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, eventStart);
            ContentUris.appendId(builder, eventEnd);
            cursor = contentResolver.query(builder.build(), eventProjection,
                    CalendarContract.Instances.TITLE + " LIKE ? OR " + CalendarContract.Instances.DESCRIPTION + " LIKE ?",
                    selectionArgs, null);
            if (cursor == null) {
                Log.d("Promemoria", "Errore in CalendarContract.Instances.query()");
                Crashlytics.log("Promemoria.eliminaTutto() - Errore in CalendarContract.Instances.query()");
                Toast.makeText(this.context, this.context.getString(R.string.error_reminder_delete),
                        Toast.LENGTH_LONG).show();
                return false;
            }
            while (cursor.moveToNext()) {
                // Reads columns by position, following eventProjection.
                String title = cursor.getString(2);
                String description = cursor.getString(3);
                // se le stringhe contengono il nome della nostra squadra
                if (title.contains(squadra) &&
                        ((description != null && description.contains(this.descriptionMarker)) ||
                                title.startsWith("Calcio Europeo: "))) {
                    // The delete goes through the Events URI by event id, so every instance of
                    // that event is removed, not just the one in the window.
                    long eventID = cursor.getLong(0);
                    Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                    int rows = this.context.getContentResolver().delete(deleteUri, null, null);
                    Log.d("TEST", "Promemoria cancellati: " + rows);
                }
            }
            cursor.close();
            // Returns true even when no event matched, so the delete toast still appears.
            return true;
        } catch (Exception e) {
            Log.d("Promemoria", "Errore: " + e);
            Crashlytics.log("Promemoria.eliminaTutto() - Errore: " + e.getMessage());
            Toast.makeText(this.context, this.context.getString(R.string.error_reminder_delete),
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
