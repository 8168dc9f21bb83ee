/*
 * Sends taps on verse-reference links in a TextView to the reading screen. On a finger lift it
 * maps the touch to a text offset and reads the URLSpan there. It then parses book, chapter and
 * verse, looks the book up in BibleDatabase, stores the chapter as the last one read and starts
 * HeardWhich.
 */
package study.bible.forwomen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Taps on links starting with "B" open HeardWhich at the referenced verse; every other
 * event goes to LinkMovementMethod.
 */
public class BibleLinkMovementMethod extends LinkMovementMethod {
    private final AppHelper appHelper = AppHelper.INSTANCE;

    private static BibleLinkMovementMethod instance;

    /**
     * Created lazily on the first call; the null check has no locking.
     */
    public static BibleLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new BibleLinkMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        final Context context = BibleApplication.getAppContext();
        SharedPreferences preferences = appHelper.getPreferences(context);
        final BibleDatabase db = new BibleDatabase(context);

        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates. For example, a tap at y=120 with 20 px of top padding and 300 px
            // scrolled lands on layout y=400.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-width range at the offset finds the spans that cover that character; only the
            // first one is used.
            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            if (link.length != 0) {
                String span =  link[0].getURL();
                // Links de referência bíblica: "B...:<livro> <capítulo>:<versículo>[-<fim>]"
                if(span.startsWith("B")){
                    // For the URL "B:12 3:16-18", book[1] is "12", chapterNumber is 3 and
                    // verseNumber is 16. A URL with no space, or with no colon in either part,
                    // throws here.
                    String[] spanArray = span.split(" ");
                    String[] book = spanArray[0].split(":");
                    String[] verse = spanArray[1].split(":");

                    final int chapterNumber = Integer.parseInt(verse[0]);
                    final int verseNumber = Integer.parseInt(verse[1].split("-")[0]);
                    // Opened only for a "B" link tap, and closed once its book is read.
                    db.open();
                    final String shortBookName = db.getShortBookName(Integer.parseInt(book[1]));
                    final String bookName = appHelper.getBookName(shortBookName, appHelper.getLanguage(context));
                    final int bookIndex = db.getBookIndex(Integer.parseInt(book[1]));
                    final int chapterQuant = db.getChapterCount(bookIndex);
                    db.close();

                    SharedPreferences.Editor editor = preferences.edit();
                    // This is the same "last"+bookName key that ChapterPickerDialog reads to
                    // highlight and scroll to the last chapter.
                    editor.putString("last"+bookName, String.valueOf(chapterNumber));
                    editor.putInt("lastBook", bookIndex);
                    editor.apply();

                    Intent intent = new Intent(context, HeardWhich.class);
                    // The context is the application's, not an Activity, so Android needs this
                    // flag to start HeardWhich.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("Book", bookIndex);
                    intent.putExtra("Chap", chapterNumber);
                    intent.putExtra("Ver", verseNumber);
                    intent.putExtra("ChapQuant", chapterQuant);
                    intent.putExtra("BookName", bookName);
                    context.startActivity(intent);

                    // Returning true consumes the lift, so LinkMovementMethod does not also act on
                    // the span.
                    return true;
                }
            }


        }

        // Non-lift events, and lifts outside a "B" link, get the default link handling.
        return super.onTouchEvent(widget, buffer, event);
    }

}
