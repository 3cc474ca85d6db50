/*
 * Declares a callback that receives the clicked position in a pop-up sheet.
 */
package com.tornerio.paoke.interfaces;

/**
 * 自定义一个弹出框点击事件接口
 */
public interface CreateSheetListener {
    void OnCreateSheetClickListener(int position);
}
