package com.hy.mid;

import android.util.Log;

public class MidLog {
    private static final String TAG = "HYSDK";

    public static void dumpD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
