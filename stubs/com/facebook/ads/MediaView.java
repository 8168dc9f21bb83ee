// Stand-in for the Facebook Audience Network's MediaView: a plain FrameLayout that layouts can inflate; it draws no media.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void destroy() {
		removeAllViews();
	}
}
