// Stand-in for the RongCloud IM kit's ConversationListFragment: a plain support Fragment over the
// in-memory store (see StoreListFragment). setUri(rong://<package>/conversationlist?private=..&group=..)
// names the conversation types listed (each type named as a query parameter; the value does not
// matter); before setUri all types are listed. The view (built in code) is a frame holding a
// ListView (id rc_list) of the connected user's conversations, newest first: the target's name
// (rc_conversation_title), the latest message (rc_conversation_content) and the unread count
// (rc_unread_message, hidden at 0). A tap starts the conversation through RongIM.startConversation.
// getAdapter() is the list's adapter; it follows the store.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;

import java.util.EnumSet;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageStore;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends StoreListFragment<Conversation> {
    private final Set<Conversation.ConversationType> types = EnumSet.allOf(Conversation.ConversationType.class);

    public void setUri(Uri uri) {
        types.clear();
        for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
            if (uri.getQueryParameter(type.getName()) != null) {
                types.add(type);
            }
        }
        refresh();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    void load(String userId) {
        for (Conversation conversation : MessageStore.get().conversations(userId)) {
            if (types.contains(conversation.getConversationType())) {
                items.add(conversation);
            }
        }
    }

    @Override
    View row(Conversation conversation, Context context) {
        // Each row here holds only the name, the latest message and the unread count, with no
        // portrait or time as in the real kit's list item.
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.HORIZONTAL);
        item.setPadding(24, 16, 24, 16);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setId(R.id.rc_conversation_title);
        title.setTextSize(16);
        title.setText(nameOf(conversation.getTargetId()));
        texts.addView(title);
        TextView content = new TextView(context);
        content.setId(R.id.rc_conversation_content);
        content.setTextSize(14);
        content.setSingleLine(true);
        content.setText(describe(conversation.getLatestMessage().getContent()));
        texts.addView(content);
        item.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView unread = new TextView(context);
        unread.setId(R.id.rc_unread_message);
        unread.setTextSize(12);
        unread.setText(String.valueOf(conversation.getUnreadMessageCount()));
        unread.setVisibility(conversation.getUnreadMessageCount() == 0 ? View.GONE : View.VISIBLE);
        item.addView(unread);
        return item;
    }

    @Override
    void onItemClick(Conversation conversation, View view) {
        RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(),
                conversation.getTargetId(), nameOf(conversation.getTargetId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a <fragment> tag gives the root view its own id, so the list keeps rc_list inside a frame
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(newList(inflater.getContext()));
        return root;
    }
}
