/*
 * Serializable bean for one order review: who wrote it (id, nickname, avatar), the text, the star
 * rating and the time. Only name and headImg have setters, so app code can replace the reviewer's
 * display name and avatar while every other field stays as received.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 订单评价
public class listComment implements Serializable {
    private String commentUserId;// 评价人id
    private String name;// 评价人昵称
    private String headImg;// 评价人头像
    private String content;// 评价内容
    private double star;// 评分
    private String commentDate;// 评价时间

    public String getCommentUserId() {
        return commentUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getContent() {
        return content;
    }

    public double getStar() {
        return star;
    }

    public String getCommentDate() {
        return commentDate;
    }
}
