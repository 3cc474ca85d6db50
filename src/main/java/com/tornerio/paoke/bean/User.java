/*
 * Serializable read-only profile of the other party in a conversation: id, nickname, avatar, pbvi
 * value and rating; with no setters, any field the source lacks stays null or 0.0.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 会话对方用户的资料
public class User implements Serializable {
    private String userId;// 用户id
    private String nickName;// 昵称
    private String headImg;// 头像
    private double pbvi;// 跑客值
    private double star;// 评分

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public double getPbvi() {
        return pbvi;
    }

    public double getStar() {
        return star;
    }
}
