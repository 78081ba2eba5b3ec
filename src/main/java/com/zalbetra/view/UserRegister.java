/*
 * Registration screen: the user picks teacher or student, fills in name, password and email
 * fields, and chooses a school and then a class from drop-down popups. The school list is fetched
 * from the server once and then cached. Picking a school parses that school's children into the
 * class list, so a class can only be chosen after a school. On register, the fields are checked in
 * order and the first failure shows a toast and stops. If every check passes, the form is posted,
 * and a successful reply stores the returned user and closes the screen.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.zalbetra.adapter.DropDownAdapter;
import com.zalbetra.bean.Classes;
import com.zalbetra.bean.School;
import com.zalbetra.bean.User;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserRegister extends Activity {
	@ViewInject(R.id.top_title)
	private TextView top_title;
	@ViewInject(R.id.teacher)
	private TextView teacher;
	@ViewInject(R.id.student)
	private TextView student;
	@ViewInject(R.id.login_name)
	private EditText login_name;
	@ViewInject(R.id.real_name)
	private EditText real_name;
	@ViewInject(R.id.login_pwd)
	private EditText login_pwd;
	@ViewInject(R.id.qr_pwd)
	private EditText qr_pwd;
	/* 电子邮箱 */
	@ViewInject(R.id.user_email)
	private EditText user_email;
	@ViewInject(R.id.school)
	private TextView school;
	@ViewInject(R.id.classes)
	private TextView classes;
	/**
	 * These are the ids sent with the form. They are set only through popup selections, and
	 * classid is reset to empty whenever a new school is picked.
	 */
	private String schoolid;
	private String classid;
	/**
	 * The lists form index-aligned pairs: schoolString.get(i) is the display name of
	 * schools.get(i), and the same holds for classString and classList, so one popup position
	 * gives both the label and the bean.
	 */
	private List<School> schools = new ArrayList<School>();
	private List<Classes> classList = new ArrayList<Classes>();
	/**
	 * Holds the popup currently shown so the item listener can dismiss it; it is replaced on every
	 * call to showSelectNumberDialog.
	 */
	private PopupWindow popupWindow;
	private DropDownAdapter adapter;
	private List<String> schoolString = new ArrayList<String>();
	private List<String> classString = new ArrayList<String>();
	/**
	 * 注册的角色，默认为老师，true：老师，false：学生
	 */
	private boolean role = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		ViewUtils.inject(this);

		top_title.setText("");
	}

	@OnClick({ R.id.top_back, R.id.teacher, R.id.student, R.id.register,
			R.id.school, R.id.classes, R.id.to_login })
	public void onclick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		case R.id.school:
			// The first tap loads the schools, and the load callback opens the popup; later taps
			// reuse the cached list without a network call.
			if (schools == null || schools.size() <= 0) {
				getSchoolAndClass();
			} else {
				showSelectNumberDialog(school, schoolString, 1);
			}
			break;
		case R.id.classes:
			// Before a school is chosen, classString is empty, so this opens an empty popup.
			showSelectNumberDialog(classes, classString, 2);
			break;
		case R.id.teacher:
			// A role of true is sent as userType 1 and false as 0.
			role = true;
			Util.chanegeDrawableLeft(this, R.drawable.register_select,teacher);
			Util.chanegeDrawableLeft(this, R.drawable.register_select_1,student);
			break;
		case R.id.student:
			role = false;
			Util.chanegeDrawableLeft(this, R.drawable.register_select,student);
			Util.chanegeDrawableLeft(this, R.drawable.register_select_1,teacher);
			break;
		case R.id.register:
			// Checks run in this order and return on the first failure, so only one toast is shown
			// per tap.
			if (Util.isNull(login_name.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			if (Util.isNull(real_name.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			if (Util.isNull(login_pwd.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			if (Util.isNull(qr_pwd.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			if (Util.isNull(user_email.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			if (Util.isNull(school.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			if (Util.isNull(classes.getText().toString())) {
				Util.Toast(this, "");
				return;
			}
			// A login name for which isChineseName returns true is rejected.
			if (Util.isChineseName(login_name.getText().toString().trim())) {
				Util.Toast(this,"");
				return;
			}
			// Both passwords are compared after trimming, so "abc " and "abc" count as equal.
			if (!login_pwd.getText().toString().trim()
					.equals(qr_pwd.getText().toString().trim())) {
				Util.Toast(this, "");
				return;
			}
			if (!Util.checkEmail(user_email.getText().toString().trim())) {
				Util.Toast(this, "");
				return;
			}
			userRegister();
			break;
		case R.id.to_login:
			Util.ToIntent(this, UserLogin.class);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 显示选择框
	 * 
	 * @param types
	 * @param list
	 * @param state
	 */
	private void showSelectNumberDialog(final TextView types,
			final List<String> list, final int state) {
		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		// 去滚动条
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		// 注册监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A state of 1 is the school popup and 2 is the class popup.
				if (state == 1) {
					// Picking a school rebuilds the class choices from its children JSON and
					// clears any earlier class, so the register check on the classes text forces a
					// fresh class pick.
					classString.clear();
					classList = JSONArray.parseArray(schools.get(position)
							.getChildren(), Classes.class);
					for (int i = 0; i < classList.size(); i++) {
						classString.add(classList.get(i).getName());
					}
					classes.setText("");
					classid = "";
					schoolid = schools.get(position).getId();
				} else {
					classid = classList.get(position).getId();
				}
				types.setText(list.get(position));
				popupWindow.dismiss();
			}
		});

		// 适配器
		adapter = new DropDownAdapter(UserRegister.this, list);
		lv.setAdapter(adapter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The popup is 4 px narrower than its anchor view and one sixth of the screen height, e.g.
		// 320 px on a 1920 px tall display; showAsDropDown below shifts it 2 px right and 5 px up.
		popupWindow = new PopupWindow(lv, types.getWidth() - 4,
				dm.heightPixels / 6);
		popupWindow.setOutsideTouchable(true);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it, and focusable lets it take the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		// 设置位置
		popupWindow.showAsDropDown(types, 2, -5);

	}

	/**
	 * 获取学院和班级列表
	 */
	private void getSchoolAndClass() {
		Util.asynTask(this, "", Web.registeDepartment,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						// A null reply or an empty list leaves schools empty, so the next tap on
						// school retries the fetch.
						if (map == null || Util.isNull(map.get("list"))) {
							return;
						}
						schools = JSONArray
								.parseArray(map.get("list"), School.class);
						schoolString.clear();
						for (int i = 0; i < schools.size(); i++) {
							schoolString.add(schools.get(i).getName());
						}
						showSelectNumberDialog(school, schoolString, 1);
					}

					@Override
					public void onFinish() {
					}

					@Override
					public void error(Throwable throwable) {
					}
				});
	}

	/**
	 * 用户注册
	 */
	private void userRegister() {
		RequestParams params = new RequestParams();
		params.put("loginName", login_name.getText().toString().trim());
		// Only realName goes through Util.toUTF; the other fields are sent as typed, after
		// trimming.
		params.put("realName",
				Util.toUTF(real_name.getText().toString().trim()));
		params.put("password", login_pwd.getText().toString().trim());
		params.put("", qr_pwd.getText().toString().trim());
		params.put("email", user_email.getText().toString().trim());
		params.put("userType", role ? 1 : 0);
		params.put("web", schoolid);
		params.put("groupId", classid);
		Util.asynTask(this, "", Web.registe, params,
				new MyIAsynTask() {

					@Override
					public void updateUI(Map<String, String> map) {
						if (map == null) {
							Util.Toast(UserRegister.this, "");
							return;
						}
						if (Util.isNull(map.get("list"))) {
							Util.Toast(UserRegister.this, "");
							return;
						}
						try {
							// The "list" entry holds a JSON object read for its success, message
							// and user keys. A parse failure or a missing success key throws, is
							// only printed, and leaves the screen open with no toast.
							Map<String, String> result = JsonUtil.getJosn(map
									.get("list"));
							if (result.get("success").equals("true")) {
								Util.setUser(JSON.parseObject(
										result.get("user"), User.class));
								Util.Toast(UserRegister.this,
										result.get("message"));
								// The user is stored before finishing, so later screens can read
								// it through Util.
								finish();
							} else {
								Util.Toast(UserRegister.this,
										result.get("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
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
