/*
 * Receives each TimerDelegate tick with the current second count.
 */
package com.example.qi.wan.game.qiwan_base.uitl.timer;

public interface ITimerListener {
    void onTimer(long counter);
}
