/*
 * Declares what a payment channel offers: setup and teardown against an activity, fetching its
 * pay-method list through success and error callbacks, looking up order history, holding a result
 * listener, and starting a payment with given parameters.
 */
package com.example.qi.wan.game.qiwan_base.paying;

import android.app.Activity;
import android.content.Context;

import com.example.qi.wan.game.qiwan_base.bean.play_param.PlayingParam;
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError;
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess;

/** A payment channel; T is its list of pay methods. */
public interface PayHelperIdeal<T> {
    void init(Activity activity);

    void onDestroy();

    void getPayListChanel(PlayingParam mParam, ISuccess<T> mSuccess, IError mError);

    void queryHistoryOrder(Activity activity, boolean isLoginPage);

    void onPayIngVersion(int version);

    void setPlayResultListener(OnPlayResultListener listener);

    OnPlayResultListener getPlayResultListener();

    boolean isImmediacyToPay();

    void toPay(Context mContext, PlayingParam mParam);
}
