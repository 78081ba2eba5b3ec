package com.zalbetra.view;

import io.rong.imkit.RongIM;

import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalbetra.bean.User;
import com.zalbetra.utils.Util;

/**
 * Starts the image loader and the IM, and restores the login that UserLogin saved in the prefs
 * "user" under "userMessage". MainActivity connects the IM for a restored user.
 */
public class LeopardApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		RongIM.init(this);
		String userMessage = getSharedPreferences("user", Context.MODE_PRIVATE).getString("userMessage", null);
		if (!Util.isNull(userMessage)) {
			Util.setUser(JSON.parseObject(userMessage, User.class));
		}
	}
}
