/*
 * Shows the chapters of one book in a grid, from a cursor on a connection that stays open while
 * the screen lives. Tapping a chapter saves its number under "last" plus the book name and opens
 * HeardWhich with the book, chapter, chapter count and name. onResume reloads that saved number
 * and redraws the grid, so the marked cell follows the chapter opened most recently.
 */
package study.bible.forwomen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * The chapters of a book (extras Book, BookName) as a grid, the last read one marked each time
 * the screen comes back; a tap opens the reading screen at that chapter.
 */
public class ChaptersActivity extends BaseActivity {
    /**
     * Shared helpers; the same instance is used across the app.
     */
    private final AppHelper appHelper = AppHelper.INSTANCE;
    private BibleDatabase db;
    private GridView grid;
    /**
     * The text of the last opened chapter, compared as a string with each cell's text; null marks
     * no cell.
     */
    private String lastChapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.earnestly_scorpions);
        appHelper.applyWindowStyle(this, getWindow());
        // With no "Book" extra, book 1 is shown.
        final int book = getIntent().getIntExtra("Book", 1);
        final String bookName = getIntent().getStringExtra("BookName");
        AnalyticsTracker.INSTANCE.logScreen(this, "Chapters");

        TextView gridHeader = findViewById(R.id.gridHeader);
        gridHeader.setText(bookName);
        gridHeader.setTextSize(32);
        gridHeader.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        db = new BibleDatabase(this);
        db.open();
        // Counted once here and sent with every tap as ChapQuant.
        final int chapterCount = db.getChapterCount(book);
        grid = findViewById(R.id.uassyriaJonathanListing);
        // The chapter cursor stays in use by the adapter, which is why the database is closed only
        // in onDestroy.
        grid.setAdapter(new VerseCursorAdapter(this, R.layout.thereof_apparel, db.getChapters(book), new String[]{"capitulo"}, new int[]{R.id.capitulo_name}, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = super.getView(position, convertView, parent);
                TextView cellText = cell.findViewById(R.id.capitulo_name);
                // Each cell's look is recomputed on every draw, so recycled cells lose any earlier
                // mark.
                boolean last = cellText.getText().toString().equals(lastChapter);
                cellText.setBackground(ContextCompat.getDrawable(ChaptersActivity.this, last ? R.drawable.circle_text_dark : R.drawable.circle_text));
                cellText.setTextColor(ContextCompat.getColor(ChaptersActivity.this, last ? android.R.color.white : R.color.colorBlack));
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String chapter = ((TextView) view.findViewById(R.id.capitulo_name)).getText().toString();
            // The key is "last" plus the book name, so each book remembers its own chapter; it is
            // saved before the reading screen opens.
            appHelper.getPreferences(this).edit().putString("last" + bookName, chapter).apply();
            Intent intent = new Intent(this, HeardWhich.class);
            intent.putExtra("Book", book);
            // The cell text is the chapter number, so it parses as an int.
            intent.putExtra("Chap", Integer.parseInt(chapter));
            intent.putExtra("ChapQuant", chapterCount);
            intent.putExtra("BookName", bookName);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so grid is set. The value reflects any chapter saved while
        // the user was away.
        lastChapter = appHelper.getPreferences(this).getString("last" + getIntent().getStringExtra("BookName"), null);
        // Forces every visible cell through getView again, so the new mark shows without reloading
        // the cursor.
        grid.invalidateViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here ends the connection that the grid's cursor depends on.
        db.close();
    }
}
