/*
 * Checks the reminder dialogs against a calendar provider that keeps its data in SQLite for each
 * test. Before each test a fresh CalendarProvider is registered under the calendar authority. One
 * visible calendar owned by an account is inserted and becomes _id 1, and a plain activity hosts
 * the dialogs. Each test opens a dialog, presses a button through confirm, and reads the stored
 * events and reminders back as "|"-joined rows. The team test also needs the data server, started
 * once for the class, because its matches come from there.
 */
package com.cyrevex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.cyrevex.R;
import com.cyrevex.TestServer;
import com.cyrevex.utils.DateHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarRemindersTest {
    private AppCompatActivity activity;
    private CalendarProvider provider;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void setUp() {
        Application app = ApplicationProvider.getApplicationContext();
        // Granted up front so that permission checks on the calendar and on accounts pass inside
        // the test.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        // Each test gets a new provider instance, so onCreate makes a fresh in-memory database and
        // no rows carry over from an earlier test.
        provider = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personale");
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "tifoso@example.com");
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        // This is the first row of a fresh table, so it gets _id 1, the CALENDAR_ID that the third
        // test gives its old event.
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void reminderForOneMatchIsAnEventInTheZoneIdWithAnAlert() {
        // Kickoff is tomorrow at 20:45 sharp. Seconds and milliseconds are zeroed because the
        // dialog receives the time only as formatEventDate's text, yet the stored DTSTART is
        // compared to getTimeInMillis to the millisecond.
        Calendar kickoff = Calendar.getInstance();
        kickoff.add(Calendar.DATE, 1);
        kickoff.set(Calendar.HOUR_OF_DAY, 20);
        kickoff.set(Calendar.MINUTE, 45);
        kickoff.set(Calendar.SECOND, 0);
        kickoff.set(Calendar.MILLISECOND, 0);

        new CalendarReminders(activity).showAddDialog("Atletico Verbania-US Lucera", DateHelper.formatEventDate(kickoff.getTime()));
        confirm(DialogInterface.BUTTON_POSITIVE);

        List<String> events = rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_TIMEZONE);
        // The event lasts 105 minutes: for a kickoff at 20:45, DTEND is the start plus 6,300,000
        // ms, which is 22:30.
        assertEquals(Arrays.asList("Atletico Verbania-US Lucera|" + kickoff.getTimeInMillis() + "|"
                + (kickoff.getTimeInMillis() + 105 * 60000) + "|" + TimeZone.getDefault().getID()), events);
        // the third choice of tempi_promemoria_valori is preselected
        assertEquals(Arrays.asList("1|30|" + CalendarContract.Reminders.METHOD_ALERT),
                rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD));
    }

    @Test
    public void reminderTheCalendarCannotSaveIsNotReportedAsSaved() {
        new CalendarReminders(activity).showAddDialog("Atletico Verbania-US Lucera", DateHelper.formatEventDate(new Date(System.currentTimeMillis() + 86400000L)));
        // The dialog is already showing, so only the saving step meets the closed database. The
        // check is then that no saved message appears.
        provider.db.close(); // every insert now fails
        confirm(DialogInterface.BUTTON_POSITIVE);
        // showedToast matches a toast by its text, so this passes when no toast with the saved
        // message was shown, whatever else appeared.
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.confirm_reminder_saved)));
    }

    @Test
    public void teamRemindersReplaceTheOldOnesWithItsMatchesToPlay() throws Exception {
        // An earlier reminder for the same team. Its description ends in the app's append_to_name
        // text in parentheses. It started a day ago and ended 80,000,000 ms (about 22 hours) ago,
        // so it lies wholly in the past.
        ContentValues old = new ContentValues();
        old.put(CalendarContract.Events.CALENDAR_ID, 1);
        old.put(CalendarContract.Events.TITLE, "Atletico Verbania-AC Fermo");
        old.put(CalendarContract.Events.DESCRIPTION, "Atletico Verbania-AC Fermo (" + activity.getString(R.string.append_to_name) + ")");
        old.put(CalendarContract.Events.DTSTART, System.currentTimeMillis() - 86400000L);
        old.put(CalendarContract.Events.DTEND, System.currentTimeMillis() - 80000000L);
        activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, old);

        new CalendarReminders(activity).showFetchDialog("Atletico Verbania", "1001");
        confirm(DialogInterface.BUTTON_POSITIVE);
        // Waits at most 200 steps of 25 ms (5 s) while the events table reads empty, running the
        // main looper's queued work at each step. It stops as soon as any event row is present.
        for (int i = 0; i < 200 && rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE).isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // the old reminder is gone; every match to play has its event and its alert
        List<String> events = rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART);
        assertFalse(events.isEmpty());
        for (String event : events) {
            assertTrue(event, event.contains("Atletico Verbania"));
            // A start in the past fails here, so the old event, which began a day ago, must have
            // been removed.
            assertTrue(event, Long.parseLong(event.split("\\|")[1]) > System.currentTimeMillis());
        }
        // There must be one reminder row per event: with N matches to play, the reminders table
        // must hold exactly N rows.
        assertEquals(events.size(), rows(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.MINUTES).size());
    }

    /**
     * The first idle lets the dialog finish showing before its button is looked up. The second
     * idle runs what the click posts, such as the save and any toast.
     */
    private static void confirm(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads every row of the table in _id order, which is insertion order. Each requested column's
     * value is read as text and the values are joined by "|", e.g. "Atletico Verbania-US
     * Lucera|<start>|<end>|<zone>". An empty table gives an empty list.
     */
    private List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(uri, columns, null, null, "_id")) {
            while (cursor.moveToNext()) {
                String[] values = new String[columns.length];
                for (int i = 0; i < columns.length; i++)
                    values[i] = cursor.getString(i);
                rows.add(String.join("|", values));
            }
        }
        return rows;
    }

    /**
     * The calendar provider, which Robolectric lacks: calendars, events and reminders in SQLite, and
     * instances as one per event (no recurrences), with the columns CalendarReminders reads.
     */
    public static class CalendarProvider extends ContentProvider {
        /**
         * The in-memory database behind every table; the tests reach it as provider.db.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // SQLiteDatabase.create(null) opens an in-memory database that is gone once closed.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, account_name TEXT,"
                    + " account_type TEXT, calendar_access_level INTEGER, visible INTEGER)");
            // The column names are the CalendarContract ones, so the app's ContentValues and
            // projections map onto them unchanged.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, eventStatus INTEGER, hasAlarm INTEGER, allDay INTEGER)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
            // Gives one instance per event, joined to its calendar for the visible flag. An event
            // whose calendar_id matches no calendar has no instance. end is bracketed because END
            // is an SQL keyword.
            db.execSQL("CREATE VIEW instances AS SELECT e._id AS _id, e._id AS event_id, e.dtstart AS begin, e.dtend AS [end],"
                    + " e.title AS title, e.description AS description, c.visible AS visible"
                    + " FROM events e JOIN calendars c ON c._id = e.calendar_id");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<String> segments = uri.getPathSegments();
            if (!segments.get(0).equals("instances"))
                return db.query(segments.get(0), projection, selection, selectionArgs, null, null, sortOrder);
            // instances/when/<begin>/<end>: the instances overlapping that span
            List<String> args = new ArrayList<>();
            if (selectionArgs != null)
                args.addAll(Arrays.asList(selectionArgs));
            // For instances/when/<begin>/<end>, segment 3 (end) is added before segment 2 (begin)
            // because the where clause compares begin with the span's end first. The caller's own
            // args go first because its placeholders come first in the clause.
            args.add(segments.get(3));
            args.add(segments.get(2));
            // Tests for overlap, with CAST so that the text-bound args compare as numbers. For a
            // span from 1000 to 2000, an event from 1500 to 1600 is returned and one from 500 to
            // 900 is not. No sort order is applied to instances.
            String where = (selection == null ? "" : "(" + selection + ") AND ") + "begin <= CAST(? AS INTEGER) AND [end] >= CAST(? AS INTEGER)";
            return db.query("instances", projection, where, args.toArray(new String[0]), null, null, null);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row's id is appended to the URI. SQLiteDatabase.insert returns -1 on
            // failure, and that -1 then ends the URI.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Deletes only the row whose _id is the URI's last segment, e.g. events/5; the
            // selection and its args are not used.
            return db.delete(uri.getPathSegments().get(0), "_id = ?", new String[]{uri.getLastPathSegment()});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
