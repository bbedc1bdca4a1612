package com.hy.mid;

import android.content.Context;

public class ContextUtil {
    private static Context context;

    // 游戏的上下文，由 MidUtils.init 传入
    public static Context getContext() {
        return context;
    }

    static void setContext(Context gameContext) {
        context = gameContext;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
