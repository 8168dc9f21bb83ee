/*
 * Serves read-only cursors over the Bible database by content URI. The matcher turns each path
 * into a code from 0 to 6, and codes 0 to 5 index the QUERIES array directly. The book lists are
 * split by binding the last_nt_book string, while the verse list appends the loader's own
 * selection. Only the list cursors in the default branch carry a notification URI, so only those
 * lists reload when that URI is notified.
 */
package study.bible.forwomen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only lists for the loaders: the books (all, old and new testament, split at
 * last_nt_book), the favourite, colour-marked and annotated verses, and the verses of a chapter.
 */
public class BibleProvider extends ContentProvider {

    /**
     * Every URI below shares this authority, so it has to match the provider's declared authority.
     */
    private static final String AUTHORITY = "study.bible.forwomen.provider";
    public static final Uri ALL_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books");
    public static final Uri OLD_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books/old");
    public static final Uri NEW_BOOKS_URI = Uri.parse("content://" + AUTHORITY + "/books/new");
    public static final Uri FAVORITES_URI = Uri.parse("content://" + AUTHORITY + "/favorites");
    public static final Uri HIGHLIGHTED_URI = Uri.parse("content://" + AUTHORITY + "/highlighted");
    public static final Uri NOTES_URI = Uri.parse("content://" + AUTHORITY + "/notes");
    /** The verses matching the loader's selection, such as one chapter's. */
    public static final Uri VERSES_URI = Uri.parse("content://" + AUTHORITY + "/verses");

    /**
     * Ends in "WHERE ", so each use must append a condition.
     */
    private static final String VERSE_COLUMNS = "SELECT _id, texto, numero, capitulo, libro, mark, bis, notas, date FROM versiculos WHERE ";
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The order must match the paths array below: entry i answers match code i. "verses" (code 6)
     * has no entry and is handled separately.
     */
    private static final String[] QUERIES = {
            "SELECT _id, nombre FROM libros ORDER BY _id",
            "SELECT _id, nombre FROM libros WHERE _id <= ? ORDER BY _id",
            "SELECT _id, nombre FROM libros WHERE _id > ? ORDER BY _id",
            VERSE_COLUMNS + "fav = 1 ORDER BY _id",
            VERSE_COLUMNS + "mark != 0 ORDER BY _id",
            VERSE_COLUMNS + "notas IS NOT NULL ORDER BY _id",
    };

    static {
        // The array index becomes the match code, such as "favorites" matching 3.
        String[] paths = {"books", "books/old", "books/new", "favorites", "highlighted", "notes", "verses"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(AUTHORITY, paths[i], i);
        }
    }

    private BibleDatabase db;

    @Override
    public boolean onCreate() {
        // One connection is opened for the provider's lifetime and reused by every query.
        db = new BibleDatabase(getContext());
        db.open();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unknown paths give UriMatcher.NO_MATCH, which is -1.
        int match = MATCHER.match(uri);
        switch (match) {
            case 1:
            case 2:
                // The boundary is the only argument: with a value of 10, ids 1 to 10 form the old
                // list (code 1) and 11 onward the new list (code 2).
                return db.query(QUERIES[match], getContext().getString(R.string.last_nt_book));
            case 6:
                // The caller's selection follows the WHERE in VERSE_COLUMNS, and its arguments are
                // bound; the rows are ordered by verse number.
                return db.query(VERSE_COLUMNS + selection + " ORDER BY numero", selectionArgs);
            default:
                // A changed note reloads the notes list.
                Cursor cursor = db.query(QUERIES[match]);
                // Codes 0, 3, 4 and 5 reach this branch, so all four lists, not just notes, follow
                // their URI.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Changes go through BibleDatabase directly; this provider only reads.
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
