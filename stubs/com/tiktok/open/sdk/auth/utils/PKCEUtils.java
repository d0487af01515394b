// Stand-in for the TikTok auth SDK (com.tiktok.open.sdk.auth.utils.PKCEUtils): a random PKCE code verifier.
package com.tiktok.open.sdk.auth.utils;

import java.security.SecureRandom;

public class PKCEUtils {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";

    public static String generateCodeVerifier() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(64);
        for (int i = 0; i < 64; i++) sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        return sb.toString();
    }
}
