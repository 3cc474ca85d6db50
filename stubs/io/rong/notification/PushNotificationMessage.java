// Stand-in for the RongCloud IM SDK's PushNotificationMessage: the data of an offline push
// notification.
package io.rong.notification;

public class PushNotificationMessage {
    private String pushData;

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }
}
