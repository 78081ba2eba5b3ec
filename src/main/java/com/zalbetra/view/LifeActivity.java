/*
 * Shows the profile of the user held in Util, with the avatar loaded from the server; with no user
 * it starts the login screen and closes itself.
 */
package com.zalbetra.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.User;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.utils.Util;
import com.zalbetra.web.Web;

/**
 * "My home": the logged-in user's own page (avatar, names, group, sign, email). Without a login
 * it hands on to the login screen.
 */
@ContentView(R.layout.life_fragment)
public class LifeActivity extends Activity {
	@ViewInject(R.id.user_logo)
	private CircularImage user_logo;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.real_name)
	private TextView real_name;
	@ViewInject(R.id.user_school)
	private TextView user_school;
	@ViewInject(R.id.description)
	private TextView description;
	@ViewInject(R.id.user_email)
	private TextView user_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the @ViewInject fields from the layout; every field use below depends on this
		// having run first.
		ViewUtils.inject(this);
		User user = Util.getUser();
		if (user == null) {
			Util.ToIntent(this, UserLogin.class);
			// Closing here keeps an empty profile from staying behind the login screen, and the
			// return stops the null user from being read below.
			finish();
			return;
		}
		user_name.setText(user.getLoginName());
		real_name.setText(user.getRealName());
		user_school.setText(user.getGroupName());
		description.setText(user.getSign());
		user_email.setText(user.getEmail());
		// The photo value is appended to Web.course_base, so it has to be a path relative to that
		// base.
		ImageLoader.getInstance().displayImage(Web.course_base + user.getPhoto(), user_logo,
				Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle), Util.getImageLoadingListener());
	}

	@OnClick(R.id.top_back)
	public void onclick(View v) {
		finish();
	}
}
