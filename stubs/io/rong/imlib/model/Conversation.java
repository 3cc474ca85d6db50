// Stand-in for the RongCloud IM SDK's Conversation: one user's conversation with a target, as
// RongIMClient.getConversationList reports it (a snapshot of the store).
package io.rong.imlib.model;

public class Conversation {
    private final ConversationType conversationType;
    private final String targetId;
    private final Message latestMessage;
    private final int unreadMessageCount;
    private final String senderUserName;

    /**
     * Only four conversation types are here; the SDK's enum has more, such as CHATROOM and
     * CUSTOMER_SERVICE, and also gives each a number through getValue().
     */
    public enum ConversationType {
        PRIVATE("private"),
        DISCUSSION("discussion"),
        GROUP("group"),
        SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The lower-case name used in rong:// Uris, e.g. "private". */
        public String getName() {
            return name;
        }
    }

    /**
     * The SDK's Conversation is built empty and filled through setters; here every field is fixed
     * by this constructor.
     */
    public Conversation(ConversationType conversationType, String targetId, Message latestMessage,
                        int unreadMessageCount, String senderUserName) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.latestMessage = latestMessage;
        this.unreadMessageCount = unreadMessageCount;
        this.senderUserName = senderUserName;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public Message getLatestMessage() {
        return latestMessage;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /** Name of the latest message's sender, or null when no name for that user is known. */
    public String getSenderUserName() {
        return senderUserName;
    }
}
