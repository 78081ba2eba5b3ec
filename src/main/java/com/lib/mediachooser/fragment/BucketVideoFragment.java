package com.lib.mediachooser.fragment;

/**
 * The chooser's videos tab.
 */
public class BucketVideoFragment extends BucketFragment {

	public BucketVideoFragment() {
		super(false);
	}
}
