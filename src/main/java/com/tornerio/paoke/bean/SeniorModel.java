/*
 * A post by a skilled user together with its company, also reused as company detail.
 * setContentWithJson fills every field from one JSON object. The setters let code override company
 * fields afterwards or fill a company-only instance. Text fields become null when missing or JSON
 * null, and numbers fall back to 0.
 */
package com.tornerio.paoke.bean;

import org.json.JSONObject;

import java.io.Serializable;

// 高手发布(需求/供应)及其所属公司，也用作公司详情
public class SeniorModel implements Serializable {
    private String cpId;// 公司id
    private String cpName;// 公司名称
    private String address;// 地址
    /**
     * Coordinates are strings here, unlike the doubles in CompanysBean.
     */
    private String latitude;// 纬度
    private String longitude;// 经度
    private String userId;// 发布人id
    private String headImg;// 发布人头像
    private String content;// 内容
    private double price;// 价格(刨币)
    private String isLine;// 0线下 1线上
    private String offer;// 1人脉名片 2经验技巧 其他
    private int grade;// 公司评分
    private int praiseCount;// 评分人数
    private int leaveMsgCount;// 留言数

    public void setContentWithJson(JSONObject json) {
        cpId = string(json, "cpId");
        cpName = string(json, "cpName");
        address = string(json, "address");
        latitude = string(json, "latitude");
        longitude = string(json, "longitude");
        userId = string(json, "userId");
        headImg = string(json, "headImg");
        content = string(json, "content");
        // optDouble with default 0 gives 0 for a missing or non-numeric price, so such a price
        // reads the same as a price of zero.
        price = json.optDouble("price", 0);
        isLine = string(json, "isLine");
        offer = string(json, "offer");
        // 评分可能带小数，取整
        grade = (int) json.optDouble("grade", 0);
        // optInt gives 0 when the key is absent or not numeric.
        praiseCount = json.optInt("praiseCount");
        leaveMsgCount = json.optInt("leaveMsgCount");
    }

    // 缺少或为null时返回null
    private static String string(JSONObject json, String key) {
        // isNull covers both an absent key and an explicit JSON null. Any other value, even a
        // number, is returned as text by optString.
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getCpId() {
        return cpId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getContent() {
        return content;
    }

    public double getPrice() {
        return price;
    }

    public String getIsLine() {
        return isLine;
    }

    public String getOffer() {
        return offer;
    }

    public int getGrade() {
        return grade;
    }

    /**
     * The rating counters have setters, so a caller can update grade, praiseCount and
     * leaveMsgCount locally. Changing one does not change the others.
     */
    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getLeaveMsgCount() {
        return leaveMsgCount;
    }

    public void setLeaveMsgCount(int leaveMsgCount) {
        this.leaveMsgCount = leaveMsgCount;
    }
}
