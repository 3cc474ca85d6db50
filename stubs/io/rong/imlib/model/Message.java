// Stand-in for the RongCloud IM SDK's Message: one message as one user's conversation holds it.
// A private message sent by A to B is held twice: in A's conversation with B (targetId B,
// direction SEND) and in B's conversation with A (targetId A, direction RECEIVE); both share the
// same content.
package io.rong.imlib.model;

public class Message {
    private final int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final MessageDirection messageDirection;

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    /**
     * Every field is fixed here; the SDK's Message is filled through setters and also carries sent
     * and received times, which this stub lacks.
     */
    public Message(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, MessageDirection messageDirection) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.messageDirection = messageDirection;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The other side of the conversation that holds this message. */
    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }
}
