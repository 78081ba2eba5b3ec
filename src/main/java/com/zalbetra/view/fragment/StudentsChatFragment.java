/*
 * Inflates the chat tab and sends its one button to Util's conversation-list screen; the fragment
 * keeps no state of its own.
 */
package com.zalbetra.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;

/**
 * The chat tab: opens the IM conversation list.
 */
public class StudentsChatFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.students_chat_fragment, container, false);
		// Injecting against the inflated view binds the @OnClick below to the button inside this
		// layout.
		ViewUtils.inject(this, v);
		return v;
	}

	@OnClick(R.id.to_chat)
	public void onclick(View v) {
		Util.toChatList(getActivity());
	}
}
