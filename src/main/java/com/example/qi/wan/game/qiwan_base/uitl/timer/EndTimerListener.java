/*
 * Called by TimerDelegate once all its ticks have run.
 */
package com.example.qi.wan.game.qiwan_base.uitl.timer;

public interface EndTimerListener {
    void onTheEnd();
}
