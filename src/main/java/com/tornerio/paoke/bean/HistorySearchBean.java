/*
 * One search-history entry with the searched text and time. Only id has a setter, so entries built
 * in code carry just an id.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;

// 搜索历史，也用于记录已打招呼的发布id
public class HistorySearchBean implements Serializable {
    private String id;// 发布或订单id
    private String searchContent;// 搜索内容
    private String searchDate;// 搜索时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public String getSearchDate() {
        return searchDate;
    }
}
