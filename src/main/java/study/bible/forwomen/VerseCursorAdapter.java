package study.bible.forwomen;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

public class VerseCursorAdapter extends SimpleCursorAdapter implements Filterable {

	public VerseCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}
	
	@Override
	public void bindView(View v, Context context, Cursor c) {
		super.bindView(v, context, c);
		// The cast requires each row layout's root to be a RelativeLayout; any other root type
		// throws ClassCastException here.
		RelativeLayout inflate = (RelativeLayout) v;
		
	}

}
