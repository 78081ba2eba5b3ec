/*
 * The parent's circular clip is shrunk by overriding getRadius, so the rings fit inside the view.
 * onDraw then strokes each ring around the clipped image. Both methods read the same thickness and
 * colors, and a transparent color means that ring is left out.
 */
package com.zalbetra.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.zalbetra.view.R;

/**
 * Round avatar with up to two border rings: border_outside_color outside, border_inside_color
 * inside, each border_thickness wide (no border by default).
 */
public class RoundImageView extends CircularImage {
	private int thickness;
	private int insideColor;
	private int outsideColor;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attr ids in ascending order, as obtainStyledAttributes requires
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { R.attr.border_thickness,
				R.attr.border_inside_color, R.attr.border_outside_color });
		thickness = a.getDimensionPixelSize(0, 0);
		insideColor = a.getColor(1, Color.TRANSPARENT);
		outsideColor = a.getColor(2, Color.TRANSPARENT);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected float getRadius() {
		int rings = (insideColor != Color.TRANSPARENT ? 1 : 0) + (outsideColor != Color.TRANSPARENT ? 1 : 0);
		// Example: a 100x100 view with thickness 4 and both colors set gives a base radius of 50
		// and 2 rings, so the image radius is 42.
		return super.getRadius() - rings * thickness;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With a zero thickness no ring is drawn, and the radius equals the parent's.
		if (thickness <= 0) {
			return;
		}
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// A stroke is centred on its circle, so r is the ring's midline. With the example numbers,
		// the inner ring at 44 spans 42 to 46 and the outer ring at 48 spans 46 to 50.
		float r = getRadius() + thickness / 2f;
		paint.setStrokeWidth(thickness);
		if (insideColor != Color.TRANSPARENT) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, r, paint);
			r += thickness;
		}
		if (outsideColor != Color.TRANSPARENT) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, r, paint);
		}
	}
}
