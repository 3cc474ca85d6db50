/*
 * Maps a card number to a bank and card kind by a linear search of a fixed table of six-character
 * prefixes.
 */
package com.tornerio.paoke.bean;

// 根据银行卡号的前六位(发卡行识别码)查出发卡行和卡种
public class BankInfo {
    // 发卡行识别码，与 BANK_NAMES 一一对应
    private static final String[] BINS = {
            "436742", "456351", "601382", "621226", "621483", "621661", "621700", "622150",
            "622202", "622260", "622262", "622575", "622588", "622700", "622848"
    };
    /**
     * Must keep the same length and order as BINS, because the lookup returns BANK_NAMES[i] for
     * the matching BINS[i].
     */
    private static final String[] BANK_NAMES = {
            "建设银行·借记卡", "中国银行·借记卡", "中国银行·借记卡", "工商银行·借记卡",
            "招商银行·借记卡", "中国银行·借记卡", "建设银行·借记卡", "邮储银行·借记卡",
            "工商银行·借记卡", "交通银行·借记卡", "交通银行·借记卡", "招商银行·信用卡",
            "招商银行·借记卡", "建设银行·借记卡", "农业银行·借记卡"
    };

    /**
     * cardNo 从 offset 起的六位数字为识别码；卡号过短或识别码不在表中时返回"其他银行卡"
     */
    public static String getNameOfBank(String cardNo, int offset) {
        // Needs six characters starting at offset; with offset 0 the length must be at least 6. A
        // null or shorter number takes the fallback instead of failing in substring.
        if (cardNo == null || cardNo.length() < offset + 6) {
            return "其他银行卡";
        }
        String bin = cardNo.substring(offset, offset + 6);
        // Compares exact strings, so any space or other character among the six picked characters
        // gives the fallback.
        for (int i = 0; i < BINS.length; i++) {
            if (BINS[i].equals(bin)) {
                return BANK_NAMES[i];
            }
        }
        return "其他银行卡";
    }
}
