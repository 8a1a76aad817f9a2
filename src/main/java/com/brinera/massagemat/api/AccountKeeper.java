/*
 * Keeps the logged-in account and the screens' remembered values in one private SharedPreferences
 * file. Most values go through put, which writes a string with apply, and get, which reads it
 * back. The login flag is the one value stored as a boolean. apply returns before the write
 * reaches disk, but a get made just after a save in the same process already sees the new value,
 * so a screen can save and read back at once.
 */
package com.brinera.massagemat.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in account and the values the screens keep between runs, in SharedPreferences.
 * Every value is a string; a value never saved reads as "".
 */
public class AccountKeeper {

    /**
     * Every method here uses this file name, so renaming it makes all values saved before read as
     * "" again.
     */
    private static final String PREFS = "account_keeper";

    /**
     * Looked up on each call instead of held in a field, so no Context is kept by this class.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each save is its own edit, so saving several values is several separate writes, not one
     * transaction.
     */
    private static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * A value saved as "" and a value never saved read the same, so callers can't tell them apart.
     */
    private static String get(Context context, String key) {
        return sp(context).getString(key, "");
    }

    /**
     * This key holds a boolean, so it must not be read with get: getString on a boolean key throws
     * ClassCastException.
     */
    public static void setIsLogin(Context context, boolean isLogin) {
        sp(context).edit().putBoolean("is_login", isLogin).apply();
    }

    public static void saveLoginName(Context context, String name) { put(context, "login_name", name); }
    public static String getLastLoginName(Context context) { return get(context, "login_name"); }

    public static void savePwd(Context context, String pwd) { put(context, "pwd", pwd); }
    public static String getPwd(Context context) { return get(context, "pwd"); }

    public static void saveToken(Context context, String token) { put(context, "token", token); }
    public static String getToken(Context context) { return get(context, "token"); }

    /**
     * The same key is also read by getShanghuId, so changing it changes both.
     */
    public static void saveUSER_ID(Context context, String id) { put(context, "user_id", id); }
    public static String getUSER_ID(Context context) { return get(context, "user_id"); }
    /** The merchant id is the logged-in user's id. */
    public static String getShanghuId(Context context) { return get(context, "user_id"); }

    public static void saveUSER_TYPE(Context context, String type) { put(context, "user_type", type); }
    public static String getUSER_TYPE(Context context) { return get(context, "user_type"); }

    public static void saveUSER_NAME(Context context, String name) { put(context, "user_name", name); }
    public static String getUSER_NAME(Context context) { return get(context, "user_name"); }

    public static void saveUSER_LEVEL(Context context, String level) { put(context, "user_level", level); }
    public static String getUSER_LEVEL(Context context) { return get(context, "user_level"); }

    /** The merchant number (s_number). */
    public static void setShanghuName(Context context, String name) { put(context, "shanghu_name", name); }
    public static String getShanghuName(Context context) { return get(context, "shanghu_name"); }

    public static void saveWithdrawFlag(Context context, String flag) { put(context, "withdraw_flag", flag); }
    public static String getWithdrawFlag(Context context) { return get(context, "withdraw_flag"); }

    /**
     * The save and the read of this key have different names (saveApplyMenuShow and getViewShow)
     * but use the same key.
     */
    public static void saveApplyMenuShow(Context context, String isShow) { put(context, "apply_menu_show", isShow); }
    public static String getViewShow(Context context) { return get(context, "apply_menu_show"); }

    /**
     * Stored exactly as passed and read back as saved, "" until first saved.
     */
    public static void saveRSAPublicKey(Context context, String key) { put(context, "rsa_public_key", key); }
    public static String getRSAPublicKey(Context context) { return get(context, "rsa_public_key"); }

    public static void saveMsgTime(Context context, String time) { put(context, "msg_time", time); }

    /**
     * Image names 1 to 3 each have their own key, so saving one slot leaves the other two as they
     * were.
     */
    public static void saveImageName1(Context context, String name) { put(context, "image_name1", name); }
    public static String getImageName1(Context context) { return get(context, "image_name1"); }
    public static void saveImageName2(Context context, String name) { put(context, "image_name2", name); }
    public static String getImageName2(Context context) { return get(context, "image_name2"); }
    public static void saveImageName3(Context context, String name) { put(context, "image_name3", name); }
    public static String getImageName3(Context context) { return get(context, "image_name3"); }
}
