package io.rong.imkit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the IM service's conversation screen: shows the conversation's title, its
 * kind (private or group) and the id it is with; no messages.
 */
public class ConversationActivity extends Activity {

	public static final String TYPE = "type";
	public static final String TARGET_ID = "targetId";
	public static final String TITLE = "title";

	private TextView title;
	private TextView target;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		title = new TextView(this);
		title.setTextSize(20);
		target = new TextView(this);
		layout.addView(title);
		layout.addView(target);
		setContentView(layout);
		title.setText(getIntent().getStringExtra(TITLE));
		target.setText(getIntent().getStringExtra(TYPE) + " " + getIntent().getStringExtra(TARGET_ID));
	}
}
