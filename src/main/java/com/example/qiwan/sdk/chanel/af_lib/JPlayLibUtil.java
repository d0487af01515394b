/*
 * Holds a development key constant and an init hook that currently does nothing.
 */
package com.example.qiwan.sdk.chanel.af_lib;

public class JPlayLibUtil {

    private static final String AF_DEV_KEY="YOUR_APPSFLYER_DEV_KEY";

    public static void onInit(){
    }
}
