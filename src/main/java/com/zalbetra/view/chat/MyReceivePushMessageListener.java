package com.zalbetra.view.chat;

import io.rong.imlib.RongIMClient;
import io.rong.notification.PushNotificationMessage;

public class MyReceivePushMessageListener implements RongIMClient.OnReceivePushMessageListener {

    /**
     * 收到 push 消息后，选择是否屏蔽原有 push 的方法。
     * @param pushNotificationMessage push 消息 。
     * @return 返回 true 为屏蔽原 push， 返回 false 为不屏蔽原有 push 。
     */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        return false;
    }
}
