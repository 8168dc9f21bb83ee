// Stand-in for the Facebook Audience Network's AdOptionsView (the AdChoices icon): an empty view that keeps its settings and draws nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {

	private int iconColor;
	private boolean singleIcon;
	private int iconSizeDp;

	public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout) {
		super(context);
	}

	public void setIconColor(int color) {
		this.iconColor = color;
	}

	public void setSingleIcon(boolean singleIcon) {
		this.singleIcon = singleIcon;
	}

	public void setIconSizeDp(int sizeDp) {
		this.iconSizeDp = sizeDp;
	}
}
