/*
 * Shows one Bible verse as a shareable image and fills an ad area beneath it. onCreate takes the
 * verse from the launching intent's extras, else from saved state, else from BibleDatabase's verse
 * of the day, draws it into verseImageLayout and starts the ad provider chosen by
 * appHelper.getAdProvider. The ad loaders pass control to one another on failure (Facebook native,
 * then AdMob native, then AdMob banner, then Facebook again) and share the adAttempts counter;
 * once it passes six they fall back to a WebView banner. Each share button goes through an
 * EasyPermissions storage check, and both the granted and the denied callback render the verse
 * layout to a bitmap and open a share chooser. The lifecycle overrides pause, resume and release
 * whichever ad views were created.
 */
package study.bible.forwomen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements PermissionCallbacks so that EasyPermissions, fed from onRequestPermissionsResult, can
 * report the outcome of the storage request made in afterClick.
 */
public class VerseShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Number of chapters in the verse's book, passed on to appHelper.openChapter and round-tripped
     * through the "ChapQuant" extra and saved-state key.
     */
    private int chapterCount;
    private int chapterNumber;
    private int verseNumber;
    private int bookId;

    /**
     * Identifier handed to appHelper.getBackgroundDrawable to pick the verse image background;
     * read from "imgBg" or taken from appHelper.getBackgroundId when the verse comes from the
     * database.
     */
    private int backgroundId;
    /**
     * Layout resources inflated for native ads. onCreate sets defaults, and adsRefreshRunnable
     * replaces them once the ad area's height is known.
     */
    private int admobNativeLayoutRes;
    private int facebookNativeLayoutRes;

    // Ad fallback chain gives up and shows the web banner after six attempts
    private int adAttempts = 1;

    /**
     * True only when onCreate found neither extras nor saved state and read the verse of the day
     * itself; btn_reload then restarts without extras so the new instance reads the database
     * again.
     */
    private boolean loadedFromDatabase = false;

    private AdView bannerAdView;
    private WebView webView;
    private String verseText;
    private String shareText;
    private String bookName;
    /**
     * Holds this activity; it is set at the start of onCreate, so any method that uses it must run
     * after onCreate.
     */
    private Context context;
    private String shareFileName;
    private RelativeLayout verseImageLayout;
    private UnifiedNativeAdView admobNativeAdView;
    private NativeAd facebookNativeAd;
    private NativeAdLayout facebookAdLayout;
    private String referrer;
    private LinearLayout facebookAdView;
    private LinearLayout adContainer;
    private MediaView admobMediaView;
    private com.facebook.ads.MediaView facebookAdIcon, facebookAdMedia;
    private NativeAdListener facebookAdListener;


    /**
     * Base size handed to appHelper.getFittedTextSize. onCreate sets it to 15, and
     * adsRefreshRunnable overwrites it based on the ad area's height.
     */
    private int verseTextSize;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;
    /**
     * Kept in a field so onPause and onDestroy can remove it from adContainer's queue if it has
     * not run yet.
     */
    private Runnable adsRefreshRunnable;

    /**
     * The only place adAttempts changes. Worked trace with Facebook not installed and AdMob
     * disabled: the count goes 1 to 7 over six hand-offs, and the seventh call sees 7 > 6 and
     * loads the web banner.
     */
    private void incrementAdAttempts() {
        adAttempts++;
    }

    /**
     * Builds the EasyPermissions request for one permission with this app's rationale text, yes/no
     * button labels and popup style. The request code passed in comes back in onPermissionsGranted
     * or onPermissionsDenied and selects the share target there.
     */
    private PermissionRequest buildPermissionDialog(int permissionRequestCode, String permission) {
        PermissionRequest.Builder builder = new PermissionRequest.Builder(this, permissionRequestCode, permission);
        builder.setRationale(context.getString(R.string.no_permission));
        builder.setPositiveButtonText(context.getString(R.string.exit_yes));
        builder.setNegativeButtonText(context.getString(R.string.exit_no));
        builder.setTheme(R.style.popupRationaleStyle);
        return builder.build();
    }

    /**
     * First link of the ad fallback chain. When the Facebook app is installed, the flag is on and
     * adContainer exists, it requests a native ad asynchronously, and the listener either binds it
     * or falls through to AdMob native. When any of those conditions fails, it counts an attempt
     * and moves on at once.
     */
    private void loadFacebookNativeAd() {
        // Each loader tests adAttempts before doing any work, so whatever the entry point, the
        // chain ends in loadWebBanner once six attempts are used.
        if (adAttempts <= 6) {
            if (appHelper.isFacebookInstalled(this) && BibleApplication.facebookEnabled && adContainer != null) {
                facebookNativeAd = new NativeAd(this, getString(R.string.fb_native));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // A load error is logged with the SDK message, then the chain moves to
                        // AdMob native with one attempt counted.
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        // Removes the inflated ad view if an earlier load added one; before the
                        // first successful load facebookAdView is still null.
                        adContainer.removeView(facebookAdView);
                        incrementAdAttempts();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        if (facebookNativeAd != null) {
                            // Clears any earlier interaction registration before new views are
                            // bound to this ad.
                            facebookNativeAd.unregisterView();
                            facebookAdLayout = findViewById(R.id.native_banner_ad_container);
                            facebookAdLayout.setVisibility(View.VISIBLE);
                            LayoutInflater inflater = LayoutInflater.from(VerseShareActivity.this);
                            // Inflated with attachToRoot false so the layout's own parameters are
                            // kept; it is added to facebookAdLayout explicitly below, after the
                            // null checks.
                            facebookAdView = (LinearLayout) inflater.inflate(facebookNativeLayoutRes, facebookAdLayout, false);
                            if (facebookAdView != null && facebookAdLayout != null) {
                                facebookAdLayout.addView(facebookAdView);

                                facebookAdIcon = facebookAdView.findViewById(R.id.native_ad_icon);
                                TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                                TextView nativeAdBody = facebookAdView.findViewById(R.id.native_ad_body);
                                facebookAdMedia = facebookAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);

                                // Title, body and call-to-action text come straight from the
                                // loaded ad's advertiser name, body text and call-to-action
                                // fields.
                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                // ad_choices_container is looked up on the activity, not inside
                                // the inflated ad view. Clearing it before adding the options icon
                                // at index 0 keeps a repeated load from stacking icons.
                                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                                AdOptionsView adOptionsView = new AdOptionsView(VerseShareActivity.this, facebookNativeAd, facebookAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.colorPrimary));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                // Only the icon, title, body and button are registered as click
                                // targets; the media view is passed separately to
                                // registerViewForInteraction.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(facebookAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Registration ties impressions and clicks to facebookAdView;
                                // onDestroy undoes it through unregisterView and destroy.
                                facebookNativeAd.registerViewForInteraction(facebookAdView, facebookAdMedia, facebookAdIcon, clickableViews);
                            }

                        } else {
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookAdView);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                // The listener is attached through the load config, so each callback fires on a
                // later pass, not inside this call.
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
            } else {
                incrementAdAttempts();
                loadAdmobNativeAd();
            }
        } else {
            // Reached only when six or more attempts have been counted.
            loadWebBanner();
        }
    }

    /**
     * Binds a loaded AdMob native ad to its inflated view. Asset views are registered first, then
     * filled, and setNativeAd comes last so the view is bound to an ad whose asset views are
     * already set.
     */
    private void populateAdmobNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        // The assignment also stores the media view in admobMediaView so onDestroy can clear its
        // children.
        adView.setMediaView(admobMediaView = adView.findViewById(R.id.admobnativead_media));
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));

        // With no icon the first image stands in for it; with neither an icon nor images the icon
        // view keeps whatever the layout gave it.
        if (nativeAd.getIcon() == null) {
            List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // A missing body or call to action makes its view INVISIBLE rather than GONE, so the rest
        // of the ad layout does not shift.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        admobMediaView.setMediaContent(nativeAd.getMediaContent());
        admobMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
        adView.setNativeAd(nativeAd);
    }

    /**
     * Computes an anchored adaptive banner size for the full screen width. The width is turned
     * from pixels into dp, e.g. 1080 px at density 2.625 gives 411 dp, and the cast to int drops
     * the fraction.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Renders imgLayout to a bitmap, saves it through appHelper and opens a chooser. network is "wp",
     * "fb", "ig" or anything else for no preferred app. If saveImage returns null, nothing is
     * shown to the user.
     */
    private void shareImage(View imgLayout, boolean fromShareClick, String network) {
        // Renders the layout as it currently appears; the view must already be laid out for the
        // bitmap to hold the verse.
        Bitmap bitmap = appHelper.getBitmapFromView(imgLayout);

        // Also passes shareText and verseText, the file name built in onCreate and an empty
        // string. The returned Uri decides below whether a chooser is shown.
        Uri screenshotUri = appHelper.saveImage(context, bitmap, fromShareClick, shareText, verseText, shareFileName, "", true);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");

        if (screenshotUri != null) {
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_text));
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
            // Setting a package restricts the chooser to that app. When the app is not installed
            // the package stays unset, and the chooser lists every app that accepts image/jpeg.
            switch (network) {
                case "wp":
                    try {
                        if (appHelper.isWhatsAppInstalled(context)) {
                            if (analytics != null)
                                analytics.logEvent(context, "After", "Share image", "Whatsapp");
                            share.setPackage("com.whatsapp");
                        }
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                case "fb":
                    try {
                        if (appHelper.isFacebookInstalled(context)) {
                            if (analytics != null)
                                analytics.logEvent(context, "After", "Share image", "Facebook");
                            // The four packages are checked in the order written, and the first
                            // one installed is used; when none is found the intent is left open to
                            // all apps.
                            if (appHelper.isAppInstalled(context, "com.facebook.katana"))
                                share.setPackage("com.facebook.katana");
                            else if (appHelper.isAppInstalled(context, "com.facebook.orca"))
                                share.setPackage("com.facebook.orca");
                            else if (appHelper.isAppInstalled(context, "com.facebook.android"))
                                share.setPackage("com.facebook.android");
                            else if (appHelper.isAppInstalled(context, "com.facebook.lite"))
                                share.setPackage("com.facebook.lite");
                        }
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                case "ig":
                    try {
                        if (appHelper.isInstagramInstalled(context)) {
                            if (analytics != null)
                                analytics.logEvent(context, "After", "Share image", "Instagram");
                            share.setPackage("com.instagram.android");
                        }
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                default:
                    break;
            }
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
        }
    }

    /**
     * Third link of the chain. It adds an adaptive AdMob banner to adContainer, and on failure
     * removes it, counts an attempt and goes back to the Facebook native loader.
     */
    private void loadAdmobBanner() {
        if (adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adContainer != null) {
                // Built with the application context rather than the activity; the resulting view
                // is paused, resumed and destroyed in the matching lifecycle overrides.
                bannerAdView = new AdView(getApplicationContext());
                bannerAdView.setAdSize(buildAdSize());
                bannerAdView.setAdUnitId(context.getString(R.string.admob_banner));
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                AdRequest.Builder builder = new AdRequest.Builder();
                // The last known location from BibleApplication is attached only when one exists.
                Location location = BibleApplication.lastLocation;
                if (location != null)
                    builder.setLocation(location);
                // The view is placed in the container before the request is made, and the listener
                // is attached right after loadAd, before any result can be delivered.
                adContainer.addView(bannerAdView);
                bannerAdView.loadAd(builder.build());
                bannerAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        adContainer.removeView(bannerAdView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + errorCode.toString());
                        incrementAdAttempts();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdClosed() {

                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }
                });
            } else {
                // With AdMob disabled or no container, control goes back to Facebook without
                // counting an attempt here.
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Second link of the chain. It loads an AdMob unified native ad only when
     * appHelper.getAdmobNativeMode returns 1; any other mode goes straight to the banner loader
     * without counting an attempt.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {

        if (adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adContainer != null) {
                if (appHelper.getAdmobNativeMode(context) == 1) {
                    AdLoader.Builder builder = new AdLoader.Builder(getApplicationContext(), context.getString(R.string.admob_native));
                    AdLoader adLoader = builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Inflated with a null root, so the view has no parent until it is
                            // added to adContainer once its assets are filled.
                            admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(admobNativeLayoutRes, null);
                            populateAdmobNativeAd(unifiedNativeAd, admobNativeAdView);
                            adContainer.addView(admobNativeAdView);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // admobNativeAdView is null unless an earlier load inflated it; the
                            // failure then hands over to the banner with one attempt counted.
                            adContainer.removeView(admobNativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + loadAdError.toString());
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();
                    // Like the banner, the request carries BibleApplication.lastLocation only when
                    // one exists.
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    Location location = BibleApplication.lastLocation;
                    if (location != null)
                        adRequestBuilder.setLocation(location);
                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                // AdMob disabled or no container: one attempt is counted and control returns to
                // the Facebook loader.
                incrementAdAttempts();
                loadFacebookNativeAd();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Last resort of the chain, also used directly for provider 3. It does nothing without a
     * network or when the layout has no iframe_view.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appHelper.isNetworkAvailable(this)) {
            webView = findViewById(R.id.iframe_view);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
                // Hardware layers from KitKat on, software layers below it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = webView.getSettings();
                // Third-party cookies are enabled only on Lollipop and later, where this
                // CookieManager call exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);

                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Web and market links open outside the WebView through appHelper.openUrl.
                        // Any other scheme, and a null url, stay inside the WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            appHelper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });
                // For an app whose package name is p, the page loaded is server_url +
                // "a/p.banner.html".
                webView.loadUrl(getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * The toolbar's up arrow follows the same path as the back key, including the referrer check.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Dispatches on the clicked view's id. The four share buttons differ only in the network tag
     * and the permission request code, which onPermissionsGranted and onPermissionsDenied map back
     * to the same tag: 12 "all", 13 "fb", 14 "wp", 15 "ig".
     */
    public void afterClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.imgVerse:
            case R.id.bibleName:

                i = new Intent(this, HomeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            // Restarts this activity with CLEAR_TOP and finishes the current one, so only one
            // instance remains.
            case R.id.btn_reload:
                i = new Intent(this, VerseShareActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The extras use the same keys onCreate reads. The background id comes fresh from
                // appHelper.getBackgroundId instead of the current backgroundId.
                if (!loadedFromDatabase) {
                    i.putExtra("ChapQuant", chapterCount);
                    i.putExtra("v_text", verseText);
                    i.putExtra("b_name", bookName);
                    i.putExtra("v_number", verseNumber);
                    i.putExtra("c_number", chapterNumber);
                    i.putExtra("b_id", bookId);
                    i.putExtra("imgBg", appHelper.getBackgroundId(context));
                }
                startActivity(i);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // With the permission already held, shareImage gets fromShareClick true; otherwise the
            // dialog is shown and the share happens later in a callback with false.
            case R.id.btn_ig:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "ig");
                } else {
                    EasyPermissions.requestPermissions(buildPermissionDialog(15, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_face:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "fb");
                } else {
                    EasyPermissions.requestPermissions(buildPermissionDialog(13, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_share:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "all");
                } else {
                    EasyPermissions.requestPermissions(buildPermissionDialog(12, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
            case R.id.btn_whats:
                if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage(verseImageLayout, true, "wp");
                } else {
                    EasyPermissions.requestPermissions(buildPermissionDialog(14, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                }
                break;
        }
    }

    /**
     * A denial still shares: the request code picks the network tag, and shareImage is called with
     * fromShareClick false, the same as on a grant.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    /**
     * Mirrors onPermissionsDenied apart from the logged outcome, so the share runs once whichever
     * way the user answers.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(verseImageLayout, false, "all");
                break;
            case 13:
                shareImage(verseImageLayout, false, "fb");
                break;
            case 14:
                shareImage(verseImageLayout, false, "wp");
                break;
            case 15:
                shareImage(verseImageLayout, false, "ig");
                break;
        }
    }

    /**
     * finish() runs in both cases; HomeActivity is started first only when there is no referrer.
     */
    @Override
    public void onBackPressed() {
        // With no referrer the activity was opened directly, so HomeActivity is started to give
        // the user somewhere to return to; with a referrer it just finishes.
        if (referrer == null || referrer.equals("")) {
            Intent c;

            c = new Intent(this, HomeActivity.class);
            c.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(c);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        finish();
    }

    /**
     * Steps run in this order: set the layout and look up views, start ads, load the verse, draw
     * the image, wire click handlers, then post the height check to run after layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any window content is added, which is why it directly follows
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // Lollipop and later get one layout and older versions another; both must provide every
        // view id looked up below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            setContentView(R.layout.greatly_solomons);
        } else {
            setContentView(R.layout.salvation_thereon);
        }


        ActionBar supportActionBar = getSupportActionBar();

        appHelper.applyWindowStyle(context, getWindow());

        verseImageLayout = findViewById(R.id.verseImg);
        adContainer = findViewById(R.id.afterAds);
        VerseTextView txtTitle = findViewById(R.id.verseTitle);
        TextView txtChap = findViewById(R.id.verseNumber);
        TextView pkgName = findViewById(R.id.pkgName);

        pkgName.setText(context.getPackageName());

        // Defaults stay in effect until adsRefreshRunnable runs.
        admobNativeLayoutRes = R.layout.should_glorified;
        facebookNativeLayoutRes = R.layout.majesty_bullock;

        verseTextSize = 15;
        if (supportActionBar != null) supportActionBar.hide();

        if (this.analytics != null) this.analytics.logScreen(this, "After");


        // Ads load only with a network, without the "noBanner" flag and without the "isPurchased"
        // flag; otherwise the ad area stays as inflated.
        boolean purchased = appHelper.getPreferences(context).getBoolean("isPurchased", false);
        boolean noFacebookAd = appHelper.getPreferences(context).getBoolean("noBanner", false);
        // Ad loading begins before the verse is read, and every loader returns at once with
        // results arriving through callbacks.
        if (appHelper.isNetworkAvailable(context) && !noFacebookAd && !purchased) {

            // Provider 0 clears the container before loading Facebook, 1 loads Facebook without
            // clearing, 2 starts at AdMob native, 3 goes straight to the web banner, and any other
            // value loads nothing.
            int advIndex = appHelper.getAdProvider(this);

            switch (advIndex) {
                case 0:
                    if (adContainer != null) adContainer.removeAllViews();
                    loadFacebookNativeAd();
                    break;
                case 1:
                    loadFacebookNativeAd();
                    break;
                case 2:
                    loadAdmobNativeAd();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                default:
                    break;
            }
        }

        // Get data from previous activity
        Bundle extras = getIntent().getExtras();
        // Intent extras win over saved state. After a recreation the same intent comes back, so
        // saved state is read only when the launching intent carried no extras.
        if (extras != null) {
            verseText = extras.getString("v_text");
            bookName = extras.getString("b_name");
            verseNumber = extras.getInt("v_number");
            chapterNumber = extras.getInt("c_number");
            bookId = extras.getInt("b_id");
            chapterCount = extras.getInt("ChapQuant");
            backgroundId = extras.getInt("imgBg");
            referrer = extras.getString("ref");
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");
        } else {
            // If getTodayVerse returns an empty list, the verse fields keep their defaults of null
            // and 0, and the database is still closed.
            loadedFromDatabase = true;
            BibleDatabase database = new BibleDatabase(context);
            database.open();
            ArrayList<String> verse = database.getTodayVerse();
            if (verse.size() > 0) {
                // Entries: 0 verse number, 1 book id, 2 chapter number, 3 book name, 4 verse text
                verseText = verse.get(4);
                bookName = verse.get(3);
                verseNumber = Integer.parseInt(verse.get(0));
                chapterNumber = Integer.parseInt(verse.get(2));
                bookId = Integer.parseInt(verse.get(1));
                // The chapter count is looked up separately by book id, because the verse list
                // holds no chapter count.
                chapterCount = database.getChapterCount(bookId);
                backgroundId = appHelper.getBackgroundId(context);
            }
            database.close();
        }

        // The ids are joined with no separator, e.g. book 1, chapter 12, verse 3 gives package +
        // "_1123".
        shareFileName = getPackageName() + "_" + bookId + "" + chapterNumber + "" + verseNumber;
        // The background is set from backgroundId, which holds the value from the intent, saved
        // state or appHelper depending on where the verse came from.
        verseImageLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundId));


        Animation fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        verseImageLayout.startAnimation(fadein);


        // Render verse image
        String quotedVerse = "\"" + verseText + "\"";
        // Shown under the verse and also passed to appHelper.saveImage, e.g. bookName "Ruth",
        // chapter 1, verse 16 gives "Ruth 1:16".
        shareText = bookName + " " + chapterNumber + ":" + verseNumber;
        // The size comes from appHelper.getFittedTextSize using verseTextSize and the quoted text,
        // and is applied in sp so it follows the user's font scale.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.getFittedTextSize(verseTextSize, quotedVerse));
        txtTitle.setText(quotedVerse);
        txtChap.setText(shareText);


        // Tapping the verse or the reference opens the full chapter at this verse through
        // appHelper.openChapter, with the same arguments for both views.
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        txtChap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openChapter(context, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        // Picks ad layouts and verse text size from the ad area's height in dp
        adsRefreshRunnable = new Runnable() {
            @Override
            public void run() {

                // Posting defers this until after layout, when adContainer has a real height. For
                // example, 180 dp falls in the second band (12 and the default layouts), 200 dp in
                // the third (13), and 201 dp in the last (17).
                int adHeight = appHelper.pxToDp(context, adContainer.getHeight());
                if (adHeight <= 150) {
                    verseTextSize = 9;
                    admobNativeLayoutRes = R.layout.born_about;
                    facebookNativeLayoutRes = R.layout.families_winepress;
                } else if (adHeight > 150 && adHeight <= 190) {
                    verseTextSize = 12;
                    admobNativeLayoutRes = R.layout.should_glorified;
                    facebookNativeLayoutRes = R.layout.majesty_bullock;
                } else if (adHeight > 190 && adHeight <= 200) {
                    verseTextSize = 13;
                    admobNativeLayoutRes = R.layout.priests_north;
                    facebookNativeLayoutRes = R.layout.master_sepulcher;
                } else {
                    verseTextSize = 17;
                    admobNativeLayoutRes = R.layout.saying_neither;
                    facebookNativeLayoutRes = R.layout.sabaoth_according;
                }
            }
        };
        // Runs once on the container's message queue; onPause and onDestroy remove it if it is
        // still pending.
        adContainer.post(adsRefreshRunnable);
    }


    /**
     * Releases each ad object that was created, checking every field for null because only the
     * providers actually tried will have set theirs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (admobNativeAdView != null) {
            admobNativeAdView.destroy();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (webView != null) {
            webView.destroy();
        }
        if (admobMediaView != null) {
            admobMediaView.removeAllViews();
        }
        // The pending height check is removed before the container's views are cleared.
        if (adContainer != null) {
            adContainer.removeCallbacks(adsRefreshRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // After cleanup the Facebook ad, its layout and its listener fields are set to null, so a
        // later null check in this class finds nothing to release.
        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }
        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }
        if (facebookAdListener != null) {
            facebookAdListener = null;
        }
        if (facebookAdIcon != null) {
            facebookAdIcon.destroy();
        }
        if (facebookAdMedia != null) {
            facebookAdMedia.destroy();
        }
    }

    /**
     * The WebView is paused only with a network, matching the condition under which loadWebBanner
     * sets it up.
     */
    @Override
    public void onPause() {
        if (appHelper.isNetworkAvailable(this) && webView != null) {
            webView.onPause();
        }
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        if (adContainer != null) {
            adContainer.removeCallbacks(adsRefreshRunnable);
        }
        super.onPause();
    }

    /**
     * Hands the result to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The banner and WebView resume before super.onResume, the reverse of onPause, which pauses
     * them before super.onPause.
     */
    @Override
    public void onResume() {
        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        if (appHelper.isNetworkAvailable(this) && webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Same keys as the intent extras, so onCreate restores saved state with the same field
        // mapping.
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", backgroundId);
        savedInstanceState.putString("ref", referrer);
    }
}
