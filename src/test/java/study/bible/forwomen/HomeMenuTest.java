/*
 * Robolectric tests of the home menu, the exit dialog, purchase, run counting with promo and
 * alarm, night mode and the exit promo. Every test starts and ends with reset, which sets the
 * billing answer back to unpaid and clears the ad state. This keeps one test's purchase or loaded
 * interstitial from carrying into the next. Menu items are driven by building a menu and calling
 * onOptionsItemSelected directly. Results are read from the activity's next started intent or from
 * preferences.
 */
package study.bible.forwomen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.graphics.ColorUtils;

import com.android.billing.BillingStandIn;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home menu, exit dialog, purchase, run count and promo. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final String product = app.getString(R.string.product_id);

    @Before
    @After
    public void reset() throws Exception {
        BillingStandIn.setPaidForTest(product, false);
        AdsAnalyticsTest.resetAds();
    }

    /**
     * A new MenuBuilder filled by onCreateOptionsMenu, so item visibility and titles reflect the
     * preferences at the moment of the call.
     */
    private static Menu menu(HomeActivity home) {
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Returns null when the chosen item starts nothing.
     */
    private static Intent choose(HomeActivity home, int id) {
        home.onOptionsItemSelected(menu(home).findItem(id));
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Back opens the exit dialog; the button is then looked up in the most recent dialog shown.
     */
    private static void back(HomeActivity home, int button) {
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void menuEntriesStartTheirScreens() {
        HomeActivity home = AppStartTest.startHome();
        // ids and screens are parallel arrays: each menu id must start the screen at the same
        // index.
        int[] ids = {R.id.menu_ads, R.id.menu_fav, R.id.menu_high, R.id.menu_notes, R.id.menu_settings};
        Class<?>[] screens = {PurchaseActivity.class, FavoritesActivity.class, HereinHeavily.class, CommandedBecause.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++)
            assertEquals(screens[i].getName(), choose(home, ids[i]).getComponent().getClassName());
        // Rate us opens the market URI of this package; share and feedback go through a chooser,
        // whose inner intent in EXTRA_INTENT carries text/plain or message/rfc822.
        assertEquals("market://details?id=study.bible.forwomen", choose(home, R.id.menu_rateus).getDataString());
        assertEquals(app.getString(R.string.exit_url), choose(home, R.id.menu_more).getDataString());
        assertEquals("text/plain", choose(home, R.id.menu_share).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertEquals("message/rfc822", choose(home, R.id.menu_feedback).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void exitDialogNoMoreYes() {
        HomeActivity home = AppStartTest.startHome();
        // No only closes the dialog; the home screen stays open.
        back(home, R.id.no);
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || home.isFinishing());

        // More opens exit_url, finishes the screen and sets running to false.
        back(home, R.id.more);
        assertEquals(app.getString(R.string.exit_url), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("running", true));

        home = AppStartTest.startHome();
        back(home, R.id.yes);
        assertTrue(home.isFinishing());
        assertFalse(prefs.getBoolean("running", true));
        // After a More and a Yes exit, exitCount is 1, so only one of the two exits is counted.
        assertEquals(1, prefs.getInt("exitCount", 0));
    }

    @Test
    public void purchaseIsStoredOnlyOnAPaidAnswer() {
        HomeActivity home = AppStartTest.startHome();
        PurchaseActivity buy = Robolectric.buildActivity(PurchaseActivity.class, choose(home, R.id.menu_ads)).setup().get();
        assertEquals(product, ((TextView) buy.findViewById(R.id.productTitle)).getText().toString());
        // The first click gets an unpaid answer, which must leave isPurchased unset; idling lets
        // the answer arrive before the check.
        buy.findViewById(R.id.buyButton).performClick();
        idleMainLooper();
        assertFalse(prefs.getBoolean("isPurchased", false));

        BillingStandIn.setPaidForTest(product, true);
        buy.findViewById(R.id.buyButton).performClick();
        idleMainLooper();
        assertTrue(prefs.getBoolean("isPurchased", false));
    }

    @Test
    public void introStartCountsTheRunWithPromoAndAlarm() {
        // Starting from numRun 2, one start raises it to 3, and at that count it shows the promo
        // AlertDialog and schedules one alarm.
        prefs.edit().putInt("numRun", 2).commit();
        AppStartTest.startHome();
        assertEquals(3, prefs.getInt("numRun", 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void noPromoOnUnlistedCountsOrOfflineAndOneAlarmOnly() {
        // With numRun 3 and isAlarm 1, two starts (the second offline) reach 5 with no dialog and
        // no alarm: count 4 online shows no promo, count 5 offline shows none, and a stored
        // isAlarm prevents another alarm.
        prefs.edit().putInt("numRun", 3).putInt("isAlarm", 1).commit();
        AppStartTest.startHome();
        shadowOf(net).setActiveNetworkInfo(null);
        AppStartTest.startHome();
        assertEquals(5, prefs.getInt("numRun", 0));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void nightAndDayRecreateAnOpenScreenAndFeaturesNeedAnAddress() throws Exception {
        // Clears AppCompat's delegate set so the night switch recreates only this test's activity.
        AppStartTest.forgetEarlierActivities();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // mode runs 2 then 1: the first choice switches to night (modType 2), the second back to
        // day (modType 1).
        for (int mode = 2; mode > 0; mode--) {
            HomeActivity before = home.get();
            choose(before, R.id.menu_night);
            idleMainLooper();
            // The controller now holds the recreated activity, which must be a new object and not
            // finishing.
            assertNotSame(before, home.get());
            assertFalse(home.get().isFinishing());
            assertEquals(mode, prefs.getInt("modType", 0));
            // In night mode the item offers menu_day, and in day mode menu_night.
            assertEquals(app.getString(mode == 2 ? R.string.menu_day : R.string.menu_night), menu(home.get()).findItem(R.id.menu_night).getTitle().toString());
            TypedValue background = new TypedValue();
            home.get().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
            // A background luminance below 0.5 is expected exactly in night mode.
            assertEquals(mode == 2, ColorUtils.calculateLuminance(background.data) < 0.5);
            GridView grid = home.get().findViewById(R.id.librosList);
            TextView book = grid.getAdapter().getView(0, null, grid).findViewById(R.id.libro_name);
            // 4.5:1 is the WCAG AA minimum for normal text; the first book name must meet it
            // against the window background in both modes.
            assertTrue(ColorUtils.calculateContrast(book.getCurrentTextColor(), background.data) >= 4.5);
            home.get().onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            // The exit dialog's background is an InsetDrawable around a GradientDrawable; its fill
            // is the card color, compared below with the question text, which is the first child
            // of the buttons' parent.
            int card = ((GradientDrawable) ((InsetDrawable) exit.getWindow().getDecorView().getBackground()).getDrawable()).getColor().getDefaultColor();
            TextView question = (TextView) ((ViewGroup) exit.findViewById(R.id.yes).getParent()).getChildAt(0);
            assertTrue(ColorUtils.calculateContrast(question.getCurrentTextColor(), card) >= 4.5);
            exit.dismiss();
        }
        // Store and video stay hidden until the str and vid preferences hold addresses; the store
        // item then opens its address.
        assertFalse(menu(home.get()).findItem(R.id.menu_store).isVisible());
        prefs.edit().putString("str", "https://localhost/store").putString("vid", "https://localhost/video").commit();
        assertTrue(menu(home.get()).findItem(R.id.menu_video).isVisible());
        assertEquals("https://localhost/store", choose(home.get(), R.id.menu_store).getDataString());
    }

    @Test
    public void exitPromoNeedsFourConditionsAndOnlyAnAskedExitCloses() {
        // None of these four exits raises exitCount: each lacks something the counted exit below
        // has, namely exits at 1, no purchase, a network, and a loaded interstitial in mode 1.
        back(Robolectric.buildActivity(HomeActivity.class).setup().get(), R.id.yes);
        prefs.edit().putInt("exits", 0).commit();
        back(AppStartTest.startHome(), R.id.yes);
        prefs.edit().remove("exits").putBoolean("isPurchased", true).commit();
        back(AppStartTest.startHome(), R.id.yes);
        prefs.edit().remove("isPurchased").commit();
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        back(AppStartTest.startHome(), R.id.yes);
        assertEquals(0, prefs.getInt("exitCount", 0));

        shadowOf(net).setActiveNetworkInfo(online);
        prefs.edit().putInt("exits", 1).commit();
        // The ad object and its flags are set directly so the exit path finds a ready
        // interstitial.
        AdManager.INSTANCE.interstitialAd = new InterstitialAd(app);
        BibleApplication.interstitialLoaded = true;
        BibleApplication.interstitialMode = 1;
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class).setup();
        back(again.get(), R.id.yes);
        assertEquals(1, prefs.getInt("exitCount", 0));
        assertFalse(again.get().isFinishing());
        // Yes with a ready ad counts the exit but leaves the screen open; it finishes only when
        // the screen comes back after stop and restart.
        again.pause().stop().restart();
        assertTrue(again.get().isFinishing());
    }
}
