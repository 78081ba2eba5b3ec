/*
 * Login screen that prefills name and password from the "user" preferences, checks that both are
 * non-empty and posts them to Web.login through Util.asynTask. The callback parses the "list"
 * entry of the result map as JSON. When its success value is the string "true", it stores the
 * parsed User, saves the credentials, the raw user JSON and a timestamp, starts the IM kit and
 * closes the screen. Otherwise it shows the server's message or a fixed toast.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.bean.User;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.Web;

import java.util.Date;
import java.util.Map;

public class UserLogin extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.name)
	private EditText name;
	@ViewInject(R.id.pwd)
	private EditText pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		ViewUtils.inject(this);
		top_title.setText("\ufffd\ufffd\u00bc");
		SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
		// A missing key gives null, and setText(null) shows empty text, so the fields start blank
		// on first use.
		name.setText(sp.getString("username", null));
		pwd.setText(sp.getString("password", null));

	}

	@OnClick({ R.id.top_back, R.id.login, R.id.to_zhuce })
	public void onclick(View view) {

		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;

		case R.id.login:
			// Values are trimmed here for the emptiness check and again in login(), so whitespace
			// alone counts as empty, and what is sent and saved has no surrounding whitespace.
			if (Util.isNull(name.getText().toString().trim())) {
				Util.Toast(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd");
			} else if (Util.isNull(pwd.getText().toString().trim())) {
				Util.Toast(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffd");
			} else {
				login();
			}
			break;
		case R.id.to_zhuce:

			Util.ToIntent(this, UserRegister.class);
			break;
		}
	}

	public void login() {
		RequestParams params = new RequestParams();
		params.put("username", name.getText().toString().trim());
		params.put("password", pwd.getText().toString().trim());
		Util.asynTask(this, "\ufffd\ufffd\u00bd\ufffd\u0421\ufffd\ufffd\ufffd", Web.login, params, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!Util.isNull(map.get("list"))) {

						try {

							Map<String, String> userMap = JsonUtil
									.getJosn(map.get("list"));
							// Compared as text with "true". If the success key is absent, equals
							// is called on null and throws; the catch below only prints the stack
							// trace, and no toast is shown.
							if(userMap.get("success").equals("true")){
								Util.setUser(JSON.parseObject(
										userMap.get("user"), User.class));

								SharedPreferences sp = getSharedPreferences(
										"user", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString("username", name.getText()
										.toString().trim());
								editor.putString("password", pwd.getText()
										.toString().trim());
								editor.putString("userMessage",
										userMap.get("user"));

								Date date = new Date();
								// Date.getTime() plus an empty string stores epoch milliseconds as
								// decimal text.
								editor.putString("time", date.getTime() + "");
								editor.commit();
								Util.Toast(UserLogin.this,userMap.get("message"));
								// Must follow Util.setUser above, since it reads the user back
								// through Util.getUser().
								Util.initImKit(Util.getUser().getFax(),
										UserLogin.this);
								finish();
							}else {
								Util.Toast(UserLogin.this, userMap.get("message"));
							}
							

						} catch (Exception e) {
							e.printStackTrace();

						}
					} else {
						// An empty "list" entry gets the same toast as a null result map in the
						// outer else.
						Util.Toast(UserLogin.this, "\ufffd\ufffd\u04e6\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd");
					}
				} else {
					Util.Toast(UserLogin.this, "\ufffd\ufffd\u04e6\ufffd\ufffd\u02b1\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01f7\ufffd\ufffd\ufffd\ufffd\ufffd");
				}

			}

			@Override
			public void onFinish() {

			}

			@Override
			public void error(Throwable throwable) {

			}
		});
	}
}
