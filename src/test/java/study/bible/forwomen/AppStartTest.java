package study.bible.forwomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static HomeActivity startHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.introDone).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        Wait.until(() -> grid.getAdapter().getCount() > 0);
        return home;
    }

    static List<String> shownBooks(HomeActivity home) {
        GridView grid = home.findViewById(R.id.librosList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.libro_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void launcherLeadsToHomeGridOfBooks() {
        HomeActivity home = startHome();
        List<String> books = shownBooks(home);
        System.out.println("Home screen books: " + books);
        assertEquals(66, books.size());
        assertEquals("Genesis", books.get(0));
        assertTrue(books.contains("John"));
    }
}
