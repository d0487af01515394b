// Stand-in for the TikTok auth SDK (com.tiktok.open.sdk.auth.AuthApi): no TikTok app here, so authorize() answers at
// once through the request's redirect URI, opened in this app: with ?code=...&scopes=... when a caller (a test) has set
// an authorization code with setResult, else with ?error=access_denied (the user cancelled). A set code is used once.
package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class AuthApi {
    public enum AuthMethod { TikTokApp }

    private static String nextAuthCode;
    private final Activity activity;

    public AuthApi(Activity activity) { this.activity = activity; }

    /** The authorization code the next authorize() grants; null makes it report a cancel. */
    public static synchronized void setResult(String authCode) { nextAuthCode = authCode; }

    private static synchronized String takeResult() {
        String code = nextAuthCode;
        nextAuthCode = null;
        return code;
    }

    /** False when nothing in this app opens the redirect URI. */
    public boolean authorize(AuthRequest request, AuthMethod method) {
        String code = takeResult();
        Uri.Builder uri = Uri.parse(request.redirectUri).buildUpon();
        if (code != null) uri.appendQueryParameter("code", code).appendQueryParameter("scopes", request.scope);
        else uri.appendQueryParameter("error", "access_denied").appendQueryParameter("error_description", "User cancelled");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage(activity.getPackageName());
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
