package com.example.qi.wan.game.qiwan_base.paying;

/** Outcome of a payment, told to the payment screen. */
public interface OnPlayResultListener {
    void onResult(boolean notifyStatus, String msg);

    void onVanish();

    void onShowDialog(boolean isShowDialog);
}
