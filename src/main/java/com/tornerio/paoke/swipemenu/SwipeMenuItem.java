/*
 * Plain holder for one swipe-menu entry's title, background and pixel width. SwipeMenuListView
 * copies all three when it builds the item's view, so changes made after that are not shown. A
 * width of 0 gives the item no visible space.
 */
package com.tornerio.paoke.swipemenu;

import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单里的一项: 宽度(像素)、背景和白色 18sp 的文字
 */
public class SwipeMenuItem {

    private String title;
    private Drawable background;
    private int width;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * 宽度, 单位像素
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
