package com.hy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.hy.mid.MidCache;
import com.hy.sdk.ui.LoginDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class HYHttpTest extends SdkTestBase {

    private View loginDialogView() {
        return LoginDialog.getInstance().getWindow().getDecorView();
    }

    @Test
    public void loginByAccountLeadsToBindPhoneOrClosesTheDialog() {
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
    }
}
