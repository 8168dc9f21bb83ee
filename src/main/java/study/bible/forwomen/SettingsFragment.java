/*
 * Builds the app's settings screen from a preference XML chosen by API level, then hides toggles
 * according to flags stored in the helper's preferences and the API level. Changes to preferences
 * come back through onSharedPreferenceChanged. That method requests runtime permissions, starts or
 * stops the toolbar service, switches night mode and reschedules the verse alarm through
 * AppHelper.setAlarm. The TextToSpeech engine is created in onCreatePreferences and reports back
 * asynchronously through onInit, which fills the language and voice lists. The verse time is
 * picked either in the system TimePickerDialog or in a custom spinner dialog, and both paths end
 * in the same setAlarm call.
 */
package study.bible.forwomen;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragment is its own listener for preference changes, time picks, TTS initialisation and
 * EasyPermissions results, so every asynchronous result lands back on this instance and its
 * fields.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener,
        TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    //helper instance
    private final AppHelper appHelper = AppHelper.INSTANCE;

    /**
     * Created in onCreatePreferences with this fragment as the init listener. It is stopped and
     * shut down in onPause, onDestroyView, onDestroy and onDetach.
     */
    private TextToSpeech tts;
    /**
     * Set in onAttach, filled with the application context in onCreatePreferences if still null,
     * and cleared in onDetach.
     */
    private Context context;
    private Activity activity;

    // alarm manager time
    private String verseTime;

    // shared prefs
    private SharedPreferences prefs;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Its values are "0", "1" and "2", which the alarm code maps to the "day", "week" and "never"
     * frequencies.
     */
    private ListPreference dailyVersesPref;
    /**
     * Both list preferences get their entries only in populateAudioPreferences, and each is
     * enabled only once at least one entry exists.
     */
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    /**
     * These switches are unchecked when a permission is denied or the overlay permission is
     * missing, so the shown state follows the real grant.
     */
    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;

    /**
     * Mirrors the stored "modType" value; onSharedPreferenceChanged flips it from its own value,
     * not from the switch state.
     */
    int nightMode;
    /**
     * Becomes true once any intent in appHelper.autostartIntents resolves to an activity, and it
     * is never reset.
     */
    private boolean autostartFound = false;

    /**
     * Both bounds are inclusive, so a range of 21 to 22 matches SDK 21 and SDK 22.
     */
    private static boolean isAndroidVersionInRange(int versionStart, int versionEnd) {
        int sdkVersion = Build.VERSION.SDK_INT;
        return sdkVersion >= versionStart && sdkVersion <= versionEnd;
    }

    /**
     * Reads the stored verse time "verTime" as "hour:minute" and opens a picker preset to it. Both
     * dialogs finish by calling setAlarm with the chosen time.
     */
    private void showTimePickerDialog() {
        // set date/time
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", appHelper.getDefaultVerseTime());
       // "0:00" counts as unset and is replaced by the helper's default time.
       if (verseTime.equals("0:00")) verseTime = appHelper.getDefaultVerseTime();
        String[] time = verseTime.split(":");
        // The string must have an integer before and after the colon, or parseInt throws or
        // time[1] is out of bounds.
        int minute = Integer.parseInt(time[1]), hour = Integer.parseInt(time[0]);
        boolean time24;
        // On SDK 21, 22 and 23 the custom spinner dialog is used; on every other level the system
        // dialog opens in 24-hour mode.
        if (isAndroidVersion21To22() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) time24 = false;
        else time24 = true;
        if (time24) {
            // The picked time comes back through onTimeSet on this fragment.
            TimePickerDialog timeDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);
            timeDialog.show();
        } else {
            String defaultTimeOfDay = "AM";
            // The stored 24-hour time is converted for the AM/PM spinners, for example "14:05"
            // gives hour "02", minute "05" and "PM". Hours from 0 to 11 keep their value and are
            // shown as AM; 12 is shown as 12 PM.
            if (hour >= 12) {
                if (hour > 12) hour = hour - 12;
                defaultTimeOfDay = "PM";
            }
            // The value is zero-padded so getPosition finds the matching spinner item; for
            // example, hour 5 becomes "05".
            String defaultHour = hour < 10 ? "0" + hour : String.valueOf(hour);
            String defaultMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
            List<String> hours = new ArrayList<>();
            // The list holds 13 items, "00" to "12", so hour 0 stored as AM can still be
            // preselected.
            for (int h = 0; h <= 12; h++) {
                String hr = Integer.toString(h);
                if (h < 10) hr = "0" + hr;
                hours.add(hr);
            }
            ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(context, R.layout.altar_suburbs, hours);
            List<String> minutes = new ArrayList<>();
            // The list holds 60 items, "00" to "59", padded the same way as the hours.
            for (int m = 0; m <= 59; m++) {
                String mn = Integer.toString(m);
                if (m < 10) mn = "0" + mn;
                minutes.add(mn);
            }
            ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(context, R.layout.altar_suburbs, minutes);
            List<String> times = new ArrayList<>();
            times.add("AM");
            times.add("PM");
            ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(context, R.layout.altar_suburbs, times);
            final Dialog dialog = new Dialog(context, R.style.popupRationaleStyle);
            dialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(context);
            // The view is inflated with a null root, so its own layout params are dropped; the
            // window width is set explicitly before showing.
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.immediately_clothed, null);
            final Spinner hourSpinner = view.findViewById(R.id.hourSpinner);
            hourSpinner.setAdapter(hourAdapter);
            final Spinner minuteSpinner = view.findViewById(R.id.minuteSpinner);
            minuteSpinner.setAdapter(minuteAdapter);
            final Spinner timeOfDaySpinner = view.findViewById(R.id.timeSpinner);
            timeOfDaySpinner.setAdapter(timeAdapter);
            // Each spinner is preset by looking up the padded strings built above.
            hourSpinner.setSelection(hourAdapter.getPosition(defaultHour));
            minuteSpinner.setSelection(minuteAdapter.getPosition(defaultMinute));
            timeOfDaySpinner.setSelection(timeAdapter.getPosition(defaultTimeOfDay));
            Button cancel = view.findViewById(R.id.promptCancel);
            cancel.setOnClickListener(v -> dialog.dismiss());
            Button ok = view.findViewById(R.id.promptSave);
            ok.setOnClickListener(v -> {
                int pickedHour = Integer.parseInt(hourSpinner.getSelectedItem().toString());
                // The picked hour is turned back into 24-hour form, for example "02" with PM gives
                // 14 and saves "14:05"; 12 AM gives 0 and 12 PM gives 12. The minute keeps its leading zero.
                if (pickedHour == 12) pickedHour = 0;
                if (timeOfDaySpinner.getSelectedItem().toString().equals("PM")) pickedHour = pickedHour + 12;
                // With frequency "2" no alarm is set, and the dialog just closes.
                if (dailyVersesPref.getValue().equals("0")) {
                    // The saved string has no padded hour but keeps the padded minute; for
                    // example, 9:05 AM gives "9:05".
                    appHelper.setAlarm(1, pickedHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", "ThickOffering", 1, "verTime");
                } else if (dailyVersesPref.getValue().equals("1")) {
                    appHelper.setAlarm(1, pickedHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", "ThickOffering", 1, "verTime");
                }
                dialog.dismiss();
            });
            dialog.setContentView(view);
            // The window width is stretched to full width, and its height wraps the content.
            if (dialog.getWindow() != null) dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }
    }

    private static boolean isAndroidVersion21To22() {
        return isAndroidVersionInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    // grab available tts locales and populate preferences
    private void populateAudioPreferences() {
        // populate list preference entries
        List<LanguageEntry> entries = new ArrayList<>();

        // Locales the TTS engine reports as LANG_AVAILABLE or better (country or variant matches)
        // are listed.
        for (Locale locale : Locale.getAvailableLocales()) {
            // When tts is null every locale is skipped, so both lists end up empty.
            if (tts != null) {
                int availability = tts.isLanguageAvailable(locale);
                if (availability >= TextToSpeech.LANG_AVAILABLE) {
                    // The first character is upper-cased for display; for example, "français
                    // (France)" becomes "Français (France)". This assumes a non-empty display
                    // name.
                    String displayName = locale.getDisplayName().substring(0, 1).toUpperCase()
                            + locale.getDisplayName().substring(1);
                    // The stored value is the locale's toString form, such as "en_US", while the
                    // label is what the user sees.
                    entries.add(new LanguageEntry(String.valueOf(locale), displayName));
                }
            }
        }

        // sort list in alphabetical order
        Collections.sort(entries, LanguageEntry.NAME_ORDER);

        // The sorted entries are copied into parallel label and value arrays at the same index, as
        // ListPreference requires.
        int c = 0;
        CharSequence[] primaryLabels = new CharSequence[entries.size()];
        CharSequence[] primaryValues = new CharSequence[entries.size()];

        for (LanguageEntry entry : entries) {
            primaryLabels[c] = entry.label;
            primaryValues[c] = entry.value;
            c++;
        }

        // With no available locales, the preference keeps whatever entries and enabled state it
        // already had.
        if (primaryLabels.length > 0) {
            audioLangPref.setEntries(primaryLabels);
            audioLangPref.setEntryValues(primaryValues);
            audioLangPref.setEnabled(true);
        }

        // set primary audio language default
        if (prefs.getString("pref_audio_lang", null) == null) {
            // It is only set when nothing is stored yet. setValue persists the value, which also
            // triggers the change listener, but no branch there handles this key.
            audioLangPref.setValue(getString(R.string.tts_lang));
        }

        // Voice listing needs API 21. Below that, or without an engine, the voice preference is
        // hidden.
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<LanguageEntry> entriesVoices = new ArrayList<>();
                for (Voice voice : tts.getVoices()) {
                    //current selected lang
                    String pref = PreferenceManager.getDefaultSharedPreferences(context).
                            getString("pref_audio_lang", getString(R.string.tts_lang));
                    //separate primary lang
                    if (pref.contains("_")) pref = pref.split("_")[0];
                    //if voice matches current language
                    if (voice.getLocale().toString().startsWith(pref)) {
                        // The entry value packs the voice name, locale, quality, latency, network
                        // flag and features, separated by semicolons. Only the voice name is used
                        // as the label.
                        String displayNameHidden = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";"
                                + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
                        entriesVoices.add(new LanguageEntry(displayNameHidden, voice.getName()));
                    }
                }
                // sort list in alphabetical order
                Collections.sort(entriesVoices, LanguageEntry.NAME_ORDER);

                int d = 0;
                CharSequence[] secondaryLabels = new CharSequence[entriesVoices.size()];
                CharSequence[] secondaryValues = new CharSequence[entriesVoices.size()];

                // The label is rewritten by three checks in sequence, and each later check sees
                // the result of the earlier one. A name before "#" or "-x-" needs at least one
                // dash, or aTo[1] is out of bounds.
                for (LanguageEntry voiceEntry : entriesVoices) {
                    String label = voiceEntry.label;
                    if(label.contains("#")) {
                        //split misc voices info
                        String[] aTo = label.split("#");
                        // For a name such as "en-us-x-abc#male_1-local", the flags become "male 1
                        // local" and the label becomes "en_US (" plus the formatted flags plus
                        // ")".
                        String flags = aTo[1].replace("_", " ");
                        String flagsTo = flags.replace("-", " ");
                        aTo = aTo[0].split("-");
                        label = aTo[0] + "_" + aTo[1].toUpperCase() + " (" + appHelper.formatVoiceLabel(flagsTo) + ")";
                    }
                    if(label.contains("-x-")) {
                        //split misc voices info
                        String[] aTo = label.split("-x-");
                        String flags = aTo[1].replace("-", " ");
                        aTo = aTo[0].split("-");
                        label = aTo[0] + "_" + aTo[1].toUpperCase() + " (" + appHelper.formatVoiceLabel(flags) + ")";
                    }
                    if(label.contains("-")) {
                        //split misc voices info
                        String[] aTo = label.split("-");
                        // "es-abc" becomes "es (formatted abc)", and "en-us-abc" becomes "en_us
                        // (formatted abc)" with the country left in lower case. Other part counts
                        // leave the label unchanged.
                        if(aTo.length == 2) {
                            label = aTo[0] + " (" + appHelper.formatVoiceLabel(aTo[1]) + ")";
                        } else if(aTo.length == 3) {
                            label = aTo[0] + "_" + aTo[1]+ " (" + appHelper.formatVoiceLabel(aTo[2]) + ")";
                        }
                    }
                    secondaryLabels[d] = label;
                    // The saved value stays the packed semicolon string; only the visible label
                    // changes.
                    secondaryValues[d] = voiceEntry.value;
                    d++;
                }
                if (secondaryLabels.length > 0) {
                    audioVoicesPref.setEntries(secondaryLabels);
                    audioVoicesPref.setEntryValues(secondaryValues);
                    audioVoicesPref.setEnabled(true);
                }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * Pairs a stored preference value with its visible label for sorting locales and voices.
     */
    static class LanguageEntry implements Comparable<LanguageEntry> {
        private String value;
        private String label;

        LanguageEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        // label for sorting
        public String getLabel() {
            return label;
        }

        /**
         * Orders entries by label regardless of case, so "english" and "English" compare equal.
         */
        public static Comparator<LanguageEntry> NAME_ORDER = new Comparator<LanguageEntry>() {
            @Override
            public int compare(LanguageEntry entry, LanguageEntry entry2) {
                return entry.getLabel().toUpperCase().compareToIgnoreCase(entry2.getLabel().toUpperCase());
            }
        };

        /**
         * Every pair compares as equal here, so the sorts in this class pass NAME_ORDER
         * explicitly.
         */
        @Override
        public int compareTo(LanguageEntry entry) {
            return 0;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is unregistered while paused and registered again in onResume, so
        // preference writes made in the background do not reach this fragment.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (tts != null) {
            // The engine is released on pause, and a new instance is only created in
            // onCreatePreferences.
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // API 21 and above use a different preference XML. There the toggles are SwitchPreference,
        // and below they are CheckBoxPreference, which is why the two branches below declare them
        // differently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) addPreferencesFromResource(R.xml.pref);
        else addPreferencesFromResource(R.xml.pref_low);
        // onAttach normally sets context first; this fallback keeps later steps working without
        // it.
        if (context == null) context = BibleApplication.getAppContext();
        // verseShared is the helper's own preferences, which hold the integer flags. prefs is the
        // default store behind the preference XML.
        SharedPreferences verseShared = appHelper.getPreferences(context);
        nightMode = verseShared.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The defaults come from string resources parsed as integers, so those resources must hold
        // numbers.
        int allowPhone = verseShared.getInt("state", Integer.parseInt(context.getString(R.string.state)));
        //get location permission state
        int allowLocation = verseShared.getInt("find", Integer.parseInt(context.getString(R.string.find)));

        // findPreference returns null when the loaded XML lacks the key, which is why most uses
        // below check for null.
        locationPref = findPreference("pref_perm_location");
        statePref = findPreference("pref_perm_state");
        overlayPref = findPreference("pref_perm_overlay");
        SwitchPreference autostart_perm = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // findPreference infers its type from the variable, so a key of another preference
            // type throws ClassCastException here.
            SwitchPreference toolbarPref = findPreference("pref_toolbar");
            SwitchPreference callerPref = findPreference("pref_caller");
            SwitchPreference nightModePref = findPreference("pref_night_mode");
            //check if notification pref set
            if (toolbarPref != null) {
                int notification = verseShared.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));
                // A stored "toolbar" flag of 0 hides the notification toggle.
                if (notification == 0) toolbarPref.setVisible(false);
            }
            //preset switch
            if (allowPhone == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (statePref != null) statePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            //preset night mode
            if (nightModePref != null) nightModePref.setChecked(nightMode == AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            // This branch runs below API 21, where the same keys are CheckBoxPreference.
            CheckBoxPreference toolbarPref = findPreference("pref_toolbar");
            CheckBoxPreference callerPref = findPreference("pref_caller");
            CheckBoxPreference nightModePref = findPreference("pref_night_mode");
            //check if notification pref set
            if (toolbarPref != null) {
                int notification = verseShared.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));
                if (notification == 0) toolbarPref.setVisible(false);
            }
            //preset switch
            if (allowPhone == 0) {
                if (callerPref != null) callerPref.setVisible(false);
                if (statePref != null) statePref.setVisible(false);
                if (overlayPref != null) overlayPref.setVisible(false);
            }
            //preset night mode
            if (nightModePref != null) nightModePref.setChecked(nightMode == AppCompatDelegate.MODE_NIGHT_YES);
        }

        //permission section
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions start at API 23, so below it the whole permission category and
            // its toggles are hidden.
            if (locationPref != null) locationPref.setVisible(false);
            if (statePref != null) statePref.setVisible(false);
            if (overlayPref != null) overlayPref.setVisible(false);
            if (autostart_perm != null) autostart_perm.setVisible(false);
            PreferenceCategory cat = (PreferenceCategory) findPreference("pref_permissions");
            if (cat != null) cat.setVisible(false);
        }else if (allowLocation == 0) locationPref.setVisible(false);

        // check autostart permissions - show toggle if available
        for (Intent intent: appHelper.autostartIntents) {
            // The loop stops at the first intent that resolves, because one match is enough to
            // show the toggle.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartFound = true;
                break;
            }
        }

        // The autostart toggle is shown only when a matching activity exists, even on levels where
        // the block above hid it.
        if (autostart_perm !=null) {
            if (autostartFound) {
                autostart_perm.setVisible(true);
            } else {
                autostart_perm.setVisible(false);
            }
        }
        //cancel the verse notification
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(3010);

        // instantiate and init tts if available
        tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");

        // activity was captured in onAttach and may be null if this runs before attachment.
        analytics.logScreen(activity, "Settings");
        // This registers the same listener that onResume registers; SharedPreferences holds
        // listeners weakly, and the fragment keeps itself alive.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        //Alarm handler
       Preference timePref = findPreference("btnDateFilter");
                // Returning false lets the default click handling run after the picker opens.
                if (timePref != null) timePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTimePickerDialog();
                return false;
            }
        });

        Preference pref = findPreference("pref_subscribe");
        if (pref != null) pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            // Returning true marks the click as handled after PurchaseActivity is started.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public boolean onPreferenceClick(Preference preference) {
                analytics.logEvent(context, "Preferences", "Button", "Subscribe");
                Intent it = new Intent(activity, PurchaseActivity.class);
                startActivity(it);
                return true;
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
            // Writing false fires onSharedPreferenceChanged, which takes its "switched off" branch
            // and shows the revoke toast too; setChecked then writes the same value.
            prefs.edit().putBoolean("pref_perm_state", false).apply();
            statePref.setChecked(false);
        }
        else if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
            prefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPref.setChecked(false);
        }
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context.getApplicationContext())) {
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            overlayPref.setChecked(false);
            Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 25) analytics.logEvent(context, "Permission", "Location", "Granted");
        else if (requestCode == 35) analytics.logEvent(context, "Permission", "State", "Granted");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // getActivity() is read right after super.onAttach, so both fields are available to
        // onCreatePreferences.
        activity = getActivity();
    }

    @Override
    public void onInit(int status) {
        // On any non-success status, the language and voice lists stay as the XML defined them.
        if (status == TextToSpeech.SUCCESS) populateAudioPreferences();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is passed to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The helper's own preferences are read here, apart from the default store that fired the
        // change.
        SharedPreferences verseShared = appHelper.getPreferences(BibleApplication.getAppContext());
        //location permission
        if (key.equals("pref_perm_location")) {
            // A missing value counts as on. Permission is requested only when it is not already
            // held; turning the switch off only shows a toast, because a grant cannot be revoked
            // from here.
            if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }
        //phone permission
        if (key.equals("pref_perm_state")) {
            if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }
        //overlay permission
        if (key.equals("pref_perm_overlay")) {
            if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                // The request goes through the helper with this fragment, so its result comes back
                // in onActivityResult.
                appHelper.requestOverlayPermission(context, this);
            }
        }
        //find autostart permission
        if (key.equals("pref_perm_autostart")) {
            // Runs whether the switch turned on or off. It opens the first resolvable autostart
            // screen and records "chinesePermission" as 1.
            for (Intent intent: appHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    verseShared.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }
        //verse notification
        if (key.equals("pref_toolbar")) {
            // The state is read through the helper instead of sharedPreferences, then the toolbar
            // service is stopped or started to match.
            boolean notify = appHelper.isToolbarEnabled(context);
            if (!notify) context.stopService(new Intent(context, ToolbarService.class));
            else appHelper.startToolbarService(context);
            analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(notify));
        }

        //incoming phone calls
        if (key.equals("pref_caller")) {
            // Showing or hiding the phone-state and overlay toggles follows the caller switch,
            // which defaults to on.
            boolean notify = sharedPreferences.getBoolean("pref_caller", true);
            if (statePref != null) statePref.setVisible(notify);
            if (overlayPref != null) overlayPref.setVisible(notify);
        }
        //night mode
        if (key.equals("pref_night_mode")) {
            // The mode comes from the cached field, so YES goes to NO, NO goes to YES, and any
            // other stored mode goes to NO.
            if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (nightMode == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                nightMode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                nightMode = AppCompatDelegate.MODE_NIGHT_NO;
            }
            // The new mode is saved under "modType", which onCreatePreferences reads to preset the
            // switch.
            verseShared.edit().putInt("modType", nightMode).apply();
            analytics.logEvent(BibleApplication.getAppContext(), "Preferences", "Action", "NightMode");
        }

        // save the selected voice
        if (key.equals("pref_audio_voices")) {
            if (audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // set voice as default tts speech
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // This writes back the value the list already holds; since the value is unchanged,
                // SharedPreferences does not notify this listener again.
                editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                editor.apply();
            }
        }

        //    daily verse
        if (key.equals("pref_daily_verses")) {
            if (dailyVersesPref != null) {
                // set date/time
                verseTime = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());
                if (verseTime.equals("0:00")) verseTime = appHelper.getDefaultVerseTime();
                String[] time = verseTime.split(":");
                // The minute goes back as a plain integer, so 07:05 is passed on as "7:5".
                int minute = Integer.parseInt(time[1]), hour = Integer.parseInt(time[0]);
                // Only "0", "1" and "2" set an alarm; any other value leaves the schedule
                // untouched.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        appHelper.setAlarm(1, hour + ":" + minute, context, "day", "ThickOffering", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "day");
                        break;
                    case "1":
                        appHelper.setAlarm(1, hour + ":" + minute, context, "week", "ThickOffering", 1, "verTime");
                        analytics.logEvent(context, "Alarm", "Set", "week");
                        break;
                    case "2":
                        analytics.logEvent(context, "Alarm", "Set", "never");
                        appHelper.setAlarm(1, hour + ":" + minute, context, "never", "ThickOffering", 1, "verTime");
                        break;
                }
            }
        }
    }

    // daily verse time picked
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Called by the system picker; frequency "2" and any other value set nothing.
        if (dailyVersesPref.getValue().equals("0")) {
            appHelper.setAlarm(1, hourOfDay + ":" + minute, context, "day", "ThickOffering", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.setAlarm(1, hourOfDay + ":" + minute, context, "week", "ThickOffering", 1, "verTime");
        }
    }

    @Override
    public void onDestroy() {
        // This may run after onPause has already shut down the same instance.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // tts is released before context is cleared; context is null until the next onAttach.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        context = null;
    }
}
