/*
 * A single post shown under a company, with poster, company, content, price and timing fields. It
 * also carries rating and comment fields for when the same type shows a reputation entry.
 * MyApplication keeps one instance in companybean to record which item a chat was opened from.
 * Codes such as type, isLine and offer are strings, so they compare as text, for example "1"
 * rather than 1.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 公司下的需求/供应、口碑和留言
public class CompanyQueryBean implements Serializable {
    private String id;// 发布id
    private String userId;// 发布人id
    private String cpId;// 公司id
    private String cpName;// 公司名称
    private String address;// 公司地址
    private String nickName;// 昵称
    private String headImg;// 头像
    private String appraise;// 跑客值
    private String content;// 内容
    /**
     * Stored as a double, so an amount such as 12.5 keeps its fraction.
     */
    private double price;// 价格(刨币)
    /**
     * Has a getter but no setter, so an instance built through the setters leaves it null.
     */
    private String type;// 类型 1需求 2供应
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他
    private String createDate;// 发布时间
    private String taskDate;// 托管时间
    /**
     * An int, so it reads as 0 when never set.
     */
    private int grade;// 评分
    private String comment;// 留言
    private String commentDate;// 留言时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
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

    public String getAppraise() {
        return appraise;
    }

    public void setAppraise(String appraise) {
        this.appraise = appraise;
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

    public String getType() {
        return type;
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

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    /**
     * comment and commentDate have getters only; together with grade they describe one reputation
     * message.
     */
    public String getComment() {
        return comment;
    }

    public String getCommentDate() {
        return commentDate;
    }
}
