// Stand-in for the customer-service chat SDK, which is not served: it keeps and logs the chat window's title,
// source and user info that the SDK hands it, and counts the service side's unread messages. No chat is rebuilt.
package com.qiyukf.unicorn.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {
    public static String openedTitle;
    public static ConsultSource openedSource;
    public static YSFUserInfo userInfo;
    private static int unreadCount;
    private static final List<UnreadListener> unreadListeners = new ArrayList<>();

    /** Told the count of unread messages each time it changes. */
    public interface UnreadListener {
        void onUnreadChanged(int unreadCount);
    }

    public static void addUnreadListener(UnreadListener listener) {
        unreadListeners.add(listener);
    }

    /** A message from the service side: no agent exists here, so a test or the example calls this. */
    public static void receiveServiceMessage(String text) {
        Log.d("Unicorn", "message from the service: " + text);
        setUnreadCount(unreadCount + 1);
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        openedTitle = title;
        openedSource = source;
        Log.d("Unicorn", "openServiceActivity: " + title + ", " + source.title);
        setUnreadCount(0);
    }

    public static void setUserInfo(YSFUserInfo info) {
        userInfo = info;
        Log.d("Unicorn", "setUserInfo: " + info.userId + ", " + info.data);
    }

    private static void setUnreadCount(int count) {
        unreadCount = count;
        for (UnreadListener listener : unreadListeners) {
            listener.onUnreadChanged(count);
        }
    }
}
