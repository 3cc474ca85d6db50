// Part of the replacement server (see PaokeServer): the message centre (table "msg", written by
// store.message when something happens to a user's orders, releases or followed companies) and
// the push settings of a device.
package paoke.server;

import java.util.List;

class MsgApi {

    static void register(PaokeServer server) {
        Store store = server.store;

        server.route("Msg/listMsg", req -> messages(store, req.user()));
        server.route("Msg/pageMsg", req -> req.page(messages(store, req.user()), 20));
        server.route("Msg/deleteMsg", req -> {
            Row user = req.user();
            store.table("msg").remove(store.own("msg", req.str("msgId"), user, "消息不存在"));
            return null;
        });
        // The device's push channel (Baidu push ids).
        server.route("AccountAPI/setPushInfo", req -> {
            Row user = req.user();
            user.put("baiduUserId", req.str("baiduUserId"));
            user.put("channelId", req.str("channelId"));
            return null;
        });
    }

    /** The user's messages, the newest first. */
    private static List<Row> messages(Store store, Row user) {
        return Store.newestFirst(store.all("msg", r -> user.str("id").equals(r.str("userId"))), "sendDate");
    }
}
