// Stand-in for the RongCloud IM SDK's PushNotificationMessage: the data of an offline push
// notification. This machine has no push service, so nothing of it is kept.
package io.rong.notification;

public class PushNotificationMessage {
    /**
     * The SDK's class returns this value from getPushData.
     */
    public void setPushData(String pushData) {
    }
}
