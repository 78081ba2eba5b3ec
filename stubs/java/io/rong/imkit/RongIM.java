package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;

/**
 * Plain stand-in for the IM service (no server, no messages): connect succeeds at once for a
 * non-empty token (the token stands for the user id), a chat opens ConversationActivity naming
 * the conversation, and the conversation list opens the app's own screen for
 * rong://package/conversationlist.
 */
public class RongIM {

	private static RongIM instance;
	private static OnReceiveUnreadCountChangedListener unreadCountListener;

	public static void init(Context context) {
		instance = new RongIM();
	}

	public static RongIM getInstance() {
		if (instance == null) {
			instance = new RongIM();
		}
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token != null && token.length() > 0) {
			callback.onSuccess(token);
		} else {
			callback.onError("empty token");
		}
	}

	public static void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener) {
		unreadCountListener = listener;
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, "private", targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, "group", targetGroupId, title);
	}

	public void startConversationList(Context context) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName() + "/conversationlist")));
	}

	private static void startConversation(Context context, String type, String targetId, String title) {
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra(ConversationActivity.TYPE, type);
		intent.putExtra(ConversationActivity.TARGET_ID, targetId);
		intent.putExtra(ConversationActivity.TITLE, title);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}
}
