package com.byl.datepicker.wheelview;

/**
 * Stand-in for the wheel picker's OnWheelScrollListener (working replacement): told when the
 * user starts and stops turning a WheelView.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
