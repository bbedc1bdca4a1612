/*
 * Tests the user centre SdkDialog and the floating icon that opens it. It covers the main page,
 * notice, more-games WebView with its download, account security binding and changes, password
 * change, real-name check, customer service, and account switching. centre gets the singleton for
 * the test activity and shows it only when it is hidden. icon picks clickable images by their
 * index in layout order, which is how pages are opened. PostingWebView records posted form data,
 * and countdowns and rechecks are driven by moving the main looper's clock.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.mid.MidCache;
import com.hy.mid.MidUtils;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.LoginDialog;
import com.hy.sdk.ui.SdkDialog;
import com.qiyukf.unicorn.api.Unicorn;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SdkDialogTest extends SdkTestBase {
    /**
     * Indexes into icon's list on the user centre's main page, counting clickable images in layout
     * order from 0.
     */
    private static final int ACCOUNT_SWITCH = 1, SAFE = 2, SERVICE = 3, NOTICE = 4, ID_CARD = 5;

    private SdkDialog dialog;

    /**
     * Showing the dialog only when it is hidden leaves any page the test has already opened in
     * place. idle then runs the work queued by show.
     */
    private View centre() {
        dialog = SdkDialog.getInstance(activity);
        if (!dialog.isShowing()) {
            dialog.show();
            idle();
        }
        return dialog.getWindow().getDecorView();
    }

    /** The n-th image that takes a click, in the order the page lays them out. */
    private static ImageView icon(View root, int n) {
        return (ImageView) icons(root, new ArrayList<>()).get(n);
    }

    /**
     * Walks the tree depth-first. An ImageView with a click listener is collected, and other
     * ImageViews are skipped.
     */
    private static List<View> icons(View view, List<View> into) {
        if (view instanceof ImageView && view.hasOnClickListeners()) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    /**
     * Collects every TextView's text depth-first, including empty texts.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void mainPageShowsTheAccountAndMoreGames() {
        String name = signIn(uniquePhone(), "");
        moreGames("qq");
        View view = centre();
        // The more-games entry is awaited before the account name is checked, so the page's data
        // has arrived.
        waitFor(() -> find(view, "更多精彩游戏") != null);
        assertNotNull(find(view, name));
    }

    @Test
    public void noticePageShowsTheNotice() {
        signIn(uniquePhone(), "");
        notice("今晚停服维护");
        View view = centre();
        icon(view, NOTICE).performClick();
        waitFor(() -> find(view, "今晚停服维护") != null);

        // Once the notice is cleared, clicking the notice icon again gives the 暂无公告 toast instead
        // of a page.
        SERVER.setNotice(null);
        dialog.show();
        icon(view, NOTICE).performClick();
        waitFor(() -> "暂无公告".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Keeps what a WebView posts, which Robolectric's WebView does not. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        /**
         * Records the URL and body instead of loading them, so getLastLoadedUrl stays null after a
         * post.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void moreGamesLoadsTheLinkAndDownloads() throws Exception {
        String name = signIn(uniquePhone(), "");
        moreGames("qq");
        View view = centre();
        waitFor(() -> find(view, "更多精彩游戏") != null);
        click(view, "更多精彩游戏");
        WebView webView = (WebView) webView(view);
        PostingWebView page = Shadow.extract(webView);
        // A signed-in account gets the link by POST, with UserName and the MD5 of pass123 as the
        // form body. The activity is turned to portrait while the page is open.
        assertEquals(SERVER.address() + "/games", page.postedUrl);
        assertEquals("UserName=" + name + "&Password=" + MidUtils.md5("pass123"),
                new String(page.postedData, StandardCharsets.UTF_8));
        assertNull(page.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // Port 0 lets the system pick a free port. The handler answers /game.apk with the 12 bytes
        // of "game package".
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] game = "game package".getBytes(StandardCharsets.UTF_8);
        files.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, game.length);
            exchange.getResponseBody().write(game);
            exchange.close();
        });
        files.start();
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk";
        // The WebView's download listener is called directly. The file is saved in the public
        // Downloads folder under the URL's last segment, then an ACTION_VIEW intent for it is
        // started.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", null, game.length);
        waitFor(() -> "完成下载".equals(ShadowToast.getTextOfLatestToast()));
        files.stop(0);
        assertEquals(game.length, new File(downloads, "game.apk").length());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().getPath().endsWith("game.apk"));

        // Back from the more-games page restores the unspecified orientation.
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        dialog.dismiss();
        // With loginType 0 the link is opened with loadUrl instead of being posted.
        MidCache.putInt("loginType", 0);
        View guest = centre();
        waitFor(() -> find(guest, "更多精彩游戏") != null);
        click(guest, "更多精彩游戏");
        assertEquals(SERVER.address() + "/games", shadowOf((WebView) webView(guest)).getLastLoadedUrl());
    }

    /**
     * Returns the first WebView found depth-first, or null when there is none.
     */
    private static View webView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bindPhoneAndEmailFromAccountSecurity() {
        String name = signIn("", "");
        View view = centre();
        icon(view, SAFE).performClick();
        click(view, "去绑定");
        click(view, "绑定");
        // On the bind page the messages come in this order: empty phone, empty code, non-digit
        // code, empty password.
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        String phone = uniquePhone();
        type(view, "请输入手机号", phone);
        String code = awaitCode(phone, () -> click(view, "发送验证码"));
        // Right after sending, the button shows 重新发送29 as its countdown.
        assertNotNull(find(view, "重新发送29"));
        click(view, "绑定");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(view, "请输入验证码", "12a");
        click(view, "绑定");
        assertEquals("验证码必须为纯数字", ShadowToast.getTextOfLatestToast());
        type(view, "请输入验证码", "012345"); // a code may begin with 0
        click(view, "绑定");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(view, "请输入验证码", code);
        type(view, "请输入4-16位密码", "pass123");
        click(view, "绑定");
        waitFor(() -> find(view, "账号绑定") != null);
        // After binding, the 账号绑定 page shows the masked phone from MidCache, and the history's
        // first name is now the phone.
        assertNotNull(find(view, MidCache.getString("phone")));
        assertEquals(phone, HYUser.getInstance().getFirstUserItem().name);

        // Moving the clock 31 seconds runs out the resend countdown before the email code is
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        click(view, "去绑定");
        click(view, "绑定");
        assertEquals("邮箱不能为空", ShadowToast.getTextOfLatestToast());
        String email = name + "@example.com";
        type(view, "请输入邮箱", email);
        String emailCode = awaitCode(email, () -> click(view, "发送验证码"));
        type(view, "请输入验证码", emailCode);
        type(view, "请输入4-16位密码", "pass123");
        click(view, "绑定");
        // Success is seen when the masked email cached in MidCache appears on the page.
        waitFor(() -> find(view, MidCache.getString("email")) != null);
    }

    @Test
    public void changePhoneAndEmailVerifyTheOldOneFirst() {
        String phone = uniquePhone();
        signIn(phone, "");
        View view = centre();
        icon(view, SAFE).performClick();
        // 更改 first sends a code to the current phone. Only 下一步 with that code brings up the
        // new-phone input.
        click(view, "更改");
        String code = awaitCode(phone, () -> click(view, "发送验证码"));
        type(view, "请输入验证码", code);
        click(view, "下一步");
        waitFor(() -> find(view, "请输入新手机号") != null);
        assertNotNull(find(view, "更改手机号"));

        dialog.dismiss();
        // Runs out the countdown left from the phone code before the email account sends its own
        // code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        String email = uniqueName() + "@example.com";
        signIn("", email);
        View emailView = centre();
        icon(emailView, SAFE).performClick();
        click(emailView, "更改");
        String emailCode = awaitCode(email, () -> click(emailView, "发送验证码"));
        type(emailView, "请输入验证码", emailCode);
        click(emailView, "下一步");
        waitFor(() -> find(emailView, "请输入新邮箱") != null);
    }

    @Test
    public void modifyPasswordVerifiesThenSetsTheNewPassword() {
        String name = signIn(uniquePhone(), "");
        View view = centre();
        icon(view, SAFE).performClick();
        click(view, "修改密码");
        String code = awaitCode(name, () -> click(view, "发送验证码"));
        type(view, "请输入验证码", code);
        click(view, "下一步");
        for (String hint : new String[]{"请输入4-16位密码", "请确认输入4-16位密码"}) {
            // Both new-password fields mask what is typed.
            assertTrue(find(view, hint).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        // 3 and 17 characters lie just outside 4-16, and each gives the length message.
        for (String wrong : new String[]{"abc", "abcdefghijklmnopq"}) {
            type(view, "请输入4-16位密码", wrong);
            click(view, "确认");
            assertEquals("密码长度必须在4-16位字符", ShadowToast.getTextOfLatestToast());
        }
        type(view, "请输入4-16位密码", "newpass");
        type(view, "请确认输入4-16位密码", "newpass");
        click(view, "确认");
        // A successful change closes the centre, opens the login dialog and stores the new
        // password in the history.
        waitFor(() -> LoginDialog.getInstance().isShowing());
        assertFalse(dialog.isShowing());
        assertEquals("newpass", HYUser.getInstance().getFirstUserItem().password);
    }

    @Test
    public void passwordChangeIsRefusedToGuestsAndAccountsWithoutContact() {
        signIn("", "");
        View view = centre();
        icon(view, SAFE).performClick();
        click(view, "修改密码");
        // A non-guest account with no phone or email gets the contact message. With loginType 0
        // the guest message shows instead, even though there is still no contact, so the guest
        // check comes first.
        assertEquals("没有绑定手机号和邮箱，不能修改密码", ShadowToast.getTextOfLatestToast());
        MidCache.putInt("loginType", 0);
        click(view, "修改密码");
        assertEquals("游客账号不能修改密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void realNameChecksTheInputThenBinds() {
        String name = signIn(uniquePhone(), "");
        View view = centre();
        icon(view, ID_CARD).performClick();
        // Tom fails the Chinese-name pattern.
        type(view, "请输入真实姓名", "Tom");
        click(view, "认     证");
        assertEquals("请重新输入姓名！", ShadowToast.getTextOfLatestToast());
        type(view, "请输入真实姓名", "张三");
        // Worked example: the first 17 digits weigh to 167, and 167 % 11 = 2, which picks X from
        // ID_CHECK_CODES. So an ending of 1 fails and an ending of X passes.
        type(view, "请输入身份证号码", "110105194912310021");
        click(view, "认     证");
        assertEquals("身份证信息有误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(view, "请输入身份证号码", "11010519491231002X");
        click(view, "认     证");
        // After binding, peekInstance returns null, meaning the centre has dropped its instance.
        waitFor(() -> SdkDialog.peekInstance() == null);
        assertEquals("张三|11010519491231002X", MidCache.getString("IDCARD_" + name));
    }

    @Test
    public void customerService() {
        signIn(uniquePhone(), "");
        moreGames("qq");
        View view = centre();
        waitFor(() -> find(view, "更多精彩游戏") != null);
        icon(view, SERVICE).performClick();
        // In qq mode, 点击复制 puts the QQ number 123456 on the clipboard.
        click(view, "点击复制");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        dialog.dismiss();
        // In chat mode, the service icon opens the chat titled 联系客服 and passes PlayerName and
        // ServerName from MidCache in the user info.
        moreGames("chat");
        MidCache.putString("PlayerName", "勇者");
        MidCache.putString("ServerName", "一区");
        View chatView = centre();
        waitFor(() -> find(chatView, "更多精彩游戏") != null);
        ImageView serviceIcon = icon(chatView, SERVICE);
        serviceIcon.performClick();
        assertEquals("联系客服", Unicorn.openedTitle);
        assertTrue(Unicorn.userInfo.data.contains("勇者") && Unicorn.userInfo.data.contains("一区"));

        // The service icon's bitmap is compared: an unread message changes it, and opening the
        // chat restores the first bitmap.
        Bitmap read = ((BitmapDrawable) serviceIcon.getDrawable()).getBitmap();
        Unicorn.receiveServiceMessage("您好");
        idle();
        assertFalse(read.sameAs(((BitmapDrawable) serviceIcon.getDrawable()).getBitmap()));
        serviceIcon.performClick(); // opening the chat marks all read
        idle();
        assertTrue(read.sameAs(((BitmapDrawable) serviceIcon.getDrawable()).getBitmap()));
    }

    @Test
    public void accountSwitchPageAndItsLoginPage() {
        String first = signIn(uniquePhone(), "");
        String second = signIn(uniquePhone(), "");
        View view = centre();
        icon(view, ACCOUNT_SWITCH).performClick();
        // The switch page opens with the latest account's name filled in.
        assertNotNull(find(view, second));
        click(view, "切换新账号");
        assertNotNull(find(view, second));

        icon(view, 2).performClick(); // after the title bar's back and close: the history drop-down
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The drop-down lists the history newest first.
        assertEquals(Arrays.asList(second, first), texts(list, new ArrayList<>()));
        click(list, first);
        assertNotNull(find(view, first));
        icon(list, 0).performClick(); // the first row's delete
        assertNull(find(list, second));
        // Deleting a row also removes that entry from HYUser's history.
        assertEquals(1, HYUser.getInstance().getAllUserItem().size());

        type(view, "请输入用户名", "");
        // The switch page's login button checks for an empty name just as the login page does.
        click(view, "登        录");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        type(view, "请输入用户名", first);
        click(view, "登        录");
        waitFor(() -> find(view, "切换新账号") != null);
        assertEquals(first, HYUser.getInstance().getFirstUserItem().name);
        // Logging in with an account already in the history does not add a second entry.
        assertEquals(1, HYUser.getInstance().getAllUserItem().size());
    }

    @Test
    public void floatingIconOpensTheCentreAndCanBeHidden() {
        signIn(uniquePhone(), "");
        new FloatView(activity).show();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        View floatIcon = null;
        // The floating icon is taken to be the last ImageView among the window manager's views.
        for (View shown : windows.getViews()) {
            if (shown instanceof ImageView) {
                floatIcon = shown;
            }
        }
        floatIcon.performClick();
        idle();
        dialog = SdkDialog.peekInstance();
        View view = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());

        // The back key dismisses the centre, which is then shown again for the hide test.
        dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        dialog.show();

        // Hiding asks for confirmation. 取 消 leaves everything in place, while 确 认 drops the
        // centre's instance and removes the icon from the window manager.
        click(view, "隐藏悬浮窗口");
        click(view, "取 消");
        click(view, "隐藏悬浮窗口");
        click(view, "确 认");
        assertNull(SdkDialog.peekInstance());
        assertFalse(windows.getViews().contains(floatIcon));
    }
}
