package com.appsdk.advancedimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appsdk.advancedimageview.listener.AdvancedImageCarouselSwitchListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the carousel library's AdvancedImageCarousel (working replacement): pages of
 * images loaded from URLs by Universal Image Loader, one shown at a time with a row of dots;
 * it switches to the next page every interval and on a swipe, and tells the switch listener.
 */
public class AdvancedImageCarousel extends FrameLayout {

	private final List<ImageView> pages = new ArrayList<ImageView>();
	private final LinearLayout dots;
	private final GestureDetector gestures;
	private int defaultImage;
	private int loadingImage;
	private int errorImage;
	private int dotFocus;
	private int dotNormal;
	private float aspectRatio;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	private int intervalTime = 3000;
	private int position;
	private AdvancedImageCarouselSwitchListener switchListener;

	private final Runnable autoSwitch = new Runnable() {
		@Override
		public void run() {
			switchTo(position + 1);
		}
	};

	public AdvancedImageCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
		dots = new LinearLayout(context);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					switchTo(position + (velocityX < 0 ? 1 : -1));
				}
				return true;
			}
		});
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void setErrorImage(int resId) {
		errorImage = resId;
	}

	/** Width divided by height; the height follows the measured width. */
	public void setAspectRatio(float ratio) {
		aspectRatio = ratio;
		requestLayout();
	}

	public void setDotFocus(int resId) {
		dotFocus = resId;
	}

	public void setDotNormal(int resId) {
		dotNormal = resId;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public void setIntervalTime(int ms) {
		intervalTime = ms;
	}

	public void setDotViewMargin(int left, int top, int right, int bottom) {
		LayoutParams params = (LayoutParams) dots.getLayoutParams();
		params.setMargins(left, top, right, bottom);
		dots.setLayoutParams(params);
	}

	public void setOnCarouselSwitchListener(AdvancedImageCarouselSwitchListener listener) {
		switchListener = listener;
	}

	/** Appends a page showing the image at url. */
	public void addCarouselViewByUrl(String url) {
		AdvancedImageView page = new AdvancedImageView(getContext());
		page.setScaleType(scaleType);
		page.setVisibility(GONE);
		pages.add(page);
		addView(page, indexOfChild(dots), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(errorImage).cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().displayImage(url, page, options);
	}

	public int getPosition() {
		return position;
	}

	/** Rebuilds the dots for the pages added so far, shows the current page and starts switching. */
	public void refreshLayout() {
		dots.removeAllViews();
		int gap = (int) (4 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(gap, 0, gap, 0);
			dots.addView(dot, params);
		}
		show(pages.isEmpty() ? 0 : Math.min(position, pages.size() - 1));
	}

	private void switchTo(int index) {
		if (pages.isEmpty()) {
			return;
		}
		show((index + pages.size()) % pages.size());
		if (switchListener != null) {
			switchListener.onImageSwitch(position);
		}
	}

	private void show(int index) {
		position = index;
		for (int i = 0; i < pages.size(); i++) {
			pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
			if (i < dots.getChildCount()) {
				((ImageView) dots.getChildAt(i)).setImageResource(i == index ? dotFocus : dotNormal);
			}
		}
		removeCallbacks(autoSwitch);
		if (pages.size() > 1 && intervalTime > 0) {
			postDelayed(autoSwitch, intervalTime);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (pages.size() > 1 && intervalTime > 0) {
			removeCallbacks(autoSwitch);
			postDelayed(autoSwitch, intervalTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(autoSwitch);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
