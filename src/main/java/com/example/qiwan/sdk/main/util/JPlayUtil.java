/*
 * Device and locale helpers: a persisted device identifier, a CountryCodingV2 built from the app
 * language, a check for 11-digit mobile numbers, and storage of one crash string in ACache.
 */
package com.example.qiwan.sdk.main.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.blankj.utilcode.util.LanguageUtils;
import com.example.qi.wan.game.qiwan_base.acache.ACache;
import com.example.qi.wan.game.qiwan_base.bean.UserInfo;
import com.example.qi.wan.game.qiwan_base.uitl.JPlayPreference;
import com.example.qi.wan.game.qiwan_base.uitl.MD5Util;
import com.example.qiwan.sdk.main.entry.SevenGioChiSDK;
import com.example.qiwan.sdk.main.util.country_code.CountryCodingV2;
import com.example.qiwan.sdk.main.util.country_code.CountryUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JPlayUtil {

    public static final String UUID_FILE_NAME = "gameUUID.txt";
    /**
     * An ANDROID_ID equal to this value is treated like a missing one and is left out of the
     * identifier.
     */
    public static final String NORMAL_ANDROID_ID = "9774d56d682e549c";

    @SuppressLint("HardwareIds")
    public static String getUUID(Context context) {
        String result;
        if (TextUtils.isEmpty(UserInfo.getUuid())) {
            String serial = Build.SERIAL;
            String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(androidID) && !NORMAL_ANDROID_ID.equals(androidID)) {
                builder.append(androidID);
            }
            if (!TextUtils.isEmpty(serial) && !Build.UNKNOWN.equals(serial)) {
                builder.append(serial);
            }
            if (TextUtils.isEmpty(builder.toString())) {
                result = generateUUID();
            }
            else {
                result = MD5Util.toMd5(builder.toString());
            }
            UserInfo.setUuid(result);
        }
        else {
            result = UserInfo.getUuid();
        }
        return result;
    }

    private static String generateUUID() {
        // The preference key includes the game id, so each game keeps its own random identifier.
        // Once stored, the same value is returned instead of a new random UUID.
        String key = UUID_FILE_NAME + "-"+ SevenGioChiSDK.getConfigurator().getGameId();
        String appProfile =
            JPlayPreference.getInstance().getCustomAppProfile(key);
        String uuid = "";
        if (TextUtils.isEmpty(appProfile)) {
            uuid = MD5Util.toMd5(UUID.randomUUID().toString());
            JPlayPreference.getInstance().addCustomAppProfile(key,uuid);
        } else {
            uuid = JPlayPreference.getInstance().getCustomAppProfile(key);
        }
        return uuid;
    }

    public static final String CHAR_TYPE = "utf-8";
    /**
     * 当前手机构造对象信息
     * */
    public static CountryCodingV2 createCurrentCountryCode() {
        Locale locale = LanguageUtils.getAppContextLanguage();
        String countryCode = CountryUtils.getCountryCodeByLanguage(locale);
        String displayCountry = locale.getDisplayCountry(); //当前与语言对应的国家描述名称
        // Unlike the line above, this name is always in US English, whatever the device language.
        String displayCountryEn = locale.getDisplayCountry(Locale.US);
        String country = locale.getCountry();
        CountryCodingV2  myLangCoding = new CountryCodingV2(countryCode, country, displayCountryEn,
            displayCountry, "", "", null);
        return myLangCoding;
    }


    /**
     * Matches exactly 11 digits: a 1, a second digit from 3 to 9, then eight more digits. For
     * example, "13812345678" matches, but "12812345678" and "1381234567" do not.
     */
    public static final String CHECK_MOBILE = "^((13[0-9])|(15[0-9])|(18[0-9])|(14[0-9])|(17[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    /**
     * 判断手机号码的合法性
     * */
    public static boolean checkMobile(String mobiles) {
        Pattern p = Pattern.compile(CHECK_MOBILE);
        // mobiles must not be null, because Pattern.matcher throws NullPointerException on null
        // input.
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    public static final String CrashSave = "JPlayUtil_" + "CrashSave";

    /**
     *保存
     * */
    public static void saveClash(String _RawString) {
        // Every call overwrites the single entry under the fixed CrashSave key, so only the latest
        // crash text is kept.
        ACache.get().put(CrashSave,_RawString);
    }

    public static String getClashInfo() {
        return ACache.get().getAsString(CrashSave);
    }
}
