// Part of the RongCloud IM stand-in: the one process-wide, in-memory store of conversations,
// messages, unread counts and known user infos that RongIMClient, RongIM and the kit's fragments
// work on. There is no IM server: a private message sent by A to B lands at once in A's
// conversation with B (SEND) and in B's conversation with A (RECEIVE, unread). Observers hear of
// every change on the main looper.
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
import io.rong.imlib.model.UserInfo;

public final class MessageStore {
    private static final MessageStore instance = new MessageStore();

    /** One user's conversation with one target. */
    private static class Chat {
        final String owner;
        final Conversation.ConversationType type;
        final String targetId;
        final List<Message> messages = new ArrayList<>();
        int unread;

        Chat(String owner, Conversation.ConversationType type, String targetId) {
            this.owner = owner;
            this.type = type;
            this.targetId = targetId;
        }
    }

    private final Map<String, Chat> threads = new LinkedHashMap<>();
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
            // Only a private message is copied to its target here; a group or other message stays
            // in the sender's conversation alone, whereas the real service delivers it to the
            // other members.
            if (sent.getConversationType() == Conversation.ConversationType.PRIVATE && !sender.equals(sent.getTargetId())) {
                Message received = new Message(nextMessageId++, sent.getConversationType(), sender, sender,
                        sent.getContent(), Message.MessageDirection.RECEIVE);
                Chat other = thread(sent.getTargetId(), sent.getConversationType(), sender);
                other.messages.add(received);
                other.unread++;
            }
        }
        changed();
    }

    private Chat thread(String owner, Conversation.ConversationType type, String targetId) {
        String k = key(owner, type, targetId);
        Chat t = threads.get(k);
        if (t == null) {
            t = new Chat(owner, type, targetId);
            threads.put(k, t);
        }
        return t;
    }

    /**
     * The owner's conversations, the one with the newest message first; the sender's name is the
     * one known for the latest message's sender, or null.
     */
    public synchronized List<Conversation> conversations(String owner) {
        List<Conversation> list = new ArrayList<>();
        for (Chat t : threads.values()) {
            if (t.owner.equals(owner)) {
                Message latest = t.messages.get(t.messages.size() - 1);
                UserInfo sender = users.get(latest.getSenderUserId());
                list.add(new Conversation(t.type, t.targetId, latest, t.unread, sender == null ? null : sender.getName()));
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return b.getLatestMessage().getMessageId() - a.getLatestMessage().getMessageId();
            }
        });
        return list;
    }

    /** All messages of the owner's conversation, oldest first. */
    public synchronized List<Message> messages(String owner, Conversation.ConversationType type, String targetId) {
        Chat t = threads.get(key(owner, type, targetId));
        return t == null ? new ArrayList<Message>() : new ArrayList<>(t.messages);
    }

    public synchronized int totalUnread(String owner) {
        int total = 0;
        for (Chat t : threads.values()) {
            if (t.owner.equals(owner)) {
                total += t.unread;
            }
        }
        return total;
    }

    /** Marks the conversation read; observers hear of it only when it had something unread. */
    public void clearUnread(String owner, Conversation.ConversationType type, String targetId) {
        synchronized (this) {
            Chat t = threads.get(key(owner, type, targetId));
            if (t == null || t.unread == 0) {
                return;
            }
            t.unread = 0;
        }
        changed();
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

    /** Runs the observers there are when the main looper comes to it. */
    private void changed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final List<Runnable> list;
                synchronized (MessageStore.this) {
                    list = new ArrayList<>(observers);
                }
                for (Runnable observer : list) {
                    observer.run();
                }
            }
        });
    }
}
