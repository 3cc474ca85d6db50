/*
 * Drives the app's chat and message features from end to end: the chat tab's conversation list,
 * the conversation screen with its order list, the location map, the message centre with its links
 * into order and company screens, and the push message handler. Messages between users go through
 * the IM client library, and the tests read its MessageStore to see what the other side received.
 * Data comes from the shared server, seeded directly through its store or through api(). Most
 * tests sign one user in, open MainActivity, wait for chatTab(), and then open a conversation with
 * openFirstChat(), whose intent must resolve to ConversationActivity.
 */
package com.tornerio.paoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tornerio.paoke.base.MainActivity;
import com.tornerio.paoke.base.MyApplication;
import com.tornerio.paoke.base.MyConst;
import com.tornerio.paoke.bean.list;
import com.tornerio.paoke.bean.listMsg;
import com.tornerio.paoke.bean.sheets;
import com.tornerio.paoke.fragment.ChatFragment;
import com.tornerio.paoke.home.activity.CompanyInfoActivity;
import com.tornerio.paoke.home.activity.PushDetailActivity;
import com.tornerio.paoke.im.ConversationActivity;
import com.tornerio.paoke.im.MapActivity;
import com.tornerio.paoke.im.PersonalDetailActivity;
import com.tornerio.paoke.im.PushActivity;
import com.tornerio.paoke.manage.UserInfo;
import com.tornerio.paoke.order.activity.OrderMeDetailsActivity;
import com.tornerio.paoke.order.activity.OrderSearchDetailsActivity;
import com.tornerio.paoke.order.activity.OrderTaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.MessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;
import paoke.server.Row;

public class ChatTest extends AppTest {

    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

    /** Sends a text from one user to another over the IM stand-in (connected as the sender meanwhile). */
    private static void send(Row from, Row to, String text) {
        // Remembers who is connected now, so that connection can be restored after the send.
        String back = RongIMClient.getInstance().getCurrentUserId();
        // The sender's IM token comes from its user row. Quiet drops the outcome, so nothing waits
        // for the connection.
        RongIM.connect(from.str("rongYunYoken"), new Quiet());
        RongIMClient.getInstance().sendMessage(PRIVATE, to.str("id"), TextMessage.obtain(text), null, null, null, null);
        // If nobody was connected before, the client stays connected as the sender.
        if (back != null) {
            // The token is rebuilt from the previous user id, so this needs tokens of the form
            // "rong-" plus the id.
            RongIM.connect("rong-" + back, new Quiet());
        }
    }

    /**
     * A connect callback that ignores success, errors and a rejected token alike.
     */
    private static class Quiet extends RongIMClient.ConnectCallback {
        public void onTokenIncorrect() {
        }

        public void onSuccess(String s) {
        }

        public void onError(RongIMClient.ErrorCode e) {
        }
    }

    /** The signed-in user's main screen on the chat tab; answers the conversation list's view. */
    private static View chatTab(MainActivity main, String userId) {
        // The tab is tapped only once the client reports that the signed-in user is connected.
        until(() -> userId.equals(RongIMClient.getInstance().getCurrentUserId()));
        click(main, R.id.ly_guide_chat);
        Fragment[] found = new Fragment[1];
        until(() -> {
            // Looks for the ChatFragment whose child manager already holds a fragment. Its first
            // child is the conversation list, and the wait also needs that child's view to exist.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ChatFragment && !f.getChildFragmentManager().getFragments().isEmpty()) {
                    found[0] = f.getChildFragmentManager().getFragments().get(0);
                }
            }
            return found[0] != null && found[0].getView() != null;
        });
        return found[0].getView();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        // Builds the row fresh with no view to reuse, so it reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the first conversation of the chat tab and opens the screen the kit's Uri resolves to. */
    private static ActivityController<ConversationActivity> openFirstChat(MainActivity main, View chats) {
        ListView list = chats.findViewById(R.id.rc_list);
        // Waits until the first row's title is no longer digits alone, that is, until the other
        // user's id has given way to a name.
        until(() -> list.getAdapter().getCount() > 0
                && !text(row(list, 0), R.id.rc_conversation_title).matches("\\d+"));
        list.performItemClick(row(list, 0), 0, 0);
        // The tap starts the conversation through an intent from main, and openChat() takes that
        // intent.
        return openChat(main);
    }

    /** b asks a where a is; a opens that chat and taps the location plugin: answers the chat. */
    private static ConversationActivity mapAskedFor(Row a, Row b) {
        // b writes first so that a has a conversation to open. send() leaves the client connected
        // as whoever was before, or as b if nobody was.
        send(b, a, "你在哪？");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        ConversationActivity chat = openFirstChat(main, chatTab(main, a.str("id"))).get();
        click(chat, R.id.rc_plugins);
        return chat;
    }

    private static ActivityController<ConversationActivity> openChat(android.app.Activity from) {
        // The intent is consumed without being checked for a component; the package manager must
        // resolve it to ConversationActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        // The controller is answered, not the activity, so the test can later pause, stop and
        // destroy the screen.
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup();
    }

    @Test
    public void messageCentrePagesRefreshesDeletesAndOpens() throws Exception {
        Row a = user("韩梅梅");
        String id = a.str("id");
        // The 21 notices plus the company message make 22 messages: a first page of 20 and a
        // second page of 2.
        for (int i = 1; i <= 21; i++) {
            server.store.message(id, "13", "系统公告" + i, "");
        }
        server.store.message(id, "21", "您关注的公司有新动态", "cp9");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        View chats = chatTab(main, id);
        // The chat tab's message header shows the newest message, here the company message added
        // last.
        until(() -> "您关注的公司有新动态".equals(text(chats, R.id.tv_content)));
        click(chats.findViewById(R.id.ll_msg));
        PushActivity push = next(main, PushActivity.class);
        ListView lv = push.findViewById(R.id.lv_msg);
        // The message centre loads 20 messages at a time.
        until(() -> lv.getAdapter().getCount() == 20);
        assertEquals("立即查看", text(row(lv, 0), R.id.link_text));

        // scrolled to the bottom: the next page
        scrollToEnd(lv);
        until(() -> lv.getAdapter().getCount() == 22);
        // Newest comes first, so the oldest notice ends the list at position 21.
        assertEquals("系统公告1", ((listMsg) lv.getAdapter().getItem(21)).getContent());

        // pulled to refresh: page 1 again, with what came meanwhile on top
        Row coupon = server.store.message(id, "18", "您获得一张优惠券", "");
        pull(lv);
        until(() -> lv.getAdapter().getCount() == 20 && "您获得一张优惠券".equals(((listMsg) lv.getAdapter().getItem(0)).getContent()));

        // long press, delete
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
        // The operation button in the long-press dialog deletes the row the dialog was opened on,
        // here the newest.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_operation).performClick();
        // After the delete the company message is first again, and the page still counts 20.
        until(() -> "您关注的公司有新动态".equals(((listMsg) lv.getAdapter().getItem(0)).getContent()));
        assertEquals(20, lv.getAdapter().getCount());
        // The message is gone from the server, not only from the list.
        assertNull(server.store.byId("msg", coupon.str("id")));

        // a company message opens the company
        lv.performItemClick(row(lv, 0), 0, 0);
        // The company message's link value arrives as the cpId extra.
        assertEquals("cp9", started(push, com.tornerio.paoke.home.activity.CompanyInfoActivity.class).getStringExtra("cpId"));
    }

    @Test
    public void conversationsShowNamesFromProfileAndUnreadCount() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        send(b, a, "你好，我是李雷");
        send(b, a, "在吗？");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        View chats = chatTab(main, a.str("id"));
        ListView list = chats.findViewById(R.id.rc_list);
        // One conversation, titled with b's nickname from b's profile rather than with the id.
        until(() -> list.getAdapter().getCount() == 1 && "李雷".equals(text(row(list, 0), R.id.rc_conversation_title)));
        assertEquals("在吗？", text(row(list, 0), R.id.rc_conversation_content));
        // Both unread messages are counted, on the row and on the main screen's tab badge.
        assertEquals("2", text(row(list, 0), R.id.rc_unread_message));
        TextView badge = main.findViewById(R.id.tv_mark);
        until(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        // The empty-list placeholder stays hidden while a conversation exists.
        assertEquals(View.GONE, chats.findViewById(R.id.ll_null).getVisibility());
    }

    @Test
    public void chatSendsReceivesStartsAnOrderAndShowsIt() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        // b's open requirement at a new company, priced 50, which a later helps with.
        Row need = expr(b, company("星河科技"), "1", "寻找上海的物流合作伙伴", 50);
        send(b, a, "你好");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        View chats = chatTab(main, a.str("id"));
        ActivityController<ConversationActivity> chatScreen = openFirstChat(main, chats);
        ConversationActivity chat = chatScreen.get();
        assertEquals("李雷", ((TextView) chat.findViewById(R.id.tv_base_titleText)).getText().toString());

        type(chat, R.id.rc_input, "在的，有什么事？");
        click(chat, R.id.rc_send);
        List<Message> bSees = MessageStore.get().messages(b.str("id"), PRIVATE, a.str("id"));
        // Sending goes through the IM library, and b's side of the message store must end with
        // this text.
        assertEquals("在的，有什么事？", ((TextMessage) bSees.get(bSees.size() - 1).getContent()).getContent());
        send(b, a, "想请你帮个忙");
        ListView msgs = chat.findViewById(R.id.rc_list);
        // There are three messages: b's greeting, a's reply and b's new text. b's text shows
        // prefixed with b's name.
        until(() -> msgs.getAdapter().getCount() == 3 && text(row(msgs, 2), R.id.rc_txt).equals("李雷：想请你帮个忙"));
        // Destroyed before the next chat opens, so only one ConversationActivity lives at a time.
        chatScreen.pause().stop().destroy();

        // from B's requirement (as PushDetailActivity does): offer help in the chat
        UserInfo.getInstance().setSheets(sheetOf(need));
        // Type 1 makes the chat show the order bar with its help button.
        MyApplication.app.type = 1;
        RongIM.getInstance().startPrivateChat(main, b.str("id"), "李雷");
        ActivityController<ConversationActivity> offerScreen = openChat(main);
        ConversationActivity offer = offerScreen.get();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.ll_order).getVisibility());
        assertEquals("提供帮助", ((TextView) offer.findViewById(R.id.bt_order)).getText().toString());
        click(offer, R.id.bt_order);
        // The right button of the confirmation dialog accepts; the server then makes the order,
        // and the app shows a toast and the success screen.
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.tv_dialog_right).performClick();
        untilToast("接单成功");
        Intent succeed = started(offer, com.tornerio.paoke.order.activity.SucceedActivity.class);
        // The order is found by the release id: a made it, and the success screen receives its id.
        Row made = server.store.find("sheet", r -> need.str("id").equals(r.str("exprId")));
        assertEquals(a.str("id"), made.str("createUserId"));
        assertEquals(made.str("id"), succeed.getStringExtra("sheetid"));
        offerScreen.pause().stop().destroy();

        // the chat now lists the order between the two; tapping it opens the order
        ConversationActivity again = openFirstChat(main, chats).get();
        ListView orders = again.findViewById(R.id.lv_sheet);
        // The order list turns visible once the orders between the two users load. Its one order
        // shows b's content and the price with the coin label.
        until(() -> orders.getVisibility() == View.VISIBLE && orders.getAdapter().getCount() == 1);
        assertEquals("寻找上海的物流合作伙伴", text(row(orders, 0), R.id.tv_content));
        assertEquals("50 刨币", text(row(orders, 0), R.id.tv_price));
        orders.performItemClick(row(orders, 0), 0, 0);
        Intent detail = started(again, com.tornerio.paoke.order.activity.OrderMeDetailsActivity.class);
        // The order screen receives the order as data1 and b as user.
        assertEquals(made.str("id"), ((sheets) detail.getSerializableExtra("data1")).getSheetId());
        assertEquals("李雷", ((com.tornerio.paoke.bean.User) detail.getSerializableExtra("user")).getNickName());
    }

    @Test
    public void locationIsChosenOnTheMapSentAndShown() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        ConversationActivity chat = mapAskedFor(a, b);
        MapActivity map = next(chat, MapActivity.class);
        TextView address = map.findViewById(R.id.tv_address);
        // The address appears once the map's location lookup answers; tv_base_edit then sends it
        // and closes the map.
        until(() -> "上海市黄浦区人民广场".equals(address.getText().toString()));
        click(map, R.id.tv_base_edit);
        assertTrue(map.isFinishing());

        // The location reached b's side of the message store, with the address as its point of
        // interest.
        List<Message> bSees = MessageStore.get().messages(b.str("id"), PRIVATE, a.str("id"));
        LocationMessage sent = (LocationMessage) bSees.get(bSees.size() - 1).getContent();
        assertEquals("上海市黄浦区人民广场", sent.getPoi());
        // the map's BD-09 point goes out as GCJ-02
        assertEquals(31.2246, sent.getLat(), 0.001);
        assertEquals(121.4672, sent.getLng(), 0.001);

        // tapping the location message shows it on the map
        ListView msgs = chat.findViewById(R.id.rc_list);
        // There are two messages: b's question and a's location.
        until(() -> msgs.getAdapter().getCount() == 2);
        // Position 1 is the location message. Tapping it opens a map that shows the address in
        // tv_address2 and hides the send button.
        msgs.performItemClick(row(msgs, 1), 1, 0);
        MapActivity shown = next(chat, MapActivity.class);
        assertEquals("上海市黄浦区人民广场", ((TextView) shown.findViewById(R.id.tv_address2)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.tv_base_edit).getVisibility());
    }

    @Test
    public void profileOfTheOtherUserOpensFromTheChat() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        // A pbvi of 7.5 is shown as 8, and stars of 4 and 5 average to the 4.5 that the rating bar
        // shows.
        b.put("pbvi", 7.5);
        server.store.insert("comment", new Row().with("toUserId", b.str("id")).with("star", 4));
        server.store.insert("comment", new Row().with("toUserId", b.str("id")).with("star", 5));
        send(b, a, "你好");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        ConversationActivity chat = openFirstChat(main, chatTab(main, a.str("id"))).get();
        View avatar = chat.findViewById(R.id.iv_base);
        // The title bar's avatar is the way into b's profile, so it must be visible and enabled.
        assertTrue(avatar.isShown() && avatar.isEnabled());
        click(avatar);
        PersonalDetailActivity profile = next(chat, PersonalDetailActivity.class);
        TextView name = profile.findViewById(R.id.tv_name);
        // The profile's name and figures arrive by request, so the test waits on the name first.
        until(() -> "李雷".equals(name.getText().toString()));
        assertEquals("8", ((TextView) profile.findViewById(R.id.tv_pbvi)).getText().toString());
        assertEquals(4.5f, ((RatingBar) profile.findViewById(R.id.ratingBar1)).getRating(), 0.01);
    }

    /** Taps the message of the centre with the content given and answers the screen it starts. */
    private static Intent openMessage(PushActivity push, String content) {
        ListView lv = push.findViewById(R.id.lv_msg);
        until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // The content must be on the loaded page; the search goes on until it finds it.
        int position = 0;
        while (!content.equals(((listMsg) lv.getAdapter().getItem(position)).getContent())) {
            position++;
        }
        lv.performItemClick(row(lv, position), position, 0);
        Intent[] started = new Intent[1];
        // Assigned inside the condition, so the intent taken off the queue is the one that is
        // answered.
        until(() -> (started[0] = shadowOf(push).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void orderAndReleaseMessagesOpenTheScreenOfTheUsersPart() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        Row need = expr(b, company("星河科技"), "1", "需要一份行业报告", 80);
        // a helps with b's requirement through the API, and a reply code of 1 counts as success.
        assertEquals(1, api("Sheet/supplyCreateSheet", "token", a.str("token"), "requireId", need.str("id")).getInt("code"));
        Row sheet = server.store.find("sheet", r -> need.str("id").equals(r.str("exprId")));
        // Each message's link is either the release id or the order id, and there is one message
        // for each side of the order.
        server.store.message(b.str("id"), "30", "您的发布等待托管赏金", need.str("id"));
        server.store.message(b.str("id"), "4", "有人为您提供帮助", sheet.str("id"));
        server.store.message(a.str("id"), "4", "您的订单已提交", sheet.str("id"));

        // B published the requirement: its order waits for B; its release opens as B's own
        signIn(b);
        PushActivity push = open(PushActivity.class, new Intent());
        Intent release = openMessage(push, "您的发布等待托管赏金");
        assertEquals(com.tornerio.paoke.order.activity.MyRealseDetailsActivity.class.getName(), release.getComponent().getClassName());
        // searchOrMe 1 opens the release as the publisher's own.
        assertEquals(1, release.getIntExtra("searchOrMe", 0));
        Intent order = openMessage(push, "有人为您提供帮助");
        assertEquals(com.tornerio.paoke.order.activity.OrderDetailWaitActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(sheet.str("id"), ((list) order.getSerializableExtra("data")).getSheetId());

        // A offered the help: the new order opens as a task to take on, with B as the other party
        signIn(a);
        Intent task = openMessage(open(PushActivity.class, new Intent()), "您的订单已提交");
        assertEquals(com.tornerio.paoke.order.activity.OrderSeniorTaskActivity.class.getName(), task.getComponent().getClassName());
        // a's task names b, the publisher, as the other party.
        assertEquals("李雷", ((list) task.getSerializableExtra("data")).getNickName());

        // the push message handler reads the same detail
        list[] got = new list[1];
        // The handler is called directly, outside any screen, and onFinish hands the detail back
        // as a list bean.
        com.tornerio.paoke.base.PushMessageOperate op = new com.tornerio.paoke.base.PushMessageOperate();
        op.setOperateListener(new com.tornerio.paoke.base.PushMessageOperate.OperateCallBack() {
            public void onStart(int type) {
            }

            public void onFinish(int type, boolean success, Object result) {
                got[0] = (list) result;
            }
        });
        op.detailHttp(sheet.str("id"));
        until(() -> got[0] != null);
        assertEquals(sheet.str("orderNo"), got[0].getOrderNo());
        assertEquals("李雷", got[0].getNickName());

        // a finished order: its task details show when it was completed
        sheet.with("status", "2").with("completeDate", "2026-12-01 10:00:00");
        // Cleared so the wait below sees the second answer and not the first.
        got[0] = null;
        op.detailHttp(sheet.str("id"));
        until(() -> got[0] != null);
        assertEquals("2026-12-01 10:00:00", got[0].getCompleteDate());
        signIn(b);
        PushActivity again = open(PushActivity.class, new Intent());
        // The intent that b's order message starts is used to open OrderSearchDetailsActivity,
        // whatever class the intent names.
        OrderSearchDetailsActivity done = open(OrderSearchDetailsActivity.class, openMessage(again, "有人为您提供帮助"));
        click(done, R.id.order_root);
        String details = screen(next(done, OrderTaskDetailActivity.class).getWindow().getDecorView());
        // screen() puts the label and the value on consecutive lines, hence the line break in the
        // expected text.
        assertTrue(details, details.contains("完成时间：\n2026-12-01"));
    }

    @Test
    public void messagesAndPushSettingsStayWithTheirOwner() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        Row m = server.store.message(a.str("id"), "13", "系统公告", "");
        // b tries to delete a's message: the server refuses with a message, and the row stays.
        JSONObject refused = api("Msg/deleteMsg", "token", b.str("token"), "msgId", m.str("id"));
        assertEquals("消息不存在", refused.getString("msg"));
        assertTrue(server.store.table("msg").contains(m));
        // An empty token is answered with code -1.
        assertEquals(-1, api("Msg/pageMsg", "token", "", "pageNumber", "1", "pageSize", "20").getInt("code"));
        JSONObject page = api("Msg/pageMsg", "token", b.str("token"), "pageNumber", "1", "pageSize", "20")
                .getJSONObject("result");
        // b's own page is empty and is already the last page.
        assertEquals(0, page.getJSONArray("list").length());
        assertTrue(page.getBoolean("lastPage"));

        signIn(a);
        boolean[] done = new boolean[1];
        com.tornerio.paoke.base.PushMessageOperate op = new com.tornerio.paoke.base.PushMessageOperate();
        op.setOperateListener(new com.tornerio.paoke.base.PushMessageOperate.OperateCallBack() {
            public void onStart(int type) {
            }

            public void onFinish(int type, boolean success, Object result) {
                done[0] = success;
            }
        });
        // The two ids are sent for the signed-in user a and end up on a's row.
        op.pushSettingHttp("bd-user-1", "channel-1");
        until(() -> done[0]);
        assertEquals("channel-1", a.str("channelId"));
        assertEquals("bd-user-1", a.str("baiduUserId"));
    }

    @Test
    public void conversationListLeavesWithTheChatTab() throws Exception {
        Row a = user("韩梅梅");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        View chats = chatTab(main, a.str("id"));
        assertTrue(chats.isShown());
        // With no conversations, the placeholder shows.
        until(() -> chats.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE);
        // Switching to the home tab hides the conversation list.
        click(main, R.id.ly_guide_home);
        assertFalse(chats.isShown());
    }

    /** A release as the company and message screens hand it on. */
    private static sheets sheetOf(Row release) {
        // Fills only the fields the chat uses: the price becomes amount, the release id becomes
        // sheetId, and the publisher becomes exprUserId.
        sheets sheet = new sheets();
        sheet.setCpName(release.str("cpName"));
        sheet.setContent(release.str("content"));
        sheet.setAmount(release.num("price"));
        sheet.setSheetId(release.str("id"));
        sheet.setType(release.str("type"));
        sheet.setExprUserId(release.str("userId"));
        return sheet;
    }

    /** The greeting a company screen sends about a release: the release as the sender saw it in the extra. */
    private static void greet(Row from, Row to, Row release) {
        // The text carries the company name in parentheses, and the release goes along as JSON in
        // the extra.
        TextMessage hello = TextMessage.obtain("您好(" + release.str("cpName") + ")");
        hello.setExtra(new Gson().toJson(sheetOf(release)));
        // Clears any send listener an earlier screen set, so the message goes out as built here.
        RongIM.getInstance().setSendMessageListener(null);
        // Unlike send(), this stays connected as the sender afterwards.
        RongIM.connect(from.str("rongYunYoken"), new Quiet());
        RongIMClient.getInstance().sendMessage(PRIVATE, to.str("id"), hello, null, null, null, null);
    }

    @Test
    public void releaseOfTheMessageShowsTheServersTermsBesideTheOrdersAfterAReload() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        // b publishes a supply at one company and a requirement at another. a helps with the
        // requirement and greets b about the supply at price 50.
        Row supply = expr(b, company("星河科技"), "2", "提供物流渠道", 50);
        Row need = expr(b, company("云海贸易"), "1", "需要一份行业报告", 80);
        assertEquals(1, api("Sheet/supplyCreateSheet", "token", a.str("token"), "requireId", need.str("id")).getInt("code"));
        greet(a, b, supply);
        // the publisher raised the price after the greeting went out
        assertEquals(1, api("ExpInfo/updateExpr", "token", b.str("token"), "exprId", supply.str("id"), "price", "60").getInt("code"));
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        ConversationActivity chat = openFirstChat(main, chatTab(main, a.str("id"))).get();
        ListView orders = chat.findViewById(R.id.lv_sheet);
        // There are two rows: the greeting's release on top, showing the server's 60 rather than
        // the 50 in the extra, and the order below it.
        until(() -> orders.getAdapter().getCount() == 2 && "60 刨币".equals(text(row(orders, 0), R.id.tv_price)));
        assertEquals("需要一份行业报告", text(row(orders, 1), R.id.tv_content));

        // a row view whose button was hidden, reused for the release, shows the button again
        View order = row(orders, 1);
        // The order row hides its button; reusing that view for the release must show the button
        // again, with the accept text.
        assertEquals(View.GONE, order.findViewById(R.id.bt_order).getVisibility());
        View release = orders.getAdapter().getView(0, order, orders);
        assertEquals(View.VISIBLE, release.findViewById(R.id.bt_order).getVisibility());
        assertEquals("接受帮助", text(release, R.id.bt_order));

        // back from the order's page with a change: the orders are read again, each listed once
        orders.performItemClick(row(orders, 1), 1, 0);
        // A result code of 1 from the order page makes the chat read its orders again.
        shadowOf(chat).receiveResult(started(chat, OrderMeDetailsActivity.class), 1, null);
        // settle() waits for the reload's request and its callback before the rows are counted.
        settle();
        assertEquals(2, orders.getAdapter().getCount());
    }

    @Test
    public void ordersOfTheChatAreListedOnceWhateverTheyResemble() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        Row need = expr(b, company("星河科技"), "1", "寻找上海的物流合作伙伴", 50);
        assertEquals(1, api("Sheet/supplyCreateSheet", "token", a.str("token"), "requireId", need.str("id")).getInt("code"));
        // The greeting names the same requirement the order came from.
        greet(a, b, need);
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        View chats = chatTab(main, a.str("id"));
        // the release of the message gives way to the order made from it
        ActivityController<ConversationActivity> first = openFirstChat(main, chats);
        ListView orders = first.get().findViewById(R.id.lv_sheet);
        // There is one row, and it is the order (isAttachSheetid false), not the release from the
        // message.
        until(() -> orders.getAdapter().getCount() == 1 && !((sheets) orders.getAdapter().getItem(0)).isAttachSheetid());
        first.pause().stop().destroy();

        // the same requirement published again and helped with again: two orders alike
        Row again = expr(b, company("星河科技"), "1", "寻找上海的物流合作伙伴", 50);
        assertEquals(1, api("Sheet/supplyCreateSheet", "token", a.str("token"), "requireId", again.str("id")).getInt("code"));
        // send() reconnects as a afterwards, the user that greet() left connected.
        send(b, a, "好的");
        ActivityController<ConversationActivity> second = openFirstChat(main, chats);
        ListView both = second.get().findViewById(R.id.lv_sheet);
        // Two orders from two releases with the same content and price stay two rows.
        until(() -> both.getAdapter().getCount() == 2);
        second.pause().stop().destroy();

        // from the order list (entry type 2): the order stays one row after its page answers
        UserInfo.getInstance().setSheets(sheetOf(need));
        // Type 2 opens the chat as from the order list, and it lists only the order handed in
        // through setSheets.
        MyApplication.app.type = 2;
        RongIM.getInstance().startPrivateChat(main, b.str("id"), "李雷");
        ActivityController<ConversationActivity> listed = openChat(main);
        ListView one = listed.get().findViewById(R.id.lv_sheet);
        assertEquals(1, one.getAdapter().getCount());
        one.performItemClick(row(one, 0), 0, 0);
        // Answers the order page with result 1, as after a change, and the count must not grow.
        shadowOf(listed.get()).receiveResult(started(listed.get(), OrderSearchDetailsActivity.class), 1, null);
        settle();
        assertEquals(1, one.getAdapter().getCount());
        listed.pause().stop().destroy();
    }

    @Test
    public void chatTabKeepsOneConversationListWhenItsViewIsMadeAgain() throws Exception {
        Row a = user("韩梅梅");
        signIn(a);
        MainActivity main = open(MainActivity.class, new Intent());
        chatTab(main, a.str("id"));
        Fragment chat = null;
        // Finds the ChatFragment among the main screen's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                chat = f;
            }
        }
        // as when it comes back from the back stack
        main.getSupportFragmentManager().beginTransaction().detach(chat).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(chat).commitNow();
        settle();
        // Building the view again must not add a second conversation list to the child manager.
        assertEquals(1, chat.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void mapSendWaitsForALocation() throws Exception {
        Row a = user("韩梅梅");
        Row b = user("李雷");
        ConversationActivity chat = mapAskedFor(a, b);
        // Only create() runs: a tap before any address has arrived must not finish the map.
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started(chat, MapActivity.class)).create().get();
        map.findViewById(R.id.tv_base_edit).performClick();
        assertFalse(map.isFinishing());
        TextView address = map.findViewById(R.id.tv_address);
        // Once the address has come, the same tap sends it and finishes the map.
        until(() -> "上海市黄浦区人民广场".equals(address.getText().toString()));
        map.findViewById(R.id.tv_base_edit).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void messageCentreReloadsAfterAScreenAndKeepsItsRowsOnAnEmptyLastPage() throws Exception {
        Row a = user("韩梅梅");
        String id = a.str("id");
        Row[] oldest = new Row[3];
        for (int i = 1; i <= 21; i++) {
            Row m = server.store.message(id, "13", "系统公告" + i, "");
            // Keeps the three oldest notices, which are deleted later.
            if (i <= 3) {
                oldest[i - 1] = m;
            }
        }
        server.store.message(id, "21", "您关注的公司有新动态", "cp9");
        signIn(a);
        PushActivity push = open(PushActivity.class, new Intent());
        ListView lv = push.findViewById(R.id.lv_msg);
        until(() -> lv.getAdapter().getCount() == 20);
        // a long press is the press: no screen opens behind the delete dialog
        assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0));
        ShadowDialog.getLatestDialog().dismiss();

        // back from the company with a change: page 1 again, with what came meanwhile on top
        lv.performItemClick(row(lv, 0), 0, 0);
        Intent company = started(push, com.tornerio.paoke.home.activity.CompanyInfoActivity.class);
        server.store.message(id, "18", "您获得一张优惠券", "");
        // RESULT_OK from the company screen makes the centre load page 1 again.
        shadowOf(push).receiveResult(company, Activity.RESULT_OK, null);
        until(() -> "您获得一张优惠券".equals(((listMsg) lv.getAdapter().getItem(0)).getContent()));
        assertEquals(20, lv.getAdapter().getCount());

        // the older ones deleted elsewhere: the next page comes empty and the rows stay
        for (Row m : oldest) {
            assertEquals(1, api("Msg/deleteMsg", "token", a.str("token"), "msgId", m.str("id")).getInt("code"));
        }
        // 23 messages less the three deleted leave exactly 20, which is the page already shown, so
        // page 2 comes back empty.
        scrollToEnd(lv);
        settle();
        // The list stays shown with its 20 rows: an empty page neither clears it nor hides it.
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(20, lv.getAdapter().getCount());
    }

    @Test
    public void pushMessageDetailEndsOnAFailedRequest() throws Exception {
        signIn(user("韩梅梅"));
        // Boolean rather than boolean, so null can mean no answer yet and false a failed request.
        Boolean[] done = new Boolean[1];
        com.tornerio.paoke.base.PushMessageOperate op = new com.tornerio.paoke.base.PushMessageOperate();
        op.setOperateListener(new com.tornerio.paoke.base.PushMessageOperate.OperateCallBack() {
            public void onStart(int type) {
            }

            public void onFinish(int type, boolean success, Object result) {
                done[0] = success;
            }
        });
        String detail = MyConst.detail;
        // Points the detail URL at a path the test expects the server not to serve, so the request
        // fails.
        MyConst.detail = server.url() + "/Sheet/gone";
        try {
            op.detailHttp("1");
            until(() -> done[0] != null);
        } finally {
            // Restored in finally, so later tests in the JVM reach the real endpoint even if the
            // wait times out.
            MyConst.detail = detail;
        }
        assertFalse(done[0]);
    }

    /** The last message the user got from the other one. */
    private static TextMessage last(Row user, Row from) {
        // The user's own copy of the conversation with from, newest last; the last message must be
        // a text.
        List<Message> got = MessageStore.get().messages(user.str("id"), PRIVATE, from.str("id"));
        return (TextMessage) got.get(got.size() - 1).getContent();
    }

    /** Taps the chat button of the row showing the content. */
    private static void chatOn(ListView list, String content) {
        // The content must appear on one of the rows; the search goes on until it does.
        for (int i = 0; ; i++) {
            View row = row(list, i);
            if (screen(row).contains(content)) {
                // ll_communication is the row's chat button.
                click(row.findViewById(R.id.ll_communication));
                return;
            }
        }
    }

    @Test
    public void eachPosterIsGreetedOnceAndNotWithTheTextLastSent() throws Exception {
        Row me = user("韩梅梅");
        Row a = user("李雷");
        Row b = user("王芳");
        Row cp = company("问候科技");
        // b and a each publish a requirement and a supply at the same company, so each tab lists
        // two releases.
        Row needB = expr(b, cp, "1", "王芳的需求", 30);
        Row offerB = expr(b, cp, "2", "王芳的供应", 30);
        expr(a, cp, "1", "李雷的需求", 30);
        expr(a, cp, "2", "李雷的供应", 30);
        signIn(me);
        // Connects as me, so the page's greetings go out from me.
        RongIM.connect(me.str("rongYunYoken"), new Quiet());
        ActivityController<CompanyInfoActivity> shown = Robolectric.buildActivity(CompanyInfoActivity.class,
                new Intent().putExtra("data", CompanyTest.model(cp))).setup();
        CompanyInfoActivity page = shown.get();
        // on the help tab and on the expert tab: a chat with 李雷, a text in it, then a chat with 王芳
        Row[] offers = {needB, offerB};
        // The help tab and the expert tab are paired with b's requirement and b's supply, the
        // releases that each greeting to b must carry.
        ListView[] lists = {CompanyTest.tab(page, 0, R.id.company_search_help), CompanyTest.tab(page, 1, R.id.lv_companyqury1)};
        for (int t = 0; t < 2; t++) {
            ListView list = lists[t];
            until(() -> list.getAdapter().getCount() == 2);
            chatOn(list, "李雷的");
            // Chatting with a and sending a plain text leaves a last text that the greeting to b
            // must not reuse.
            ActivityController<ConversationActivity> chat = openChat(page);
            type(chat.get(), R.id.rc_input, "在吗？");
            click(chat.get(), R.id.rc_send);
            chat.pause().stop().destroy();
            chatOn(list, "王芳的");
            openChat(page);
            // b's last message from me is the greeting with the company name, and its extra
            // carries the release id of that tab.
            assertEquals("您好(问候科技)", last(b, me).getContent());
            assertTrue(last(b, me).getExtra().contains("\"sheetId\":\"" + offers[t].str("id") + "\""));
        }

        // the same offer opened from a message twice: one greeting
        Row offerA = expr(a, cp, "2", "李雷的新供应", 30);
        // Counts what a has from me before the same supply is opened twice from its detail screen.
        int before = MessageStore.get().messages(a.str("id"), PRIVATE, me.str("id")).size();
        for (int i = 0; i < 2; i++) {
            PushDetailActivity d = open(PushDetailActivity.class, new Intent().putExtra("exprId", offerA.str("id")).putExtra("type", "2"));
            // Waits for the release to load, so the chat button acts on it.
            until(() -> "李雷的新供应".equals(((TextView) d.findViewById(R.id.content)).getText().toString()));
            click(d, R.id.ll_communication);
        }
        // Two taps on the same supply produce one greeting.
        assertEquals(before + 1, MessageStore.get().messages(a.str("id"), PRIVATE, me.str("id")).size());

        // once the company page is closed, a text carries no offer
        shown.pause().stop().destroy();
        // Sent directly through the IM client, not from a screen. With the company page gone, the
        // text goes out with no extra.
        RongIM.getInstance().getRongIMClient().sendMessage(PRIVATE, b.str("id"), TextMessage.obtain("再见"), null, null, null, null);
        until(() -> "再见".equals(last(b, me).getContent()));
        assertNull(last(b, me).getExtra());
    }
}
