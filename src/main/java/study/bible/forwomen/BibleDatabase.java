package study.bible.forwomen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

/**
 * The Bible database: books ("libros") and verses ("versiculos"), created from assets/bible.sql
 * on first use. Favourites, colour marks and notes are stored on the verse rows.
 */
public class BibleDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    private final Context context;

    public BibleDatabase(Context context) {
        // onUpgrade does nothing, so raising the version leaves existing tables as they are.
        super(context, "bible.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try (InputStream in = context.getAssets().open("bible.sql")) {
            // Each statement in the script must end with ";" followed by "\n". A ";" inside a
            // string that is followed by a newline would split that statement.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\n");
            while (scanner.hasNext()) {
                String statement = scanner.next().trim();
                if (!statement.isEmpty()) {
                    // SQLiteOpenHelper runs onCreate in a transaction, so a failing statement
                    // leaves no half-built database.
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // Rethrown unchecked so the open fails instead of leaving an empty database.
            throw new IllegalStateException("bible.sql cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database; the first open, from whichever thread, creates it.
     */
    public void open() {
        // Locks on the class because each caller makes its own helper, so concurrent first opens
        // run one at a time.
        synchronized (BibleDatabase.class) {
            database = getWritableDatabase();
        }
    }

    Cursor query(String sql, String... args) {
        return database.rawQuery(sql, args);
    }

    private String queryString(String sql, String... args) {
        try (Cursor c = database.rawQuery(sql, args)) {
            // Returns null when there is no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public String getBookName(int bookId) {
        return queryString("SELECT nombre FROM libros WHERE _id = ?", String.valueOf(bookId));
    }

    String getBookNameByShortName(String shortName) {
        return queryString("SELECT nombre FROM libros WHERE abrev = ?", shortName);
    }

    /**
     * The short name of the book with this number, as written in "B:" links.
     */
    public String getShortBookName(int bookNumber) {
        return queryString("SELECT abrev FROM libros WHERE numero = ?", String.valueOf(bookNumber));
    }

    public int getBookIndex(int bookNumber) {
        // A book number with no row gives null, which makes parseInt throw NumberFormatException.
        return Integer.parseInt(queryString("SELECT _id FROM libros WHERE numero = ?", String.valueOf(bookNumber)));
    }

    public int getChapterCount(int bookIndex) {
        // COUNT always returns a row, giving 0 for an unknown book.
        return Integer.parseInt(queryString("SELECT COUNT(DISTINCT capitulo) FROM versiculos WHERE libro = ?", String.valueOf(bookIndex)));
    }

    public Cursor getChapters(int bookIndex) {
        // Exposes MIN(_id) as _id because cursor adapters need an _id column.
        return database.rawQuery("SELECT MIN(_id) AS _id, capitulo FROM versiculos WHERE libro = ? GROUP BY capitulo ORDER BY capitulo", new String[]{String.valueOf(bookIndex)});
    }

    public boolean isFavorite(String verseId) {
        return "1".equals(queryString("SELECT fav FROM versiculos WHERE _id = ?", verseId));
    }

    /**
     * Turns the favourite flag over and returns true when the verse is now a favourite.
     */
    public boolean toggleFavorite(String verseId) {
        // Flips 0 and 1 in a single statement, without reading the value first.
        database.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new Object[]{verseId});
        // Reads the flag back, so an unknown id gives false.
        return isFavorite(verseId);
    }

    /**
     * Stores a mark: 0 for none, 1 for the default mark colour, else the colour itself. True when
     * a verse was updated.
     */
    public boolean setMark(String verseId, int color) {
        ContentValues values = new ContentValues();
        values.put("mark", color);
        return database.update("versiculos", values, "_id = ?", new String[]{verseId}) > 0;
    }

    public String getNote(int verseId) {
        return queryString("SELECT notas FROM versiculos WHERE _id = ?", String.valueOf(verseId));
    }

    /**
     * Saves the note with its date; an empty note removes both.
     */
    public void setNote(int verseId, String note, String date) {
        ContentValues values = new ContentValues();
        // Stores null instead of "" so the provider's "notas IS NOT NULL" list drops the verse.
        values.put("notas", note.isEmpty() ? null : note);
        values.put("date", note.isEmpty() ? null : date);
        database.update("versiculos", values, "_id = ?", new String[]{String.valueOf(verseId)});
    }

    /**
     * The verse of the day: verse number, book id, chapter, book name, text without its link
     * markup and verse id.
     */
    public ArrayList<String> getTodayVerse() {
        ArrayList<String> verse = new ArrayList<>();
        int count = Integer.parseInt(queryString("SELECT COUNT(*) FROM versiculos"));
        if (count == 0) {
            return verse;
        }
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Picks the row at offset day % count. With 300 verses, day 310 gives offset 10, and the
        // same day picks the same verse every year.
        try (Cursor c = database.rawQuery("SELECT v.numero, v.libro, v.capitulo, l.nombre, v.texto, v._id FROM versiculos v JOIN libros l ON l._id = v.libro ORDER BY v._id LIMIT 1 OFFSET ?", new String[]{String.valueOf(day % count)})) {
            c.moveToFirst();
            for (int i = 0; i < 6; i++) {
                // Index 4 is the text, and Html.fromHtml strips its markup.
                verse.add(i == 4 ? Html.fromHtml(c.getString(i)).toString() : c.getString(i));
            }
        }
        return verse;
    }
}
