// Stand-in for the RongCloud IM SDK's RongIMClient: a messaging and sign-in client over the
// process-wide in-memory MessageStore (there is no IM server on this machine).
//
// Token form: the app's server (the replacement server in stubs/) issues IM tokens as
// "rong-<userId>", e.g. "rong-12". connect("rong-12", cb) makes user 12 the connected user and
// answers cb.onSuccess("12"); any other token (null, "", "rong-", "default", ...) answers
// cb.onTokenIncorrect() and leaves the connection as it was.
//
// Every call works for the connected user; before the first connect the queries answer
// onError(ErrorCode.NOT_CONNECTED) and a send is dropped. All callbacks run on the main looper;
// the store itself changes at once, when the call is made.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
    private static final String TOKEN_PREFIX = "rong-";
    private static final RongIMClient instance = new RongIMClient();
    private volatile String currentUserId;

    public enum ErrorCode {
        /**
         * This is the only error code here; the real SDK's enum has many.
         */
        NOT_CONNECTED
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void connect(String token, final ConnectCallback callback) {
        if (token == null || !token.startsWith(TOKEN_PREFIX) || token.length() == TOKEN_PREFIX.length()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        final String userId = token.substring(TOKEN_PREFIX.length());
        instance.currentUserId = userId;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(userId);
            }
        });
    }

    /** The connected user's id, or null before the first successful connect. */
    public String getCurrentUserId() {
        return currentUserId;
    }

    /**
     * Sends content from the connected user to targetId. The kit's send listener (RongIM) sees the
     * message first and may change it or drop it (returning null). pushContent and pushData are
     * for an offline push, which this machine has not. callback (may be null) gets the message id;
     * no caller asks for resultCallback, which is left unanswered.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            ResultCallback<Message> resultCallback) {
        String userId = currentUserId;
        if (userId == null) {
            return;
        }
        Message message = new Message(MessageStore.get().nextMessageId(), type, targetId, userId, content,
                Message.MessageDirection.SEND);
        final Message sent = RongIM.getInstance().beforeSend(message);
        if (sent == null) {
            return;
        }
        MessageStore.get().add(sent);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(sent.getMessageId());
                }
                RongIM.getInstance().afterSent(sent);
            }
        });
    }

    /** The newest count messages of the conversation, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        String userId = currentUserId;
        List<Message> latest = null;
        if (userId != null) {
            List<Message> all = MessageStore.get().messages(userId, type, targetId);
            latest = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && latest.size() < count; i--) {
                latest.add(all.get(i));
            }
        }
        answer(callback, latest);
    }

    /** The connected user's conversations, the one with the newest message first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        String userId = currentUserId;
        answer(callback, userId == null ? null : MessageStore.get().conversations(userId));
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        String userId = currentUserId;
        answer(callback, userId == null ? null : MessageStore.get().totalUnread(userId));
    }

    /** Answers result, or NOT_CONNECTED for a null one (no user connected). */
    private static <T> void answer(final ResultCallback<T> callback, final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onError(ErrorCode.NOT_CONNECTED);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
