/*
 * Robolectric tests for interstitial timing, analytics logging and the location used in ad
 * requests. Each test begins from cleared ad state through resetAds. Effects are checked through
 * ShadowLog messages, advanced main-looper time and started intents. Location tests place
 * locations in the LocationManager shadow and press the allow button on the second intro slide.
 */
package study.bible.forwomen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The interstitial ad, analytics and the location for ad requests. */
@RunWith(RobolectricTestRunner.class)
public class AdsAnalyticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app);
    private final LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void reset() throws Exception {
        resetAds();
    }

    /**
     * Static so HomeMenuTest can reuse it. The ad state is held in static fields of
     * BibleApplication and in the AdManager.INSTANCE singleton, which keep their values from test
     * to test. adShown is private, so it is cleared by reflection.
     */
    static void resetAds() throws Exception {
        BibleApplication.failedLoadCount = 0;
        BibleApplication.lastLocation = null;
        BibleApplication.interstitialLoaded = false;
        BibleApplication.interstitialMode = 0;
        AdManager.INSTANCE.interstitialAd = null;
        Field shown = AdManager.class.getDeclaredField("adShown");
        shown.setAccessible(true);
        shown.set(AdManager.INSTANCE, false);
    }

    /**
     * Returns just the message text of each entry logged under the tag, in logging order.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Advances the main looper clock by the given seconds, running every task due by then.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static Location at(String provider, double latitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        return location;
    }

    /**
     * Moves to page 1 without animation and runs pending work so its fragment exists;
     * FragmentPagerAdapter tags fragments "android:switcher:<pager id>:<position>", which is how
     * page 1 is looked up.
     */
    private static IntroFragment locationSlide(IntroActivity intro) {
        ViewPager pager = intro.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        return (IntroFragment) intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1");
    }

    @Test
    public void interstitialLoadsSevenSecondsAfterHomeAndRetriesEndAtThree() {
        AppStartTest.startHome();
        // At 6 seconds no interstitial exists yet; the load begins only by the 7-second mark.
        idle(6);
        assertNull(AdManager.INSTANCE.interstitialAd);
        idle(1);
        ShadowLooper.idleMainLooper();
        // Even after the looper is idled to empty, failedLoadCount stops at 3 with three loadAd
        // lines, the third still using admob_inter, so retries end after the third failure.
        assertEquals(3, BibleApplication.failedLoadCount);
        assertEquals(3, logs("InterstitialAd").size());
        assertTrue(logs("InterstitialAd").get(2).startsWith("loadAd " + app.getString(R.string.admob_inter) + " "));

        // Closing the held ad starts a fourth load, this time with the admob_inter_next unit.
        AdManager.INSTANCE.interstitialAd.getAdListener().onAdClosed();
        ShadowLooper.idleMainLooper();
        assertEquals(4, logs("InterstitialAd").size());
        assertTrue(logs("InterstitialAd").get(3).startsWith("loadAd " + app.getString(R.string.admob_inter_next) + " "));
    }

    @Test
    public void eventsReachTheLoggersOnlyWhileAnalyticsIsEnabled() {
        // Debug mode plus the APP_EVENTS behavior make the Facebook SDK write its events to the
        // log, where the test matches them.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        AppStartTest.startHome();
        // A run of the app sends an App event with Action Run and Label tool to both loggers.
        assertTrue(logs("FirebaseAnalytics").contains("App {Action=Run, Label=tool}"));
        assertTrue(logs("FacebookSDK.AppEvents").stream().anyMatch(m -> m.contains("\"_eventName\":\"App\"") && m.contains("\"Run\":\"tool\"")));

        ShadowLog.clear();
        // commit writes synchronously, so the next start already reads analytics as false and
        // neither logger receives anything.
        prefs.edit().putBoolean("analytics", false).commit();
        AppStartTest.startHome();
        assertEquals(List.of(), logs("FirebaseAnalytics"));
        assertFalse(logs("FacebookSDK.AppEvents").stream().anyMatch(m -> m.contains("Created app event")));
    }

    @Test
    public void grantedLocationReachesLastLocationAndTheNextAdRequest() {
        // The location is cached only for GPS, so it can reach lastLocation only through the last
        // known locations read when the permission is granted.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 31.77));
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        locationSlide(intro).getView().findViewById(R.id.allowButton).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(intro).getLastRequestedPermission();
        // The click only asks for the permission; nothing is read until a result arrives.
        assertNull(BibleApplication.lastLocation);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The shadow does not answer permission requests by itself, so the test grants the
        // permission and passes the recorded request code back to onRequestPermissionsResult.
        intro.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(31.77, BibleApplication.lastLocation.getLatitude(), 1e-9);

        intro.findViewById(R.id.introDone).performClick();
        Robolectric.buildActivity(HomeActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        // Seven seconds reach the first interstitial load, whose log line must include the stored
        // latitude 31.77.
        idle(7);
        assertTrue(logs("InterstitialAd").get(0).contains("31.77"));
    }

    @Test
    public void destroyReleasesThePendingShowAndAPurchaseStopsTheLoad() {
        // With fallbackAd set, a destroyed home screen must start nothing even at 7 + 31 = 38
        // seconds, while a live one opens exit_url after 37 seconds; this shows that destroy drops
        // the pending show.
        prefs.edit().putBoolean("fallbackAd", true).commit();
        ActivityController<HomeActivity> gone = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(7);
        gone.pause().stop().destroy();
        idle(31);
        assertNull(shadowOf(app).getNextStartedActivity());

        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(37);
        assertEquals(app.getString(R.string.exit_url), shadowOf(app).getNextStartedActivity().getDataString());
        home.pause().stop().destroy();

        // Once isPurchased is set, the same 37 seconds give no loadAd line and no started
        // activity.
        prefs.edit().putBoolean("isPurchased", true).commit();
        ShadowLog.clear();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle(37);
        assertTrue(logs("InterstitialAd").isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void locationUpdatesReachLastLocationUntilTheSlideStops() {
        // The network provider is enabled and the permission granted before the click, so the
        // slide starts updates right away; with no cached location, lastLocation stays null until
        // simulateLocation delivers 48.85.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        locationSlide(intro.get()).getView().findViewById(R.id.allowButton).performClick();
        assertNull(BibleApplication.lastLocation);
        shadowOf(manager).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 48.85));
        ShadowLooper.idleMainLooper();
        assertEquals(48.85, BibleApplication.lastLocation.getLatitude(), 1e-9);

        // Pausing and stopping the intro must remove the listener: the later location at latitude
        // 10 leaves 48.85 in place.
        intro.pause().stop();
        shadowOf(manager).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 10));
        ShadowLooper.idleMainLooper();
        assertEquals(48.85, BibleApplication.lastLocation.getLatitude(), 1e-9);
    }
}
