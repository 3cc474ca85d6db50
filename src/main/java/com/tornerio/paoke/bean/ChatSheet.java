/*
 * Data for one chat: the list of related order records and the other user, both exposed through
 * getters only.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;
import java.util.List;

// 会话中的订单和对方用户
public class ChatSheet implements Serializable {
    private List<sheets> sheets;// 会话相关订单
    private User user;// 对方用户

    public List<sheets> getSheets() {
        return sheets;
    }

    public User getUser() {
        return user;
    }
}
