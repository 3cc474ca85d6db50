// Stand-in for the RongCloud IM kit's RongIM: the kit's entry point over RongIMClient (see the
// token form there). It keeps what the app sets (user-info provider, location provider, send
// listener, conversation behaviour listener) and starts, from the caller's Activity, the app's
// conversation screen the way the kit does: an Intent with ACTION_VIEW and the data Uri
//     rong://<package>/conversation/<type>?targetId=<id>&title=<title>
// e.g. rong://com.tornerio.paoke/conversation/private?targetId=12&title=Li, where <package> is
// the context's application package and <type> is ConversationType.getName(). The manifest
// gives the conversation Activity an intent-filter for it (scheme "rong", host the package,
// pathPrefix "/conversation/").
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

public class RongIM {
    private static final RongIM instance = new RongIM();
    private static volatile UserInfoProvider userInfoProvider;
    // ids the provider answered null for; it is not asked again until it is set anew
    private static final Set<String> askedUserIds = new HashSet<>();
    private static volatile LocationProvider locationProvider;
    private static volatile ConversationBehaviorListener conversationBehaviorListener;
    private volatile OnSendMessageListener sendMessageListener;

    public interface UserInfoProvider {
        /** The user's info, or null when it is not known yet (refreshUserInfoCache can add it later). */
        UserInfo getUserInfo(String userId);
    }

    /** No send is refused by the store, so onSent always gets null for the error code. */
    public enum SentMessageErrorCode {
    }

    public interface OnSendMessageListener {
        /** Sees each outgoing message before it is stored; returns the message to send, or null to drop it. */
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    public interface LocationProvider {
        interface LocationCallback {
            void onSuccess(LocationMessage message);
        }

        /** Called by the conversation screen's location button; the callback's onSuccess sends the location. */
        void onStartLocation(Context context, LocationCallback callback);
    }

    public interface ConversationBehaviorListener {
        /** A tap on a message in the conversation screen; true when the app handled it. */
        boolean onMessageClick(Context context, View view, Message message);
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return instance;
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /** The client once a user is connected, null before. */
    public RongIMClient getRongIMClient() {
        RongIMClient client = RongIMClient.getInstance();
        return client.getCurrentUserId() == null ? null : client;
    }

    /**
     * @param isCacheUserInfo the app asks for true: the infos the provider answers are kept, and it
     *                        is not asked again for them
     */
    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        // isCacheUserInfo is ignored here, so answered infos are always kept in the store, while
        // the real kit keeps none when it is false.
        userInfoProvider = provider;
        synchronized (askedUserIds) {
            askedUserIds.clear();
        }
    }

    public static void setLocationProvider(LocationProvider provider) {
        locationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return locationProvider;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        conversationBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return conversationBehaviorListener;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    /**
     * Outgoing messages would carry the sender's UserInfo so that receivers learn the sender's name;
     * here every user shares the one store of user infos, so there is nothing to carry.
     */
    public void setMessageAttachedUserInfo(boolean attached) {
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        MessageStore.get().putUserInfo(userInfo);
    }

    /**
     * The known info of a user: the cache first, then the provider; null when neither knows it. A
     * provider that answered null for an id is not asked for it again (it answers later through
     * refreshUserInfoCache).
     */
    public UserInfo getUserInfo(String userId) {
        UserInfo info = MessageStore.get().getUserInfo(userId);
        UserInfoProvider provider = userInfoProvider;
        if (info != null || provider == null) {
            return info;
        }
        synchronized (askedUserIds) {
            if (askedUserIds.contains(userId)) {
                return null;
            }
        }
        info = provider.getUserInfo(userId);
        if (info == null) {
            synchronized (askedUserIds) {
                askedUserIds.add(userId);
            }
        } else {
            MessageStore.get().putUserInfo(info);
        }
        return info;
    }

    /** Run by RongIMClient.sendMessage on each outgoing message before it is stored. */
    public Message beforeSend(Message message) {
        OnSendMessageListener listener = sendMessageListener;
        return listener == null ? message : listener.onSend(message);
    }

    /** Run by RongIMClient.sendMessage, on the main looper, once the message is stored. */
    public void afterSent(Message message) {
        OnSendMessageListener listener = sendMessageListener;
        if (listener != null) {
            listener.onSent(message, null);
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        context.startActivity(intent);
    }
}
