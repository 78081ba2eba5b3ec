/*
 * Static setters write into the shared MediaChooserConstants fields. BucketFragment reads the
 * limits on every pick and reads showSelectedNum each time it refreshes the done button.
 */
package com.lib.mediachooser;

/**
 * Sets up the media chooser (BucketHomeFragmentActivity) before it is started.
 */
public class MediaChooser {

	/**
	 * "all" matches neither "image" nor "video", so both tabs show.
	 */
	public static void showImageVideoTab() {
		MediaChooserConstants.fileType = "all";
	}

	public static void setSelectionImageLimit(int limit) {
		MediaChooserConstants.selectionImageLimit = limit;
	}

	public static void setSelectionVideoLimit(int limit) {
		MediaChooserConstants.selectionVideoLimit = limit;
	}

	public static void showSelectedNum(boolean show) {
		MediaChooserConstants.showSelectedNum = show;
	}
}
