// Stand-in for the RongCloud IM SDK's MessageContent: the body of a message. It can carry the
// sender's UserInfo (see RongIM.setMessageAttachedUserInfo).
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
