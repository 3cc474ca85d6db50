/*
 * Read-only detail of one order: identity and status, the post it came from, amount and dates, the
 * poster and taker ids, and the other party's profile. Only getters exist, so this class never
 * changes an instance once it is filled. Codes such as type, status, isLine and offer are strings
 * and compare as text.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 订单详情
public class OrderPushDetail implements Serializable {
    private String sheetId;// 订单id
    private String orderNo;// 订单号
    private String type;// 1需求 2供应
    private String title;// 标题
    private String cpName;// 公司名称
    private String content;// 内容
    private double amount;// 金额
    private String status;// 订单状态
    private String createDate;// 发布时间
    private String taskDate;// 托管时间
    private String completeDate;// 完成时间
    /**
     * Three user ids are kept apart: the poster, the taker and, per the field comments, the other
     * party.
     */
    private String createUserId;// 发布人id
    private String exprUserId;// 接单人id
    private String userId;// 对方用户id
    private String nickName;// 对方昵称
    private String headImg;// 对方头像
    /**
     * pbvi and star are doubles, so fractional values are kept as received.
     */
    private double pbvi;// 对方跑客值
    private double star;// 对方评分
    /**
     * Several image addresses share one string separated by commas and must be split before use;
     * "a,b" gives two entries.
     */
    private String busiCardUrl;// 名片图片，逗号分隔
    private String payDesc;// 付款说明
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他

    public String getSheetId() {
        return sheetId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCpName() {
        return cpName;
    }

    public String getContent() {
        return content;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getExprUserId() {
        return exprUserId;
    }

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

    public String getBusiCardUrl() {
        return busiCardUrl;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public String getIsLine() {
        return isLine;
    }

    public String getOffer() {
        return offer;
    }
}
