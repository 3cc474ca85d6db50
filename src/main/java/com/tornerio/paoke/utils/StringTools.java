/*
 * Joins a list of strings with commas and splits such text back into an array; a null element is
 * joined as the text "null".
 */
package com.tornerio.paoke.utils;

import java.util.List;

public class StringTools {

    /**
     * 用逗号拼接，空列表得到 ""
     */
    public static String spliceSting(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * spliceSting 的反向，null 或空串得到 null
     */
    public static String[] splitString(String str) {
        if (str == null || str.length() == 0) {
            return null;
        }
        // split drops trailing empty strings, so "a,b," gives ["a","b"], while ",a" keeps a
        // leading "".
        return str.split(",");
    }
}
