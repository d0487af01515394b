/*
 * Singleton payment helper that fetches the payment channels for an amount and, on toPay, sends an
 * order to a customer web page, the SDK's own payment web page, a native payment screen or an
 * external browser. toPay stores the PlayingParam, onPay posts it to /pay and keeps the JSON reply
 * in payingToOrder, and onParsePay picks a route from the reply's mode field. The web and native
 * routes share one ActivityResultLauncher, which onPayResulting registers on the calling
 * activity's result registry the first time it is needed. Its callback turns the returned extras
 * into onVanish or onResult on the stored listener. onDestroy clears the order state and
 * unregisters the launcher, so the next payment registers a new one.
 */
package com.example.qiwan.sdk.chanel.paying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qi.wan.game.qiwan_base.bean.play_param.PlayingParam;
import com.example.qi.wan.game.qiwan_base.config.Configurator;
import com.example.qi.wan.game.qiwan_base.global.SevenWAppGlobals;
import com.example.qi.wan.game.qiwan_base.net_work.RestClient;
import com.example.qi.wan.game.qiwan_base.net_work.bean.DataConvert;
import com.example.qi.wan.game.qiwan_base.net_work.callback.IError;
import com.example.qi.wan.game.qiwan_base.net_work.callback.IFailure;
import com.example.qi.wan.game.qiwan_base.net_work.callback.ISuccess;
import com.example.qi.wan.game.qiwan_base.paying.OnPlayResultListener;
import com.example.qi.wan.game.qiwan_base.paying.PayHelperIdeal;
import com.example.qi.wan.game.qiwan_base.uitl.ToastView;
import com.example.qiwan.sdk.R;
import com.example.qiwan.sdk.chanel.common_util.AnalyticsEventUtil;
import com.example.qiwan.sdk.chanel.extra.ByAndroidPayingActivity;
import com.example.qiwan.sdk.chanel.paying.model.Constants;
import com.example.qiwan.sdk.chanel.paying.model.PayBeanList;
import com.example.qiwan.sdk.chanel.paying.ui.PayWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper implements PayHelperIdeal<PayBeanList> {


    /**
     * Also the key under which onPayResulting registers the result launcher with the activity's
     * registry.
     */
    private static final String TAG = "PayingViewHolderPayHelper";
    /**
     * Extra under which PayIngContact stores the raw activity result code on the returned intent.
     */
    private static final String PAYING_CONTACT_RESULT_CODE = "PayIngContactResultCode";
    private final String PAYING_CONTACT_INTENT = "PayIngContactIntent";

    /**
     * Created by onPayResulting when first needed and reused for later payments until onDestroy
     * unregisters it. It stays bound to the registry of the activity that first created it.
     */
    private ActivityResultLauncher<Intent> mPayResult = null;

    /**
     * Receives dialog, result and close events from each payment route; it may be null, so every
     * use checks it first.
     */
    private OnPlayResultListener mPlayResultListener = null;

    /**
     * Parameters of the payment in progress, set by toPay and read by the request and routing
     * steps that follow it.
     */
    private PlayingParam mParam = null;
    /**
     * Parsed /pay reply; onParsePay reads its mode, url and referer keys, and the native route
     * forwards all of it.
     */
    private JSONObject payingToOrder = null;


    private PayHelper() {
    }

    /**
     * Holder class: the instance is built on the first getInstance call, and JVM class
     * initialisation ensures only one is built.
     */
    private static final class SingleInstance {
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return SingleInstance.INSTANCE;
    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void onDestroy() {

        // unregister frees the registry entry, and setting the field to null lets the next
        // onPayResulting register again on whichever activity starts the next payment.
        mParam = null;
        payingToOrder = null;
        if (mPayResult != null) {
            mPayResult.unregister();
            mPayResult = null;
        }
    }

    @Override
    public void getPayListChanel(PlayingParam mParam, ISuccess<PayBeanList> mSuccess, IError mError) {
        // A null parameter sends no request, so neither callback fires.
        if (mParam == null) {
            return;
        }
        // Posts the amount to /payments and parses the body into PayBeanList. A transport failure
        // reaches mError as code 100 with the network-error text.
        RestClient.builder(new DataConvert<>(PayBeanList.class, false))
                .url("/payments")
                .params("money", mParam.getMoney())
                .success(mSuccess)
                .error(mError)
                .failure(() -> {
                    if (mError != null) {
                        mError.onError(100, SevenWAppGlobals.getContext().getString(R.string.str_network_connection_exception));
                    }
                })
                .build()
                .post();
    }

    @Override
    public void queryHistoryOrder(Activity activity, boolean isLoginPage) {
    }

    @Override
    public void onPayIngVersion(int version) {
    }

    @Override
    public void setPlayResultListener(OnPlayResultListener listener) {
        this.mPlayResultListener = listener;
    }

    @Override
    public OnPlayResultListener getPlayResultListener() {
        return this.mPlayResultListener;
    }

    @Override
    public boolean isImmediacyToPay() {
        return false;
    }


    @Override
    public void toPay(Context mContext, PlayingParam mParam) {
        if (mParam == null) {
            return;
        }
        // Stored before branching because onPay, onCustomPay and onParsePay read the field, not
        // the argument.
        this.mParam = mParam;
        if ("gopay".equals(mParam.getPayType())) {

        } else if ("custom".equals(mParam.getPayType())) {//走客户定制的H5
            onCustomPay(mContext);
        } else {//走自己的后台去拿需要跳转的支付链接
            onPay(mContext);
        }
    }


    /**
     * Posts every parameter to /pay. A JSON reply is stored and routed by onParsePay, and a reply
     * that is not JSON reports a data error through onResult(false). Server errors and network
     * failures instead close the dialog with onShowDialog(false) and show a toast.
     */
    private void onPay(Context mContext) {
        RestClient.builder(new DataConvert<>())
                .url("/pay")
                .params(mParam.toMap())
                .successJsonRaw(raw -> {
                    // A null body ends the flow with no listener callback.
                    if (raw == null) {
                        return;
                    }
                    try {
                        payingToOrder = new JSONObject(raw);
                        onParsePay(mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        OnPlayResultListener mListener = getPlayResultListener();
                        if (mListener != null) {
                            mListener.onResult(false, mContext.getString(R.string.data_exception));
                        }
                    }
                })
                .error((code, msg) -> {
                    OnPlayResultListener mListener = getPlayResultListener();
                    if (mListener != null) {
                        mListener.onShowDialog(false);
                    }
                    ToastView.toastInfo(mContext, msg);
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        OnPlayResultListener mListener = getPlayResultListener();
                        if (mListener != null) {
                            mListener.onShowDialog(false);
                        }
                        ToastView.toastInfo(mContext,
                                mContext.getString(R.string.str_network_connection_exception));
                    }
                })
                .build()
                .post();
    }

    /**
     * Routes the stored /pay reply. For yxpay, a reply that parses counts as paid: the order goes
     * to analytics and onResult(true) fires without opening any screen. Otherwise mode chooses the
     * native payment screen, the SDK web page or an external browser, and any other mode does
     * nothing.
     */
    private void onParsePay(Context mContext) {
        if (payingToOrder == null) {
            return;
        }
        if ("yxpay".equals(mParam.getPayType())) {
            //发送支付打点信息，直接回调支付成功
            AnalyticsEventUtil.getInstance().appsFlyerAnalyticsOrder(mParam.getPayId(),
                    mParam.getMoney(), mParam.getPayType(), mParam.getUId());
            OnPlayResultListener mPayListener = getPlayResultListener();
            if (mPayListener != null) {
                mPayListener.onResult(true, SevenWAppGlobals.getContext().getString(R.string.str_pay_success_hint));
            }
            return;
        }
        // optString with empty defaults means a missing key falls through every branch below
        // instead of throwing.
        String mode = payingToOrder.optString("mode", ""),
                url = payingToOrder.optString("url", ""),
                referer = payingToOrder.optString("referer", "");
        //直接调起原生支付的方式
        if (checkLeve1(mode)) {
            entryAndroidPay(mContext, payingToOrder.toString());
        } else if ("webview".equals(mode)) {//走sdk自己的H5显示
            // Must run before launch, because it creates mPayResult if no payment has registered
            // it yet.
            onPayResulting(mContext);
            mPayResult.launch(PayWebViewActivity.createIntent(mContext, referer, mParam.getPayType(), url, false));
        } else if ("browser".equals(mode)) {//走其他浏览器显示，则跳转第三方浏览器处理
            // The browser route leaves the SDK with no result callback, so the listener hears
            // nothing more about this payment.
            Uri mUri = Uri.parse(url);
            Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
            // resolveActivity returns null when no installed app handles the URI, for example an
            // empty url. The toast then shows instead of startActivity throwing
            // ActivityNotFoundException.
            if (mIntent.resolveActivity(mContext.getPackageManager()) != null) {
                mContext.startActivity(mIntent);
            } else {
                ToastView.toastInfo(SevenWAppGlobals.getContext(),
                        SevenWAppGlobals.getContext().getString(R.string.str_url_error_and_retry_hint));
            }
        }
    }

    /**
     * 调用第三方支付
     */
    private void entryAndroidPay(Context mContext, String dataJson) {
        // Registers the launcher first, so the native screen's result returns through the same
        // callback as the web page's.
        onPayResulting(mContext);
        // Packs the pay type and the whole /pay reply into one JSON object with keys payType and
        // dataJson, which is the only input the native payment activity receives.
        Map<String, Object> mData = new HashMap<>();
        mData.put("payType", mParam.getPayType());
        mData.put("dataJson", dataJson);
        String jsonStr = GsonUtils.toJson(mData);
        mPayResult.launch(ByAndroidPayingActivity.createIntent(mContext, jsonStr));
    }

    /**
     * True only when mode exactly equals one of the four names below, which are the modes sent to
     * the native payment activity. A null or any other value gives false.
     */
    private boolean checkLeve1(String mode) {
        boolean isTrue = false;
        String[] strArr = {"zfypay", "alipay", "miniprogram", "heepay"};
        for (int i = 0; i < 4; i++) {
            if (strArr[i].equals(mode)) {
                isTrue = true;
                break;
            }
        }
        return isTrue;
    }

    /**
     * 客户自己的H5
     */
    private void onCustomPay(Context mContext) {
        onPayResulting(mContext);
        if (mPayResult == null) {
            return;
        }
        // Builds the /conversion parameters through the request builder without sending anything.
        // It removes every [ and ] from the string form of the builder's params and appends the
        // rest to the full /conversion? URL.
        String playUrl = RestClient.builder(new DataConvert<>())
                .url("/conversion")
                .params(mParam.toMap())
                .build()
                .params()
                .toString()
                .replace("[", "")
                .replace("]", "");
        String conversionUrl = Configurator.getInstance().urlWrapper("/conversion?");
        conversionUrl += playUrl;
        // Opens that URL in the SDK web page with pay type custom and an empty referer. The result
        // comes back through the shared launcher.
        mPayResult.launch(PayWebViewActivity.createIntent(mContext, "", "custom", conversionUrl, false));
    }


    /**
     * The cast requires the context to be an AppCompatActivity; any other Context throws
     * ClassCastException. Registration happens only while the launcher is null, so later payments
     * reuse it, even from another activity, until onDestroy clears it.
     */
    private void onPayResulting(Context mContext) {
        AppCompatActivity mActivity = (AppCompatActivity) mContext;
        if (mPayResult == null) {
            mPayResult = mActivity.getActivityResultRegistry()
                    .register(TAG, new PayIngContact(), result -> {
                        // parseResult never returns null, so the extras can be read directly. A
                        // close takes precedence: if the page reports it was closed, only onVanish
                        // fires. Otherwise onResult gets the success flag, and a missing success
                        // extra counts as failure and carries the failure hint.
                        Intent mIntent = result;
                        boolean isSuccess = mIntent.getBooleanExtra(Constants.PAY_WEB_VIEW_RESULT, false);
                        boolean isClose = mIntent.getBooleanExtra(Constants.PAY_WEB_VIEW_BACK, false);
                        OnPlayResultListener mListener = getPlayResultListener();
                        if (isClose) {
                            if (mListener != null) {
                                mListener.onVanish();
                            }
                            return;
                        }
                        String msg = isSuccess ? mContext.getString(R.string.str_pay_success_hint) : mContext.getString(R.string.str_pay_fail_hint);
                        if (mListener != null) {
                            mListener.onResult(isSuccess, msg);
                        }
                    });
        }
    }


    /**
     * Passes the launch intent through unchanged. For the result it returns the returned intent,
     * or a new empty one when none came back, with the result code added under
     * PAYING_CONTACT_RESULT_CODE, so the callback always receives a non-null intent.
     */
    static class PayIngContact extends ActivityResultContract<Intent, Intent> {

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Intent input) {
            return input;
        }


        @Override
        public Intent parseResult(int resultCode, @Nullable Intent intent) {
            if (intent == null){
                Intent mIntent = new Intent();
                mIntent.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode);
                return mIntent;
            }
            Intent mIntent = intent;
            mIntent.putExtra(PAYING_CONTACT_RESULT_CODE, resultCode);
            return mIntent;
        }

    }
}
