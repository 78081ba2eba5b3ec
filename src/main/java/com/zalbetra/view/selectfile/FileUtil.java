/*
 * Formats byte counts for the file picker's rows.
 */
package com.zalbetra.view.selectfile;

import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * 格式化文件大小: bytes as "512 B", "1.2 KB", "3.4 MB" or "1.1 GB".
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = size / 1024.0;
		int unit = 0;
		// The unit index stops at TB, so larger sizes are shown as thousands of TB.
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return new DecimalFormat("0.0").format(value) + " " + units[unit];
	}
}
