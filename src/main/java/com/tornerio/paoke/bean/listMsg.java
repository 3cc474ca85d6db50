/*
 * Serializable read-only system message with id, type, text, send time and the id it leads to;
 * with no setters, any field the data lacks stays null.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 系统消息
public class listMsg implements Serializable {
    private String id;// 消息id
    private String type;// 消息类型
    private String content;// 内容
    private String sendDate;// 发送时间
    private String idValue;// 跳转目标id

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getIdValue() {
        return idValue;
    }
}
