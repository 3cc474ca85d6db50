/*
 * One of the user's own posts, or a reputation entry with its comment. Besides the post fields it
 * carries payment data: price, balance to apply and coupon amount, plus open/closed and paid
 * flags. Most fields have setters, so an entry can be built or updated locally. grade, comment and
 * commentDate can only be read.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 我的发布、口碑和留言
public class ReleaseBean implements Serializable {
    private String id;// 发布id
    private String title;// 标题
    private String cpName;// 公司名称
    private String address;// 公司地址
    private String content;// 内容
    private double price;// 价格(刨币)
    /**
     * Held as a double like price, while couponAmount is an int, so a sum of these is computed in
     * double.
     */
    private double enableBalance;// 可用余额抵扣
    private int couponAmount;// 优惠券金额
    private String createDate;// 发布时间
    private String taskDate;// 托管时间
    /**
     * Open/closed, paid and online flags are strings, so they compare as text.
     */
    private String isClose;// 0开启 1关闭
    /**
     * Three text states are noted, "0", "1" and "-1", so a check for "not 1" also catches "-1".
     */
    private String isPay;// 0未付款 1已付款 -1
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他
    private int grade;// 评分
    private String comment;// 留言
    private String commentDate;// 留言时间

    public String getId() {
        return id;
    }

    /**
     * Setters cover most fields, so a caller can change an entry in place, for example its flags,
     * without building a new one.
     */
    public void setId(String id) {
        this.id = id;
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

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getEnableBalance() {
        return enableBalance;
    }

    public void setEnableBalance(double enableBalance) {
        this.enableBalance = enableBalance;
    }

    public int getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(int couponAmount) {
        this.couponAmount = couponAmount;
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

    public String getIsClose() {
        return isClose;
    }

    public void setIsClose(String isClose) {
        this.isClose = isClose;
    }

    public String getIsPay() {
        return isPay;
    }

    public void setIsPay(String isPay) {
        this.isPay = isPay;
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

    public int getGrade() {
        return grade;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentDate() {
        return commentDate;
    }
}
