package study.bible.forwomen;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the verse image screen.
 */
public class VerseTextView extends AppCompatTextView {
    /**
     * Layout inflation calls the two-argument constructor, so the view can be declared in XML.
     */
    public VerseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
