/*
 * Serializable order bean, a narrower form of the list row with the same order fields plus
 * attachSheetid, a flag for an order that comes with a chat message. As in list, coded values such
 * as type, status, isLine and offer are held as strings. orderNo, status, createUserId and userId
 * have getters only, so a sheets object built by hand in app code leaves them null.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 订单
public class sheets implements Serializable {
    /**
     * Holds either an order id or a published item id, so one getter serves both.
     */
    private String sheetId;// 订单或发布id
    private String orderNo;// 订单号
    private String type;// 1需求 2供应
    private String cpName;// 公司名称
    private String content;// 内容
    private double amount;// 金额
    private String status;// 订单状态
    private String createDate;// 发布时间
    private String taskDate;// 托管时间
    private String createUserId;// 发布人id
    private String exprUserId;// 接单人id
    private String userId;// 对方用户id
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他
    /**
     * Defaults to false, so an order counts as attached only once setAttachSheetid(true) is
     * called.
     */
    private boolean attachSheetid;// 聊天消息附带的订单

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getTaskDate() {
        return taskDate;
    }

    public void setTaskDate(String taskDate) {
        this.taskDate = taskDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public String getExprUserId() {
        return exprUserId;
    }

    public void setExprUserId(String exprUserId) {
        this.exprUserId = exprUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIsLine() {
        return isLine;
    }

    public void setIsLine(String isLine) {
        this.isLine = isLine;
    }

    public String getOffer() {
        return offer;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public boolean isAttachSheetid() {
        return attachSheetid;
    }

    public void setAttachSheetid(boolean attachSheetid) {
        this.attachSheetid = attachSheetid;
    }
}
