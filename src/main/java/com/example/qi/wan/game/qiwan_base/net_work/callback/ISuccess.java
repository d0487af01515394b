/*
 * Single-method callback that receives a response of type T.
 */
package com.example.qi.wan.game.qiwan_base.net_work.callback;

public interface ISuccess<T> {
    void onSuccess(T response);
}
