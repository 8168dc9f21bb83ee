/*
 * Tests for the reading screen, HeardWhich, and the routes into it. Most tests start it directly
 * with the intent extras Book, Chap, Ver, ChapQuant and BookName, then wait until its adapter
 * holds rows. Others reach it from the home book grid and the chapters grid, or from a
 * cross-reference link. Verse-menu actions are driven by calling onContextItemSelected with a menu
 * item that carries the row's position and id. Their effects are checked through BibleDatabase and
 * the BibleProvider URIs. Each helper builds or reads what it needs on each call and keeps nothing
 * between tests.
 */
package study.bible.forwomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A book's chapters, the reading screen, its links, search, verse menu and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Every call passes ChapQuant 2, whatever the book.
     */
    static HeardWhich openChapter(int book, int chapter, int verse, String bookName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HeardWhich.class)
                .putExtra("Book", book).putExtra("Chap", chapter).putExtra("Ver", verse).putExtra("ChapQuant", 2).putExtra("BookName", bookName);
        HeardWhich reader = Robolectric.buildActivity(HeardWhich.class, intent).setup().get();
        ListView list = reader.findViewById(R.id.versiculosList);
        // Returns once the adapter holds at least one verse; no particular row count is required.
        Wait.until(() -> list.getAdapter().getCount() > 0);
        return reader;
    }

    static String verseNumbers(HeardWhich reader) {
        // Reads the adapter's own cursor, so the loop below moves that cursor and leaves it after
        // the last row.
        Cursor c = ((VerseCursorAdapter) ((ListView) reader.findViewById(R.id.versiculosList)).getAdapter()).getCursor();
        StringBuilder numbers = new StringBuilder();
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            numbers.append(c.getString(c.getColumnIndexOrThrow("numero"))).append(' ');
        }
        // Trimming drops the trailing space. An empty cursor gives "".
        return numbers.toString().trim();
    }

    /** A verse-menu item on a row of the reading screen. */
    static MenuItem menuItem(int id, HeardWhich reader, int position) {
        ListView list = reader.findViewById(R.id.versiculosList);
        // A null convertView makes the adapter build a fresh row that is not attached to the list.
        // It serves only as the target view of the menu info.
        View row = list.getAdapter().getView(position, null, list);
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        // Overriding getMenuInfo hands the handler the row view, position and item id, as a long
        // press on that row would.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
    }

    static EditText noteText(AlertDialog dialog) {
        return (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /** The open database connections; one that is never closed stays until it is collected. */
    static int openDatabases() throws Exception {
        // getActiveDatabases is a private static method of SQLiteDatabase, so it is reached by
        // reflection and invoked with a null receiver.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        // Only connections still open are counted.
        return (int) ((List<?>) active.invoke(null)).stream().filter(db -> ((SQLiteDatabase) db).isOpen()).count();
    }

    @Test
    public void bookAndChapterFromHomeOpenTheVerses() {
        HomeActivity home = AppStartTest.startHome();
        GridView books = home.findViewById(R.id.librosList);
        // Tapping position 42 with id 43 opens the chapters screen for John, which the link test
        // below also opens as book 43.
        books.performItemClick(books.getAdapter().getView(42, null, books), 42, 43);
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals("John", chapters.getStringExtra("BookName"));

        ActivityController<ChaptersActivity> chaptersScreen = Robolectric.buildActivity(ChaptersActivity.class, chapters).setup();
        ChaptersActivity grid = chaptersScreen.get();
        GridView cells = grid.findViewById(R.id.uassyriaJonathanListing);
        // For John, this data gives the chapters grid 2 cells.
        assertEquals(2, cells.getAdapter().getCount());
        // The second cell starts chapter 3, as the started intent shows.
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
        Intent chapter = shadowOf(grid).getNextStartedActivity();
        assertEquals(HeardWhich.class.getName(), chapter.getComponent().getClassName());
        assertEquals(3, chapter.getIntExtra("Chap", 0));

        HeardWhich reader = Robolectric.buildActivity(HeardWhich.class, chapter).setup().get();
        Wait.until(() -> ((ListView) reader.findViewById(R.id.versiculosList)).getAdapter().getCount() > 0);
        // Here chapter 3 holds verses 14 to 18.
        assertEquals("14 15 16 17 18", verseNumbers(reader));

        // Back on the chapters, chapter 3 is marked as the last read.
        chaptersScreen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, ((TextView) cells.getChildAt(1).findViewById(R.id.capitulo_name)).getCurrentTextColor());
    }

    @Test
    public void crossReferenceLinkOpensTheVerse() throws Exception {
        HeardWhich reader = openChapter(1, 1, 1, "Genesis");
        ListView list = reader.findViewById(R.id.versiculosList);
        TextView text = list.getChildAt(0).findViewById(R.id.ver_texto);
        Spannable buffer = (Spannable) text.getText();
        // The touch is aimed at the start of the first link span in verse 1.
        int start = buffer.getSpanStart(buffer.getSpans(0, buffer.length(), URLSpan.class)[0]);
        Layout layout = text.getLayout();
        int line = layout.getLineForOffset(start);
        // Layout coordinates are offset by the total padding and nudged 1 pixel in, so the point
        // lands inside the span's first character rather than on its edge.
        float x = layout.getPrimaryHorizontal(start) + 1 + text.getTotalPaddingLeft(), y = layout.getLineTop(line) + 1 + text.getTotalPaddingTop();
        // The count of open connections is taken before the touch, so the check afterwards only
        // looks at what the link opens.
        int open = openDatabases();
        text.getMovementMethod().onTouchEvent(text, buffer, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The movement method returns true on ACTION_UP only when it handled a link under the
        // point.
        assertTrue(text.getMovementMethod().onTouchEvent(text, buffer, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0)));
        // Neither the touch nor the link's look-up leaves a database connection open.
        assertTrue(openDatabases() <= open);

        // The link starts the activity from a context whose start is recorded on the application's
        // shadow, so it is read from there.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HeardWhich.class.getName(), opened.getComponent().getClassName());
        assertEquals(43, opened.getIntExtra("Book", 0));
        assertEquals(1, opened.getIntExtra("Chap", 0));
        assertEquals(1, opened.getIntExtra("Ver", 0));
        assertEquals("John", opened.getStringExtra("BookName"));
    }

    @Test
    public void searchFiltersTheChapterAndClearingRestoresIt() {
        HeardWhich reader = openChapter(1, 1, 1, "Genesis");
        // The listener is called directly, as typing in the search view would. In this chapter,
        // "light" leaves verses 3, 4 and 5.
        reader.onQueryTextChange("light");
        // The filter updates the adapter after the call returns, so the test waits for the numbers
        // before asserting.
        Wait.until(() -> verseNumbers(reader).equals("3 4 5"));
        assertEquals("3 4 5", verseNumbers(reader));
        reader.onQueryTextChange("");
        Wait.until(() -> verseNumbers(reader).equals("1 2 3 4 5"));
        assertEquals("1 2 3 4 5", verseNumbers(reader));
    }

    @Test
    public void noteIsSavedAndAnEmptyNoteRemovesIt() {
        HeardWhich reader = openChapter(19, 23, 1, "Psalms");
        BibleDatabase db = new BibleDatabase(reader);
        db.open();
        // The adapter's item id of row 0 is the verse id that getNote takes.
        int verseId = (int) ((ListView) reader.findViewById(R.id.versiculosList)).getAdapter().getItemId(0);

        reader.onContextItemSelected(menuItem(R.id.note, reader, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText note = noteText(dialog);
        note.setText("My shepherd");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("My shepherd", db.getNote(verseId));
        // The note is also visible through the provider's notes URI as a single row.
        Cursor notes = RuntimeEnvironment.getApplication().getContentResolver().query(BibleProvider.NOTES_URI, null, null, null, null);
        assertEquals(1, notes.getCount());

        reader.onContextItemSelected(menuItem(R.id.note, reader, 0));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText again = noteText(dialog);
        // Reopening the editor prefills it with the saved note.
        assertEquals("My shepherd", again.getText().toString());
        // A note of only spaces counts as empty and removes the stored note.
        again.setText("  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getNote(verseId));
    }

    @Test
    public void verseMenuMarksFavouritesAndListens() {
        HeardWhich reader = openChapter(43, 3, 16, "John");
        ListView list = reader.findViewById(R.id.versiculosList);
        // favourite checks take the verse id as a string, while getNote above takes an int.
        String verseId = String.valueOf(list.getAdapter().getItemId(2));
        BibleDatabase db = new BibleDatabase(reader);
        db.open();

        reader.onContextItemSelected(menuItem(R.id.fav, reader, 2));
        // Checked with no idling, so the favourite is already stored when onContextItemSelected
        // returns.
        assertTrue(db.isFavorite(verseId));

        reader.onContextItemSelected(menuItem(R.id.mark, reader, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.green).performClick();
        Cursor marked = RuntimeEnvironment.getApplication().getContentResolver().query(BibleProvider.HIGHLIGHTED_URI, null, null, null, null);
        assertTrue(marked.moveToFirst());
        // The provider's mark column stores the colour value itself, here nobadiahServant for the
        // green button.
        assertEquals(reader.getResources().getColor(R.color.nobadiahServant), marked.getInt(marked.getColumnIndexOrThrow("mark")));
        Wait.until(() -> !"0".equals(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.ver_mark)).getText().toString()));
        // Choosing mark on the now highlighted verse leaves no highlighted rows.
        reader.onContextItemSelected(menuItem(R.id.mark, reader, 2));
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(BibleProvider.HIGHLIGHTED_URI, null, null, null, null).getCount());

        reader.onContextItemSelected(menuItem(R.id.listen, reader, 2));
        Wait.until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Shadow engines do not initialise themselves, so onInit is called by hand to let the
        // queued verse be spoken.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        assertTrue(tts.getLastSpokenText().startsWith("For God so loved the world"));
    }

    @Test
    public void titleOpensChapterPickerAndFontSizeIsStored() {
        HeardWhich reader = openChapter(1, 1, 1, "Genesis");
        // The last read chapter is stored per book under "last" plus the book name, as a string.
        AppHelper.INSTANCE.getPreferences(reader).edit().putString("lastGenesis", "2").commit();
        reader.getSupportActionBar().getCustomView().findViewById(R.id.toolbar_title).performClick();
        GridView chapters = ShadowDialog.getLatestDialog().findViewById(R.id.uassyriaJonathanListing);
        shadowOf(Looper.getMainLooper()).idle();
        // The last read chapter 2 is the second cell.
        assertEquals(1, chapters.getSelectedItemPosition());
        chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("Chap", 0));
        assertEquals(1, opened.getIntExtra("Book", 0));

        reader.onOptionsItemSelected(new RoboMenuItem(R.id.menu_font));
        AlertDialog sizes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 3 of the size list stores a font size of 18.
        sizes.getListView().performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, AppHelper.INSTANCE.getPreferences(reader).getInt("fontSize", 0));
    }
}
