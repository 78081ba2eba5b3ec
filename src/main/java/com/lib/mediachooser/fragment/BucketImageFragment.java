package com.lib.mediachooser.fragment;

import android.net.Uri;
import android.provider.MediaStore;

import com.lib.mediachooser.MediaChooserConstants;

/**
 * The chooser's images tab.
 */
public class BucketImageFragment extends BucketFragment {

	@Override
	protected Uri getContentUri() {
		return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected String getAction() {
		return "lNc_imageSelectedAction";
	}

	@Override
	protected int getLimit() {
		return MediaChooserConstants.selectionImageLimit;
	}
}
