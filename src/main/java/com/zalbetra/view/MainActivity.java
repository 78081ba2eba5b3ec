/*
 * Hosts a sliding side menu and a bottom tab bar whose tabs swap fragments inside one content
 * container. onCreate shows either the logged-in user's name or the login/register area, depending
 * on Util.getUser(). It then adds the home fragment and gives it a Handler whose messages toggle
 * the menu. setCurrentFragment creates each fragment lazily, records it in map under its index,
 * hides every recorded fragment and shows the chosen one. The tab handler and the menu's home item
 * call it alongside changeColorAndDrawable, which highlights the matching tab, and the back key
 * goes through a two-press exit guarded by a two-second timer.
 */
package com.zalbetra.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbetra.ui.CircularImage;
import com.zalbetra.ui.SlidingMenu;
import com.zalbetra.utils.Util;
import com.zalbetra.view.course.CourseList;
import com.zalbetra.view.fragment.HomePageFragment;
import com.zalbetra.view.fragment.StudentsChatFragment;
import com.zalbetra.view.fragment.TopicFragment;
import com.zalbetra.view.fragment.UserCenterFragment;
import com.zalbetra.view.fragment.XueyouFragment;
import com.zalbetra.view.information.InformationListActivity;
import com.zalbetra.view.resources.ResourcesStoreList;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	private SlidingMenu mMenu;
	private Handler handler;
	private UserCenterFragment userCenterFragment;
	/**
	 * Reassigned to a new transaction at the start of each setCurrentFragment call and in
	 * onCreate, because a FragmentTransaction can be committed only once.
	 */
	private FragmentTransaction ftd;
	private HomePageFragment homePageFragment;
	@ViewInject(R.id.f_posting)
	private TextView f_posting;
	@ViewInject(R.id.home_page)
	private TextView home_page;
	@ViewInject(R.id.home_group)
	private TextView home_group;
	@ViewInject(R.id.ebusiness)
	private TextView ebusiness;
	@ViewInject(R.id.user_login_re)
	private RelativeLayout user_login_re;
	@ViewInject(R.id.user_message_lin)
	private LinearLayout user_message_lin;
	@ViewInject(R.id.user_name)
	private TextView user_name;
	@ViewInject(R.id.user_logo)
	private CircularImage user_logo;
	@ViewInject(R.id.convenience)
	private TextView convenience;

	private StudentsChatFragment studentsChatFragment;
	private TopicFragment topicFragment;
	private XueyouFragment xueyouFragment;
	/**
	 * Maps a tab index to a fragment that has already been added to the container. Entries stay
	 * attached and are only hidden or shown, so a fragment keeps its state across tab switches;
	 * onclick produces only the indices 0, 1, 3 and 4.
	 */
	private Map<Integer, Fragment> map = new HashMap<Integer, Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		ViewUtils.inject(this);

		// A null user means nobody is logged in, so the login/register area is shown in place of
		// the name area.
		if (Util.getUser() == null) {
			user_message_lin.setVisibility(View.GONE);
			user_login_re.setVisibility(View.VISIBLE);
		} else {
			user_message_lin.setVisibility(View.VISIBLE);
			user_login_re.setVisibility(View.GONE);
			user_name.setText(Util.getUser().getLoginName());
			// UserLogin makes the same call after a successful login, so the IM kit is started
			// both for a user restored at startup and for one who has just logged in.
			Util.initImKit(Util.getUser().getFax(), MainActivity.this);
		}

		home_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.toChatList(MainActivity.this);
			}
		});

		// Built in onCreate on the main thread, so handleMessage runs there; any message, whatever
		// its what value, toggles the menu.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MainActivity.this.mMenu.toggle();
			}
		};
		// The handler reads mMenu when a message arrives rather than when it is created, so
		// assigning the field after building the handler still works.
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);

		// The home fragment is added and committed here, so when setCurrentFragment(0) runs next,
		// homePageFragment is already non-null and case 0 adds nothing; that call only hides the
		// other fragments and shows the home page.
		ftd = getSupportFragmentManager().beginTransaction();
		homePageFragment = new HomePageFragment();
		homePageFragment.setHandler(handler);
		ftd.add(R.id.content_fragment, homePageFragment);
		ftd.commit();
		map.put(0, homePageFragment);
		setCurrentFragment(0);

	}

	/**
	 * index must be a key of map once the switch has run, i.e. 0 to 4, otherwise map.get(index) is
	 * null and show receives null. Example: the first call with 3 creates and adds topicFragment,
	 * hides every recorded fragment including it, then shows it, all in one commit.
	 */
	public void setCurrentFragment(int index) {
		ftd = getSupportFragmentManager().beginTransaction();

		switch (index) {
		case 0:
			if (homePageFragment == null) {
				homePageFragment = new HomePageFragment();
				homePageFragment.setHandler(handler);
				ftd.add(R.id.content_fragment, homePageFragment);
				map.put(0, homePageFragment);
			}
			break;
		case 1:
			if (userCenterFragment == null) {
				userCenterFragment = new UserCenterFragment();
				ftd.add(R.id.content_fragment, userCenterFragment);
				map.put(1, userCenterFragment);
			}
			break;
		case 2:
			if (studentsChatFragment == null) {
				studentsChatFragment = new StudentsChatFragment();
				ftd.add(R.id.content_fragment, studentsChatFragment);
				map.put(2, studentsChatFragment);
			}
			break;
		case 3:
			if (topicFragment == null) {
				topicFragment = new TopicFragment();
				ftd.add(R.id.content_fragment, topicFragment);
				map.put(3, topicFragment);
			}
			break;
		case 4:
			if (xueyouFragment == null) {
				xueyouFragment = new XueyouFragment();
				ftd.add(R.id.content_fragment, xueyouFragment);
				map.put(4, xueyouFragment);
			}
			break;

		default:
			break;
		}

		// The target is hidden along with the rest and then shown; operations in a transaction
		// apply in order, so the later show wins and only the target ends up visible.
		for (Integer key : map.keySet()) {
			ftd.hide(map.get(key));
		}

		ftd.show(map.get(index));
		ftd.commit();
	}

	/**
	 * Handles the side-menu items. Items that open another activity or return to the home tab also
	 * close the menu, while login, register and jx_fuwu leave it open.
	 */
	@OnClick({ R.id.zx_zhongxin, R.id.user_center_login,
			R.id.user_center_register, R.id.xt_shouye, R.id.kc_zhongxin,
			R.id.zy_zhongxin, R.id.xy_tongdao, R.id.jx_fuwu, R.id.xt_shezhi })
	public void leftOnClick(View view) {

		switch (view.getId()) {

		case R.id.zx_zhongxin:// 资讯中心
			Util.ToIntent(this, InformationListActivity.class);
			mMenu.closeMenu();
			break;
		case R.id.user_center_login:// 登录
			Util.ToIntent(this, UserLogin.class);
			break;
		case R.id.user_center_register:// 注册
			Util.ToIntent(this, UserRegister.class);
			break;
		case R.id.xt_shouye:// 系统首页
			setCurrentFragment(0);
			// This path bypasses onclick, so the bottom bar is re-highlighted here to match the
			// home fragment it now shows.
			changeColorAndDrawable(home_page, R.drawable.new_home_page_1);
			mMenu.closeMenu();
			break;
		case R.id.kc_zhongxin:// 课程中心
			mMenu.closeMenu();
			Util.ToIntent(this, CourseList.class);
			break;
		case R.id.zy_zhongxin:// 资源中心

			mMenu.closeMenu();
			Util.ToIntent(this, ResourcesStoreList.class);
			break;
		case R.id.xy_tongdao:// 校园通道
			mMenu.closeMenu();
			Util.ToIntent(this, CampusChannelList.class);
			break;
		case R.id.jx_fuwu:// 教学服务

			Util.Toast(this, "\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06b4\ufffd");
			break;
		case R.id.xt_shezhi:// 系统设置
			mMenu.closeMenu();
			Util.ToIntent(this, SettingActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Maps bottom tabs to fragment indices: home_page 0, ebusiness 1, convenience 3, f_posting 4.
	 * Any other id, such as home_group, falls to the default, keeps num at 0 and shows the home
	 * fragment without changing the highlight.
	 */
	@OnClick({ R.id.home_page, R.id.f_posting, R.id.convenience, R.id.ebusiness, R.id.home_group })
	public void onclick(View view) {
		int num = 0;
		switch (view.getId()) {
		case R.id.home_page:
			num = 0;
			changeColorAndDrawable(home_page, R.drawable.new_home_page_1);
			break;
		case R.id.ebusiness:
			num = 1;
			changeColorAndDrawable(ebusiness, R.drawable.home_my1);
			break;
		case R.id.f_posting:
			num = 4;
			changeColorAndDrawable(f_posting, R.drawable.new_xueyou_1);
			break;
		case R.id.convenience:
			num = 3;
			changeColorAndDrawable(convenience, R.drawable.new_home_group_1);
			break;

		default:
			break;
		}
		setCurrentFragment(num);
	}

	/**
	 * Resets all five tabs to new_bottom_zi1 with their unselected icons, then gives the passed
	 * tab new_bottom_zi2 and imageid. The reset must run first, or it would overwrite the
	 * selection whenever view is one of the five tabs.
	 */
	private void changeColorAndDrawable(TextView view, int imageid) {

		home_page.setTextColor(getResources()
				.getColor(R.color.new_bottom_zi1));
		chanegeDrawable(R.drawable.new_home_page, home_page);

		home_group.setTextColor(getResources().getColor(
				R.color.new_bottom_zi1));
		chanegeDrawable(R.drawable.home_xueliao, home_group);

		f_posting
				.setTextColor(getResources().getColor(R.color.new_bottom_zi1));
		chanegeDrawable(R.drawable.new_xueyou, f_posting);

		ebusiness
				.setTextColor(getResources().getColor(R.color.new_bottom_zi1));
		chanegeDrawable(R.drawable.home_my, ebusiness);

		convenience.setTextColor(getResources().getColor(
				R.color.new_bottom_zi1));
		chanegeDrawable(R.drawable.new_home_group, convenience);

		view.setTextColor(getResources().getColor(R.color.new_bottom_zi2));
		chanegeDrawable(imageid, view);
	}

	/**
	 * setCompoundDrawables draws using the drawable's own bounds, so they are set to its minimum
	 * size first; with the default empty bounds the icon would not appear.
	 */
	private void chanegeDrawable(int imageid, TextView view) {
		Drawable icon = getResources().getDrawable(imageid);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		view.setCompoundDrawables(null, icon, null, null); // 设置上图标
	}

	/**
	 * Returns false for every key, including back, without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private boolean isExit = false;

	/**
	 * The first press sets isExit and schedules a Timer that clears it after 2000 ms. A second
	 * press inside that window calls finish() and then System.exit(0), which ends the whole
	 * process. The flag is cleared from the timer's own thread and read on the UI thread.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "\ufffd\u0670\ufffd\u04bb\ufffd\ufffd\ufffd\u02f3\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel(); // ends the timer thread
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			finish();
			System.exit(0);
		}
	}
}
