package com.lib.mediachooser.fragment;

import android.net.Uri;
import android.provider.MediaStore;

import com.lib.mediachooser.MediaChooserConstants;

/**
 * The chooser's videos tab.
 */
public class BucketVideoFragment extends BucketFragment {

	@Override
	protected Uri getContentUri() {
		return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected String getAction() {
		return "lNc_videoSelectedAction";
	}

	@Override
	protected int getLimit() {
		return MediaChooserConstants.selectionVideoLimit;
	}
}
