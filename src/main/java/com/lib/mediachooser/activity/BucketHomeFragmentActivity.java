/*
 * Hosts a media chooser screen that shows a bucket fragment for images, videos or both, chosen by
 * MediaChooserConstants.fileType. onCreate adds the first fragment, and the two tab labels call
 * setCurrentFragment. That method creates the other fragment the first time it is needed, then
 * hides every fragment in map and shows the requested one. Once added, a fragment is afterwards
 * only hidden or shown, never re-added.
 */
package com.lib.mediachooser.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.learnncode.mediachooser.R;
import com.lib.mediachooser.MediaChooserConstants;
import com.lib.mediachooser.fragment.BucketImageFragment;
import com.lib.mediachooser.fragment.BucketVideoFragment;

import java.util.HashMap;
import java.util.Map;

public class BucketHomeFragmentActivity extends FragmentActivity
{
	private LinearLayout frag_lin;
	private BucketImageFragment bucketImageFragment;
	private BucketVideoFragment bucketVideoFragment;

	private FragmentTransaction ftd;

	private TextView tupian_text, shipin_text;

	private RelativeLayout mHeaderBar;
	private TextView mFooterBarDone, mFooterBarCancel;

	/**
	 * Key 0 holds the image fragment and key 1 the video fragment, and only after each has been
	 * added to the container.
	 */
	private Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_media_chooser);

		frag_lin = (LinearLayout) findViewById(R.id.frag_lin);
		tupian_text = (TextView) findViewById(R.id.tupian_text);
		shipin_text = (TextView) findViewById(R.id.shipin_text);
		// Each tab recolors itself as selected and the other tab as unselected before switching
		// fragments.
		tupian_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tupian_text.setTextColor(getResources().getColor(
						R.color.new_bottom_zi2));
				shipin_text.setTextColor(getResources().getColor(
						R.color.resolution_txt));
				setCurrentFragment(0);
			}
		});
		shipin_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shipin_text.setTextColor(getResources().getColor(
						R.color.new_bottom_zi2));
				tupian_text.setTextColor(getResources().getColor(
						R.color.resolution_txt));
				setCurrentFragment(1);
			}
		});
		// initialize views
		mHeaderBar = (RelativeLayout) findViewById(R.id.headerbar);
		mFooterBarDone = (TextView) findViewById(R.id.footerbar_add_text);
		mFooterBarCancel = (TextView) findViewById(R.id.footerbar_cancel_text);
		// Only the Cancel footer stays visible, and it simply finishes the activity.
		mHeaderBar.setVisibility(View.GONE);
		mFooterBarDone.setVisibility(View.GONE);
		// change text
		mFooterBarCancel.setText(MediaChooserConstants.footerBarCancelString);
		mFooterBarCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// With "image" or "video" (case-insensitive), the tab row is hidden so only that kind can
		// be shown. Any other value shows the tabs and starts on images. The fragment is stored in
		// map before setCurrentFragment runs, so its null check skips adding it a second time.
		if (MediaChooserConstants.fileType.equalsIgnoreCase("image")) {
			frag_lin.setVisibility(View.GONE);
			ftd = getSupportFragmentManager().beginTransaction();
			bucketImageFragment = new BucketImageFragment();
			ftd.add(R.id.content_fragment, bucketImageFragment);
			ftd.commit();
			map.put(0, bucketImageFragment);
			setCurrentFragment(0);
		} else if (MediaChooserConstants.fileType.equalsIgnoreCase("video")) {
			frag_lin.setVisibility(View.GONE);
			ftd = getSupportFragmentManager().beginTransaction();
			bucketVideoFragment = new BucketVideoFragment();
			ftd.add(R.id.content_fragment, bucketVideoFragment);
			ftd.commit();
			map.put(1, bucketVideoFragment);
			setCurrentFragment(1);
		} else {
			frag_lin.setVisibility(View.VISIBLE);
			ftd = getSupportFragmentManager().beginTransaction();
			bucketImageFragment = new BucketImageFragment();
			ftd.add(R.id.content_fragment, bucketImageFragment);
			ftd.commit();
			map.put(0, bucketImageFragment);
			setCurrentFragment(0);
		}

	}

	/**
	 * Pass 0 for images or 1 for videos, matching the map keys.
	 */
	public void setCurrentFragment(int i) {

		// A new transaction is needed on each call because every earlier one has already been
		// committed.
		ftd = getSupportFragmentManager().beginTransaction();
		switch (i) {
		case 0:

			if (bucketImageFragment == null) {
				bucketImageFragment = new BucketImageFragment();
				ftd.add(R.id.content_fragment, bucketImageFragment);
				map.put(0, bucketImageFragment);
			}
			break;
		case 1:
			if (bucketVideoFragment == null) {
				bucketVideoFragment = new BucketVideoFragment();
				ftd.add(R.id.content_fragment, bucketVideoFragment);
				map.put(1, bucketVideoFragment);
			}
			break;
		default:
			break;
		}
		// This hides every known fragment, including the target, and the show below then makes the
		// target visible within the same transaction. For example, switching to 1 while both exist
		// hides 0 and 1, then shows 1.
		for (Integer key : map.keySet()) {
			ftd.hide(map.get(key));
		}

		ftd.show(map.get(i));

		ftd.commit();
	}

}
