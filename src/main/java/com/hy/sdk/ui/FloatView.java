package com.hy.sdk.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hy.mid.ResourceManager;

/**
 * 游戏上的悬浮图标，点击打开用户中心
 */
public class FloatView {
    // 当前显示的悬浮图标，无论由哪个 FloatView 显示
    private static ImageView shownIcon;
    private static WindowManager shownWindowManager;
    private final Context context;

    public FloatView(Context context) {
        this.context = context;
    }

    public void show() {
        if (shownIcon != null) {
            return;
        }
        ResourceManager resources = new ResourceManager(context);
        resources.addDrawablePath("huyu/user", "drawable");
        ImageView icon = new ImageView(context);
        icon.setImageDrawable(resources.getDrawable("hy_float.png"));
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkDialog.getInstance(context).show();
            }
        });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(icon, params);
        shownIcon = icon;
        shownWindowManager = windowManager;
    }

    public void close() {
        if (shownIcon != null) {
            shownWindowManager.removeView(shownIcon);
            shownIcon = null;
            shownWindowManager = null;
        }
    }
}
