/*
 * Shared extra keys for the payment web page's result, plus a result code value.
 */
package com.example.qiwan.sdk.chanel.paying.model;

public interface Constants {

    String PAY_WEB_VIEW_RESULT = "PayWebViewResult";//是否支付成功
    String PAY_WEB_VIEW_BACK = "PayWebViewBack";//是否关闭支付H5网页

    int RESULT_CODE_5 = 55;
}
