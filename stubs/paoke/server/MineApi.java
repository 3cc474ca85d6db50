// Part of the replacement server (see PaokeServer): the user's own profile, avatar, password, push setting
// and labels; the app's release record, feedback and the FAQ.
package paoke.server;

import java.util.regex.Pattern;

class MineApi {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] PROFILE_FIELDS = {"nickName", "email", "cpName", "industry", "nativePlace"};

    static void register(PaokeServer server) {
        Store store = server.store;
        // 当前发布的版本（type 0：Android），安装包由本服务器提供
        store.insert("version", new Row().with("type", "0").with("versionCode", 1).with("versionName", "1.0")
                .with("updateDescription", "刨客 1.0 正式版").with("downloarUrl", server.address() + Store.FILES + "paoke-1.0.apk")
                .with("createDate", Store.now()));
        String[][] faq = {
                {"如何发布需求？", "点击底部“发布”按钮，选择发布需求，填写需求内容和悬赏金额后提交。"},
                {"如何评价对方？", "订单完成后，在订单详情中点击“评价”，选择星级并填写评价内容。"},
                {"积分有什么用？", "分享、签到等可获得积分，积分可兑换现金券。"},
                {"如何提现？", "在“我的钱包”中绑定银行卡并设置支付密码后即可申请提现。"}};
        for (String[] qa : faq) {
            store.insert("faq", new Row().with("question", qa[0]).with("answer", qa[1]));
        }

        // 只改带来的字段
        server.route("AccountAPI/updateProfile", req -> {
            Row user = req.user();
            String email = req.opt("email", null);
            if (email != null && !EMAIL.matcher(email).matches()) {
                throw new PaokeServer.ApiError("请输入合法的邮箱地址");
            }
            for (String field : PROFILE_FIELDS) {
                String value = req.opt(field, null);
                if (value != null) {
                    user.put(field, value);
                }
            }
            return null;
        });
        // headImg：FileAPI/upload 答复的路径，存成完整地址
        server.route("AccountAPI/avatar", req -> {
            Row user = req.user();
            String path = req.str("headImg");
            if (path.startsWith(server.address())) {
                path = path.substring(server.address().length());
            }
            if (!store.files.containsKey(path)) {
                throw new PaokeServer.ApiError("头像不存在，请重新上传");
            }
            user.put("headImg", server.address() + path);
            return null;
        });
        server.route("AccountAPI/password", req -> {
            Row user = req.user();
            if (!user.str("password").equals(req.str("oldPwd"))) {
                throw new PaokeServer.ApiError("原密码错误");
            }
            user.put("password", req.str("newPwd"));
            user.put("token", "");
            return null;
        });
        server.route("AccountAPI/setIsPush", req -> {
            Row user = req.user();
            String isPush = req.str("isPush");
            if (!"1".equals(isPush) && !"0".equals(isPush)) {
                throw new PaokeServer.ApiError("参数错误isPush");
            }
            user.put("isPush", isPush);
            return null;
        });
        server.route("Label/ownLabel", req -> {
            Row user = req.user();
            return new Row().with("zoneList", user.get("zones")).with("industryList", user.get("industries"));
        });

        // 最新的版本
        server.route("CommonAPI/checkVersion", req -> {
            String type = req.opt("type", "0");
            Row latest = null;
            for (Row v : store.all("version", r -> type.equals(r.str("type")))) {
                if (latest == null || v.integer("versionCode") > latest.integer("versionCode")) {
                    latest = v;
                }
            }
            if (latest == null) {
                throw new PaokeServer.ApiError("暂无版本信息");
            }
            return latest;
        });
        server.route("CommonAPI/feedback", req -> {
            Row user = req.user();
            store.insert("feedback", new Row().with("userId", user.str("id")).with("content", req.str("content"))
                    .with("createDate", Store.now()));
            return null;
        });
        server.route("CommonAPI/faq", req -> store.all("faq", r -> true));
    }
}
