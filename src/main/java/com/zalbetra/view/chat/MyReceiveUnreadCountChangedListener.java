/*
 * Receives RongIM callbacks whenever the unread message count rises and ignores them, since
 * onMessageIncreased has an empty body.
 */
package com.zalbetra.view.chat;

import io.rong.imkit.RongIM;

public class MyReceiveUnreadCountChangedListener implements RongIM.OnReceiveUnreadCountChangedListener {


    /**
     * 未读消息数增加时的回调。
     * @param count 未读数。
     */
    @Override
    public void onMessageIncreased(int count) {
    }


}
