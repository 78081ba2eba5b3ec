package io.rong.notification;

/**
 * Plain stand-in for the IM service's push message type: nothing sends push messages here.
 */
public class PushNotificationMessage {
}
