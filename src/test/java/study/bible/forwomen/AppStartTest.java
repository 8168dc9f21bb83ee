/*
 * Robolectric tests of the launch path and the home book grid. startHome repeats a launcher start:
 * it builds IntroActivity and checks its six slides and subtitle. It then taps done, builds
 * HomeActivity from the started intent and waits until the grid has items. Other test classes
 * reuse it. shownBooks asks the adapter for a new view at each position, so the names of cells off
 * screen are included too.
 */
package study.bible.forwomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Starts the app as the launcher does and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static HomeActivity startHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(6, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(intro.getString(R.string.permissions_subtitle), ((TextView) intro.findViewById(R.id.subTitle)).getText().toString());
        intro.findViewById(R.id.introDone).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        // The grid fills after setup returns, so the helper waits for items instead of reading an
        // empty adapter.
        Wait.until(() -> grid.getAdapter().getCount() > 0);
        return home;
    }

    /**
     * AppCompat keeps the delegates of live activities in a static set that outlives a test, so a
     * night mode switch would recreate earlier tests' activities too.
     */
    static void forgetEarlierActivities() throws Exception {
        // Reads the private static field by reflection, so the name must match the AppCompat
        // library on the test classpath.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    static List<String> shownBooks(HomeActivity home) {
        GridView grid = home.findViewById(R.id.librosList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new cell for every position.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.libro_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void launcherLeadsToHomeGridOfBooks() {
        HomeActivity home = startHome();
        List<String> books = shownBooks(home);
        // Printed so the test output lists the grid as the launcher would show it.
        System.out.println("Home screen books: " + books);
        assertEquals(66, books.size());
        assertEquals("Genesis", books.get(0));
        assertTrue(books.contains("John"));
    }

    @Test
    public void neverAskingAgainSkipsTheSlides() {
        // commit writes synchronously, before IntroActivity reads neverPermissions in onCreate.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("neverPermissions", true).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("IntroActivity", next.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void rememberedBookIsMarked() {
        // Book 43 is stored and position 42 is expected checked, so lastBook counts from 1 while
        // grid positions count from 0.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication()).edit().putInt("lastBook", 43).commit();
        HomeActivity home = startHome();
        GridView grid = home.findViewById(R.id.librosList);
        // Runs the delayed work of the next second, after which the checked cell and its bookmark
        // color are expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(42, grid.getCheckedItemPosition());
        // getChildAt counts from the first visible cell, so the position is shifted by
        // getFirstVisiblePosition.
        View cell = grid.getChildAt(42 - grid.getFirstVisiblePosition());
        assertEquals(home.getColor(R.color.colorBookMark), ((ColorDrawable) cell.getBackground().getCurrent()).getColor());
    }

    /**
     * Sends down, move and up events 10 ms apart along y = 100, so the gesture is purely
     * horizontal; going from 300 to 20 covers 280 px in 20 ms, enough distance and speed to count
     * as a fling.
     */
    static void fling(View view, float fromX, float toX) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void tabsSplitTheBooksAndSwipesCycleThem() {
        HomeActivity home = startHome();
        GridView grid = home.findViewById(R.id.librosList);
        home.findViewById(R.id.oldBooks).performClick();
        // The old tab holds 39 books, ending with Malachi.
        Wait.until(() -> grid.getAdapter().getCount() == 39);
        assertEquals("Malachi", shownBooks(home).get(38));

        // Across the cells: the swipe only switches the tab and opens no book.
        fling(grid, 300, 20);
        // A leftward fling from the old tab switches to the 27 new books and saves "newBooks" as
        // lastTab.
        Wait.until(() -> grid.getAdapter().getCount() == 27);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a further second no activity has started, so the fling's up event did not also
        // open a book.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Matthew", shownBooks(home).get(0));
        assertEquals("newBooks", AppHelper.INSTANCE.getPreferences(home).getString("lastTab", ""));

        // A rightward fling, 100 to 600, goes back to the 39 old books.
        fling(grid, 100, 600);
        Wait.until(() -> grid.getAdapter().getCount() == 39);
        assertEquals(39, grid.getAdapter().getCount());

        // A new home screen opens on the last tab.
        home.findViewById(R.id.newBooks).performClick();
        // A new HomeActivity built after newBooks is tapped opens with 27 books, read from the
        // saved lastTab.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView againGrid = again.findViewById(R.id.librosList);
        Wait.until(() -> againGrid.getAdapter().getCount() > 0);
        assertEquals(27, againGrid.getAdapter().getCount());
    }
}
