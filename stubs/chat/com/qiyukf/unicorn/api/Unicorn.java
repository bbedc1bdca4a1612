// Stand-in for the customer-service chat SDK, which is not served: it keeps and logs the chat window's title,
// source and user info that the SDK hands it. No chat is rebuilt.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

public class Unicorn {
    public static String openedTitle;
    public static ConsultSource openedSource;
    public static YSFUserInfo userInfo;

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        openedTitle = title;
        openedSource = source;
        Log.d("Unicorn", "openServiceActivity: " + title + ", " + source.title);
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
        Log.d("Unicorn", "setUserInfo: " + info.userId + ", " + info.data);
    }
}
