/*
 * A SimpleCursorAdapter that passes every constructor argument through unchanged; callers such as
 * ChapterPickerDialog override getView themselves.
 */
package study.bible.forwomen;

import android.content.Context;
import android.database.Cursor;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;

public class VerseCursorAdapter extends SimpleCursorAdapter implements Filterable {

	public VerseCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

}
