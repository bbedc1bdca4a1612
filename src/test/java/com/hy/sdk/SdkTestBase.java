package com.hy.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.SdkDialog;
import com.hy.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared set-up: the stand-in server, the mid layer's init on an Activity, HYHttp.init. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final StandInServer SERVER = startServer();
    private static int nextName;

    protected Activity activity;
    protected final List<MidResult> results = new ArrayList<>();
    protected final MidListener collect = results::add;

    /**
     * A static field initializer cannot throw a checked exception, so an IOException is rethrown
     * unchecked and fails class initialization.
     */
    private static StandInServer startServer() {
        try {
            return StandInServer.shared();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpSdk() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MidUtils.init(activity, "1001", "test-key", "2001", "test");
        HYHttp.init(activity, collect);
    }

    @After
    public void tearDownSdk() {
        if (SdkDialog.peekInstance() != null) {
            SdkDialog.peekInstance().dismiss();
        }
        new FloatView(activity).close();
        // Only these settings are reset, because accounts and codes stay on the shared server
        // across tests; that is why tests take names from uniqueName.
        SERVER.setRealNameRequired(false);
        SERVER.setNotice(null);
        SERVER.setMoreGame(null);
        idle();
    }

    /**
     * uniqueName and uniquePhone share one static counter, so calling uniqueName and then
     * uniquePhone gives "player0" and then "13700000001". The phone keeps 11 digits while the
     * counter stays below 100000000.
     */
    protected static String uniqueName() {
        return "player" + (nextName++);
    }

    protected static String uniquePhone() {
        return String.format("137%08d", nextName++);
    }

    protected static void notice(String text) {
        Map<String, Object> notice = new HashMap<>();
        notice.put("show_notice", 1);
        notice.put("notice_url", "");
        notice.put("qqgroup", "100");
        notice.put("qqnum", "200");
        notice.put("notice_str", text);
        SERVER.setNotice(notice);
    }

    protected static void moreGames(String service) {
        Map<String, Object> more = new HashMap<>();
        more.put("Icon", "");
        more.put("Link", SERVER.address() + "/games");
        more.put("Text", "更多精彩游戏");
        more.put("AppId", "2001");
        more.put("Logo", "logo.png");
        more.put("CustomService", service);
        more.put("CustomQQ", "123456");
        SERVER.setMoreGame(more);
    }

    /** Waits for a new code that the stand-in's SMS or mail gateway delivers to this target. */
    protected static String awaitCode(String target, Runnable request) {
        // The old code is read before the request, so a code delivered earlier to the same target
        // is not taken as the answer.
        String old = SERVER.lastCode(target);
        request.run();
        waitFor(() -> SERVER.lastCode(target) != null && !SERVER.lastCode(target).equals(old));
        return SERVER.lastCode(target);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the server's answer has been handled. */
    protected static void waitFor(BooleanSupplier done) {
        // The loop runs up to 1500 rounds of idling plus a 10 ms sleep, so it waits at least 15 s.
        // Sleeping lets answers from other threads arrive, and idling runs what they posted to the
        // main looper.
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop goes on polling.
                Thread.currentThread().interrupt();
            }
        }
        idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }

    protected MidResult awaitResult(Runnable action) {
        // The size is taken before the action, so only a result added afterwards ends the wait;
        // the newest result is returned.
        int before = results.size();
        action.run();
        waitFor(() -> results.size() > before);
        return results.get(results.size() - 1);
    }

    /** A signed-in account of the stand-in server. */
    protected String signIn(String phone, String email) {
        String name = uniqueName();
        SERVER.addAccount(name, "pass123", phone, email);
        awaitResult(() -> HYHttp.getInstance().login(name, "pass123"));
        return name;
    }

    /** The view that shows this text or hint, or null. */
    protected static TextView find(View root, String text) {
        // Searches depth-first and matches the whole text or hint exactly. It returns the first
        // match in child order.
        if (root instanceof TextView) {
            TextView view = (TextView) root;
            if (text.contentEquals(view.getText()) || (view.getHint() != null && text.contentEquals(view.getHint()))) {
                return view;
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view that shows this text, or the nearest parent that takes the click. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        // Walks up through the parents until a view has a click listener. If no view shows the
        // text, find returns null and this line throws NullPointerException.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static void type(View root, String hint, String value) {
        // Looks the field up by its hint in the same way as find; a hint that no view shows gives
        // a NullPointerException.
        find(root, hint).setText(value);
    }
}
