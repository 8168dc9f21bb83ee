// Stand-in for the Google Mobile Ads SDK's native-ad MediaView: a plain FrameLayout that keeps what it is given; it draws no media.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;

public class MediaView extends FrameLayout {

	private MediaContent mediaContent;
	private ImageView.ScaleType scaleType;

	public MediaView(Context context) {
		super(context);
	}

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMediaContent(MediaContent mediaContent) {
		this.mediaContent = mediaContent;
	}

	public void setImageScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
}
