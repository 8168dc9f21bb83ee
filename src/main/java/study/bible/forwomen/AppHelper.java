/*
 * Shared helpers for the screens, kept on one enum instance. They read and write two preference
 * stores: the private "BiblePreferences" file and the default preferences used by the settings
 * screen. They also open the Bible database for short lookups, start activities, services and
 * alarms, and build share images in the cache. The only in-memory state is closeOnReturn.
 * showExitPromo sets it and shouldClose reads and clears it, so the home screen learns once that
 * it should close after the exit interstitial.
 */
package study.bible.forwomen;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * Helpers shared by the screens: preferences, sizes, messages, sharing, alarms, ads and the
 * run state of the app.
 */
public enum AppHelper {

    /**
     * The single instance, so closeOnReturn is one flag for the whole process.
     */
    INSTANCE;

    /**
     * getBackgroundId returns an index into this array and getBackgroundDrawable maps it back, so
     * the index stored with the daily verse depends on this order.
     */
    private static final int[] BACKGROUNDS = {R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3, R.drawable.verse_bg_4, R.drawable.verse_bg_5};

    /**
     * Vendor settings screens where the user lets the app start on its own; only those that
     * resolve on the device are offered.
     */
    public final Intent[] autostartIntents = {
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
    };

    /** Set when the exit promo was shown, so the home screen closes once it comes back. */
    private boolean closeOnReturn;

    /**
     * The private store for the app's own keys; isToolbarEnabled and setAlarm use the default
     * preferences instead, so a key written in one store is not seen in the other.
     */
    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int delay) {
        // ArgbEvaluator blends alpha, red, green and blue separately, so the colour passes through
        // in-between colours instead of jumping through raw int values.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        animator.addUpdateListener(animation -> view.setBackgroundColor((int) animation.getAnimatedValue()));
        animator.start();
    }

    public void animateList(View list, int duration) {
        // Fades from fully transparent to fully opaque over the given milliseconds.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        list.startAnimation(fadeIn);
    }

    /**
     * Text as shown in the given font; the app's fonts are applied by the views, so the text
     * itself stays as it is.
     */
    public String applyFont(String text, String fontName) {
        return text;
    }

    public String getFontName(Context context) {
        // Falls back to "sans-serif" when no font was chosen.
        return getPreferences(context).getString("fontName", "sans-serif");
    }

    public void applyWindowStyle(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /**
     * The rationale dialog reuses the exit dialog's yes and no texts for its buttons.
     */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(context.getString(R.string.no_permission))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    public int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // The reverse also rounds, so a round trip may not be exact: 28 px at density 2.75 gives
        // 10.18, which rounds to 10 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The digits of a text, such as "12" from "12:".
     */
    public String extractNumber(String text) {
        // Every non-digit is dropped and all digits are joined, so "Gen 12:3" gives "123", not
        // "12".
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Text as read in the given language: right-to-left languages get a right-to-left mark.
     */
    public String formatText(String text, String language) {
        // Hebrew is listed as both "he" and "iw" because Java's Locale may report either code.
        switch (language) {
            case "ar":
            case "fa":
            case "he":
            case "iw":
            case "ur":
                // U+200F, the right-to-left mark, makes the line start in right-to-left direction.
                return "\u200F" + text;
            default:
                return text;
        }
    }

    /**
     * Voice flags such as "male 1 local" shown with a capital: "Male 1 local".
     */
    public String formatVoiceLabel(String flags) {
        String label = flags.trim();
        // Only the first character is upper-cased, using the default locale; an all-blank input
        // returns "".
        return label.isEmpty() ? label : label.substring(0, 1).toUpperCase() + label.substring(1);
    }

    public String getLanguage(Context context) {
        // The context is not used; the language comes from the JVM default locale.
        return Locale.getDefault().getLanguage();
    }

    public String getBookName(String shortName, String language) {
        // Opens a separate connection on the application context, so it works from any caller, and
        // closes it once the single lookup is done.
        BibleDatabase db = new BibleDatabase(BibleApplication.getAppContext());
        db.open();
        String name = formatText(db.getBookNameByShortName(shortName), language);
        db.close();
        return name;
    }

    public int getAdProvider(Context context) {
        return getPreferences(context).getInt("adProvider", 1);
    }

    public int getAdmobNativeMode(Context context) {
        return getPreferences(context).getInt("admobNative", 1);
    }

    public int getBackgroundId(Context context) {
        // A new random index from 0 to 4 on each call; the context is not used.
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        // backgroundId must be 0 to 4, as produced by getBackgroundId, or the array access throws.
        return ContextCompat.getDrawable(context, BACKGROUNDS[backgroundId]);
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the view's current on-screen content into the bitmap.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the image as a JPEG into the cache and returns a content Uri that the receiving app
     * can read, or null when it cannot be written.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean fromShareClick, String title, String text, String fileName, String folder, boolean share) {
        File dir = new File(context.getCacheDir(), "images");
        // The result of mkdirs is ignored, since the directory usually exists after the first
        // save.
        dir.mkdirs();
        // A fixed file name is overwritten by each later save with the same name.
        File file = new File(dir, fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; the stream is closed by try-with-resources, even on failure.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // The authority is the package name plus ".fileprovider".
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The day's verse for the verse screen: chapter count, text, book id, book name, verse,
     * chapter, verse id and background.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        // Opens its own connection and closes it before returning.
        BibleDatabase db = new BibleDatabase(context);
        db.open();
        ArrayList<String> verse = db.getTodayVerse();
        ArrayList<String> daily = new ArrayList<>();
        // With no verses the list stays empty, so callers must check the size before indexing.
        if (verse.size() > 0) {
            // Element 1 of getTodayVerse is the book id, used here to count chapters; the lines
            // below reorder the fields from (verse, book id, chapter, book name, text, verse id)
            // into the order the verse screen reads.
            daily.add(String.valueOf(db.getChapterCount(Integer.parseInt(verse.get(1)))));
            daily.add(verse.get(4));
            daily.add(verse.get(1));
            daily.add(verse.get(3));
            daily.add(verse.get(0));
            daily.add(verse.get(2));
            daily.add(verse.get(5));
            // The last element is a fresh random background index, so each call may pick a
            // different image.
            daily.add(String.valueOf(getBackgroundId(context)));
        }
        db.close();
        return daily;
    }

    public String getDefaultVerseTime() {
        // Uses the "h:mm" form that setAlarm splits at ':'.
        return "8:00";
    }

    /**
     * Verse text size in sp: the base size, larger for short verses.
     */
    public float getFittedTextSize(int baseSize, String text) {
        // With base 18, a verse of 80 characters gets 26, one of 150 gets 22, and one of 250 keeps
        // 18.
        if (text.length() < 100) return baseSize + 8;
        if (text.length() < 200) return baseSize + 4;
        return baseSize;
    }

    public View getViewByPosition(int position, ListView listView) {
        // The positions on screen run from first to last. For example, first 10 with 5 children
        // gives a range of 10 to 14.
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // Off-screen positions get a new view from the adapter that is not attached to the
            // list, so changes to it are not shown.
            return listView.getAdapter().getView(position, null, listView);
        }
        // An on-screen position maps to a child index, such as position 12 giving child 2 when
        // first is 10.
        return listView.getChildAt(position - first);
    }

    public boolean isAnalyticsEnabled(Context context) {
        // Analytics stays on until the user turns it off.
        return getPreferences(context).getBoolean("analytics", true);
    }

    public boolean isAppInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException when the package is absent, which maps to
        // false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isFacebookInstalled(Context context) {
        // True if any one of the four package names is installed.
        return isAppInstalled(context, "com.facebook.katana") || isAppInstalled(context, "com.facebook.orca")
                || isAppInstalled(context, "com.facebook.android") || isAppInstalled(context, "com.facebook.lite");
    }

    public boolean isInstagramInstalled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    /**
     * A feature ("str" store, "vid" video) is on when its address is set.
     */
    public boolean isFeatureEnabled(Context context, String feature) {
        // A missing key and an empty address both mean the feature is off.
        return !getPreferences(context).getString(feature, "").isEmpty();
    }

    public void openFeature(Context context, String feature) {
        openUrl(context, getPreferences(context).getString(feature, ""));
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start an activity from a non-activity context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void rateApp(Context context) {
        // The package name is appended to the rate_url string.
        openUrl(context, context.getString(R.string.rate_url) + context.getPackageName());
    }

    public boolean isNetworkAvailable(Context context) {
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isToolbarEnabled(Context context) {
        // Read from the default preferences written by the settings screen, defaulting to off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public void startToolbarService(Context context) {
        context.startService(new Intent(context, ToolbarService.class));
    }

    /**
     * Loads the interstitial unless ads were bought; the returned handle releases the pending
     * show of the loaded ad.
     */
    public d.a.c.o loadAd(final Context context) {
        // Buyers get null and no ad, so callers must accept a null handle.
        if (getPreferences(context).getBoolean("isPurchased", false)) {
            return null;
        }
        AdManager.INSTANCE.loadAd(context.getString(R.string.admob_inter), context);
        // The main-looper handler makes the delayed show run on the UI thread wherever loadAd is
        // called from.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable show = () -> AdManager.INSTANCE.showInterstitial(context);
        // The show runs 30 000 ms, that is 30 s, after the load starts.
        handler.postDelayed(show, 30000);
        return new d.a.c.o(handler, show);
    }

    public boolean useFallbackAd(Context context) {
        return getPreferences(context).getBoolean("fallbackAd", false);
    }

    /**
     * The app's own promotion in place of a network ad: the given page, or the more-apps page.
     */
    public void showFallbackAd(Context context, String url) {
        // An empty address falls back to the exit_url page.
        openUrl(context, url.isEmpty() ? context.getString(R.string.exit_url) : url);
    }

    public void showPromo(final AnalyticsTracker analytics, final Context context, Activity activity) {
        // The dialog needs the activity for its window, while the click uses the plain context for
        // analytics and for opening the page.
        new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setMessage(R.string.menu_more)
                .setPositiveButton(R.string.exit_yes, (dialog, which) -> {
                    // The click is logged before the page is opened.
                    analytics.logEvent(context, "Promo", "Click", "More");
                    showFallbackAd(context, "");
                })
                .setNegativeButton(R.string.exit_no, null)
                .show();
    }

    /**
     * Every interval-th exit shows the interstitial; the home screen then closes when it comes
     * back. Other exits close the app at once.
     */
    public void showExitPromo(int interval, Context context) {
        SharedPreferences prefs = getPreferences(context);
        // The counter is stored in preferences, so it counts across launches. With interval 3,
        // exits 1 and 2 close at once and exit 3 tries the interstitial.
        int exits = prefs.getInt("exitCount", 0) + 1;
        prefs.edit().putInt("exitCount", exits).apply();
        // The app is marked not running before either branch, so the flag is cleared even when the
        // ad shows.
        setRunning(context, false);
        // The && means showInterstitial is called only on every interval-th exit; if it reports no
        // ad, the else branch closes the app.
        if (exits % interval == 0 && AdManager.INSTANCE.showInterstitial(context)) {
            closeOnReturn = true;
        } else {
            ((Activity) context).finishAffinity();
        }
    }

    public boolean shouldClose(Activity activity) {
        // Reading also clears the flag, so only the first check after the promo returns true.
        boolean close = closeOnReturn;
        closeOnReturn = false;
        return close;
    }

    public void setRunning(Context context, boolean running) {
        // "running" and the "active" key below are separate flags with separate setters.
        getPreferences(context).edit().putBoolean("running", running).apply();
    }

    public void setActive(boolean active, Context context) {
        getPreferences(context).edit().putBoolean("active", active).apply();
    }

    public void registerRun(Context context, AnalyticsTracker analytics, String source) {
        // The app is marked running before the run is logged.
        setRunning(context, true);
        analytics.logEvent(context, "App", "Run", source);
    }

    public void showMessage(Context context, View view, String message, String length) {
        if (view != null) {
            // A non-null view gets a Snackbar, otherwise a Toast; any length other than "LONG" is
            // short.
            Snackbar.make(view, message, length.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, message, length.equals("LONG") ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the reading screen at a verse; flag 1 marks a start from the verse image screen.
     */
    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int flag) {
        // Uses the same extra keys that ChaptersActivity sends to HeardWhich, plus Ver and Flag.
        Intent intent = new Intent(context, HeardWhich.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Flag", flag);
        context.startActivity(intent);
    }

    /**
     * True when the overlay permission is held; otherwise its settings screen is opened.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // When the permission is already granted, nothing else happens.
        if (Settings.canDrawOverlays(context)) {
            return true;
        }
        // Request code 5469 comes back to the fragment's onActivityResult when the settings screen
        // closes.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 5469);
        return false;
    }

    /**
     * Saves "h:m" under key in the default preferences, then repeats the alarm to the named
     * receiver every day or week at that time, or cancels it for "never".
     */
    public void setAlarm(int id, String time, Context context, String repeat, String receiverName, int type, String key) {
        // The time is saved even for "never", so the settings still show the last chosen time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, time).apply();
        // The receiver class is the package name, a dot and receiverName.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiverName);
        // id is the request code. The same id with the same target yields the same PendingIntent,
        // so FLAG_UPDATE_CURRENT makes a new time replace the old alarm.
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (repeat.equals("never")) {
            // Cancelling needs the same id and receiver that scheduled the alarm.
            alarmManager.cancel(pending);
            return;
        }
        String[] parts = time.split(":");
        Calendar calendar = Calendar.getInstance();
        // "8:00" splits into hour 8 and minute 0; the part after ':' must be a number.
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        calendar.set(Calendar.SECOND, 0);
        // If the time has already passed or is exactly now, such as 8:00 when it is 9:15, the
        // first alarm fires tomorrow.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Any repeat other than "week" and "never" repeats daily.
        long interval = repeat.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // type is the caller's AlarmManager clock type, passed through unchanged.
        alarmManager.setRepeating(type, calendar.getTimeInMillis(), interval, pending);
    }

    /**
     * The text with each symbol in the given colour.
     */
    public SpannableString tintSymbol(String text, String symbol, int color) {
        SpannableString tinted = new SpannableString(text);
        // Each search resumes after the previous match, so matches never overlap: "a**b**" with
        // "**" tints 1 to 3 and 4 to 6.
        for (int i = text.indexOf(symbol); i >= 0; i = text.indexOf(symbol, i + symbol.length())) {
            // Each match needs its own span object; a span that is set again only moves.
            tinted.setSpan(new ForegroundColorSpan(color), i, i + symbol.length(), 0);
        }
        return tinted;
    }
}
