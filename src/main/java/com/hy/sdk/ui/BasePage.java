package com.hy.sdk.ui;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public abstract class BasePage extends FrameLayout {
    protected Map<String, Object> pageParams;
    protected int preView;

    public BasePage(Context context, int previous, Map<String, Object> map) {
        super(context);
        this.preView = previous;
        this.pageParams = map;
        initView();
    }

    protected abstract void initView();

    public abstract void refresh();

    public void setPreView(int previous) {
        this.preView = previous;
    }

    public void setParams(Map<String, Object> map) {
        this.pageParams = map;
    }
}
