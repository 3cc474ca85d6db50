// Stand-in for the RongCloud IM kit's ConversationFragment: a plain support Fragment over the
// in-memory store. setUri(rong://<package>/conversation/<type>?targetId=<id>) picks the connected
// user's conversation; the view (built in code) is a ListView of its messages ("name：text", own
// messages on the right; a tap goes to RongIM's ConversationBehaviorListener), an EditText and a
// "发送" button that sends a TextMessage, and a "位置" button, shown while RongIM has a location
// provider, that asks the provider for a location and sends it. While the fragment is resumed,
// the conversation is kept read. View ids: rc_list, rc_input, rc_send, rc_plugins, rc_txt (items).
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tornerio.paoke.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<>();
    private EditText input;
    private Button locationButton;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            TextView text = new TextView(parent.getContext());
            text.setId(R.id.rc_txt);
            text.setPadding(24, 12, 24, 12);
            text.setTextSize(16);
            text.setGravity(message.getMessageDirection() == Message.MessageDirection.SEND ? Gravity.END : Gravity.START);
            text.setText(nameOf(message.getSenderUserId()) + "：" + describe(message.getContent()));
            return text;
        }
    };

    private final Runnable storeObserver = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** The user's name as the kit knows it, else the id. */
    static String nameOf(String userId) {
        UserInfo info = RongIM.getInstance().getUserInfo(userId);
        return info != null && info.getName() != null ? info.getName() : userId;
    }

    /** What a message body shows as text. */
    static String describe(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        }
        if (content instanceof LocationMessage) {
            return "[位置] " + ((LocationMessage) content).getPoi();
        }
        return "";
    }

    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ListView list = new ListView(context);
        list.setId(R.id.rc_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RongIM.ConversationBehaviorListener listener = RongIM.getConversationBehaviorListener();
                if (listener != null) {
                    listener.onMessageClick(getActivity(), view, messages.get(position));
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        input.setId(R.id.rc_input);
        input.setHint("输入消息");
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        locationButton = new Button(context);
        locationButton.setId(R.id.rc_plugins);
        locationButton.setText("位置");
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLocation();
            }
        });
        bar.addView(locationButton);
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

        MessageStore.get().addObserver(storeObserver);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroyView() {
        MessageStore.get().removeObserver(storeObserver);
        super.onDestroyView();
    }

    private void send(MessageContent content) {
        RongIMClient.getInstance().sendMessage(conversationType, targetId, content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "发送失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, null);
    }

    private void sendLocation() {
        RongIM.getLocationProvider().onStartLocation(getActivity(), new RongIM.LocationProvider.LocationCallback() {
            @Override
            public void onSuccess(LocationMessage message) {
                send(message);
            }

            @Override
            public void onFailure(String msg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Reloads the messages of the conversation; a resumed fragment also marks them read. */
    private void refresh() {
        messages.clear();
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (userId != null && conversationType != null) {
            messages.addAll(MessageStore.get().messages(userId, conversationType, targetId));
            if (isResumed()) {
                MessageStore.get().clearUnread(userId, conversationType, targetId);
            }
        }
        adapter.notifyDataSetChanged();
        if (locationButton != null) {
            locationButton.setVisibility(RongIM.getLocationProvider() == null ? View.GONE : View.VISIBLE);
        }
    }
}
