package com.lib.mediachooser.fragment;

/**
 * The chooser's images tab.
 */
public class BucketImageFragment extends BucketFragment {

	public BucketImageFragment() {
		super(true);
	}
}
