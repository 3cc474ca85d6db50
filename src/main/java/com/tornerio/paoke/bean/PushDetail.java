/*
 * Read-only detail of one need or supply post. It holds the poster's profile with score and
 * rating, the company name, content, price and dates, plus the online flag and offer kind. The
 * price is a double in the same unit as the other price fields, and the isLine and offer codes are
 * strings.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 需求/供应详情
public class PushDetail implements Serializable {
    private String userId;// 发布人id
    private String nickName;// 昵称
    private String headImg;// 头像
    /**
     * pbvi and star are doubles, unlike the int grade fields in other beans, so fractions survive
     * here.
     */
    private double pbvi;// 跑客值
    private double star;// 评分
    private String cpName;// 公司名称
    private String content;// 内容
    private double price;// 价格(刨币)
    private String createDate;// 发布时间
    private String taskDate;// 托管时间
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他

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

    public String getCpName() {
        return cpName;
    }

    public String getContent() {
        return content;
    }

    public double getPrice() {
        return price;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public String getIsLine() {
        return isLine;
    }

    public String getOffer() {
        return offer;
    }
}
