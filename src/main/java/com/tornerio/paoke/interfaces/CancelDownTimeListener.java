/*
 * Declares a single callback that stops a running countdown timer.
 */
package com.tornerio.paoke.interfaces;

/**
 * 自定义一个计时结束的接口：用于停止倒计时
 */
public interface CancelDownTimeListener {
    void stopDownTime();
}
