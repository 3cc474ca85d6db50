/*
 * Read-only line of the transaction history. The amount is a double, and only isCost "1" marks
 * spending; any other value counts as income.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 交易明细
public class DealDetails implements Serializable {
    private double amount;// 金额
    private String createDate;// 时间
    private String isCost;// 1支出 其他收入
    private String type;// 交易类型 1-5

    public double getAmount() {
        return amount;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getIsCost() {
        return isCost;
    }

    public String getType() {
        return type;
    }
}
