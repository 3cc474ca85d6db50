/*
 * Serializable row bean shared by order lists, points-history lists and follow lists; each screen
 * reads only the fields its data fills, so for a given row most fields stay null or zero. Most
 * order fields have setters so app code can build or edit a row, while id, the points fields,
 * address, coordinates and focusDate have getters only and can come only from the incoming data.
 * Coded values such as type, status, isLine, offer, isCost and getWay are held as strings, not
 * numbers.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 订单、积分明细或关注列表中的一项
public class list implements Serializable {
    /**
     * Read-only identifier of the row, separate from sheetId and orderNo.
     */
    private String id;// 列表项id
    private String sheetId;// 订单id
    private String orderNo;// 订单号
    /**
     * Held as a string code, so any comparison has to use the text values such as "1" and "2", not
     * integers.
     */
    private String type;// 1需求 2供应
    private String title;// 标题
    private String cpName;// 公司名称
    private String content;// 内容
    /**
     * Stored as a double; callers choose their own rounding when showing it.
     */
    private double amount;// 金额
    private String status;// 订单状态
    private String createDate;// 发布时间
    private String taskDate;// 托管时间
    private String expireDate;// 过期时间
    private String completeDate;// 完成时间
    private String createUserId;// 发布人id
    private String exprUserId;// 接单人id
    private String userId;// 对方用户id
    private String nickName;// 对方昵称
    private String headImg;// 对方头像
    private double pbvi;// 对方跑客值
    private double star;// 对方评分
    /**
     * Holds several image addresses in one string, so callers must split on the comma to get each
     * one.
     */
    private String busiCardUrl;// 名片图片，逗号分隔
    private String payDesc;// 付款说明
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他
    /**
     * The points-history fields have getters only, so app code cannot alter a history row after it
     * is read.
     */
    private int points;// 积分
    private String isCost;// 1支出 其他获得
    private String getWay;// 积分途径 1-12
    private String getTime;// 积分时间
    /**
     * Location fields for follow rows; latitude and longitude default to 0.0 when the data lacks
     * them.
     */
    private String address;// 地址
    private double latitude;// 纬度
    private double longitude;// 经度
    /**
     * Read-only, like the other follow-list fields.
     */
    private String focusDate;// 关注时间

    public String getId() {
        return id;
    }

    public String getSheetId() {
        return sheetId;
    }

    public void setSheetId(String sheetId) {
        this.sheetId = sheetId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public void setStatus(String status) {
        this.status = status;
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

    public String getExpireDate() {
        return expireDate;
    }

    public String getCompleteDate() {
        return completeDate;
    }

    public void setCompleteDate(String completeDate) {
        this.completeDate = completeDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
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

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public double getPbvi() {
        return pbvi;
    }

    public void setPbvi(double pbvi) {
        this.pbvi = pbvi;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getBusiCardUrl() {
        return busiCardUrl;
    }

    public void setBusiCardUrl(String busiCardUrl) {
        this.busiCardUrl = busiCardUrl;
    }

    public String getPayDesc() {
        return payDesc;
    }

    public void setPayDesc(String payDesc) {
        this.payDesc = payDesc;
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

    public int getPoints() {
        return points;
    }

    public String getIsCost() {
        return isCost;
    }

    public String getGetWay() {
        return getWay;
    }

    public String getGetTime() {
        return getTime;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getFocusDate() {
        return focusDate;
    }
}
