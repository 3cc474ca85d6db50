/*
 * Handles clicks on chat messages for RongIM: a location message opens MapActivity with the
 * message as the "location" extra. setOtherListener registers the single shared instance, and
 * MainActivity calls it after the RongIM connection succeeds.
 */
package com.tornerio.paoke.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tornerio.paoke.im.MapActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.message.LocationMessage;

/**
 * 融云连接成功后设置的其它监听：点击聊天里的位置消息打开地图查看
 */
public class AppEvent implements RongIM.ConversationBehaviorListener {

    private static AppEvent mInstance = new AppEvent();

    public static AppEvent getInstance() {
        return mInstance;
    }

    public void setOtherListener() {
        RongIM.setConversationBehaviorListener(this);
    }

    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        if (message.getContent() instanceof LocationMessage) {
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("location", (LocationMessage) message.getContent());
            context.startActivity(intent);
            // true marks the click as handled; returning false for every other message leaves it
            // to RongIM's own handling.
            return true;
        }
        return false;
    }
}
