package com.brinera.massagemat.xwt;

import android.content.Context;

/**
 * 供没有 Context 的类 (如列表适配器) 取资源用的应用 Context; 由使用它的页面 init
 */
public class Utils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
