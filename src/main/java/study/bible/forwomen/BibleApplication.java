/*
 * Process-wide state for the app. onCreate stores the application context so that code without a
 * context, such as AppHelper.getBookName, can open the database. It also starts analytics and the
 * Facebook SDK. Static fields hold ad state that AdManager and the screens read and write
 * directly. The lifecycle callbacks keep a count of living activities, and pendingPermission is
 * kept on the single application object.
 */
package study.bible.forwomen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.facebook.FacebookSdk;

/**
 * The application: holds the application context, the ad state shared by AdManager and the
 * screens, the last known location and the intro's pending permission action.
 */
public class BibleApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; getAppContext returns null before then.
     */
    private static Context appContext;

    /**
     * Plain static fields with no locking; each is shared by every class that touches it.
     */
    public static Location lastLocation;
    public static boolean interstitialLoaded;
    public static int interstitialMode;
    public static int failedLoadCount;
    public static boolean facebookEnabled = true;
    public static boolean admobEnabled = true;

    private int activityCount;
    private int pendingPermission;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else so later initialisation can rely on getAppContext.
        appContext = getApplicationContext();
        // Registering this object makes the onActivityCreated and onActivityDestroyed calls below
        // keep activityCount up to date.
        registerActivityLifecycleCallbacks(this);
        AnalyticsTracker.INSTANCE.initFirebase(this);
        // The Facebook SDK reads its application id from the manifest.
        FacebookSdk.sdkInitialize(this);
        // Runs after sdkInitialize, which the tracker's Facebook setup depends on.
        AnalyticsTracker.INSTANCE.initFacebook(this);
    }

    /**
     * Activities created and not yet destroyed.
     */
    public int getActivityCount() {
        return activityCount;
    }

    public int getPendingPermission() {
        return pendingPermission;
    }

    public void setPendingPermission(int pendingPermission) {
        this.pendingPermission = pendingPermission;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Incremented on every create, including recreation after a rotation, and decremented on
        // the matching destroy.
        activityCount++;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
