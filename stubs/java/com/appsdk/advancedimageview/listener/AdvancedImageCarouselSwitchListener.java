package com.appsdk.advancedimageview.listener;

/**
 * Stand-in for the carousel library's switch listener (working replacement): told the position
 * an AdvancedImageCarousel has switched to.
 */
public interface AdvancedImageCarouselSwitchListener {

	void onImageSwitch(int position);
}
