package com.joanzapata.pdfview.listener;

/**
 * Plain stand-in for PDFView's page listener: told the page shown (from 1) and the page count.
 */
public interface OnPageChangeListener {

	void onPageChanged(int page, int pageCount);
}
