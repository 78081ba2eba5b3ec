/*
 * Settings screen whose only actions are going back and logging out. Logout clears the in-memory
 * user with Util.setUser(null) and writes null for the four keys UserLogin stores in the "user"
 * preferences, which removes them, so UserLogin no longer prefills its fields.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.utils.Util;

public class SettingActivity extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.name)
	private EditText name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		ViewUtils.inject(this);
		top_title.setText("\ufffd\ufffd\ufffd\ufffd");
	}

	@OnClick({ R.id.top_back, R.id.tuichu_login })
	public void onclick(View view) {

		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;

		// The screen stays open after logout; only the toast confirms it.
		case R.id.tuichu_login:
			Util.setUser(null);
			SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("username", null);
			editor.putString("password", null);
			editor.putString("userMessage", null);
			editor.putString("time", null);
			editor.commit();
			Toast.makeText(this, "\u05e2\ufffd\ufffd\u0279\ufffd", Toast.LENGTH_SHORT).show();

			break;

		}

	}
}
