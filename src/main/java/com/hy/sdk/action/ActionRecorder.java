package com.hy.sdk.action;

import com.hy.mid.MidLog;

/**
 * 登录流程打点：1 游客登录，5 点击登录，6 老账号，10 新账号有手机，13 新账号无手机；统计服务未接入，只记录日志
 */
public class ActionRecorder {
    private static final ActionRecorder instance = new ActionRecorder();

    public static ActionRecorder getInstance() {
        return instance;
    }

    public void record(int action) {
        MidLog.dumpD("action: " + action);
    }
}
