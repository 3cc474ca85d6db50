package com.tornerio.paoke.swipemenu;

/**
 * This single-method callback interface gives implementations a SwipeMenu through create.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
