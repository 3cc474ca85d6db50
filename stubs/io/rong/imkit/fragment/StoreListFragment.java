// Part of the RongCloud IM stand-in: what ConversationFragment and ConversationListFragment share,
// a plain support Fragment whose ListView (id rc_list) shows rows that load() takes from the
// in-memory store for the connected user. The rows are loaded again on each change of the store
// (while the view exists) and on resume.
package io.rong.imkit.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tornerio.paoke.R;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

abstract class StoreListFragment<T> extends Fragment {
    final List<T> items = new ArrayList<>();

    final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return row(items.get(position), parent.getContext());
        }
    };

    private final Runnable storeObserver = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /** Adds the connected user's rows to items. */
    abstract void load(String userId);

    abstract View row(T item, Context context);

    abstract void onItemClick(T item, View view);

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
        // Any other content, such as an image or voice message, shows as empty text here, whereas
        // the real kit draws each kind of message with its own view.
        return "";
    }

    /** The list of rows, following the store until the view is destroyed. */
    ListView newList(Context context) {
        ListView list = new ListView(context);
        list.setId(R.id.rc_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StoreListFragment.this.onItemClick(items.get(position), view);
            }
        });
        MessageStore.get().addObserver(storeObserver);
        refresh();
        return list;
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

    void refresh() {
        items.clear();
        String userId = RongIMClient.getInstance().getCurrentUserId();
        if (userId != null) {
            load(userId);
        }
        adapter.notifyDataSetChanged();
    }
}
