// Part of the RongCloud IM stand-in: the one process-wide, in-memory store of conversations,
// messages, unread counts and known user infos that RongIMClient, RongIM and the kit's fragments
// work on. There is no IM server: a private message sent by A to B lands at once in A's
// conversation with B (SEND) and in B's conversation with A (RECEIVE, unread, waiting to be handed
// to the receive listener when B connects). Observers hear of every change on the main looper.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public final class MessageStore {
    private static final MessageStore instance = new MessageStore();

    /** One user's conversation with one target. */
    private static class Chat {
        final List<Message> messages = new ArrayList<>();
        int unread;
    }

    /** A received message not yet handed to the receiver's receive listener. */
    private static class Pending {
        final String owner;
        final Message message;

        Pending(String owner, Message message) {
            this.owner = owner;
            this.message = message;
        }
    }

    private final Map<String, Chat> threads = new LinkedHashMap<>();
    private final List<Pending> pending = new ArrayList<>();
    private final Map<String, UserInfo> users = new HashMap<>();
    private final List<Runnable> observers = new ArrayList<>();
    private int nextMessageId = 1;

    private MessageStore() {
    }

    public static MessageStore get() {
        return instance;
    }

    private static String key(String owner, Conversation.ConversationType type, String targetId) {
        return owner + "\n" + type.name() + "\n" + targetId;
    }

    public synchronized int nextMessageId() {
        return nextMessageId++;
    }

    /**
     * Stores a message sent by its sender: in the sender's conversation and, for a private
     * message to someone else, as a received, unread message in the target's conversation with
     * the sender.
     */
    public void add(Message sent) {
        synchronized (this) {
            String sender = sent.getSenderUserId();
            thread(sender, sent.getConversationType(), sent.getTargetId()).messages.add(sent);
            if (sent.getConversationType() == Conversation.ConversationType.PRIVATE && !sender.equals(sent.getTargetId())) {
                Message received = new Message(nextMessageId++, sent.getConversationType(), sender, sender,
                        sent.getContent(), Message.MessageDirection.RECEIVE);
                Chat other = thread(sent.getTargetId(), sent.getConversationType(), sender);
                other.messages.add(received);
                other.unread++;
                pending.add(new Pending(sent.getTargetId(), received));
            }
        }
        changed();
    }

    private Chat thread(String owner, Conversation.ConversationType type, String targetId) {
        String k = key(owner, type, targetId);
        Chat t = threads.get(k);
        if (t == null) {
            t = new Chat();
            threads.put(k, t);
        }
        return t;
    }

    /** The owner's conversations, the one with the newest message first. */
    public synchronized List<Conversation> conversations(String owner) {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Chat> e : threads.entrySet()) {
            String[] parts = e.getKey().split("\n", 3);
            if (!parts[0].equals(owner) || e.getValue().messages.isEmpty()) {
                continue;
            }
            Chat t = e.getValue();
            Message latest = t.messages.get(t.messages.size() - 1);
            list.add(new Conversation(Conversation.ConversationType.valueOf(parts[1]), parts[2], latest, t.unread,
                    nameOf(latest.getSenderUserId(), latest.getContent())));
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId();
            }
        });
        return list;
    }

    private String nameOf(String userId, MessageContent content) {
        UserInfo info = users.get(userId);
        if (info == null && content.getUserInfo() != null && userId.equals(content.getUserInfo().getUserId())) {
            info = content.getUserInfo();
        }
        return info == null ? null : info.getName();
    }

    /** All messages of the owner's conversation, oldest first. */
    public synchronized List<Message> messages(String owner, Conversation.ConversationType type, String targetId) {
        Chat t = threads.get(key(owner, type, targetId));
        return t == null ? new ArrayList<Message>() : new ArrayList<>(t.messages);
    }

    public synchronized int totalUnread(String owner) {
        int total = 0;
        for (Map.Entry<String, Chat> e : threads.entrySet()) {
            if (e.getKey().startsWith(owner + "\n")) {
                total += e.getValue().unread;
            }
        }
        return total;
    }

    /** Marks the conversation read; false when it had nothing unread. */
    public boolean clearUnread(String owner, Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Chat t = threads.get(key(owner, type, targetId));
            if (t == null || t.unread == 0) {
                return false;
            }
            t.unread = 0;
        }
        changed();
        return true;
    }

    /** Removes the conversation and its messages from the owner's list; false when there was none. */
    public boolean remove(String owner, Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            if (threads.remove(key(owner, type, targetId)) == null) {
                return false;
            }
        }
        changed();
        return true;
    }

    /** Takes the owner's received messages not yet handed to a receive listener, oldest first. */
    public synchronized List<Message> takeUndelivered(String owner) {
        List<Message> list = new ArrayList<>();
        for (int i = 0; i < pending.size(); i++) {
            if (pending.get(i).owner.equals(owner)) {
                list.add(pending.remove(i).message);
                i--;
            }
        }
        return list;
    }

    /** Keeps (or replaces) a user's info; observers hear of it so that shown names follow. */
    public void putUserInfo(UserInfo info) {
        synchronized (this) {
            users.put(info.getUserId(), info);
        }
        changed();
    }

    public synchronized UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    public synchronized void addObserver(Runnable observer) {
        observers.add(observer);
    }

    public synchronized void removeObserver(Runnable observer) {
        observers.remove(observer);
    }

    private void changed() {
        final List<Runnable> list;
        synchronized (this) {
            list = new ArrayList<>(observers);
        }
        Handler handler = new Handler(Looper.getMainLooper());
        for (final Runnable observer : list) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (MessageStore.this) {
                        if (!observers.contains(observer)) {
                            return;
                        }
                    }
                    observer.run();
                }
            });
        }
    }
}
