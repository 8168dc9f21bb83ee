package study.bible.forwomen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * The verse image screen, its reload, its shares and its ads chain.
 */
@RunWith(RobolectricTestRunner.class)
public class VerseShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void createProvider() throws Exception {
        // A device creates the app's providers when its process starts, before any screen.
        Robolectric.setupContentProvider(BibleProvider.class, "study.bible.forwomen.provider");
        // FileProvider keeps its roots in a static cache, which would still hold an earlier
        // test's data folder (robolectric/robolectric#8773).
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private and static, so it is made accessible and read with get(null), which
        // needs no instance.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Opens a fresh database, reads and closes it. Going by the assertions below, index 0 is the
     * verse number, 1 the book id, 2 the chapter, 3 the book name and 4 the text.
     */
    private ArrayList<String> todayVerse() {
        BibleDatabase db = new BibleDatabase(app);
        db.open();
        ArrayList<String> verse = db.getTodayVerse();
        db.close();
        return verse;
    }

    private VerseShareActivity open(Intent intent) {
        VerseShareActivity screen = Robolectric.buildActivity(VerseShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(VerseShareActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Each package gets only a bare PackageInfo, which is enough for package-manager lookups to
     * find it.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    /**
     * imgBg 4 is the top of the 0 to 4 range that the reload test accepts.
     */
    private static Intent john316() {
        return new Intent().putExtra("v_text", "For God so loved the world").putExtra("b_name", "John")
                .putExtra("v_number", 16).putExtra("c_number", 3).putExtra("b_id", 43)
                .putExtra("ChapQuant", 2).putExtra("imgBg", 4).putExtra("ref", "Chapter");
    }

    @Test
    public void dailyShortcutShowsTodaysVerseAndSharesItsImage() throws Exception {
        // commit() writes synchronously, so the preference is stored before HomeActivity starts.
        app.getSharedPreferences("BiblePreferences", 0).edit().putString("ExtraData", "Daily").commit();
        // Today's verse carries a cross-reference, as Genesis 1:1 does; its markup is not shown.
        new BibleDatabase(app).getWritableDatabase().execSQL("UPDATE versiculos SET texto = texto || ?", new Object[]{" <a href=\"B:43 1:1\">John 1:1</a>"});
        HomeActivity home = AppStartTest.startHome();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), started.getComponent().getClassName());
        VerseShareActivity screen = open(started);

        ArrayList<String> today = todayVerse();
        assertTrue(text(screen, R.id.verseTitle).endsWith(" John 1:1\""));
        assertEquals("\"" + today.get(4) + "\"", text(screen, R.id.verseTitle));
        assertEquals(today.get(3) + " " + today.get(2) + ":" + today.get(0), text(screen, R.id.verseNumber));

        // Permission is granted beforehand, so the click shares straight away instead of
        // requesting it, as the next test has to.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // A null package means the chooser offers every app that accepts image/jpeg.
        assertNull(share.getPackage());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("study.bible.forwomen.fileprovider", image.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor file = app.getContentResolver().query(image, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // Book id, chapter and verse are joined with no separator; for book 43, chapter 3,
            // verse 16 this gives study.bible.forwomen_43316.jpg.
            assertEquals("study.bible.forwomen_" + today.get(1) + today.get(2) + today.get(0) + ".jpg",
                    file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
        // The file is expected under cache/images with the URI's last segment as its name. Its
        // pixel size must equal the verse view's size.
        Bitmap saved = BitmapFactory.decodeFile(new File(app.getCacheDir(), "images/" + image.getLastPathSegment()).getPath());
        View verseImg = screen.findViewById(R.id.verseImg);
        assertEquals(verseImg.getWidth(), saved.getWidth());
        assertEquals(verseImg.getHeight(), saved.getHeight());

        // Tapping the verse text opens HeardWhich at today's book, chapter and verse, with Flag
        // set to 1.
        screen.findViewById(R.id.verseTitle).performClick();
        Intent reading = shadowOf(screen).getNextStartedActivity();
        assertEquals(HeardWhich.class.getName(), reading.getComponent().getClassName());
        assertEquals(Integer.parseInt(today.get(1)), reading.getIntExtra("Book", 0));
        assertEquals(Integer.parseInt(today.get(2)), reading.getIntExtra("Chap", 0));
        assertEquals(Integer.parseInt(today.get(0)), reading.getIntExtra("Ver", 0));
        assertEquals(1, reading.getIntExtra("Flag", 0));
    }

    @Test
    public void extrasComeBeforeTheDatabaseAndOnlyThemReloadAsTheyAre() {
        // The extras describe John 3:16, so the screen must show them even though the database
        // could supply a different verse.
        VerseShareActivity given = open(john316().setClass(app, VerseShareActivity.class));
        assertEquals("\"For God so loved the world\"", text(given, R.id.verseTitle));
        assertEquals("John 3:16", text(given, R.id.verseNumber));
        given.findViewById(R.id.btn_reload).performClick();
        Intent reload = shadowOf(given).getNextStartedActivity();
        assertEquals(VerseShareActivity.class.getName(), reload.getComponent().getClassName());
        assertEquals("For God so loved the world", reload.getStringExtra("v_text"));
        assertEquals(43, reload.getIntExtra("b_id", 0));
        assertEquals(16, reload.getIntExtra("v_number", 0));
        int background = reload.getIntExtra("imgBg", -1);
        // The reload keeps the text, book and verse but only needs a background inside 0 to 4, so
        // it may pick a different one.
        assertTrue(background >= 0 && background < 5);
        assertTrue(given.isFinishing());

        ArrayList<String> today = todayVerse();
        VerseShareActivity daily = open(new Intent(app, VerseShareActivity.class));
        assertEquals("\"" + today.get(4) + "\"", text(daily, R.id.verseTitle));
        daily.findViewById(R.id.btn_reload).performClick();
        // A screen opened with no extras reloads with no extras at all, so the new screen reads
        // today's verse from the database again.
        assertNull(shadowOf(daily).getNextStartedActivity().getExtras());
    }

    @Test
    public void eachShareButtonAsksForStorageWithItsOwnCodeThenSharesToItsApp() {
        // Permission is not granted in this test, so every click first asks for it.
        install("com.whatsapp", "com.facebook.lite", "com.instagram.android");
        VerseShareActivity screen = open(john316().setClass(app, VerseShareActivity.class));
        int[] buttons = {R.id.btn_share, R.id.btn_face, R.id.btn_whats, R.id.btn_ig};
        String[] apps = {null, "com.facebook.lite", "com.whatsapp", "com.instagram.android"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            int code = shadowOf(screen).getLastRequestedPermission().requestCode;
            // Request codes run 12 to 15 in button order. For example, i = 1 is btn_face, which
            // uses code 13 and shares to com.facebook.lite.
            assertEquals(12 + i, code);
            screen.onRequestPermissionsResult(code, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(apps[i], share.getPackage());
            assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void adsChainEndsInTheWebBannerAfterSixFailuresUnlessAdsAreOff() {
        install("com.facebook.katana");
        // Clearing the log first means only this screen's failures are counted.
        ShadowLog.clear();
        VerseShareActivity screen = open(john316().setClass(app, VerseShareActivity.class));
        long failures = ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(l -> l.msg.contains("Error")).count();
        assertEquals(6, failures);
        WebView banner = screen.findViewById(R.id.iframe_view);
        assertEquals("http://localhost:8080/a/study.bible.forwomen.banner.html", shadowOf(banner).getLastLoadedUrl());

        for (String off : new String[]{"isPurchased", "noBanner"}) {
            // The preferences are cleared first, so exactly one switch is on in each pass, and
            // assertNull names that switch if the banner still loads.
            app.getSharedPreferences("BiblePreferences", 0).edit().clear().putBoolean(off, true).commit();
            VerseShareActivity quiet = open(john316().setClass(app, VerseShareActivity.class));
            assertNull(off, shadowOf((WebView) quiet.findViewById(R.id.iframe_view)).getLastLoadedUrl());
        }
    }
}
