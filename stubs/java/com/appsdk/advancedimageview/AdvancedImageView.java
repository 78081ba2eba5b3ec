package com.appsdk.advancedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the carousel library's AdvancedImageView (working replacement): a plain
 * ImageView; the images are loaded into it by Universal Image Loader.
 */
public class AdvancedImageView extends ImageView {

	public AdvancedImageView(Context context) {
		super(context);
	}

	public AdvancedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
