/*
 * Holds the signed-in user's data for the whole process in one shared instance: session token,
 * chat token, profile fields, trade and follow counters, wallet amounts and a map position.
 * Callers reach it through getInstance and then read or write fields through plain getters and
 * setters. Nothing here validates or resets values, so whatever was last set stays until
 * overwritten.
 */
package com.tornerio.paoke.manage;

import com.baidu.mapapi.model.LatLng;
import com.tornerio.paoke.bean.sheets;

/**
 * Only creation of the instance is locked; reads and writes of its fields are not synchronized.
 */
public class UserInfo {
    /**
     * Stored as a double, and both setStar overloads write into it.
     */
    private double star;
    /**
     * Kept as a String, unlike the numeric counters below.
     */
    private String count;

    // 标注地图中的地址
    private LatLng latLng;

    /**
     * Session token, which stays null until a caller sets it.
     */
    private String token;
    //用户名
    private String nickName;
    //用户邮箱
    private String email;
    //用户ID
    private String id;
    //用户头像地址
    private String headImg;
    // 融云imToken
    private String rongYunYoken;
    //性别
    private int sex;
    //用户跑客ID
    private String pbvi;
    //是否接受消息推送
    private String isPush;
    //居住地址
    private String address;
    // 我的交易：需求交易量
    private int requireDeal;
    // 籍贯
    private String nativePlace;
    // 我的交易：供应交易量
    private int supplyDeal;
    // 我的交易：货源关注量
    private int focusCount;


    private int requireCount;// 需求关注
    private int supplyCount;// 货源关注

    private int points;//积分
    private String city;//城市


    /**
     * The accessors for idCard sit before its declaration, which Java allows for fields.
     */
    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    private String idCard;//身份证
    // 总支出(货物订单交易额合计)
    private double totalPay;
    // 余额(我的钱包余额)
    private double balance;
    // 当前可提现 我的钱包我的收入 无订单
    private double totalIncome;
    //公司名称
    private String cpName;
    // 真实姓名
    private String realName;
    private String isConfirm;
    //所属行业
    private String industry;
    private String invitationCode;

    private String investorUrl;

    /**
     * The field shares its name with its type sheets, so inside setSheets the parameter hides the
     * field and this.sheets is needed.
     */
    private sheets sheets;

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static UserInfo getInstance() {
        if (serInfo == null)
            synchronized (UserInfo.class) {
                if (serInfo == null)
                    serInfo = new UserInfo();
            }
        return serInfo;
    }

    public double getStar() {
        return star;
    }

    public void setStar(double star) {
        this.star = star;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getRongYunYoken() {
        return rongYunYoken;
    }

    public void setRongYunYoken(String rongYunYoken) {
        this.rongYunYoken = rongYunYoken;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getPbvi() {
        return pbvi;
    }

    public void setPbvi(String pbvi) {
        this.pbvi = pbvi;
    }

    public String getIsPush() {
        return isPush;
    }

    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRequireDeal() {
        return requireDeal;
    }

    public void setRequireDeal(int requireDeal) {
        this.requireDeal = requireDeal;
    }

    public String getNativePlace() {
        return nativePlace;
    }

    public void setNativePlace(String nativePlace) {
        this.nativePlace = nativePlace;
    }

    public int getSupplyDeal() {
        return supplyDeal;
    }

    public void setSupplyDeal(int supplyDeal) {
        this.supplyDeal = supplyDeal;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public void setFocusCount(int focusCount) {
        this.focusCount = focusCount;
    }

    public double getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(double totalPay) {
        this.totalPay = totalPay;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(double totalIncome) {
        this.totalIncome = totalIncome;
    }

    public String getCpName() {
        return cpName;
    }

    public void setCpName(String cpName) {
        this.cpName = cpName;
    }

    public String getIsConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(String isConfirm) {
        this.isConfirm = isConfirm;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public int getRequireCount() {
        return requireCount;
    }

    public void setRequireCount(int requireCount) {
        this.requireCount = requireCount;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public void setInvitationCode(String invitationCode) {
        this.invitationCode = invitationCode;
    }

    public String getInvestorUrl() {
        return investorUrl;
    }

    public void setInvestorUrl(String investorUrl) {
        this.investorUrl = investorUrl;
    }

    /**
     * The private constructor leaves getInstance as the only way to obtain an instance.
     */
    private UserInfo() {
    }

    /**
     * volatile makes a fully constructed instance visible to threads that read it outside the lock
     * in getInstance.
     */
    private static volatile UserInfo serInfo;

    /**
     * An int overload widened to double: setStar(4) stores 4.0, and getStar returns a double
     * either way.
     */
    public void setStar(int star) {
        this.star = star;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getSupplyCount() {
        return supplyCount;
    }

    public void setSupplyCount(int supplyCount) {
        this.supplyCount = supplyCount;
    }

    /**
     * Returns the stored reference itself, so changes made through it are seen by every holder of
     * the singleton.
     */
    public sheets getSheets() {
        return sheets;
    }

    public void setSheets(sheets sheets) {
        this.sheets = sheets;
    }

    /**
     * Like the other fields, points starts at 0 and city at null until they are set.
     */
    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
