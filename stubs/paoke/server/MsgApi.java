// Part of the replacement server (see PaokeServer): the message centre (table "msg", written by
// store.message when something happens to a user's orders, releases or followed companies) and
// the push settings of a device.
package paoke.server;

import java.util.ArrayList;
import java.util.List;

class MsgApi {

    static void register(PaokeServer server) {
        Store store = server.store;

        server.route("Msg/listMsg", req -> messages(store, req.user()));
        // One page of the user's messages, newest first: {list, lastPage}
        server.route("Msg/pageMsg", req -> {
            List<Row> all = messages(store, req.user());
            int size = Math.max(1, req.integer("pageSize", 20));
            int page = Math.max(1, req.integer("pageNumber", 1));
            int from = Math.min(all.size(), (page - 1) * size);
            int to = Math.min(all.size(), from + size);
            return new Row().with("list", new ArrayList<>(all.subList(from, to))).with("lastPage", to >= all.size());
        });
        server.route("Msg/deleteMsg", req -> {
            Row user = req.user();
            Row msg = store.byId("msg", req.str("msgId"));
            if (msg == null || !user.str("id").equals(msg.str("userId"))) {
                throw new PaokeServer.ApiError("消息不存在");
            }
            store.table("msg").remove(msg);
            return null;
        });
        // The device's push channel (Baidu push ids); clientType 1 is Android.
        server.route("AccountAPI/setPushInfo", req -> {
            Row user = req.user();
            user.put("baiduUserId", req.str("baiduUserId"));
            user.put("channelId", req.str("channelId"));
            user.put("clientType", req.opt("clientType", "1"));
            return null;
        });
    }

    /** The user's messages, the newest first. */
    private static List<Row> messages(Store store, Row user) {
        List<Row> list = store.all("msg", r -> user.str("id").equals(r.str("userId")));
        list.sort((a, b) -> {
            int c = b.str("sendDate").compareTo(a.str("sendDate"));
            return c != 0 ? c : Long.compare(Long.parseLong(b.str("id")), Long.parseLong(a.str("id")));
        });
        return list;
    }
}
