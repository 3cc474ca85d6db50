// Stand-in for the RongCloud IM kit's ConversationFragment: a plain support Fragment over the
// in-memory store (see StoreListFragment). setUri(rong://<package>/conversation/<type>?targetId=<id>)
// picks the connected user's conversation; the view (built in code) is a ListView of its messages
// ("name：text", own messages on the right; a tap goes to RongIM's ConversationBehaviorListener),
// an EditText and a "发送" button that sends a TextMessage, and a "位置" button, there when RongIM
// has a location provider, that asks the provider for a location and sends it. While the fragment
// is resumed, the conversation is kept read. View ids: rc_list, rc_input, rc_send, rc_plugins,
// rc_txt (items).
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;

import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends StoreListFragment<Message> {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private EditText input;

    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    @Override
    void load(String userId) {
        if (conversationType != null) {
            items.addAll(MessageStore.get().messages(userId, conversationType, targetId));
            if (isResumed()) {
                MessageStore.get().clearUnread(userId, conversationType, targetId);
            }
        }
    }

    @Override
    View row(Message message, Context context) {
        TextView text = new TextView(context);
        text.setId(R.id.rc_txt);
        text.setPadding(24, 12, 24, 12);
        text.setTextSize(16);
        text.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
        text.setText(nameOf(message.getSenderUserId()) + "：" + describe(message.getContent()));
        return text;
    }

    @Override
    void onItemClick(Message message, View view) {
        RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
        if (listener != null) {
            // The returned flag is not read here, because this screen has no default click
            // handling to skip; the real kit runs its own handling when the listener answers
            // false.
            listener.onMessageClick(getActivity(), view, message);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(newList(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setId(R.id.rc_input);
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (RongIM.getLocationProvider() != null) {
            Button location = new Button(context);
            location.setId(R.id.rc_plugins);
            location.setText("位置");
            location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RongIM.getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
                        @Override
                        public void onSuccess(LocationMessage message) {
                            send(message);
                        }
                    });
                }
            });
            bar.addView(location);
        }
        Button send = new Button(context);
        send.setId(R.id.rc_send);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (text.trim().length() == 0) {
                    return;
                }
                send(TextMessage.obtain(text));
                input.setText("");
            }
        });
        bar.addView(send);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private void send(MessageContent content) {
        RongIMClient.getInstance().sendMessage(conversationType, targetId, content, null, null, null, null);
    }
}
