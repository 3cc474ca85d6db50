/*
 * One company as placed on the map: identity, address, city, coordinates, rating summary and the
 * number on its marker. Every field has a getter and a setter, so the bean can be filled field by
 * field. Coordinates are doubles here, while GuestBookModel and SeniorModel keep them as strings,
 * so moving values between these types needs parsing.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 公司
public class CompanysBean implements Serializable {
    private String id;// 公司id
    private String cpName;// 公司名称
    private String address;// 地址
    private String city;// 城市
    private double latitude;// 纬度
    private double longitude;// 经度
    /**
     * The rating is text here but an int in GuestBookModel and SeniorModel, so copying it across
     * needs a conversion.
     */
    private String grade;// 评分
    private int praiseCount;// 评分人数
    private String count;// 地图标记上的数字

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
