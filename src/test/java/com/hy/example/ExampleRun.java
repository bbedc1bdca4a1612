/*
 * Runs ExampleActivity under Robolectric and prints every text or hint on the login dialog. It
 * then clicks the guest login, waits until the dialog's texts begin with 注册账号, and prints them
 * again. clickText and texts walk the view tree in the same depth-first order, so the printed
 * order follows the layout.
 */
package com.hy.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.sdk.ui.LoginDialog;
import com.hy.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the example under Robolectric against the stand-in server and prints what the login dialog shows. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Called before the activity is built, because onCreate initialises HYHttp and shows the
        // login page straight away.
        StandInServer.shared();
        // Sends android.util.Log output to standard output so it appears next to the printed
        // texts.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(ExampleActivity.class).setup();
        View dialog = LoginDialog.getInstance().getWindow().getDecorView();
        System.out.println("login dialog shows: " + texts(dialog, new StringBuilder()));

        clickText(dialog, "游客登录");
        // Polls at most 1000 times, about 10 seconds of sleeps in all. Each try idles the main
        // looper so posted callbacks run. If the page never appears, the loop simply ends, and the
        // texts are printed without failing.
        for (int i = 0; i < 1000 && !texts(dialog, new StringBuilder()).toString().startsWith("注册账号"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("after the guest login it shows: " + texts(dialog, new StringBuilder()));
    }

    private static void clickText(View view, String text) {
        // Clicks every TextView in the tree whose text matches, not just the first one.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView is shown by its hint in brackets, so input fields still appear in
            // the output. Each entry is followed by " | ".
            out.append(textView.getText().length() > 0 ? textView.getText() : "[" + textView.getHint() + "]").append(" | ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
