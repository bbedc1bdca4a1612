package com.hy.example;

import android.app.Activity;
import android.os.Bundle;

import com.hy.mid.MidCache;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.sdk.HYHttp;
import com.hy.sdk.ui.FloatView;
import com.hy.sdk.ui.LoginDialog;

/** The game's part: init the mid layer and HYHttp, show the login dialog, write the role and server and show the floating icon once signed in. */
public class ExampleActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MidUtils.init(this, "1001", "example-key", "2001", "example");
        HYHttp.init(this, new MidListener() {
            @Override
            public void onCallback(MidResult value) {
                MidLog.dumpD("game: opt=" + value.opt + " data=" + value.data);
                if (value.opt == 3) {
                    // the role and server that the customer-service chat shows
                    MidCache.putString("PlayerName", "勇者");
                    MidCache.putString("ServerName", "一区");
                    new FloatView(ExampleActivity.this).show();
                }
            }
        });
        LoginDialog.getInstance().showLoginPage();
    }
}
