package com.zalbetra.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cropped to the largest circle that fits the view. Works with
 * setImageResource, setImageBitmap and Universal Image Loader, since it clips whatever drawable
 * is set.
 */
public class CircularImage extends ImageView {
	private Path clip = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/**
	 * Radius of the circle the image is clipped to.
	 */
	protected float getRadius() {
		return Math.min(getWidth(), getHeight()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, getRadius(), Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
