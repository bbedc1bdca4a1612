package com.hy.mid;

import android.content.Context;

// 统计服务未接入：只记录日志
public class MidStatistics {
    public static void register(Context context, String uid, boolean isNew) {
        MidLog.dumpD("statistics: " + (isNew ? "register " : "login ") + uid);
    }
}
