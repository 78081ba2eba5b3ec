/*
 * Shows a PDF file from the root of external storage with PDFView and keeps a page counter up to
 * date. afterViews chooses the file: the last path segment of the intent's "url" extra, or
 * SAMPLE_FILE when Util.isNull is true for that extra. pageNumber follows every page change and is
 * returned from onRetainNonConfigurationInstance, so onCreate reopens the same page after a
 * configuration change.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.NonConfigurationInstance;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.utils.Util;

import java.io.File;

@ContentView(R.layout.activity_pdf)
public class PDFViewActivity extends Activity implements OnPageChangeListener {

    @ViewInject(R.id.pdfView)
    PDFView pdfView;
    @NonConfigurationInstance
    String pdfName = SAMPLE_FILE;

    @NonConfigurationInstance
    Integer pageNumber = 1;

    /**
     * 显示的pdf文件名
     */
    public static final String SAMPLE_FILE = "pdf.pdf";
    @ViewInject(R.id.top_title)
    private TextView top_title;
    @ViewInject(R.id.number)
    private TextView number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // the page shown before a configuration change such as a rotation
        if (getLastNonConfigurationInstance() != null)
            pageNumber = (Integer) getLastNonConfigurationInstance();
		afterViews();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return pageNumber;
    }

	public void afterViews() {
		if (Util.isNull(getIntent().getStringExtra("url"))) {
			display(pdfName, false);
		} else {

			// For a url of a/b/file.pdf, the split gives [a, b, file.pdf] and the last element,
			// file.pdf, is used, so only the name is kept and the file is looked up directly under
			// external storage.
			display(getIntent().getStringExtra("url").split("/")[getIntent()
					.getStringExtra("url").split("/").length - 1], false);
		}
	}

	@OnClick({ R.id.top_back })
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
	}

    /**
     * Both callers pass false for jumpToFirstPage, so a page restored in onCreate is kept. The
     * title comes from the intent's "title" extra whichever file is shown.
     */
    private void display(String assetFileName, boolean jumpToFirstPage) {
        if (jumpToFirstPage)
            pageNumber = 1;
        File file = new File(Environment.getExternalStorageDirectory(),
                assetFileName);
        top_title.setText(getIntent().getStringExtra("title"));
        pdfView.fromFile(file).defaultPage(pageNumber).onPageChange(this).load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the page PDFView reports so it can be handed back on the next configuration
        // change.
        pageNumber = page;
        // The first %s is filled with an empty string, so the text starts with a space, e.g. " 3 /
        // 12".
        number.setText(String.format("%s %s / %s", "",
                page, pageCount));
    }

    /**
     * equals is called on fileName, so the argument must not be null.
     */
    private boolean displaying(String fileName) {
        return fileName.equals(pdfName);
    }



}
