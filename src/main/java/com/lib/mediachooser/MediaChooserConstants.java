package com.lib.mediachooser;

/**
 * Settings of the media chooser, set through MediaChooser before it opens.
 */
public class MediaChooserConstants {
	/** "image" or "video" shows that tab alone; anything else shows both */
	public static String fileType = "all";
	public static String footerBarCancelString = "Cancel";
	/** how many images / videos may still be picked */
	public static int selectionImageLimit = Integer.MAX_VALUE;
	public static int selectionVideoLimit = Integer.MAX_VALUE;
	/** whether the done button shows how many items are picked */
	public static boolean showSelectedNum = true;
}
