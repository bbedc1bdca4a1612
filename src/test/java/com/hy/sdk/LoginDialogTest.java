/*
 * Drives LoginDialog's pages by typing into fields found by their hint and clicking buttons found
 * by their text. It checks toasts, MidCache and HYUser's history. loginPage reopens the login page
 * and returns the dialog window's decor view, and each test keeps using that view as the pages
 * change within it.
 */
package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.hy.mid.MidCache;
import com.hy.sdk.ui.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginDialogTest extends SdkTestBase {

    private View loginPage() {
        LoginDialog.getInstance().showLoginPage();
        return LoginDialog.getInstance().getWindow().getDecorView();
    }

    @Test
    public void loginPageChecksTheFieldsAndLogsIn() {
        String name = signIn(uniquePhone(), "");
        setUpSdk(); // the game starts again: the history is kept
        View view = loginPage();
        // The login page fills the name field from the first history entry.
        assertEquals(name, find(view, "请输入用户名").getText().toString());
        type(view, "请输入密码", "");
        click(view, "登 录");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // With both fields empty, the name message is the one shown, so the name is checked before
        // the password.
        type(view, "请输入用户名", "");
        click(view, "登 录");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        String other = uniqueName();
        SERVER.addAccount(other, "pass123", "", "");
        type(view, "请输入用户名", other);
        // The space is dropped while typing, leaving pass123, which the server accepts for this
        // account.
        type(view, "请输入密码", "pass 123");
        assertEquals("pass123", find(view, "请输入密码").getText().toString());
        awaitResult(() -> click(view, "登 录"));
        // The account has no phone, so a successful login continues to the bind-phone page.
        assertNotNull(find(view, "绑定手机"));
        assertEquals(other, HYUser.getInstance().getFirstUserItem().name);
    }

    @Test
    public void guestRegistersWithItsSmsCodeAndKeepsItsUid() {
        View view = loginPage();
        awaitResult(() -> click(view, "游客登录"));
        // Guest login sets loginType 0 and moves the page to registration, with the guest's uid
        // already cached.
        String guestUid = MidCache.getString("uid");
        assertEquals(0, MidCache.getInt("loginType"));

        String name = uniqueName();
        String phone = uniquePhone();
        type(view, "请输入用户名", name);
        type(view, "请输入4-16位密码", "pass123");
        type(view, "请输入手机号", phone);
        String code = awaitCode(phone, () -> click(view, "发送验证码"));
        type(view, "请输入验证码", code);
        assertEquals(3, awaitResult(() -> click(view, "注 册")).opt);
        // Registering from the guest keeps the same uid. Afterwards the account login page shows
        // with the new name filled in.
        assertEquals(guestUid, MidCache.getString("uid"));
        assertNotNull(find(view, "账号登录"));
        assertEquals(name, find(view, "请输入用户名").getText().toString());
    }

    @Test
    public void registerPageCanBeLeft() {
        View view = loginPage();
        click(view, "注册账号");
        // 以后再说 on the registration page closes the whole dialog.
        click(view, "以后再说");
        assertFalse(LoginDialog.getInstance().isShowing());
    }

    @Test
    public void idAuthPageChecksThenBinds() {
        String name = signIn(uniquePhone(), "");
        LoginDialog.getInstance().showIdAuthPage();
        View view = LoginDialog.getInstance().getWindow().getDecorView();
        // 张· is refused because the name pattern needs a character after each ·, while 阿依·古丽
        // passes.
        type(view, "请输入真实姓名", "张·");
        click(view, "认 证");
        assertEquals("请重新输入姓名！", ShadowToast.getTextOfLatestToast());
        type(view, "请输入真实姓名", "阿依·古丽");
        // This number's last character does not match its weighted check character, so the page
        // shows the ID error toast.
        type(view, "请输入身份证号码", "44030119900101123X");
        click(view, "认 证");
        assertEquals("身份证信息有误，请重新输入", ShadowToast.getTextOfLatestToast());
        type(view, "请输入身份证号码", "440301199001011234");
        click(view, "认 证");
        // On success the dialog closes, and name|number is cached under IDCARD_ plus the account
        // name.
        waitFor(() -> !LoginDialog.getInstance().isShowing());
        assertEquals("阿依·古丽|440301199001011234", MidCache.getString("IDCARD_" + name));
    }

    @Test
    public void bindPhonePageBindsAndShowsSuccess() {
        // With no phone bound, signIn leaves the bind-phone page showing, so the decor view
        // already holds it.
        signIn("", "");
        View view = LoginDialog.getInstance().getWindow().getDecorView();
        String phone = uniquePhone();
        type(view, "请输入手机号", phone);
        String code = awaitCode(phone, () -> click(view, "发送验证码"));
        type(view, "请输入验证码", code);
        click(view, "绑 定");
        waitFor(() -> find(view, "手机绑定成功") != null);
        click(view, "确 定");
        assertFalse(LoginDialog.getInstance().isShowing());
    }
}
