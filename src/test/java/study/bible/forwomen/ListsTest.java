/*
 * Tests for the favourites, highlights and notes screens, run under Robolectric. Each test starts
 * the home screen and opens Genesis 1 in the reading screen. It then uses the verse menu on one or
 * more rows to favourite, mark or annotate verses. Next it opens the matching list screen through
 * the home menu and checks the rows, the intent a row tap starts, and the message shown once the
 * last entry is removed. The static helpers share no state: each one reads the latest dialog or
 * the given activity's list at the moment it is called.
 */
package study.bible.forwomen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourites, highlights and notes lists opened from the home menu, with their verse menu and
 * colour sheet. List rows sit below a header, so the first verse is row 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** Opens a list as the home menu does and waits until it shows this many verses. */
    static Activity open(HomeActivity home, int menuId, int verses) throws Exception {
        // The menu handler calls startActivity, which Robolectric records instead of launching.
        // The recorded intent is then built into a real activity by its class name, so the same
        // helper serves all three list screens.
        home.onOptionsItemSelected(new RoboMenuItem(menuId));
        Intent intent = shadowOf(home).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        waitRows(list, verses);
        return list;
    }

    /** The reading screen of Genesis 1, as a list row tap opens it. */
    static Activity reader(HomeActivity home) {
        AppHelper.INSTANCE.openChapter(home, "Genesis", 1, 1, 1, 2, 0);
        Activity reader = Robolectric.buildActivity(HeardWhich.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitRows(reader, 5);
        return reader;
    }

    static ListView list(Activity a) { return a.findViewById(R.id.versiculosList); }

    static void waitRows(Activity a, int verses) {
        ListView l = list(a);
        // Two conditions must hold: enough verse rows in the adapter, and enough children laid
        // out. With verses = 1 the list must have more than 1 child, the header plus one row. With
        // verses = 5 it needs more than 2 children. With 0 only the count is checked, since an
        // empty list has no row to lay out.
        Wait.until(() -> l.getCount() - l.getHeaderViewsCount() == verses && (verses == 0 || l.getChildCount() > Math.min(verses, 2)));
        // The count is checked again as an assertion, so a mismatch fails with the expected and
        // actual numbers.
        assertEquals(verses, l.getCount() - l.getHeaderViewsCount());
    }

    /**
     * This index counts laid-out children, not adapter positions. While the list sits at its top,
     * child 0 is the header on the list screens.
     */
    static View row(Activity a, int i) { return list(a).getChildAt(i); }

    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    /**
     * Throws ClassCastException if a row's background is not a plain ColorDrawable.
     */
    static int background(View row) { return ((ColorDrawable) row.getBackground()).getColor(); }
    /** Opens a row's verse menu through its menu icon and returns the item titles shown. */
    static List<String> menu(Activity a, int i) {
        row(a, i).findViewById(R.id.ver_menu).performClick();
        // The verse menu is a framework AlertDialog whose list items are MenuItem objects. The
        // note editor below is the AppCompat dialog.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int k = 0; k < items.getCount(); k++) {
            titles.add(((MenuItem) items.getItemAtPosition(k)).getTitle().toString());
        }
        return titles;
    }

    static void pick(Activity a, int i, int title) {
        // Each call opens the menu afresh through menu(). The item is found by its localised
        // title, and the assertion names the missing item if it is absent.
        int k = menu(a, i).indexOf(a.getString(title));
        assertTrue("menu item " + a.getString(title), k >= 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, k, 0);
        // Runs the work queued on the main looper by the item's handler, so its effects are
        // visible when this returns.
        idle();
    }

    static void tapColour(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void writeNote(String note) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The note editor is the first child of the dialog's custom-view container. The positive
        // button saves what it holds.
        EditText edit = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        edit.setText(note);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String shown(View v) {
        // A visible TextView contributes its text followed by "|". A TextView that is not shown
        // adds nothing, because it is not a ViewGroup. For example, a window with visible texts A
        // and B flattens to "A|B|".
        if (v instanceof TextView && v.isShown()) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Waits for a message, letting time pass so that a message shown before it can leave. */
    static void waitMessage(Activity a, int message) {
        Wait.until(() -> {
            // Each poll moves the main looper clock on by 100 ms, so a message shown earlier can
            // be removed on its delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(a.getWindow().getDecorView()).contains(a.getString(message));
        });
        // On failure, the assertion message is the whole visible text of the window.
        assertTrue(shown(a.getWindow().getDecorView()), shown(a.getWindow().getDecorView()).contains(a.getString(message)));
    }

    @Test
    public void favouriteShowsInFavouritesOpensItsChapterAndLeaves() throws Exception {
        HomeActivity home = AppStartTest.startHome();
        // On the reading screen, row 0 is verse 1, as the reference check below shows.
        pick(reader(home), 0, R.string.fav);
        Activity fav = open(home, R.id.menu_fav, 1);
        View row = row(fav, 1);
        // The chapter and verse views are joined with no space, so together they must read 1:1.
        assertEquals("Genesis 1:1", text(row, R.id.ver_book) + " " + text(row, R.id.ver_chap) + text(row, R.id.ver_num));
        row.performClick();
        Intent at = shadowOf(fav).getNextStartedActivity();
        assertEquals(HeardWhich.class.getName(), at.getComponent().getClassName());
        // The expected string traces BookName "Genesis", Book 1, Chap 1, Ver 1 and ChapQuant 2.
        assertEquals("Genesis 1 1:1 of 2", at.getStringExtra("BookName") + " " + at.getIntExtra("Book", 0) + " " + at.getIntExtra("Chap", 0) + ":" + at.getIntExtra("Ver", 0) + " of " + at.getIntExtra("ChapQuant", 0));
        pick(fav, 1, R.string.fav_del);
        waitRows(fav, 0);
        waitMessage(fav, R.string.favorites_empty);
    }

    @Test
    public void highlightShowsInHighlightsAndLeavesWhenUnmarked() throws Exception {
        HomeActivity home = AppStartTest.startHome();
        // Row 1 is verse 2. The colour is chosen on the sheet the mark item opens.
        pick(reader(home), 1, R.string.mark);
        tapColour(R.id.violet);
        Activity high = open(home, R.id.menu_high, 1);
        assertEquals("\u2588 Genesis", text(row(high, 1), R.id.ver_book));
        row(high, 1).performClick();
        assertEquals("Genesis", shadowOf(high).getNextStartedActivity().getStringExtra("BookName"));
        // The mark view holds the stored colour as a decimal integer string. For the violet
        // button, that is the value of ajonathanAgainst.
        assertEquals(String.valueOf(high.getColor(R.color.ajonathanAgainst)), text(row(high, 1), R.id.ver_mark));
        pick(high, 1, R.string.mark_del);
        waitRows(high, 0);
        waitMessage(high, R.string.highlighted_empty);
    }

    @Test
    public void noteShowsInNotesAndLeavesWhenEmptied() throws Exception {
        HomeActivity home = AppStartTest.startHome();
        // Row 2 is verse 3, which is why the notes row below reads "3 Light first".
        pick(reader(home), 2, R.string.note);
        writeNote("Light first");
        Activity notes = open(home, R.id.menu_notes, 1);
        assertEquals("3 Light first", text(row(notes, 1), R.id.ver_num) + " " + text(row(notes, 1), R.id.ver_nota));
        pick(notes, 1, R.string.note);
        // Saving an empty note removes it, so the notes list drops to no rows.
        writeNote("");
        waitRows(notes, 0);
        waitMessage(notes, R.string.notes_empty);
    }

    @Test
    public void colourSheetStoresColourMarkOnePaintsDefaultAndUnmarkClears() throws Exception {
        HomeActivity home = AppStartTest.startHome();
        Activity reader = reader(home);
        pick(reader, 0, R.string.fav);
        pick(reader, 1, R.string.fav);
        BibleDatabase db = new BibleDatabase(home);
        db.open();
        // A mark of 1 is written straight to the database for verse 2, skipping the colour sheet.
        // The favourites row below shows that such a mark is painted with colorMark.
        db.setMark(text(row(reader, 1), R.id.ver_id), 1);
        Activity fav = open(home, R.id.menu_fav, 2);
        // Verse 1 has no mark, so its row is white.
        assertEquals(fav.getColor(R.color.colorWhite), background(row(fav, 1)));
        assertEquals(fav.getColor(R.color.colorMark), background(row(fav, 2)));

        pick(fav, 1, R.string.mark);
        tapColour(R.id.green);
        int green = fav.getColor(R.color.nobadiahServant);
        // The row updates after the database write, so the test waits for the mark text before
        // comparing the background.
        Wait.until(() -> text(row(fav, 1), R.id.ver_mark).equals(String.valueOf(green)));
        assertEquals(String.valueOf(green), text(row(fav, 1), R.id.ver_mark));
        assertEquals(green, background(row(fav, 1)));
        waitMessage(fav, R.string.mark_ok);

        pick(fav, 1, R.string.mark_del);
        // Unmarking sets the mark text to "0" and the row back to white.
        Wait.until(() -> text(row(fav, 1), R.id.ver_mark).equals("0"));
        assertEquals(fav.getColor(R.color.colorWhite), background(row(fav, 1)));
        // Verse 2 is unmarked as well, so the highlights screen opens with no rows.
        pick(fav, 2, R.string.mark_del);
        Activity high = open(home, R.id.menu_high, 0);
        waitMessage(high, R.string.highlighted_empty);
    }

    @Test
    public void whatsAppOnlyWhenInstalledAndVerseTextIsSent() throws Exception {
        HomeActivity home = AppStartTest.startHome();
        pick(reader(home), 0, R.string.fav);
        Activity fav = open(home, R.id.menu_fav, 1);
        assertFalse(menu(fav, 1).contains(fav.getString(R.string.whats)));
        // Closes the menu opened for the check; pick below opens its own.
        ShadowDialog.getLatestDialog().dismiss();

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Once the shadow package manager lists this package, the verse menu offers the WhatsApp
        // item.
        shadowOf(fav.getPackageManager()).installPackage(whatsApp);
        pick(fav, 1, R.string.whats);
        Intent sent = shadowOf(fav).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with a marker character, the reference, a blank line and the
        // quoted verse.
        assertTrue(text, text.startsWith("\u271d Genesis 1:1\n\n\"In the beginning God created"));

        pick(fav, 1, R.string.copy);
        // Copying puts exactly the text sent to WhatsApp on the clipboard.
        assertEquals(text, ((ClipboardManager) fav.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        waitMessage(fav, R.string.copy_ok);
    }
}
