/*
 * Lets the signed-in user edit their profile: the screen is filled from the cached user, a new
 * head image can come from the camera, the gallery or a crop result, and submitting chains up to
 * three network calls. The calls run in order: an optional image upload, then the profile update,
 * then a fresh login that replaces the cached user and closes the screen. One progress dialog is
 * shown on submit and stays up across this chain until a failure branch or the login's onFinish
 * hides it.
 */
package com.zalbetra.view.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dylan.common.media.scanner.MediaScanner;
import com.zalbetra.utils.LoadingProgress;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.User;
import com.zalbetra.ui.PhotoPopWindow;
import com.zalbetra.ui.RoundImageView;
import com.zalbetra.ui.SelectSexDialog;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.web.JsonUtil;
import com.zalbetra.web.SendRequest;
import com.zalbetra.web.Web;

import java.io.File;
import java.util.Map;

/**
 * ViewUtils.inject in onCreate reads this annotation to set the layout, so it must run before any
 * injected view field is touched.
 */
@ContentView(R.layout.activity_user_message)
public class UserMessageActivity extends Activity {

	// 头像
	@ViewInject(R.id.user_logo)
	private RoundImageView user_logo;
	// 专业
	@ViewInject(R.id.user_school)
	private TextView user_school;
	// 班级
	@ViewInject(R.id.user_class)
	private TextView user_class;
	// 顶部父布局
	@ViewInject(R.id.top_lin)
	private LinearLayout top_lin;
	// 昵称
	@ViewInject(R.id.mUploadUserInfoNick)
	private EditText mUploadUserInfoNick;
	// 邮箱
	@ViewInject(R.id.mUploadUserInfoEmail)
	private EditText mUploadUserInfoEmail;
	// 标题
	@ViewInject(R.id.top_title)
	private TextView top_title;
	private PhotoPopWindow mPhotoPopWindow;
	private static final int MODIFY_PHOTO = 0;// 修改照片
	private Bitmap mHeadIconBitmap;

	// 性別
	@ViewInject(R.id.mUploadUserInfoSex)
	private TextView mUploadUserInfoSex;
	private MediaScanner mMediaScanner;
	private String[] mSex = { "\ufffd\ufffd", "" };
	private int mSexIndex = 0;

	/**
	 * Set by the camera and gallery results in onActivityResult and read only by uploadUserImage.
	 */
	private File imageFile = null;
	/**
	 * Stored credentials, replayed by login() after a successful update to pull the server's new
	 * copy of the user.
	 */
	private String userlogin = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		top_title.setText("");
		mPhotoPopWindow = new PhotoPopWindow(this, top_lin);
		mMediaScanner = new MediaScanner(this, 0);

		// Reads the credentials that login() will later send; either may be null if nothing was
		// saved under the "user" preferences.
		SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
		userlogin = sp.getString("username", null);
		password = sp.getString("password", null);
		if (!Util.isNull(Util.getUser().getGender())) {
			// Only "0" and "1" set a tag on the gender view; updateUserInfo sends that tag's
			// string as the gender value.
			switch (Util.getUser().getGender()) {
			case "0":
				mUploadUserInfoSex.setText("");
				mUploadUserInfoSex.setTag(0);
				break;
			case "1":
				mUploadUserInfoSex.setText("\ufffd\ufffd");
				mUploadUserInfoSex.setTag(1);
				break;
			}
		}
		if (!Util.isNull(Util.getUser().getEmail())) {
			mUploadUserInfoEmail.setText(Util.getUser().getEmail());
		}
		if (!Util.isNull(Util.getUser().getSign())) {
			mUploadUserInfoNick.setText(Util.getUser().getSign());
		}
		if (!Util.isNull(Util.getUser().getGroupName())) {
			user_school.setText(Util.getUser().getGroupName());
		}
		if (!Util.isNull(Util.getUser().getPhoto())) {
			ImageLoader.getInstance().displayImage(Web.course_base + Util.getUser().getPhoto(), user_logo,
					Util.getDisplayImageOptions(R.drawable.community_image_head_ciycle), Util.getImageLoadingListener());
		}
	}

	@OnClick({ R.id.user_logo, R.id.mUploadUserInfoSex, R.id.update_password, R.id.mUploadUserInfoSubmitBtn, R.id.top_back })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_logo:// 头像
			mPhotoPopWindow.showPhotoWindow();
			break;
		case R.id.mUploadUserInfoSex:
			SelectSexDialog selectSexDialog = new SelectSexDialog(this, mUploadUserInfoSex);
			selectSexDialog.showSelectSex();
			break;
		case R.id.update_password:
			Util.ToIntent(this, UpdatePassWordActivity.class);
			break;
		case R.id.mUploadUserInfoSubmitBtn:
			LoadingProgress.showProgressDialog(this, "");
			// The choice depends on mHeadIconBitmap, which only a MODIFY_PHOTO result sets, but
			// the upload itself sends imageFile.
			if (mHeadIconBitmap != null) {
				uploadUserImage();
			} else {
				updateUserInfo();
			}
			break;
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored, so earlier choices stay in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case MODIFY_PHOTO:// 头像修改
				// The crop result carries the image as a Bitmap in the "data" extra; keeping it
				// non-null is what makes submit upload an image first.
				mHeadIconBitmap = (Bitmap) data.getParcelableExtra("data");
				user_logo.setImageBitmap(mHeadIconBitmap);
				break;
			case 1:// 拍照
				try {
					// The camera result carries no data, so the file comes from the popup that
					// started the capture.
					imageFile = mPhotoPopWindow.getPhotoFile();
					mMediaScanner.start(imageFile);
				} catch (Exception e) {
					Toast.makeText(this, "\ufffd\ufffd\ufffd\ufffd\u0377\ufffd\ufffd\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\u00b3\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:// 相册
				Uri uri = data.getData();
				// Stays true unless the media query yields a path, marking that the URI's own path
				// must be used instead.
				boolean isSDCard = true;
				Cursor cursor = getContentResolver().query(uri, null, null, null, null);
				if (cursor != null) {
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// A column index of -1 means the provider has no DATA column, for example a
					// non-media content URI; such URIs fall back to the encoded path below.
					if (cursor.moveToFirst() && column >= 0) {
						isSDCard = false;
						imageFile = new File(cursor.getString(column));
					}
					cursor.close();
				}
				if (isSDCard) {// 无法查询时直接使用 URI 中的路径
					imageFile = new File(uri.getEncodedPath());
				}
				// Only an existing file is handed to the media scanner; otherwise imageFile keeps
				// the missing path and the user is told.
				if (imageFile.exists()) {
					mMediaScanner.start(imageFile);
				} else {
					Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void uploadUserImage() {
		SendRequest.uploadUserImage(imageFile, Util.getUser().getUserId(), new MyIAsynTask() {
			@Override
			public void updateUI(Map<String, String> map) {
				Util.Toast(UserMessageActivity.this, "");
			}

			@Override
			public void onFinish() {
				// The profile update runs in onFinish, not updateUI, so it still follows once the
				// upload call completes.
				updateUserInfo();
			}

			@Override
			public void error(Throwable throwable) {

			}

		});
	}

	/**
	 * 修改用户信息
	 */
	private void updateUserInfo() {
		// Reads the gender tag, nickname and email at call time, so values edited during the
		// upload are the ones sent.
		SendRequest.updateUserInfo(this, Util.getUser().getUserId(), mUploadUserInfoSex.getTag().toString(), mUploadUserInfoNick.getText().toString()
				.trim(), mUploadUserInfoEmail.getText().toString().trim(), new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					try {
						Map<String, String> josn = JsonUtil.getJosn(map.get("list"));
						// On success the progress dialog is left up on purpose, since login()
						// hides it in its own onFinish.
						if (josn.get("status").equals("success")) {
							// 重新登录以刷新用户信息
							login();
						} else {
							LoadingProgress.hideProgressDialog();
							Util.Toast(UserMessageActivity.this, josn.get("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A malformed or partial response lands here; the dialog is hidden but no
						// message is shown.
						LoadingProgress.hideProgressDialog();
					}
				} else {
					LoadingProgress.hideProgressDialog();
					Util.Toast(UserMessageActivity.this, "");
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

	/**
	 * Logs in again with the stored credentials so the cached user reflects what the server now
	 * holds.
	 */
	public void login() {
		RequestParams params = new RequestParams();
		params.put("username", userlogin);
		params.put("password", password);// 密码
		Util.asynTask(this, Web.login, params, new MyIAsynTask() {

			@Override
			public void updateUI(Map<String, String> map) {
				if (map != null) {
					if (!Util.isNull(map.get("list"))) {
						try {
							Map<String, String> userMap = JsonUtil.getJosn(map.get("list"));
							if (userMap.get("success").equals("true")) {
								// Replaces the cached user that onCreate and updateUserInfo read,
								// then starts the IM kit with the refreshed fax field before the
								// screen closes.
								Util.setUser(JSON.parseObject(userMap.get("user"), User.class));
								Util.Toast(UserMessageActivity.this, "");
								Util.initImKit(Util.getUser().getFax(), UserMessageActivity.this);
								finish();
							} else {
								Util.Toast(UserMessageActivity.this, userMap.get("message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Util.Toast(UserMessageActivity.this, "");
					}
				} else {
					Util.Toast(UserMessageActivity.this, "");
				}
			}

			@Override
			public void onFinish() {
				// The one place the dialog opened on submit is hidden on the success path,
				// whatever the login outcome.
				LoadingProgress.hideProgressDialog();
			}

			@Override
			public void error(Throwable throwable) {
			}
		});
	}

}
