/*
 * An empty class with no fields or methods.
 */
package com.zalbetra.utils;

public class MyDownloadHelper {
}
