/*
 * Builds backgrounds in code. Plain and outlined rounded rectangles come from GradientDrawable,
 * and selector pairs a pressed and a normal drawable in a StateListDrawable.
 */
package com.hy.sdk.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.hy.mid.ContextUtil;

public class DrawableUtils {

    /**
     * The radius is used as pixels. It gets no dip conversion, unlike the radius in strokeRect.
     */
    public static Drawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Only the radius goes through ContextUtil.dip2px. strokeWidth reaches setStroke unchanged, so
     * it is taken in pixels.
     */
    public static Drawable strokeRect(Context context, int fillColor, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(ContextUtil.dip2px(context, radius));
        return drawable;
    }

    public static Drawable selector(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state. It is added after the pressed entry because
        // StateListDrawable uses the first entry that matches.
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}
