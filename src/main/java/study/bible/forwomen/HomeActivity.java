/*
 * Runs the home screen of a Bible reading app: a grid of books fed by a CursorLoader, three tabs
 * (all, old, new books) that each point the loader at a different BibleProvider URI, the options
 * menu, an exit dialog and launch-time housekeeping. onCreate reads saved state from preferences,
 * selects the saved tab through selectTab, starts the loader and wires the tab, grid, swipe and
 * title listeners. Tab clicks and swipes go through selectTab and restartLoader, and
 * onLoadFinished hands each new cursor to the adapter. Tapping a book stores its number as
 * lastBook and opens ChaptersActivity. onResume schedules a delayed ad load and opens any screen
 * named by the stored ExtraData value, and onPause and onDestroy cancel that scheduling.
 */
package study.bible.forwomen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>{
    /**
     * Book number of the last tapped book, read from "lastBook" and saved on each tap; selectTab
     * also uses it as a grid position to scroll to.
     */
    int lastBook;
    /**
     * Launch count, stored as "numRun" and raised only when the screen is opened from the splash
     * or intro screens.
     */
    int runCount;
    /**
     * 0 until the daily verse alarm has been scheduled once, then 1, stored as "isAlarm".
     */
    int alarmSet;
    /**
     * An AppCompatDelegate night mode constant, read from "modType", applied in onCreate and
     * flipped by the night menu item.
     */
    int displayMode;
    /**
     * Read from "exits" with the exit_inter resource as fallback; 0 or less turns off the exit
     * promo in onBackPressed.
     */
    int exitInterval;
    /**
     * Parsed from the last_nt_book resource on every onCreate; selectTab treats it as the book
     * number where the new-books tab begins.
     */
    public static int lastNtBook;

    private TextView selectedBookNumber;
    private TextView selectedBookName;
    private TextView titleView;
    private TextView allBooksTab;
    private TextView oldBooksTab;
    private TextView newBooksTab;

    /**
     * Screen name read from "ExtraData"; onResume opens the matching screen and then clears it.
     */
    private String pendingExtra;
    private boolean purchased;

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private Context context;
    private AppCompatActivity hostActivity;
    /**
     * The launch intent's "Ref" extra; "nulo" stands for none, so the later equals calls never see
     * null.
     */
    private String refSource = "nulo";
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppHelper appHelper = AppHelper.INSTANCE;

    private GridView bookList;
    private VerseCursorAdapter bookAdapter;
    private Uri currentTabUri;
    /**
     * Parallel to viewIds: the column at index i is bound to the view at index i, so "_id" fills
     * the number view and "nombre" the name view; both arrays must keep the same length and order.
     */
    private final String[] columnNames = new String[] { "_id", "nombre" };
    private final int[] viewIds = new int[] { R.id.rrespectethWherefore, R.id.libro_name };

    /**
     * Built with no looper argument, so it posts to the thread that creates the activity.
     */
    private final Handler handler = new Handler();
    private Runnable adLoadRunnable;
    /**
     * Result of appHelper.loadAd; while it stays null, every onResume schedules another load.
     */
    private d.a.c.o adHandle;

    /**
     * Runs 200 ms later on the grid's queue. A positive position is 1-based: the item at position
     * - 1 is selected and checked, then the grid scrolls so position - 3 is at the top; with
     * position 5, item 4 is checked and item 2 scrolls to the top over 120 ms. At 0 nothing is
     * selected and only the scroll runs.
     */
    public void scrollListTo(final GridView gridView, final int position) {
        gridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position > 0) {
                    gridView.setSelection(position - 1);
                    gridView.setItemChecked(position - 1, true);
                }
                gridView.smoothScrollToPositionFromTop(position - 3, 0, 120);
            }
        }, 200);
    }

    // Swiping the list cycles through the book tabs
    public void clickArrow(String direction) {
        TextView textView = null;

        // currentTabUri is only ever assigned one of the three BibleProvider constants in
        // selectTab, so identity comparison is enough. "next" goes from all to old to new and back
        // to all, and "prev" goes the other way.
        switch(direction) {
            case "next":
                if (this.currentTabUri == BibleProvider.ALL_BOOKS_URI)
                    textView = this.oldBooksTab;
                else if (this.currentTabUri == BibleProvider.OLD_BOOKS_URI)
                    textView = this.newBooksTab;
                else if (this.currentTabUri == BibleProvider.NEW_BOOKS_URI)
                    textView = this.allBooksTab;
                break;
            case "prev":
                if (this.currentTabUri == BibleProvider.ALL_BOOKS_URI)
                    textView = this.newBooksTab;
                else if (this.currentTabUri == BibleProvider.OLD_BOOKS_URI)
                    textView = this.allBooksTab;
                else if (this.currentTabUri == BibleProvider.NEW_BOOKS_URI)
                    textView = this.oldBooksTab;
                break;
        }
        // Clicking the tab reuses its click listener, so a swipe also saves the tab and restarts
        // the loader. An unknown direction or an unset tab leaves textView null and nothing
        // happens.
        if (textView != null)
            textView.performClick();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A closed cursor is skipped so the adapter never binds rows from it; otherwise it
        // replaces the adapter's current cursor.
        if (!data.isClosed())
            this.bookAdapter.swapCursor(data);
    }

    /**
     * Highlights one tab in yellow, blanks the other two, sets currentTabUri for the next
     * onCreateLoader call and scrolls to the saved book. It does not reload data itself, so
     * callers start or restart the loader afterwards. An unknown name changes nothing.
     */
    public void selectTab(String tabName) {
        switch (tabName) {
            case "allBooks": {
                this.allBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.newBooksTab.setBackgroundResource(0);
                this.oldBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.newBooksTab.setTextColor(Color.WHITE);
                this.oldBooksTab.setTextColor(Color.WHITE);
                this.currentTabUri = BibleProvider.ALL_BOOKS_URI;
                this.scrollListTo(this.bookList, this.lastBook);
            } break;
            case "oldBooks": {
                this.oldBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.newBooksTab.setBackgroundResource(0);
                this.allBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(Color.WHITE);
                this.newBooksTab.setTextColor(Color.WHITE);
                this.oldBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.currentTabUri = BibleProvider.OLD_BOOKS_URI;
                // The old-books tab lists books up to lastNtBook in the same positions as the all
                // tab, so lastBook is reused directly; a book past that range is not in this tab,
                // so the grid goes to the top.
                if (this.lastBook <= lastNtBook)
                    this.scrollListTo(this.bookList, this.lastBook);
                else
                    this.scrollListTo(this.bookList, 0);
            } break;
            case "newBooks": {
                this.newBooksTab.setBackgroundResource(R.drawable.top_border_bottom_selected);
                this.allBooksTab.setBackgroundResource(0);
                this.oldBooksTab.setBackgroundResource(0);
                this.allBooksTab.setTextColor(Color.WHITE);
                this.newBooksTab.setTextColor(getResources().getColor(R.color.colorYellow));
                this.oldBooksTab.setTextColor(Color.WHITE);
                this.currentTabUri = BibleProvider.NEW_BOOKS_URI;
                // New-book positions are offset by lastNtBook: with lastNtBook 20 and lastBook 25,
                // the grid scrolls to position 5 and checks item 4. A book before that range
                // scrolls to the top.
                if (this.lastBook >= lastNtBook)
                    this.scrollListTo(this.bookList, this.lastBook - lastNtBook);
                else
                    this.scrollListTo(this.bookList, 0);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Exit confirmation with three buttons; back or an outside touch only dismisses it, since
        // it is cancelable.
        final Dialog dialog = new Dialog(HomeActivity.this, R.style.popupRationaleStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
        @SuppressLint("InflateParams") LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.olives_shall, null);
        Button yes = rootView.findViewById(R.id.yes);
        Button more = rootView.findViewById(R.id.more);
        Button no = rootView.findViewById(R.id.no);
        dialog.setContentView(rootView);
        dialog.show();

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                // The exit promo replaces quitting only when all four hold: a positive
                // exitInterval, a network connection, no purchase, and more than one activity
                // counted by the application. In that case this branch does not finish anything
                // itself.
                if (HomeActivity.this.exitInterval > 0 &&
                        HomeActivity.this.appHelper.isNetworkAvailable(HomeActivity.this.context) &&
                        !HomeActivity.this.purchased &&
                        ((BibleApplication) (HomeActivity.this.getApplication())).getActivityCount() > 1) {
                    appHelper.showExitPromo(exitInterval, context);
                } else {
                    // Marks the app as no longer running before finishAffinity closes every
                    // activity in this task.
                    appHelper.setRunning(getApplicationContext(), false);
                    finishAffinity();
                }
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();

                if (analytics != null) {
                    analytics.logEvent(context, "Exit menu", "Button", "More");
                }

                // Opens the exit_url page in a viewer and then quits the same way as the plain
                // exit path.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.exit_url)));
                startActivity(intent);

                HomeActivity.this.appHelper.setRunning(getApplicationContext(), false);
                finishAffinity();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters below: views and preferences are read first, bookList is found before
        // selectTab uses it, and selectTab runs before initLoader because onCreateLoader reads
        // currentTabUri.
        setContentView(R.layout.shall_abstinence);
        this.context = this;
        this.hostActivity = this;
        this.appHelper.applyWindowStyle(this, getWindow());

        this.allBooksTab = findViewById(R.id.allBooks);
        this.oldBooksTab = findViewById(R.id.oldBooks);
        this.newBooksTab = findViewById(R.id.newBooks);
        // Parsed without a guard, so the resource must hold a plain integer.
        lastNtBook = Integer.parseInt(this.context.getString(R.string.last_nt_book));

        LinearLayout topMenuLayout = findViewById(R.id.topMenu);
        // A resource value below 30 hides the topMenu layout.
        if (lastNtBook < 30) {
            topMenuLayout.setVisibility(View.GONE);
        }

        // Two stores are in use: the default shared preferences hold verTime and the permission
        // flags, and the appHelper store holds the rest.
        SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefs = this.appHelper.getPreferences(this.context);

        this.lastBook = this.prefs.getInt("lastBook", 0);
        String lastTab = this.prefs.getString("lastTab", "allBooks");
        this.runCount = this.prefs.getInt("numRun", 0);
        this.alarmSet = this.prefs.getInt("isAlarm", 0);
        this.displayMode = this.prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        // Read before setDefaultValues below, so on a first run it falls back to appHelper's
        // default rather than the XML default.
        String verTime = shPrefs.getString("verTime", this.appHelper.getDefaultVerseTime());
        this.exitInterval = this.prefs.getInt("exits", Integer.parseInt(getString(R.string.exit_inter)));
        this.purchased = this.prefs.getBoolean("isPurchased", false);
        this.pendingExtra = this.prefs.getString("ExtraData", "");
        // Each creation rechecks the permissions; the overlay check is skipped below API 23 and
        // counts as false there.
        boolean locationPermission = EasyPermissions.hasPermissions(this.hostActivity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
        boolean statePermission = EasyPermissions.hasPermissions(this.hostActivity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
        boolean overlayPermission = (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this.context));

        // Copies the current grant state into preferences, overwriting whatever the settings
        // screen stored before.
        shPrefs.edit().putBoolean("pref_perm_location", locationPermission).apply();
        shPrefs.edit().putBoolean("pref_perm_state", statePermission).apply();
        shPrefs.edit().putBoolean("pref_perm_overlay", overlayPermission).apply();

        // With readAgain false, the XML defaults are written only on the first call and existing
        // values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);
        this.prefsEditor = this.prefs.edit();

        AppCompatDelegate.setDefaultNightMode(displayMode);

        // getString returns null when "Ref" is absent, which the next check turns into "nulo".
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            refSource = extras.getString("Ref");
        }

        if (refSource == null || refSource.isEmpty()) {
            refSource = "nulo";
        }

        if (analytics != null ) {
            analytics.logScreen(this, "Home");
        }

        // Only launches from the splash or intro screens count as runs; returning from other
        // screens or recreating after a night-mode change does not.
        if (refSource.equals("Splash") || refSource.equals("IntroActivity")) {
            appHelper.registerRun(this.context, analytics, "tool");
            this.prefs.edit().putInt("numRun", ++this.runCount).apply();

            if (this.alarmSet == 0) {
                if ((this.getResources().getString(R.string.notification)).equals("1")) {
                    // verTime is expected as hours:minutes; parsing drops leading zeros, so
                    // "08:05" becomes hours 8 and minutes 5 and is passed as "8:5".
                    String[] verse = verTime.split(":");
                    int minutes = Integer.parseInt(verse[1]);
                    int hours = Integer.parseInt(verse[0]);
                    appHelper.setAlarm(1, hours + ":" + minutes, this.context, "day", "ThickOffering", 1, "verTime");
                    // Marked so later launches do not schedule the alarm again.
                    this.prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // A promo is offered only on these eleven run counts: the 5th launch qualifies, the
            // 4th does not, and after the 38th it never appears here again.
            if (this.runCount == 3 || this.runCount == 5 || this.runCount == 7 || this.runCount == 9 || this.runCount == 12 || this.runCount == 15 || this.runCount == 18 || this.runCount == 22 || this.runCount == 27 || this.runCount == 33 || this.runCount == 38) {
                if (appHelper.isNetworkAvailable(this.context) && refSource != null && analytics != null) {
                    appHelper.showPromo(analytics, this.context, this);
                }
            }
        }

        // titleView is set only inside this block, and the click listener added further down uses
        // it.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.follow_false, null);
            this.titleView = view.findViewById(R.id.toolbar_title);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(view);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0);
            this.titleView.setText(getResources().getString(R.string.title));
        }

        this.bookList = findViewById(R.id.librosList);
        this.bookList.setTextFilterEnabled(true);
        this.selectTab(lastTab);
        // Loader id 112 is reused by every restartLoader call, so each tab click replaces the same
        // loader instead of adding one.
        LoaderManager.getInstance(this.hostActivity).initLoader(112, null, this);
        // No cursor at first; onLoadFinished supplies it.
        this.bookAdapter = new VerseCursorAdapter(this, R.layout.profited_peace, null, columnNames, viewIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView bookNameView = v.findViewById(R.id.libro_name);
                // After the base adapter binds the "nombre" text, it is rewritten through
                // applyFont with the user's font choice, so the name view holds the converted
                // text.
                bookNameView.setText((appHelper.applyFont(bookNameView.getText().toString(), appHelper.getFontName(context))));
                return v;
            }
        };

        this.bookList.setAdapter(this.bookAdapter);

        // Each tab saves itself as "lastTab", updates the highlight and URI through selectTab,
        // then restarts the loader so onCreateLoader queries the new URI.
        this.allBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateList(bookList, 1000);
                prefsEditor.putString("lastTab", "allBooks").apply();
                selectTab("allBooks");
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        this.oldBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateList(bookList, 1000);
                prefsEditor.putString("lastTab", "oldBooks").apply();
                selectTab("oldBooks");
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        this.newBooksTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.animateList(bookList, 1000);
                prefsEditor.putString("lastTab", "newBooks").apply();
                selectTab("newBooks");
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        this.bookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                selectedBookNumber = view.findViewById(R.id.rrespectethWherefore);
                // The number view is bound to the "_id" column, so its text is the book id; a
                // non-numeric value would make parseInt throw.
                int bookNumber = Integer.parseInt(selectedBookNumber.getText().toString());
                selectedBookName = view.findViewById(R.id.libro_name);
                String bookName = selectedBookName.getText().toString();

                // Saved before leaving, so selectTab can scroll back to this book when the screen
                // is rebuilt.
                lastBook = bookNumber;
                prefsEditor.putInt("lastBook", bookNumber);
                prefsEditor.apply();
                view.setSelected(true);
                Intent chapIntent = new Intent(HomeActivity.this, ChaptersActivity.class);
                chapIntent.putExtra("Book", bookNumber);
                chapIntent.putExtra("BookName", bookName);
                startActivity(chapIntent);
            }
        });

        // The title only shows a promo when analytics exists.
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (analytics != null) {
                    analytics.logEvent(context, "Home title", "Click", "Play");
                    appHelper.showPromo(analytics, context, HomeActivity.this);
                }
            }
        });

        // Horizontal swipes on the grid move between tabs through clickArrow.
        this.bookList.setOnTouchListener(new SwipeListener(this) {
            @Override
            public void onSwipePrevious() {
                clickArrow("prev");
            }

            @Override
            public void onSwipeNext() {
                clickArrow("next");
            }
        });

        // The ad load is delayed 7 s. onResume posts it until it has run; onPause and onDestroy
        // remove the callback so that it cannot fire after the screen leaves.
        adLoadRunnable = new Runnable() {
            @Override
            public void run() {
                adHandle = appHelper.loadAd(context);
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Store and video items are hidden unless appHelper enables those features, and the night
        // item reads as the day option while night mode is on.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.house_father, menu);
        MenuItem nightItem = menu.findItem(R.id.menu_night);
        MenuItem marketItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        if (!appHelper.isFeatureEnabled(this.context, "str")) {
            marketItem.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(this.context, "vid")) {
            videoItem.setVisible(false);
        }

        if (displayMode == AppCompatDelegate.MODE_NIGHT_YES) {
            nightItem.setTitle(getResources().getString(R.string.menu_day));
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appHelper.setActive(false, this);
        pendingExtra = null;
        if (adHandle != null) {
            adHandle.c(this);
        }
        handler.removeCallbacks(adLoadRunnable);
        this.getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
        // Items either act and return at once or set intent and break to the single startActivity
        // at the end; an unmatched id leaves intent null and still returns true.
        switch (item.getItemId()) {
            case R.id.menu_night:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Night");
                }

                // Any mode other than MODE_NIGHT_NO, including a stored system mode, switches to
                // NO; only NO switches to YES.
                if (displayMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    displayMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    displayMode = AppCompatDelegate.MODE_NIGHT_YES;
                }

                prefs.edit().putInt("modType", displayMode).apply();
                // Saved before recreate so the rebuilt activity reads the new mode in onCreate.
                recreate();
                return true;
            case R.id.menu_rateus:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Rate Us");
                }

                appHelper.rateApp(context);
                return true;
            case R.id.menu_ads:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Remove ads");
                }

                // The purchase screen opens only when both product_id and merchant_id resources
                // are non-empty; otherwise the item does nothing.
                if (!this.getResources().getString(R.string.product_id).equals("") && !this.getResources().getString(R.string.merchant_id).equals("")) {
                    intent = new Intent(this, PurchaseActivity.class);
                    break;
                } else {
                    return true;
                }
            case R.id.menu_store:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Store");
                }

                appHelper.openFeature(context, "str");
                return true;
            case R.id.menu_video:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Video");
                }

                appHelper.openFeature(context, "vid");
                return true;
            case R.id.menu_fav:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Favorites");
                }

                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.menu_high:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Marked");
                }

                intent = new Intent(this, HereinHeavily.class);
                break;
            case R.id.menu_notes:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Notes");
                }

                intent = new Intent(this, CommandedBecause.class);
                break;
            case R.id.menu_share:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Share app");
                }

                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.share_app_title));
                // The shared text ends with a store listing link built from this app's package
                // name.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_app_body) + "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
                sharingIntent.setType("text/plain");
                intent = Intent.createChooser(sharingIntent, this.getResources().getString(R.string.menu_share));
                break;
            case R.id.menu_feedback:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Feedback");
                }

                // Targets mail apps through the rfc822 type, addressed to the email resource, with
                // the package name in the subject.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.feedback_title) + ": " + this.getPackageName());
                emailIntent.setType("message/rfc822");
                intent = Intent.createChooser(emailIntent, this.getResources().getString(R.string.feedback_client));
                break;
            case R.id.menu_more:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "More apps");
                }

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.getResources().getString(R.string.exit_url)));
                break;
            case R.id.menu_settings:
                if (analytics != null) {
                    analytics.logEvent(context, "Home menu", "Click", "Settings");
                }

                intent = new Intent(this, SettingsActivity.class);
                break;
        }

        if (intent != null) {
            this.startActivity(intent);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending ad load; onResume posts it again while adHandle is still null, so it
        // is never queued twice.
        handler.removeCallbacks(adLoadRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        // finish only schedules the close, so the rest of onResume still runs.
        if (appHelper.shouldClose(this)) {
            finish();
        }

        if (adHandle == null) {
            handler.postDelayed(adLoadRunnable, 7000);
        }

        // Opens the screen requested through the stored extra data
        if (this.pendingExtra != null && !this.pendingExtra.equals("")) {
            Intent intent = null;
            String extra = this.pendingExtra;
            // Each known name maps to a target code; an unknown name keeps -1, no intent is built,
            // and pendingExtra stays as it is.
            byte target = -1;

            switch (extra) {
                case "Notes":
                    target = 1;
                    break;
                case "Favorites":
                    target = 0;
                    break;
                case "Daily":
                    target = 2;
                    break;
                case "Random":
                    target = 3;
                    break;
                case "Settings":
                    target = 4;
                    break;
            }

            switch (target) {
                case 0:
                    intent = new Intent(this.context, FavoritesActivity.class);
                    break;
                case 1:
                    intent = new Intent(this.context, CommandedBecause.class);
                    break;
                case 2:
                    intent = new Intent(this.context, VerseShareActivity.class);
                    // When not empty, the list must hold at least eight entries: counts and ids at
                    // 0, 2, 4, 5 and 7 are parsed as integers, text at 1 and 3, and index 6 is not
                    // read. An empty list still opens the screen, without verse extras.
                    ArrayList<String> verseParams = this.appHelper.getDailyVerse(this.context);
                    if (verseParams.size() > 0) {
                        int chapQuant = Integer.parseInt(verseParams.get(0));
                        String verseText = verseParams.get(1);
                        int bookId = Integer.parseInt(verseParams.get(2));
                        String bookName = verseParams.get(3);
                        int verIndex = Integer.parseInt(verseParams.get(4));
                        int chapterIndex = Integer.parseInt(verseParams.get(5));
                        int imgBg = Integer.parseInt(verseParams.get(7));
                        intent.putExtra("ChapQuant", chapQuant);
                        intent.putExtra("v_text", verseText);
                        intent.putExtra("b_name", bookName);
                        intent.putExtra("v_number", verIndex);
                        intent.putExtra("c_number", chapterIndex);
                        intent.putExtra("b_id", bookId);
                        intent.putExtra("imgBg", imgBg);
                        intent.putExtra("from", "daily");
                    }
                    break;
                case 3:
                    intent = new Intent(this.context, VerseShareActivity.class);
                    break;
                case 4:
                    // Settings is the last case, so no break is needed.
                    intent = new Intent(this.context, SettingsActivity.class);
            }

            if (intent != null) {
                // Cleared before starting the screen so it opens once and a later resume does not
                // repeat it.
                this.pendingExtra = null;
                this.prefs.edit().putString("ExtraData", "").apply();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Same close check as onResume, so a screen that should close finishes on start as well.
        if (appHelper.shouldClose(this)) {
            finish();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries whichever tab URI selectTab set last, with no projection, filter or sort order,
        // and relies on the provider's own row order.
        return new CursorLoader(this.hostActivity, this.currentTabUri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release, so no rows
        // bind from it.
        this.bookAdapter.swapCursor(null);
    }
}
