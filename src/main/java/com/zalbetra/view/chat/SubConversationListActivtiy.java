/*
 * Shows the subconversationlist layout in a FragmentActivity, injects the title view with xUtils
 * and clears its text. Injection runs after setContentView so the title view can be found.
 */
package com.zalbetra.view.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalbetra.view.R;

public class SubConversationListActivtiy extends FragmentActivity {

	@ViewInject(R.id.top_title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.subconversationlist);
		ViewUtils.inject(this);
		title.setText("");


	}


}
