/*
 * Lets the logged-in user change their password. A click on submit reads and trims the three
 * fields, rejects empty, unchanged or mismatched input with a toast, and then sends the user id,
 * new password and old password through SendRequest.userPwdUpdate. Its callback parses the
 * response, shows a toast and closes the screen on success.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;

import java.util.Map;

@ContentView(R.layout.fragment_password)
public class UpdatePassWordActivity extends Activity {

	@ViewInject(R.id.top_back)
	private ImageView back;
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.update_password_submit)
	private TextView update_password;
	@ViewInject(R.id.user_old_pwd)
	private EditText oldPwd;
	@ViewInject(R.id.user_new_pwd)
	private EditText newPwd;
	@ViewInject(R.id.user_new_pwd2)
	private EditText newPwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("");
	}

	@OnClick({ R.id.top_back, R.id.update_password_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.update_password_submit:
			// Trimming means a field holding only spaces counts as empty.
			String oldPassword = oldPwd.getText().toString().trim();
			String newPassword = newPwd.getText().toString().trim();
			String newPassword2 = newPwd2.getText().toString().trim();
			if ("".equals(oldPassword) || oldPassword == null) {
				Util.Toast(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				return;
			}
			if ("".equals(newPassword) || newPassword == null) {
				Util.Toast(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
				return;
			}
			// The new password must differ from the old one and match the confirmation; the first
			// check that fails shows a toast and stops the submission.
			if (oldPassword.equals(newPassword)) {
				Util.Toast(this,
						"");
				return;
			} else if (!newPassword.equals(newPassword2)) {
				Util.Toast(this,
						"");
				return;
			}
			// The new password is passed before the old one.
			SendRequest.userPwdUpdate(this, Util.getUser().getUserId(),
					newPassword, oldPassword, new MyIAsynTask() {

						@Override
						public void updateUI(Map<String, String> map) {
							if (map != null) {
								try {
									// On success the activity finishes; otherwise the server's
									// "msg" is shown, and any parse exception is caught and
									// reported with a toast.
									Map<String, String> josn = JsonUtil
											.getJosn(map.get(""));
									if (josn.get("").equals("")) {
										Util.Toast(UpdatePassWordActivity.this,
												"");
										finish();
									} else {
										Util.Toast(UpdatePassWordActivity.this,
												josn.get("msg"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									Util.Toast(UpdatePassWordActivity.this,
											"");
								}
							} else {
								Util.Toast(UpdatePassWordActivity.this,
										"");
							}
						}

						@Override
						public void onFinish() {

						}

						@Override
						public void error(Throwable t) {

						}
					});
			break;
		default:
			break;
		}
	}

}
