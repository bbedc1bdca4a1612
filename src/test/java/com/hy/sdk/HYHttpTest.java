/*
 * Calls HYHttp's requests against SERVER from SdkTestBase and checks several things: the MidResult
 * codes sent back, what lands in MidCache and HYUser's history, the latest toast, and which dialog
 * page is showing. Each test makes its own names and phones with uniqueName and uniquePhone.
 * Requests that report a result are wrapped in awaitResult, and those that only change the UI are
 * followed by waitFor. In these tests, opt 3 and 4 follow a login or registration that succeeds or
 * fails, 0 a request that succeeds, and -1 a refused code request.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.hy.mid.MidCache;
import com.hy.mid.MidResult;
import com.hy.sdk.ui.LoginDialog;
import com.hy.sdk.ui.SdkDialog;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

public class HYHttpTest extends SdkTestBase {

    private static HYHttp http() {
        return HYHttp.getInstance();
    }

    private static View loginDialogView() {
        return LoginDialog.getInstance().getWindow().getDecorView();
    }

    /**
     * Parses result.data as a JSON object. It is used only where the data is JSON, as in the
     * third-party, notice and order results.
     */
    private static JSONObject data(MidResult result) throws Exception {
        return new JSONObject(result.data);
    }

    @Test
    public void loginByAccount() {
        // With an empty phone and email the account has no contact, so signIn leaves the login
        // dialog on its bind-phone page.
        String name = signIn("", "");
        assertEquals(3, results.get(results.size() - 1).opt);
        assertEquals(name, HYUser.getInstance().getFirstUserItem().name);
        assertFalse(MidCache.getString("uid").isEmpty());
        assertTrue(LoginDialog.getInstance().isShowing());
        assertNotNull(find(loginDialogView(), "绑定手机"));

        signIn("13800001234", "player@example.com");
        assertFalse(LoginDialog.getInstance().isShowing());
        assertEquals("138******34", MidCache.getString("phone"));
        assertEquals("pl****@example.com", MidCache.getString("email"));
        signIn(null, ""); // the stand-in's reply then has no phone field
        assertNotNull(find(loginDialogView(), "绑定手机"));

        // A wrong password gives opt 4, and the server's message appears as a toast.
        assertEquals(4, awaitResult(() -> http().login(name, "wrong")).opt);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bannedAccountSeesTheBanDialog() {
        String name = uniqueName();
        SERVER.addAccount(name, "pass123", "", "");
        // The ban length is in minutes: 1440 + 120 + 5 = 1565, which the dialog writes as
        // 1天2小时5分钟.
        SERVER.ban(name, 1440 + 2 * 60 + 5);
        assertEquals(4, awaitResult(() -> http().login(name, "pass123")).opt);
        // The ban message is not on the login dialog, so every view the window manager holds is
        // searched.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        boolean shown = false;
        for (View view : windows.getViews()) {
            shown |= find(view, "您的账号已被禁用，如有问题请联系游戏客服。\n解禁时间：1天2小时5分钟") != null;
        }
        assertTrue(shown);
    }

    @Test
    public void guestAndThirdPartyLogins() throws Exception {
        // loginType is set to -1 first, so the 0 asserted next shows that the guest login set it.
        MidCache.putInt("loginType", -1);
        assertEquals(3, awaitResult(() -> http().login("", "")).opt);
        assertEquals(0, MidCache.getInt("loginType"));
        assertNotNull(find(loginDialogView(), "注 册"));

        // ChannelUserId selects the third-party account. With a fresh value, the first silent
        // login creates it (isnew 1), and the second reuses it (isnew 0, same uid).
        MidCache.putString("ChannelUserId", uniqueName());
        MidResult first = awaitResult(() -> http().loginThirdSilent());
        MidResult again = awaitResult(() -> http().loginThirdSilent());
        assertEquals(3, again.opt);
        assertEquals("1", data(first).getString("isnew"));
        assertEquals("0", data(again).getString("isnew"));
        assertEquals(data(first).getString("uid"), data(again).getString("uid"));
        // With an empty name and password and true, loginWithOutAuth reaches the same third-party
        // uid.
        MidResult withoutAuth = awaitResult(() -> http().loginWithOutAuth("", "", true));
        assertEquals(data(first).getString("uid"), data(withoutAuth).getString("uid"));
    }

    @Test
    public void autoLoginSucceedsOrFallsBackToTheLoginPage() {
        String name = uniqueName();
        SERVER.addAccount(name, "pass123", uniquePhone(), "");
        // Shown first so the test can see autoLogin close the page on success and leave it showing
        // on failure.
        LoginDialog.getInstance().showLoginPage();
        assertEquals(3, awaitResult(() -> http().autoLogin(name, "pass123")).opt);
        assertFalse(LoginDialog.getInstance().isShowing());
        assertEquals(name, HYUser.getInstance().getFirstUserItem().name);

        // On failure, the login page comes back with the name filled in and the password field
        // emptied.
        assertEquals(4, awaitResult(() -> http().autoLogin(name, "wrong")).opt);
        assertTrue(LoginDialog.getInstance().isShowing());
        assertNotNull(find(loginDialogView(), name));
        assertEquals("", find(loginDialogView(), "请输入密码").getText().toString());
    }

    @Test
    public void loginWithOutAuthAndFromTheUserCentre() {
        String name = uniqueName();
        SERVER.addAccount(name, "pass123", uniquePhone(), "");
        LoginDialog.getInstance().showLoginPage();
        assertEquals(3, awaitResult(() -> http().loginWithOutAuth(name, "pass123", false)).opt);
        assertFalse(LoginDialog.getInstance().isShowing());

        // The user centre is shown first so that a successful loginWithFloatView can be seen
        // switching it to the account switch page with the new name.
        SdkDialog dialog = SdkDialog.getInstance(activity);
        dialog.show();
        String other = uniqueName();
        SERVER.addAccount(other, "pass123", uniquePhone(), "");
        assertEquals(3, awaitResult(() -> http().loginWithFloatView(other, "pass123")).opt);
        View centre = dialog.getWindow().getDecorView();
        assertNotNull(find(centre, "切换新账号"));
        assertNotNull(find(centre, other));
    }

    @Test
    public void registerWithAndWithoutSmsCode() {
        String phone = uniquePhone();
        String code = awaitCode(phone, () -> http().phoneRegisterSmsCode(phone, collect));
        // When the server requires a real name, a successful registration continues to the 实名认证
        // page. Without that requirement it continues to the bind-phone page.
        SERVER.setRealNameRequired(true);
        String name = uniqueName();
        assertEquals(3, awaitResult(() -> http().register(name, "pass123", false, code, phone, "")).opt);
        assertEquals(name, HYUser.getInstance().getFirstUserItem().name);
        assertNotNull(find(loginDialogView(), "实名认证"));

        SERVER.setRealNameRequired(false);
        String other = uniqueName();
        assertEquals(3, awaitResult(() -> http().register(other, "pass123", false, "", "", "")).opt);
        assertNotNull(find(loginDialogView(), "绑定手机"));

        // Registering the same name a second time gives opt 4 and the 用户名已存在 toast.
        assertEquals(4, awaitResult(() -> http().register(other, "pass123", false, "", "", "")).opt);
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeRequestsAndTheirErrors() {
        // A code request for an unknown user answers -1 and shows 用户不存在.
        assertEquals(-1, awaitResult(() -> http().phoneRetrieveSmsCode(uniqueName(), collect)).opt);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());

        String email = uniqueName() + "@example.com";
        String name = signIn("", email);
        assertEquals(-1, awaitResult(() -> http().sendEmailCodePwd(name, "other@example.com", "2", collect)).opt);
        assertEquals("邮箱与账号不符", ShadowToast.getTextOfLatestToast());
        // Passing the cached, masked email succeeds with opt 0, and the server then holds a code
        // for the account.
        assertEquals(0, awaitResult(() -> http().sendEmailCodePwd(name, MidCache.getString("email"), "2", collect)).opt);
        assertNotNull(SERVER.lastCode(name));
    }

    @Test
    public void bindPhoneShowsTheSuccessPage() {
        signIn("", "");
        String phone = uniquePhone();
        String code = awaitCode(phone, () -> http().bindPhoneSmsCode(phone, collect));
        // bindPhone's result is not awaited, so waitFor polls until the success page appears.
        http().bindPhone(phone, code, true);
        waitFor(() -> find(loginDialogView(), "手机绑定成功") != null);
    }

    @Test
    public void bindAndUnbindPhoneAndEmail() {
        String name = signIn("", "");
        String phone = uniquePhone();
        String code = awaitCode(phone, () -> http().bindPhoneSmsCode(phone, collect));
        assertEquals(0, awaitResult(() -> http().bindPhone2(name, phone, "pass123", code, collect)).opt);
        assertEquals(phone.substring(0, 3) + "******" + phone.substring(9), MidCache.getString("phone"));
        // After binding, the history's first entry is renamed to the phone. bindEmail below uses
        // that phone as the account name.
        assertEquals(phone, HYUser.getInstance().getFirstUserItem().name);
        // The unbind calls pass the masked phone and email from MidCache, not the plain values.
        String unbindCode = awaitCode(phone, () -> http().phoneUnBindSmsCode(MidCache.getString("phone"), collect));
        assertEquals(0, awaitResult(() -> http().unBindPhone(MidCache.getString("phone"), unbindCode, collect)).opt);

        String email = "mail" + uniqueName() + "@example.com";
        String emailCode = awaitCode(email, () -> http().sendEmailCode(email, "3", collect));
        assertEquals(0, awaitResult(() -> http().bindEmail(phone, email, "pass123", emailCode, collect)).opt);
        // The email keeps ma, then one star for each remaining character before the @.
        assertEquals("ma" + "*".repeat(email.indexOf('@') - 2) + "@example.com", MidCache.getString("email"));
        String unbindEmailCode = awaitCode(email, () -> http().sendEmailCode(MidCache.getString("email"), "5", collect));
        assertEquals(0, awaitResult(() -> http().unBindEmail(MidCache.getString("email"), unbindEmailCode, collect)).opt);
    }

    @Test
    public void modifyPasswordUpdatesTheHistoryAndShowsTheLoginDialog() {
        String name = signIn(uniquePhone(), "");
        String code = awaitCode(name, () -> http().phoneRetrieveSmsCode(name, collect));
        SdkDialog.getInstance(activity).show();
        // The user centre is open during the change, and the assertions after waitFor check that
        // it is closed and the login dialog is shown.
        http().modifyPassword(name, "newpass", code, false);
        waitFor(() -> LoginDialog.getInstance().isShowing());
        assertFalse(SdkDialog.peekInstance().isShowing());
        // The history keeps the new password, and a login with it gives opt 3.
        assertEquals("newpass", HYUser.getInstance().getFirstUserItem().password);
        assertEquals(3, awaitResult(() -> http().login(name, "newpass")).opt);
    }

    @Test
    public void bindIdCardCachesTheIdCard() {
        String name = signIn(uniquePhone(), "");
        assertEquals(0, awaitResult(() -> http().bindIdCard("张三", "11010519491231002X", collect)).opt);
        // The pair is cached as name|number under IDCARD_ plus the account name.
        assertEquals("张三|11010519491231002X", MidCache.getString("IDCARD_" + name));
    }

    @Test
    public void noticeMoreGamesAndLogo() throws Exception {
        notice("维护公告");
        JSONObject got = data(awaitResult(() -> http().getNotice(collect)));
        assertEquals("1", got.getString("Show"));
        assertEquals("维护公告", got.getString("notice_str"));

        moreGames("qq");
        got = data(awaitResult(() -> http().getMoreGame(collect)));
        // With moreGames("qq"), the server answers with its address plus /games as the link and
        // 123456 as customQQ.
        assertEquals(SERVER.address() + "/games", got.getString("link"));
        assertEquals("123456", got.getString("customQQ"));
        assertEquals("logo.png", data(awaitResult(() -> http().getLogo(collect))).getString("logo"));
    }

    @Test
    public void ordersComeFromTheOrderId() throws Exception {
        // Each pay request builds its answer from order id 7: TN7, a web URL ending in oid=7,
        // prepay id WX7, and out_trade_no=7 for both Alipay forms.
        assertEquals("TN7", awaitResult(() -> http().getOrderUnionPay("7", collect)).data);
        assertTrue(awaitResult(() -> http().getOrderWXWebPay("7", collect)).data.endsWith("oid=7"));
        assertEquals("WX7", data(awaitResult(() -> http().getOrderWXSdkPay("7", collect))).getString("prepayid"));
        assertEquals("out_trade_no=7", awaitResult(() -> http().getOrderAliWebPay("7", collect)).data);
        assertEquals("out_trade_no=7", awaitResult(() -> http().getOrderAliPay("7", collect)).data);

        RequestParams params = new RequestParams();
        params.put("type", "2");
        MidResult order = awaitResult(() -> http().getOrder(SERVER.address() + "/sdk/order", params, collect));
        // getOrder copies the type parameter 2 into MidCache.HY_RECHARGETYPE, and the new order id
        // starts with HY.
        assertEquals(2, MidCache.HY_RECHARGETYPE);
        assertTrue(data(order).getString("oid").startsWith("HY"));
    }

    @Test
    public void orderChecksAnswerPaidOrGiveUpAfterTheFourthTry() {
        String paid = uniqueName();
        SERVER.markPaid(paid);
        // An order marked paid answers wxOrderCheck with opt 9.
        assertEquals(9, awaitResult(() -> http().wxOrderCheck(paid)).opt);

        // The size of results is noted before the check so the first new entry can be read at that
        // index.
        int before = results.size();
        http().aliOrderCheck(uniqueName());
        waitFor(() -> {
            // Each poll moves the main looper's clock 5 seconds, so delayed rechecks run without
            // real waiting. An unpaid order finally reports opt 10.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return results.size() > before;
        });
        assertEquals(10, results.get(before).opt);
    }
}
