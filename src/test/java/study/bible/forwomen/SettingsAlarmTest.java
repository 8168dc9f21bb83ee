/*
 * Tests for the settings screen, the daily verse alarm and its notification, the toolbar
 * notification service and night mode. Settings are always reached through the home menu. The
 * fragment under test is found at android.R.id.content of the started SettingsActivity. Scheduled
 * alarms and posted notifications are read from the Robolectric shadows of AlarmManager and
 * NotificationManager. The verse time and repeat choice live in the default shared preferences
 * held by the field defaults. The night mode is read from AppHelper's preferences.
 */
package study.bible.forwomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * Settings, the daily verse alarm and notification and the toolbar shortcuts.
 * The AM/PM dialog runs only on API 21-23; a test reaches it by setting SDK_INT around the tap.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read in every test that checks verTime, and written to set up a stored time before a dialog
     * opens.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsFragment openSettings() {
        HomeActivity home = AppStartTest.startHome();
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // The settings fragment fills the activity's content view, so it is looked up there rather
        // than by tag.
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Notification posted(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Calendar at(ShadowAlarmManager.ScheduledAlarm alarm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarm.getTriggerAtMs());
        return c;
    }

    private TimePickerDialog openTimePicker(SettingsFragment fragment) {
        fragment.findPreference("btnDateFilter").performClick();
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    /** The AM/PM dialog, shown as on API 23. */
    private Dialog openAmPmDialog(SettingsFragment fragment) {
        // The real SDK_INT is saved and restored in finally, so a failing click cannot leave later
        // code seeing API 23.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            fragment.findPreference("btnDateFilter").performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(Dialog dialog, int spinner) {
        return ((Spinner) dialog.findViewById(spinner)).getSelectedItem().toString();
    }

    private String nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Gives null when no activity start is left in the queue.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void timeSetInDialogSchedulesDailyAlarmAndStoresTime() {
        TimePickerDialog dialog = openTimePicker(openSettings());
        dialog.updateTime(6, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The hour is stored without zero padding, so 6:30 becomes "6:30".
        assertEquals("6:30", defaults.getString("verTime", null));
        // the first-run 8:00 alarm is replaced, not doubled
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(6, at(alarm).get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at(alarm).get(Calendar.MINUTE));
        // The alarm's PendingIntent wraps an intent for ThickOffering.
        assertEquals(ThickOffering.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void amPmDialogKeepsTwelveOClockApart() {
        SettingsFragment fragment = openSettings();
        defaults.edit().putString("verTime", "12:30").commit();
        Dialog dialog = openAmPmDialog(fragment);
        // A stored 12:30 is shown as 12, 30 and PM, so noon keeps its hour of 12.
        assertEquals("12 30 PM", shown(dialog, R.id.hourSpinner) + " " + shown(dialog, R.id.minuteSpinner) + " " + shown(dialog, R.id.timeSpinner));
        dialog.findViewById(R.id.promptSave).performClick();
        assertEquals("12:30", defaults.getString("verTime", null));

        dialog = openAmPmDialog(fragment);
        ((Spinner) dialog.findViewById(R.id.timeSpinner)).setSelection(0);
        dialog.findViewById(R.id.promptSave).performClick();
        // Changing only the period spinner to position 0 turns 12:30 into "0:30" and reschedules
        // the alarm for hour 0.
        assertEquals("0:30", defaults.getString("verTime", null));
        assertEquals(0, at(alarms().peekNextScheduledAlarm()).get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void speechLanguagesTheEngineHasWholeAreListed() {
        // The language must be registered with the shadow engine before settings create it, since
        // availability is checked once init succeeds.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        SettingsFragment fragment = openSettings();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ListPreference languages = fragment.findPreference("pref_audio_lang");
        // Entry values use the Locale.toString form, as "en_US".
        assertTrue(Arrays.asList(languages.getEntryValues()).contains("en_US"));
    }

    @Test
    public void alarmPostsTodaysVerseWhoseTapOpensItsImageScreen() throws Exception {
        AppStartTest.startHome();
        // Sending the alarm's PendingIntent stands in for the alarm firing. Idling lets the
        // notification be posted.
        alarms().peekNextScheduledAlarm().operation.send();
        idle();

        BibleDatabase db = new BibleDatabase(app);
        db.open();
        ArrayList<String> verse = db.getTodayVerse();
        db.close();
        Notification notification = posted(3010);
        // The title joins element 3, a space, element 2, a colon and element 0 of the verse list
        // that getTodayVerse returns.
        assertEquals(verse.get(3) + " " + verse.get(2) + ":" + verse.get(0), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        notification.contentIntent.send();
        idle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The notification only starts HomeActivity. The home screen in turn starts
        // VerseShareActivity with the day's verse, so it is built to see that second start.
        HomeActivity reopened = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent shown = shadowOf(reopened).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(verse.get(4), shown.getStringExtra("v_text"));
        assertEquals(Integer.parseInt(verse.get(1)), shown.getIntExtra("b_id", 0));
        assertEquals("daily", shown.getStringExtra("from"));
    }

    @Test
    public void toolbarShortcutReopensAppOnItsScreenOnce() throws Exception {
        openSettings().findPreference("pref_toolbar").performClick();
        idle();
        Intent start;
        // Other services may be started first, so the queue is drained until the ToolbarService
        // start is found. An empty queue ends the loop with a NullPointerException.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(ToolbarService.class.getName()));
        Robolectric.buildService(ToolbarService.class, start).create().startCommand(0, 1);
        Notification.Action[] actions = posted(ToolbarService.NOTIFICATION_ID).actions;
        // The toolbar notification carries 5 actions, and the first is titled Notes.
        assertEquals(5, actions.length);
        assertEquals("Notes", actions[0].title.toString());

        actions[0].actionIntent.send();
        idle();
        Intent shortcut = shadowOf(app).getNextStartedService();
        // The action's PendingIntent starts the service again, and this second command, with start
        // id 2, handles the shortcut.
        Robolectric.buildService(ToolbarService.class, shortcut).create().startCommand(0, 2);
        // Activities started before the home screen are skipped. peekNextStartedActivity gives
        // null on an empty queue, which would fail here.
        while (!HomeActivity.class.getName().equals(shadowOf(app).peekNextStartedActivity().getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
        }
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(CommandedBecause.class.getName(), nextStarted());
        home.pause().resume();
        // After a pause and resume, home starts nothing more, so the shortcut screen opens once.
        assertNull(nextStarted());
    }

    @Test
    public void nightModeSwitchStoresModType() throws Exception {
        AppStartTest.forgetEarlierActivities();
        SettingsFragment settings = openSettings();
        settings.findPreference("pref_night_mode").performClick();
        // The switch writes MODE_NIGHT_YES to modType in AppHelper's preferences and applies it as
        // AppCompat's default mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Back to day from the home menu (AppCompat's night mode is static and would outlive this
        // test): Settings then shows the switch off.
        AppStartTest.forgetEarlierActivities();
        shadowOf(AppStartTest.startHome()).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppHelper.INSTANCE.getPreferences(app).getInt("modType", 0));
        AppStartTest.forgetEarlierActivities();
        assertFalse(((SwitchPreference) openSettings().findPreference("pref_night_mode")).isChecked());
    }

    @Test
    public void repeatChoiceRepeatsWeeklyAndNeverCancels() {
        SettingsFragment fragment = openSettings();
        ListPreference repeat = fragment.findPreference("pref_daily_verses");
        repeat.setValue("1");
        // Repeat value "1" schedules the alarm every 7 days.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms().peekNextScheduledAlarm().getIntervalMs());
        repeat.setValue("2");
        // Value "2" cancels every scheduled alarm.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // with "never" a time picked later schedules nothing
        TimePickerDialog dialog = openTimePicker(fragment);
        dialog.updateTime(21, 15);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void storedMidnightFallsBackToDefaultTime() {
        SettingsFragment fragment = openSettings();
        defaults.edit().putString("verTime", "0:00").commit();
        TimePickerDialog dialog = openTimePicker(fragment);
        // A stored "0:00" is treated as no time, so the picker opens at 8:00 in 24-hour view.
        assertEquals(8, shadowOf(dialog).getHourOfDay());
        assertEquals(0, shadowOf(dialog).getMinute());
        assertTrue(shadowOf(dialog).getIs24HourView());

        ((ListPreference) fragment.findPreference("pref_daily_verses")).setValue("1");
        // Changing the repeat choice writes the default time back. The minute is not zero padded,
        // so it is stored as "8:0".
        assertEquals("8:0", defaults.getString("verTime", null));
        assertEquals(8, at(alarms().peekNextScheduledAlarm()).get(Calendar.HOUR_OF_DAY));
    }
}
