package com.hy.mid;

import android.content.Context;
import android.content.SharedPreferences;

public class MidCache {
    public static String HY_VERSION = "1.0.0";
    public static String HY_APPID;
    public static String HY_APPKEY;
    public static String HY_DEVGUID;
    public static int HY_RECHARGETYPE;

    private static SharedPreferences preferences() {
        return ContextUtil.getContext().getSharedPreferences("hy_sdk", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return preferences().getInt(key, 0);
    }
}
