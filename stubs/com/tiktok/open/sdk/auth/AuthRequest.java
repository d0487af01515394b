// Stand-in for the TikTok auth SDK (com.tiktok.open.sdk.auth.AuthRequest): what an authorization asks for.
package com.tiktok.open.sdk.auth;

public class AuthRequest {
    public final String clientKey, scope, redirectUri, codeVerifier;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier) {
        this.clientKey = clientKey;
        this.scope = scope;
        this.redirectUri = redirectUri;
        this.codeVerifier = codeVerifier;
    }
}
