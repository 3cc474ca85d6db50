/*
 * Shows the IM kit's conversation list, with a system-message entry row above it and an empty
 * placeholder when the list has no rows. onCreateView finds the embedded list fragment, sets its
 * URI and registers this class as the user-info provider, then wires the clicks and two broadcast
 * receivers. onResume refreshes the empty state, fetches system messages, reconnects if needed and
 * recomputes the unread total. A profile lookup that getUserInfo cannot answer starts a profile
 * request; its reply in httpCallback fills the static userInfoList and the SDK cache. onDestroy
 * unregisters both receivers that onCreateView registered.
 */
package com.tornerio.paoke.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerio.paoke.R;
import com.tornerio.paoke.adapter.CommonAdapter;
import com.tornerio.paoke.base.AppEvent;
import com.tornerio.paoke.base.BaseFragment;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.CompanysBean;
import com.tornerio.paoke.bean.User;
import com.tornerio.paoke.bean.listMsg;
import com.tornerio.paoke.home.activity.SearchActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 作用：聊天列表fragment类
 */
public class ConversationListStaticFragment extends BaseFragment implements RongIM.UserInfoProvider {


    private List<listMsg> listMsgs = new ArrayList<>();
    View line;
    LinearLayout ll_null;
    LinearLayout ll_msg;
    TextView tv_content;
    TextView tv_gosearch;
    TextView tv_mark;
    private CommonAdapter<listMsg> adapter;
    /**
     * listMsg and profile are the request tags given to doHttp and matched in httpCallback's
     * switch. The constant listMsg is a String that shares its name with the listMsg bean type.
     */
    private static final String listMsg = "listMsg";
    private static final String deleteMsg = "deleteMsg";
    /**
     * Public action string that receiver listens for.
     */
    public static final String freshNews = "freshNews";
    /**
     * Shared static cache read by getUserInfo. initRongIM resets it to hold only the current user,
     * and each profile reply adds one entry.
     */
    public static List<UserInfo> userInfoList;
    private static final String profile = "profile";
    private LinearLayout ll;
    ConversationListFragment fragment;
    private List<User> users = new ArrayList<>();
    private TextView unReadImage;//未读标

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversationlist, container, false);

        // Order matters: initView runs initRongIM, which sets fragment, and getConversationList's
        // callback reads fragment's adapter.
        initView(view);
        getConversationList();
        addListener();
        initReceiver();

        return view;
    }

    /**
     * On a freshNews broadcast, rebuilds the list URI and the user list, which resets userInfoList
     * to the current user only, then recomputes the empty state.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("wx", "刷新聊天");
            initRongIM();
            getConversationList();
        }
    };

    /**
     * Both receivers are registered on the host activity and paired with the unregister calls in
     * onDestroy.
     */
    private void initReceiver() {
        IntentFilter mFilter = new IntentFilter(freshNews);
        getActivity().registerReceiver(receiver, mFilter);
        IntentFilter noticeFilter = new IntentFilter("newNotice");
        getActivity().registerReceiver(freshNoticeUIReceiver, noticeFilter);
    }

    /**
     * Shows the unread tag on a newNotice broadcast; only the ll_msg click hides it again.
     */
    private BroadcastReceiver freshNoticeUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("wx", "shuaxin");
            unReadImage.setVisibility(View.VISIBLE);
        }
    };

    private void initView(View view) {
        line =  view.findViewById(R.id.line);
        ll = (LinearLayout) view.findViewById(R.id.ll);
        ll_null = (LinearLayout) view.findViewById(R.id.ll_null);
        ll_msg = (LinearLayout) view.findViewById(R.id.ll_msg);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_gosearch = (TextView)view.findViewById(R.id.tv_gosearch);
        tv_mark = (TextView) view.findViewById(R.id.tv_mark);
        unReadImage = (TextView) view.findViewById(R.id.unread_tag);
        initRongIM();
    }

    private void initRongIM() {
        // The list fragment declared in this layout is kept in a field because getConversationList
        // reads its adapter to decide the empty state.
        fragment = (ConversationListFragment) getChildFragmentManager().findFragmentById(R.id.conversationlist);
        Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "true")
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")
                .build();
        fragment.setUri(uri);
        // userInfoList is static and rebuilt here, so profiles fetched earlier are dropped and
        // fetched again on demand. If reading the current user's fields throws, the list stays
        // empty but the provider is still registered.
        try {
            userInfoList = new ArrayList<>();
            userInfoList.add(new UserInfo(com.tornerio.paoke.manage.UserInfo.getInstance().getId(), com.tornerio.paoke.manage.UserInfo.getInstance().getNickName(), Uri.parse(com.tornerio.paoke.manage.UserInfo.getInstance().getHeadImg())));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registering after the list is rebuilt means the first lookups already find the current
        // user; the second argument asks the kit to cache the info it receives.
        RongIM.setUserInfoProvider(this, true);
    }

    private void addListener() {
        tv_gosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Opens search with the saved city and code 2 under request code 0, which
                // onActivityResult checks.
                String cityname =  (String)getSp("cityname", "");
                intent.putExtra("city", cityname);
                intent.putExtra("code", 2);
                startActivityForResult(intent, 0);
            }
        });
        ll_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the push screen hides the tag that freshNoticeUIReceiver showed.
                openActivity(PushActivity.class);
                unReadImage.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the search started with request code 0 is handled; the
        // chosen CompanysBean is passed on in a HomeFragment4 broadcast and not used here.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.e("conver", "conver=onActivityResult");
            Intent intent = new Intent("HomeFragment4");
            intent.putExtra("data", (CompanysBean) data.getExtras().get("data"));
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: the empty state, system messages (whose reply also sets tv_mark),
        // the IM connection if none exists, then the unread total. getUnreadCount reads tv_mark as
        // it stands when its own callback runs.
        getConversationList();
        listMsgHttp();
        reconnect(com.tornerio.paoke.manage.UserInfo.getInstance().getRongYunYoken());
        getUnreadCount();
    }


    void getUnreadCount() {
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(final Integer unreadCount) {
                // The total adds the SDK unread count to the system-message badge when the badge
                // is shown. For example, 3 unread chats and a badge of 2 give 5, which is stored
                // as "5" and announced with MainActivity4. A total of 0 sends MainActivity3
                // instead and leaves the stored count unchanged.
                int count;
                if (tv_mark.getVisibility() == View.GONE) {
                    count = unreadCount;
                } else {
                    // tv_mark must hold a plain integer whenever it is visible; the listMsg reply
                    // only ever writes a difference of counts there.
                    count = unreadCount + Integer.valueOf(getStr(tv_mark));
                }
                if (count == 0) {
                    Intent intent1 = new Intent("MainActivity3");
                    getActivity().sendBroadcast(intent1);
                } else {
                    com.tornerio.paoke.manage.UserInfo.getInstance().setCount(count + "");
                    Intent intent = new Intent("MainActivity4");
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }

    void getConversationList() {
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                // The placeholder depends on the embedded fragment's own row count or a null
                // result, not on the size of the returned list.
                if (fragment.getAdapter().getCount() == 0 || conversations == null) {
                    ll_null.setVisibility(View.VISIBLE);
                    ll.setVisibility(View.GONE);
                } else {
                    int conversationSize = conversations.size();
                    for (int i = 0; i < conversationSize; i++) {
                        if (isNull(conversations.get(i).getSenderUserName())) {
                        }
                    }
                    ll_null.setVisibility(View.GONE);
                    ll.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    // 系统消息，最新一条显示在消息入口
    void listMsgHttp() {
        // The reply, tagged listMsg, drives both the entry row and the tv_mark badge in
        // httpCallback.
        RequestParams params = new RequestParams(MyConst.listMsg);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        doHttp(params, listMsg, false);
    }

    void profileHttp(String id) {
        // Sent from getUserInfo on a cache miss; the reply, tagged profile, is what answers that
        // lookup.
        RequestParams params = new RequestParams(MyConst.profile);
        params.addQueryStringParameter("token", "" + getSp("token", ""));
        params.addQueryStringParameter("userId", id);
        doHttp(params, profile, false);
    }

    @Override
    public void httpCallback(String jsonString, String tag) {
        super.httpCallback(jsonString, tag);
        switch (tag) {
            // Profile replies answer earlier getUserInfo misses. The info is pushed into the SDK
            // cache and appended to userInfoList so the next lookup for that id is answered locally.
            case profile:
                User user = new Gson().fromJson(jsonString, User.class);
                UserInfo userInfo = new UserInfo(user.getUserId(), user.getNickName(), Uri.parse(user.getHeadImg()));
                RongIM.getInstance().refreshUserInfoCache(userInfo);
                userInfoList.add(userInfo);

                break;
            case listMsg:
                listMsgs.clear();
                List<listMsg> msgs = new Gson().fromJson(jsonString, new TypeToken<List<listMsg>>() {
                }.getType());

                // An empty list hides the entry row and its divider; otherwise the first message's
                // content is shown as the latest.
                if (msgs.size() == 0) {
                    ll_msg.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                } else {
                    line.setVisibility(View.VISIBLE);
                    ll_msg.setVisibility(View.VISIBLE);
                    tv_content.setText(msgs.get(0).getContent());
                }
                countSize = "" + msgs.size();
                // msgcount is the message count seen earlier, and this code writes it only when
                // nothing is stored yet, so the first load shows no badge. After that, a stored 4
                // against 6 messages shows 2, and 4 or fewer messages hide the badge.
                String sp = (String)getSp("msgcount", "");
                if (!isNull(sp)) {
                    if (Integer.valueOf(sp) >= msgs.size()) {
                        tv_mark.setVisibility(View.GONE);
                    } else {
                        tv_mark.setVisibility(View.VISIBLE);
                        tv_mark.setText("" + (msgs.size() - Integer.valueOf(sp)));
                    }
                } else {
                    putSp("msgcount", "" + msgs.size());
                }

                break;
        }
    }

    /**
     * Count of system messages from the last listMsg reply, as a string.
     */
    String countSize;

    private void reconnect(String token) {

        // Skips connecting whenever the kit already has a client object; onResume supplies the
        // current user's token.
        if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null)
            return;
        // Connects only from the app's main process, whose name equals the package name.
        if (getActivity().getApplicationInfo().packageName.equals(MyApplication.getCurProcessName(getActivity().getApplicationContext()))) {

            RongIM.connect(token, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String s) {
                    // After a successful connect, control passes to AppEvent's setOtherListener.
                    AppEvent.getInstance().setOtherListener();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }

    @Override
    public UserInfo getUserInfo(String userId) {
        // A hit returns a new UserInfo with the same id, name and portrait. A miss starts
        // profileHttp and returns null, so the kit has nothing for that user until the reply calls
        // refreshUserInfoCache.
        for (UserInfo user : userInfoList) {
            if (user.getUserId().equals(userId)) {
                return new UserInfo(user.getUserId(), user.getName(), Uri.parse(user.getPortraitUri().toString()));
            }
        }
        profileHttp(userId);
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the pair registered in initReceiver, on the same activity that registered
        // them.
        getActivity().unregisterReceiver(receiver);
        getActivity().unregisterReceiver(freshNoticeUIReceiver);

    }
}
