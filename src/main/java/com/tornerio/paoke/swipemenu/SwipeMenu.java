/*
 * Ordered container of menu items for one row; getMenuItems returns the live list, so the order in
 * which items were added is the order SwipeMenuLayout shows them.
 */
package com.tornerio.paoke.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单: SwipeMenuCreator 往里添加菜单项, 按添加顺序从左到右排列, 序号从 0 开始
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
