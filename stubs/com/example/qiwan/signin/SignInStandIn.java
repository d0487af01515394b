// Stand-in for the Google, Facebook, LINE and Twitter sign-in SDKs (not available here). A provider answers only
// after start(provider); signIn answers on the main thread with the identity a caller (a test) set with setIdentity,
// used once, else with a cancel (nulls). signOut forgets the signed-in identity.
package com.example.qiwan.signin;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SignInStandIn {
    /** openId and nickName, both null when the user cancelled. */
    public interface Result {
        void onResult(String openId, String nickName);
    }

    private static final Set<String> started = new HashSet<>();
    private static final Map<String, String[]> next = new HashMap<>(), signedIn = new HashMap<>();

    public static synchronized void start(String provider) { started.add(provider); }

    public static synchronized void setIdentity(String provider, String openId, String nickName) {
        next.put(provider, new String[]{openId, nickName});
    }

    /** {openId, nickName} of the signed-in account, or null. */
    public static synchronized String[] signedIn(String provider) { return signedIn.get(provider); }

    public static void signIn(String provider, Result result) {
        String[] id;
        synchronized (SignInStandIn.class) {
            id = started.contains(provider) ? next.remove(provider) : null;
            if (id != null) signedIn.put(provider, id);
        }
        String[] r = id == null ? new String[2] : id;
        new Handler(Looper.getMainLooper()).post(() -> result.onResult(r[0], r[1]));
    }

    public static synchronized void signOut(String provider) { signedIn.remove(provider); }
}
