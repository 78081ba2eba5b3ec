package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * Plain stand-in for the PDF view: load() opens the file with Android's PdfRenderer where it can,
 * shows the default page and reports it with the page count; a file it cannot open is reported
 * as page 1 of 1 and shows nothing. No paging, zoom or scrolling.
 */
public class PDFView extends ImageView {

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {

		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener listener) {
			onPageChangeListener = listener;
			return this;
		}

		public void load() {
			int page = 1;
			int count = 1;
			try {
				PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
				try {
					count = Math.max(1, renderer.getPageCount());
					page = Math.max(1, Math.min(count, defaultPage));
					PdfRenderer.Page shown = renderer.openPage(page - 1);
					Bitmap bitmap = Bitmap.createBitmap(shown.getWidth() * 2, shown.getHeight() * 2, Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(Color.WHITE);
					shown.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					shown.close();
					setImageBitmap(bitmap);
				} finally {
					renderer.close();
				}
			} catch (Exception e) {
				// not a PDF that can be opened here
			} catch (LinkageError e) {
				// no PDF renderer on this platform
			}
			if (onPageChangeListener != null) {
				onPageChangeListener.onPageChanged(page, count);
			}
		}
	}
}
