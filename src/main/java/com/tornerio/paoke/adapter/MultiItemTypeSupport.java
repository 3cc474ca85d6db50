/*
 * Lets a list adapter choose a layout and view type per item.
 */
package com.tornerio.paoke.adapter;

/**
 * @描述:封装ListView多种Item布局适配器
 */
public interface MultiItemTypeSupport<T> {

    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int position, T t);

}
