package com.hy.mid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.qiyukf.unicorn.api.Unicorn;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class MidUtils {
    private static MidUtils instance;
    private static String midId;
    private static String channel;
    private static boolean unreadListenerAdded;
    private Dialog loadingDialog;

    public static MidUtils getInstance() {
        if (instance == null) {
            instance = new MidUtils();
        }
        return instance;
    }

    /**
     * 中间层初始化：游戏的上下文、AppId、AppKey、平台游戏ID与渠道
     */
    public static void init(Context context, String appId, String appKey, String gameMidId, String gameChannel) {
        ContextUtil.setContext(context);
        MidCache.HY_APPID = appId;
        MidCache.HY_APPKEY = appKey;
        midId = gameMidId;
        channel = gameChannel;
        MidCache.HY_DEVGUID = getDeviceGuid();
        if (!unreadListenerAdded) {
            unreadListenerAdded = true;
            // 客服未读消息数转为本地广播，由悬浮窗的客服图标显示
            Unicorn.addUnreadListener(new Unicorn.UnreadListener() {
                @Override
                public void onUnreadChanged(int unreadCount) {
                    LocalBroadcastManager.getInstance(ContextUtil.getContext())
                            .sendBroadcast(new Intent("com.hy.qy.unread").putExtra("unread", unreadCount));
                }
            });
        }
    }

    public void loadingBeg(String message) {
        loadingEnd();
        Context context = ContextUtil.getContext();
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setGravity(Gravity.CENTER);
        int padding = ContextUtil.dip2px(context, 20);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(0xCC000000);
        loadingDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(textView);
        loadingDialog.show();
    }

    public void loadingEnd() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void loadingAuto(String message, long millis) {
        loadingBeg(message);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingEnd();
            }
        }, millis);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessageBox(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static String md5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String signature(String data, String key) {
        return signature(data, key, true);
    }

    public static String signature(String data, String key, boolean upperCase) {
        String sign = md5(data + key);
        return upperCase ? sign.toUpperCase() : sign;
    }

    // 登录返回的 uid 即访问令牌
    public static String getAccessToken() {
        return MidCache.getString("uid");
    }

    public static String getMidId() {
        return midId;
    }

    public static String getChannel(Context context) {
        return channel == null ? "" : channel;
    }

    public static String getImei(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceGuid() {
        String guid = MidCache.getString("HY_DEVGUID");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            MidCache.putString("HY_DEVGUID", guid);
        }
        return guid;
    }
}
