/*
 * Read-only bank card record: getters expose the id, bank name, card number and logo address, and
 * no method here sets them.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 银行卡
public class BankCardBean implements Serializable {
    private String id;// 银行卡id
    private String bankName;// 银行名称
    private String cardNo;// 卡号
    private String logoUrl;// 银行logo地址

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
