/*
 * Keeps three booleans in their own private preferences file, apart from AccountKeeper's. Each one
 * reads false until it is first set. Each setter writes with apply, so a read right after it
 * already sees the new value. The two login ticks and the withdraw agreement tick each have one
 * getter and one setter over one fixed key.
 */
package com.brinera.massagemat.api;

import android.content.Context;
import android.content.SharedPreferences;

/** The login screen's ticks and the withdraw agreement tick, kept in SharedPreferences. */
public class CommSpMgr {

    private static final String PREFS = "comm_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isRememberPwd(Context context) { return sp(context).getBoolean("remember_pwd", false); }
    public static void setRememberPwd(Context context, boolean value) { sp(context).edit().putBoolean("remember_pwd", value).apply(); }

    public static boolean isAutoLogin(Context context) { return sp(context).getBoolean("auto_login", false); }
    public static void setAutoLogin(Context context, boolean value) { sp(context).edit().putBoolean("auto_login", value).apply(); }

    /** Whether the service agreement of the withdraw screens is ticked. */
    public static boolean getSeriveArg(Context context) { return sp(context).getBoolean("serive_arg", false); }
    /**
     * The key is spelled "serive_arg". Spelling it any other way would make ticks saved before
     * read as false.
     */
    public static void setSeriveArg(Context context, boolean value) { sp(context).edit().putBoolean("serive_arg", value).apply(); }
}
