package io.rong.imlib;

import io.rong.notification.PushNotificationMessage;

/**
 * Plain stand-in for the IM service's client: its listener and callback types. The push listener
 * is kept, but no push message ever arrives.
 */
public class RongIMClient {

	private static OnReceivePushMessageListener pushMessageListener;

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		pushMessageListener = listener;
	}

	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(String message);
	}
}
