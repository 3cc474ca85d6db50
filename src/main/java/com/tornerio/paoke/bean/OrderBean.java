/*
 * One page of results: the items on this page, plus the total page and row counts that let a
 * caller work out whether more pages follow.
 */
package com.tornerio.paoke.bean;

import java.io.Serializable;
import java.util.List;

// 分页的订单或积分明细
public class OrderBean implements Serializable {
    private List<list> list;// 本页数据
    private int totalPage;// 总页数
    private int totalRow;// 总条数

    public List<list> getList() {
        return list;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalRow() {
        return totalRow;
    }
}
