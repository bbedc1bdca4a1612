/*
 * Builds a full-screen translucent dialog that hosts the SDK's floating-menu pages: a home panel,
 * account switching and login, notices, an embedded web page, real-name verification, contact
 * binding and password change. showPage is the only route between pages. It hides the keyboard,
 * clears rootLayout, asks createPage for a cached or new BasePage subclass, passes it the previous
 * page id and params, and attaches it. Pages share dialog-wide state: the more-games link, the
 * customer-service settings, the unread count, and one 30-second resend countdown that updates the
 * send-code labels of three pages together. getInstance keeps one dialog; hide keeps it and its
 * page cache, while dismiss unregisters the unread receiver and clears the instance so the next
 * getInstance rebuilds everything.
 */
package com.hy.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.hy.mid.ContextUtil;
import com.hy.mid.MidCache;
import com.hy.mid.MidConfig;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidUtils;
import com.hy.mid.ResourceManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.hy.sdk.HYHttp;
import com.hy.sdk.HYUser;
import com.hy.sdk.action.ActionRecorder;
import com.hy.sdk.util.DrawableUtils;
import com.hy.sdk.util.InputValidator;
import com.hy.sdk.util.PasswordTextWatcher;
import com.hy.sdk.util.ViewUtils;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the platform translucent, no-title, fullscreen theme. The window content is one
 * RelativeLayout, and its single child is the page currently shown.
 */
public class SdkDialog extends Dialog implements View.OnClickListener {

    /**
     * Latest count from UnreadReceiver. FloatMainPage.refresh reads it to choose the service icon,
     * so a home page shown after a broadcast keeps the same badge state as the receiver set.
     */
    private int unreadCount = 0;


    /**
     * Set by getInstance and cleared in dismiss. peekInstance returns it without creating one, so
     * it reads null after dismiss until getInstance runs again.
     */
    private static SdkDialog instance = null;
    /**
     * Serves every page image and string through getDrawable and getString. Its asset paths are
     * registered and committed in the constructor before the first page is built.
     */
    private ResourceManager resources;
    private Context context;

    /**
     * Centred full-window container. showPage removes all its children before adding the next
     * page, so one page is attached at a time.
     */
    private RelativeLayout rootLayout;

    private final int colorStep1 = 0xFF001001;
    private final int colorStep2 = 0xFF001002;
    private final int colorStep3 = 0xFF001003;
    private final int colorStep4 = 0xFF001004;
    private final int colorStep5 = 0xFF001005;
    private final int colorStep6 = 0xFF001006;
    private final int colorStep7 = 0xFF001007;
    private final int colorStep8 = 0xFF001008;


    /**
     * Page ids. createPage switches on the second group, mainPageId through modifyPasswordPageId.
     * Those values serve as case labels and as pageCache keys, so they must stay distinct from
     * each other.
     */
    private final int floatMainPageId = 0;
    private final int passwordVerifyPageId = 1;
    private final int secondPageId = 2;
    private final int mainPageId = 0;
    private final int changePasswordPageId = 1;
    private final int thirdPageId = 2;
    private final int servicePageId = 3;
    private final int noticePageId = 4;
    private final int accountSwitchPageId = 5;
    private final int loginPageId = 6;
    private final int eighthPageId = 7;
    private final int webPageId = 8;
    private final int realNamePageId = 9;
    private final int closeConfirmPageId = 10;
    private final int qqServicePageId = 11;
    private final int bindAccountPageId = 12;
    private final int bindContactPageId = 13;
    private final int changeContactPageId = 14;
    private final int modifyPasswordPageId = 15;

    private final String registerMode = "register";
    private final String retrieveMode = "retrieve";
    private final String bindingMode = "binding";

    /**
     * Dialog-level string map; the inner pages work with the params map handed to them through
     * showPage instead.
     */
    Map<String, String> pageParams = new HashMap<>();
    private int lastPageId = 0;
    private boolean canCancel = true;
    private boolean showing = false;
    private List<String> historyAccounts = new ArrayList<>();

    /**
     * Page last attached by showPage. onKeyUp checks whether it is the web page, and fetchNotice
     * casts it to NoticePage right after switching.
     */
    private BasePage currentPage = null;
    /**
     * Scratch slot for createPage's result, overwritten on every call; after showPage returns,
     * read currentPage instead.
     */
    private BasePage pageInstance;

    /**
     * Service button on the home page, assigned while FloatMainPage builds its tool bar.
     * UnreadReceiver swaps its image, which is why the receiver is registered only after the home
     * page exists.
     */
    private ImageView serviceIcon = null;

    /**
     * Pages kept between visits, keyed by page id. Only the createPage cases that call put store
     * here. Password verify, bind account, bind contact, change contact and modify password are
     * rebuilt from their params on every visit.
     */
    private HashMap<Integer, BasePage> pageCache = new HashMap<>();

    /**
     * Width in dp shared by most page panels. PasswordVerifyPage derives its popup width from its
     * own copy, 330 - 57 = 273 dp, which matches the 273 dp input rows.
     */
    private final int dialogWidth = 330;
    private final int unusedWidth = 297;

    /**
     * Filled by the more-games callback in FloatMainPage.initView. Until that callback arrives,
     * moreGameLink is null, so the bottom promo row only shows a toast.
     */
    private String moreGameLink;
    /**
     * Compared with "qq" by the service button. Any other value, including null before the
     * callback, opens the chat screen instead of the QQ page.
     */
    private String customServiceType;
    /**
     * Shown by QqServicePage and copied by its button.
     */
    private String customQq;
    /**
     * Logo address loaded with Glide into the home page header, with the bundled logo drawable as
     * the error fallback.
     */
    private String logoUrl;

    /**
     * Switches pages. It hides the soft keyboard for rootLayout first so it does not stay over the
     * next page, drops the old page, then lets createPage build or refresh the target. Example:
     * showPage(mainPageId, noticePageId, null) reuses a cached NoticePage, runs its refresh and
     * attaches it with previous id 0.
     */
    private void showPage(int previousPageId, int pageId, Map<String, Object> map) {
        ViewUtils.hideKeyboard(context, rootLayout);
        rootLayout.removeAllViews();
        currentPage = createPage(previousPageId, pageId, map);
        // Order matters: createPage has already called refresh on a cached page, so refresh still
        // sees the previous visit's params. This call's source id and map reach the page only
        // here.
        currentPage.setPreView(previousPageId);
        currentPage.setParams(map);
        rootLayout.addView(currentPage);
        rootLayout.requestLayout();

    }

    /**
     * Registered once in the constructor and unregistered once in dismiss, so each dialog instance
     * owns exactly one registration.
     */
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Setup order matters. Resources are set up before any page asks for a drawable, and the home
     * page is built so serviceIcon exists. Only then is the unread receiver registered, so
     * onReceive never finds serviceIcon unassigned. This first home page is built fresh without
     * refresh; show() attaches it again through the cache, which runs refresh and fills in the
     * account.
     */
    public SdkDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.context = context;
        resources = new ResourceManager(context);
        // Registers the drawable and string folders that getDrawable and getString read from;
        // commit finishes the registration before any lookup.
        resources.addDrawablePath("huyu/user", "drawable");
        resources.addStringPath("huyu/user", "string", "values.xml");
        resources.commit();

        rootLayout = new RelativeLayout(context);
        // 0x80000000 is black at alpha 0x80, that is 128 of 255 or about 50 %, which dims the game
        // behind the panel.
        rootLayout.setBackgroundColor(0x80000000);

        rootLayout.setGravity(Gravity.CENTER);
        // The container fills the window, and its centre gravity keeps each fixed-size page panel
        // in the middle.
        setContentView(rootLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showPage(-1, mainPageId, null);

        // 未读消息广播
        IntentFilter intentFilter = new IntentFilter("com.hy.qy.unread");
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app's process on the
        // action above reach the receiver.
        mBroadcastReceiver = new UnreadReceiver();
        //注册
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Returns the cached page for pageId after calling its refresh, or builds a new one that gets
     * the source id and map through its constructor. Only the cases that call put are reused
     * later. The uncached pages rebuild their whole layout from the map every time, which is how
     * PasswordVerifyPage and the bind pages pick up fresh cache values and params.
     */
    private BasePage createPage(int previousPageId, int pageId, Map<String, Object> map) {
        pageInstance = pageCache.get(pageId);

        if (pageInstance == null) {
            // create page instance
            switch (pageId) {
                case mainPageId:
                    pageInstance = new FloatMainPage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                // Not cached: the verification form rereads the first saved account and the cached
                // phone or email on every visit.
                case changePasswordPageId:
                    pageInstance = new PasswordVerifyPage(context, previousPageId, map);
                    break;
                // Cached: LoginPage.refresh fills its fields again from the first saved account on
                // each later visit.
                case loginPageId:
                    pageInstance = new LoginPage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                case servicePageId:
                    pageInstance = new ServicePage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                case accountSwitchPageId:
                    pageInstance = new AccountSwitchPage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                case noticePageId:
                    pageInstance = new NoticePage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                // Cached: the WebView keeps its loaded page and history between visits, and
                // refresh only forces portrait again.
                case webPageId:
                    pageInstance = new WebPage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                case realNamePageId:
                    pageInstance = new RealNameAuthPage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                case closeConfirmPageId:
                    pageInstance = new CloseConfirmPage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                case qqServicePageId:
                    pageInstance = new QqServicePage(context, previousPageId, map);
                    pageCache.put(pageId, pageInstance);
                    break;
                // Rebuilt on each visit so the phone and email rows, and their bind or change
                // buttons, reflect the values cached after the last bind or unbind.
                case bindAccountPageId:
                    pageInstance = new BindAccountPage(context, previousPageId, map);
                    break;
                case bindContactPageId:
                    pageInstance = new BindContactPage(context, previousPageId, map);
                    break;
                case changeContactPageId:
                    pageInstance = new ChangeContactPage(context, previousPageId, map);
                    break;
                // Not cached, because the username and code it needs arrive in each visit's map.
                case modifyPasswordPageId:
                    pageInstance = new ModifyPasswordPage(context, previousPageId, map);
                    break;
            }
        } else {
            // refresh
            pageInstance.refresh();
        }

        return pageInstance;
    }

    /**
     * Returns the current dialog or null, and never creates one. This lets callers act on an open
     * dialog only when one exists.
     */
    public static SdkDialog peekInstance(){
        return instance;
    }

    // singleton
    public static SdkDialog getInstance(Context context){
        if(instance == null){
            synchronized (SdkDialog.class){
                if(instance == null)
                    instance = new SdkDialog(context);
            }
        }

        return instance;
    }

    @Override
    public void show(){
        try{
            showPage(-1, mainPageId, null);

            super.show();
        } catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mBroadcastReceiver);
        instance = null;
        showing = false;
        MidUtils.getInstance().loadingAuto("", 100L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPage instanceof WebPage) {
                ((WebPage) currentPage).restoreOrientation();
            }
            hide();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Main-looper handler for the countdown, so label updates run on the UI thread whichever
     * thread starts the countdown.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Seconds left before another code may be sent. All three send-code buttons share it, so a
     * code requested on one page also blocks the others. The 30-second start value fits in a byte.
     */
    private byte countdownSeconds = 0;
    /**
     * Guards startCountdown, so a second start while the countdown runs does not post a second
     * runnable chain.
     */
    private boolean countingDown = false;

    /**
     * Send-code labels by slot: 0 for PasswordVerifyPage, 1 for ChangeContactPage and 2 for
     * BindContactPage. Each page overwrites its slot when built, and null slots are skipped on
     * every tick.
     */
    private TextView[] sendCodeButtons = new TextView[3];

    /**
     * Runs once per second while countingDown is set. Trace from startCountdown: the first run
     * sees 30, schedules the next run, drops to 29 and shows the resend text with 29. The run that
     * sees 1 shows 0, and the following run sees 0, restores the send label and clears
     * countingDown. A failed send sets countdownSeconds to 0, so the next tick ends the countdown
     * early.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdownSeconds <= 0) {
                countdownSeconds = 0;
                countingDown = false;
                for (int i = 0; i < sendCodeButtons.length; i++) {
                    if(sendCodeButtons[i] != null)
                        sendCodeButtons[i].setText(getString("quick_regist_dialog_verify_code_send"));
                }
            } else  {
                // The next tick is scheduled before the decrement, so the chain continues until a
                // run finds the value at or below zero.
                mainHandler.postDelayed(countdownTask, 1000);
                countdownSeconds--;
                for (int i = 0; i < sendCodeButtons.length; i++) {
                    if(sendCodeButtons[i] != null)
                        sendCodeButtons[i].setText(getString("quick_regist_dialog_verify_code_send_agin") + countdownSeconds);
                }
            }

        }
    };

    /**
     * Does nothing while a countdown is running. Otherwise it starts again at 30 and posts the
     * first tick at once, which shows 29 immediately.
     */
    private void startCountdown() {
        if (!countingDown) {
            countingDown = true;
            countdownSeconds = 30;
            mainHandler.post(countdownTask);
        }
    }
    /**
     * Wraps v in a RelativeLayout in which v is as wide as its content and height dp tall, with
     * margin dp on both sides. For example (v, 5, 32) gives a 32 dp high label inset 5 dp on each
     * side, used as a send-code button.
     */
    private RelativeLayout wrapWithMargin(Context context, View v, int margin, int height) {
        RelativeLayout box = new RelativeLayout(context);
        RelativeLayout.LayoutParams boxLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpToPx(height));
        boxLp.leftMargin = dpToPx(margin);
        boxLp.rightMargin = dpToPx(margin);
        box.addView(v, boxLp);

        return box;
    }

    /**
     * Entry in PasswordVerifyPage's verification popup: the phone or email text and its type, 1
     * for phone and 2 for email. The type is copied into verifyMethod when the entry is chosen.
     */
    class AccountItem {
        String accountName;
        int accountType;

        public AccountItem(String accountName, int accountType) {
            this.accountName = accountName;
            this.accountType = accountType;
        }
    }

    /**
     * Converts dp to pixels through ContextUtil.dip2px for this dialog's context; every size in
     * the page layouts goes through it.
     */
    private int dpToPx(float f) {
        return ContextUtil.dip2px(context, f);
    }

    /**
     * Swaps the eye icon and switches the field between visible and masked text. The selection is
     * moved to the end after each switch because changing the input type resets the cursor. A null
     * editText changes only the icon.
     */
    private void togglePasswordVisibility(boolean isVisible, ImageView imageView, EditText editText) {
        if (isVisible) {
            imageView.setImageDrawable(getDrawable("hgod_discover_maintab_press.png"));
            if (editText != null) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setSelection(editText.getText().length());
            }
        } else {
            imageView.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            if (editText != null) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setSelection(editText.getText().length());
            }
        }
    }



    /**
     * Looks up a drawable by file name in the registered drawable folder; every page image goes
     * through here.
     */
    private Drawable getDrawable(String str) {
        return resources.getDrawable(str);
    }


    /**
     * 验证输入内容非空及符合规则
     */
    private boolean checkInput(String content, byte type) {
        if (TextUtils.isEmpty(content)) {
            switch (type){
                case usernameCheckCode:
                    MidUtils.showToast(context, "用户名不能为空");
                    break;
                case passwordCheckCode:
                    MidUtils.showToast(context, "密码不能为空");
                    break;
                case verifyCodeCheckCode:
                    MidUtils.showToast(context, "验证码不能为空");
                    break;
                case phoneCheckCode:
                    MidUtils.showToast(context, "手机号不能为空");
                    break;
                case emailCheckCode:
                    MidUtils.showToast(context, "邮箱不能为空");
                    break;
            }

            return false;
        }
        // 判断验证码是否为数字
        if (type == verifyCodeCheckCode) {
            if (!isNumeric(content)) {
                MidUtils.showToast(context, "验证码必须为纯数字");
                return false;
            }
        }

        return true;
    }

    /**
     * Type codes for checkInput. They choose the empty-field toast and whether the numeric check
     * applies.
     */
    private final byte usernameCheckCode = 1;
    private final byte passwordCheckCode = 2;
    private final byte verifyCodeCheckCode = 3;
    private final byte phoneCheckCode = 4;
    private final byte emailCheckCode = 5;

    /**
     * Accepts an optional sign, one or more digits and an optional fraction. "0042" and "-1.5"
     * match, while "1.", "" and " 12" do not, because matches must cover the whole string.
     */
    private boolean isNumeric(String str) {
        return str.matches("[+-]?[0-9]+(\\.[0-9]+)?");
    }

    /**
     * Reads a field as a String and gives "" for a null field, so callers can pass the result
     * straight to checkInput.
     */
    private String getTextValue(EditText editText) {
        if (editText != null) {
            return editText.getText().toString();
        }
        return "";
    }

    /**
     * Null fields are ignored.
     */
    private void clearText(EditText editText) {
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * 输入密码的简单验证
     */
    private boolean checkPassword(String password) {

        // 输入的密码为空
        if (TextUtils.isEmpty(password)) {
            MidUtils.showToast(context, getString("login_dialog_pwd_tip_empty"));
            return false;
        }
        if (password.length() < 4 || password.length() > 16) {
            MidUtils.showToast(context, "密码长度必须在4-16位字符");
            return false;
        }

        return true;
    }

    /**
     * Reads a named string from the values.xml registered in the constructor.
     */
    private String getString(String name) {
        return resources.getString(name);
    }

    /**
     * Shows moreGameLink in a WebView inside a 320 x 470 dp panel and forces portrait while open.
     * The page is cached, so the WebView and its history survive later visits. Every way out
     * releases the orientation lock: back at the start of history, close, or the hardware back key
     * through onKeyUp.
     */
    private class WebPage extends BasePage {

        private LinearLayout rootLayout;

        /**
         * Builds a row of back arrow, weighted empty title and close icon. Back first walks the
         * WebView history and returns to the home page only when there is nothing left to go back
         * to.
         */
        private void buildTopBar() {
            // 标题
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView backImageView = new ImageView(context);
            backImageView.setImageDrawable(getDrawable("back.png"));
            backImageView.setPadding(dpToPx(10), dpToPx(10), dpToPx(25), dpToPx(10));
            ImageView closeImageView = new ImageView(context);
            closeImageView.setImageDrawable(getDrawable("close.png"));
            closeImageView.setPadding(dpToPx(25), dpToPx(10), dpToPx(10), dpToPx(10));

            LinearLayout.LayoutParams backImageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            backImageLayoutParams.gravity = Gravity.LEFT;
            backImageLayoutParams.leftMargin = dpToPx(19);
            LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayoutParams.gravity = Gravity.CENTER;
            // Zero width plus weight 1 makes the title take all the space between the two icons.
            titleLayoutParams.weight = 1;
            LinearLayout.LayoutParams closeImageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeImageLayoutParams.gravity = Gravity.RIGHT;
            closeImageLayoutParams.rightMargin = dpToPx(18);

            TextView titleTextView = new TextView(context);
            titleTextView.setTextColor(0xFF000000);
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams1.topMargin = dpToPx(0);

            titleLayout.addView(backImageView, backImageLayoutParams);
            titleLayout.addView(titleTextView, titleLayoutParams);
            titleLayout.addView(closeImageView, closeImageLayoutParams);

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        restoreOrientation();
                        showPage(webPageId, mainPageId, null);
                    }
                }
            });
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restoreOrientation();
                    // Hides instead of dismissing, so reopening keeps this cached WebView as it
                    // was.
                    SdkDialog.this.hide();
                }
            });
            rootLayout.addView(titleLayout, layoutParams1);
        }

        private WebView webView;

        /**
         * Creates the WebView and loads moreGameLink. Guests (loginType 0) get a plain GET. Other
         * users get a POST body with the first saved account's name, URL-encoded, and the result
         * of MidUtils.md5 on its password, e.g. UserName=a%20b&Password=<digest>.
         */
        private void buildWebView() {
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout relativeRow = new LinearLayout(context);

            webView = new WebView(context);
            // Reads the first saved account for both branches, so at least one saved account must
            // exist when this page is first built.
            String userName = HYUser.getInstance().getFirstUserItem().name;
            String password = HYUser.getInstance().getFirstUserItem().password;
            password = MidUtils.md5(password);

            if (MidCache.getInt("loginType") == 0) {
                webView.loadUrl(moreGameLink);
            } else {
                webView.postUrl(moreGameLink, ("UserName=" + Uri.encode(userName) + "&Password=" + password).getBytes());
            }
            webView.setWebChromeClient(new WebChromeClient());

            webView.setFocusableInTouchMode(true);

            webView.getSettings().setSupportZoom(true);
            // DOM storage and JavaScript are turned on because the promo site may need them to
            // render.
            webView.getSettings().setDomStorageEnabled(true);

            webView.getSettings().setJavaScriptEnabled(true);

            //是否显示缩放按钮，默认false
            webView.getSettings().setDisplayZoomControls(false);
            // http and https links load in this same WebView. Any other scheme goes to the system
            // as ACTION_VIEW. If no app handles it, startActivity throws, and returning false lets
            // the WebView try the URL itself.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("mq", url);
                    if (url == null)
                        return false;

                    try {
                        if (url.startsWith("http:") || url.startsWith("https:")) {

                            view.loadUrl(url);
                            return true;
                        }

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        return true;

                    } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        return false;
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // 证书无效时不继续加载
                    handler.cancel();
                }
            });

            // Saves to the public Downloads folder under the name that URLUtil guesses from the
            // URL, the Content-Disposition header and the MIME type. FileDownloadTask does the
            // transfer off the UI thread.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                            long contentLength) {
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()
                            + File.separator
                            + fileName;
                    new FileDownloadTask().execute(url, downloadPath);
                }
            });

            webView.requestFocus();

            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeRow.addView(webView, layoutParams3);
            rootLayout.addView(relativeRow, layoutParams2);
        }

        public WebPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }

        /**
         * Maps the URL's file extension to a MIME type through MimeTypeMap. It returns null when
         * the map has no entry, and the view intent then carries no type.
         */
        private String guessMimeType(String url) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = null;
            if (ext != null) {
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            }
            return mimeType;
        }

        /**
         * Params are {url, destination path}. It streams the response into the file, sets failed
         * on any IOException, and on the UI thread either shows the failure toast or offers the
         * file to another app with ACTION_VIEW.
         */
        private class FileDownloadTask extends AsyncTask<String, Integer, Void> {

            private String url;
            private String fileName;
            private boolean failed;

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work starts, so the toast appears as
                // soon as the download is requested.
                MidUtils.showToast(context, "开始下载");
            }

            @Override
            protected Void doInBackground(String... params) {
                url = params[0];
                fileName = params[1];
                InputStream inputStream;

                HttpURLConnection urlConnection = null;
                OutputStream outputStream = null;

                try {
                    urlConnection = (HttpURLConnection) (new URL(params[0])).openConnection();
                    // 15-second connect and read timeouts. A stalled server ends in an
                    // IOException, which leads to the failure toast.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(15000);
                    inputStream = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(params[1]);
                    // Reads 10240 bytes at a time; write copies only bytesRead bytes, so the last
                    // partial buffer is not padded.
                    byte[] buffer = new byte[10240];

                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }

                    inputStream.close();
                } catch (IOException e) {
                    failed = true;
                    return null;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }

                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException ignored) {
                        }
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (failed) {
                    MidUtils.showToast(context, "下载失败");
                    return;
                }
                // 完成下载，提示用户打开文件
                MidUtils.showToast(context, "完成下载");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String mime = guessMimeType(url);
                // fileName holds the full path from params[1], so the Uri points at the saved
                // file.
                intent.setDataAndType(Uri.fromFile(new File(fileName)), mime);
                context.startActivity(intent);
            }
        }

        /**
         * Resets the panel to 320 x 470 dp and asks the host Activity for portrait. The dialog's
         * context must be an Activity, or the cast throws.
         */
        private void applyPortraitLayout() {
            rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dpToPx(320), dpToPx(470)));
            //强制转竖屏
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        /**
         * Hands orientation back to the system (UNSPECIFIED). It is called on every way out of the
         * page, so the game is not left locked to portrait.
         */
        private void restoreOrientation() {
            Activity activity = (Activity) context;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        /**
         * Builds the panel and forces portrait, then adds the top bar and the WebView in that
         * order so the bar sits above the page in the vertical layout.
         */
        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setGravity(Gravity.TOP);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(320), dpToPx(470));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFF7F7F7, 5));

            applyPortraitLayout();

            buildTopBar();
            buildWebView();

            addView(rootLayout);

        }

        /**
         * Runs on each cached visit; it only locks portrait again, because that is the one thing
         * the exit paths undo.
         */
        @Override
        public void refresh() {
            applyPortraitLayout();
        }
    }

    /**
     * Home panel. It holds a close icon and logo, the current account in a read-only field, and a
     * tool bar of four actions: security, service, notice and real-name. A bottom row leads to
     * more games and to hiding the floating button. initView also requests more-games data, which
     * fills the dialog-wide link, service and QQ fields that other pages use.
     */
    private class FloatMainPage extends BasePage {
        private LinearLayout rootLayout;
        private BasePage subPage;

        public FloatMainPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }

        /**
         * Close only hides the dialog, so this page and the cache stay ready for the next show().
         */
        private void buildTopBar() {

            // 标题
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView closeImageView = new ImageView(context);
            closeImageView.setImageDrawable(getDrawable("close.png"));
            closeImageView.setPaddingRelative(dpToPx(25), dpToPx(5), dpToPx(5), dpToPx(5));

            LinearLayout.LayoutParams closeImageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeImageLayoutParams.gravity = Gravity.RIGHT;
            closeImageLayoutParams.rightMargin = dpToPx(15);


            LinearLayout.LayoutParams moqikakaParams = new LinearLayout.LayoutParams(
                    dpToPx(150), dpToPx(50));
            moqikakaParams.setMargins(dpToPx(75), dpToPx(2), dpToPx(75), 0);
            moqikakaParams.gravity = Gravity.CENTER_HORIZONTAL;
            logoView = new ImageView(context);
            // Starts with the bundled logo; the more-games callback later replaces it through
            // Glide when a logo address arrives.
            logoView.setImageDrawable(getDrawable("moqikaka.png"));


            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams1.topMargin = dpToPx(5);
            titleLayout.addView(closeImageView, closeImageLayoutParams);
            titleLayout.addView(logoView, moqikakaParams);

            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkDialog.this.hide();
                }
            });

            rootLayout.addView(titleLayout, layoutParams1);

        }

        /**
         * Shows the current account in an InputFieldView that is made non-focusable and disabled,
         * so it only displays. The arrow on its right opens the account-switch page, and refresh
         * fills its text.
         */
        private void buildAccountSection() {
            LinearLayout relativeRow = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeRow.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> accountFieldParams = new HashMap<>();

            ImageView toggleImageView = new ImageView(context);
            toggleImageView.setImageDrawable(getDrawable("down_icon.png"));
            toggleImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the home page as source, so that page's close and back buttons come
                    // back here.
                    showPage(mainPageId, accountSwitchPageId, null);
                }
            });
            accountFieldParams.put("rightView", toggleImageView);


            ImageView userIcon = new ImageView(context);
            LinearLayout.LayoutParams userIconParams = new LinearLayout.LayoutParams(dpToPx(150), dpToPx(175));
            userIcon.setImageDrawable(getDrawable("user_icon_sdk.png"));
            userIcon.setLayoutParams(userIconParams);
            accountFieldParams.put("leftView", userIcon);
            accountFieldParams.put("hintText", "游客登录");

            InputFieldView accountField = new InputFieldView(context, -1, accountFieldParams);
            accountField.setId(0xFF003001);
            subPage = accountField;
            // Kept so refresh can write the account name later.
            accountInput = accountField.getInputField();
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            accountInput.setTextSize(dpToPx(6));
            accountInput.setGravity(Gravity.CENTER_VERTICAL);
            accountInput.setTextColor(Color.parseColor("#474747"));
            // Non-focusable and disabled, so the soft keyboard never opens for this display-only
            // field.
            accountInput.setFocusable(false);
            accountInput.setEnabled(false);
            LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));
            accountParams.setMargins(dpToPx(15), dpToPx(20), dpToPx(15), 0);
            relativeRow.addView(accountField, accountParams);

            rootLayout.addView(relativeRow, layoutParams3);
        }

        private ImageView logoView;

        /**
         * Posts version and appid to the notice URL with a 20-second timeout. Code 0 with
         * show_notice 1 and a non-empty notice_str opens NoticePage and writes the text into it.
         * show_notice other than 1, an empty text, or unparsable JSON shows the no-notice toast. A
         * non-zero Code with a Data object shows nothing.
         */
        public void fetchNotice() {
            MidLog.dumpD("getNotice:");
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("version", MidCache.HY_VERSION);
            paramsMap.put("appid", MidCache.HY_APPID);
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.setTimeout(20000);
            asyncHttpClient.post(context, MidConfig.URL_SDK_NOTICE, new RequestParams(paramsMap), new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        MidLog.dumpD("getNotice: " + response.toString());
                        int code = response.getInt("Code");
                        // Data is read before Code is checked, so a response without Data lands in
                        // the JSONException branch and shows the no-notice toast.
                        JSONObject data = response.getJSONObject("Data");
                        if (code == 0) {
                            int showNotice = data.getInt("show_notice");
                            String noticeStr = data.getString("notice_str");
                            if (showNotice == 1) {
                                if (TextUtils.isEmpty(noticeStr))
                                    MidUtils.showToast(context, "暂无公告");
                                else {
                                    // The text is set after showPage, so it lands on the
                                    // NoticePage that is now currentPage; the cast relies on that
                                    // page having just been made current.
                                    showPage(mainPageId, noticePageId, null);
                                    ((NoticePage) currentPage).noticeText.setText(noticeStr);
                                }

                            } else
                                MidUtils.showToast(context, "暂无公告");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MidUtils.showToast(context, "暂无公告");
                    }

                }
            });
        }

        private EditText accountInput;
        private Map<String, String> gameInfo;

        /**
         * A RelativeLayout split by a 2 x 20 dp divider with id 0x300. The game icon and promo
         * text sit to its left and the hide row to its right, both placed with LEFT_OF and
         * RIGHT_OF rules on that id.
         */
        private void buildBottomBar() {
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams4.setMargins(dpToPx(15), dpToPx(10), dpToPx(15), dpToPx(10));
            RelativeLayout relativeRow = new RelativeLayout(context);
            LinearLayout noticeRow = new LinearLayout(context);

            noticeRow.setOrientation(LinearLayout.HORIZONTAL);
            noticeRow.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            LinearLayout.LayoutParams colorImageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            gameIcon = new ImageView(context);
            gameIcon.setImageDrawable(getDrawable("more_sdk_login.png"));
            noticeRow.addView(gameIcon, colorImageLayoutParams);

            // Filled with the promo text from the more-games callback; it stays empty until then.
            noticeText = new TextView(context);
            noticeText.setTextColor(Color.parseColor("#474747"));
            noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            noticeText.setPadding(dpToPx(5), 0, 0, 0);
            noticeRow.addView(noticeText, colorImageLayoutParams);

            relativeRow.addView(noticeRow, noticeParams);

            TextView colorBar = new TextView(context);
            colorBar.setBackgroundColor(Color.parseColor("#EAE8ED"));
            RelativeLayout.LayoutParams colorBarParams = new RelativeLayout.LayoutParams(
                    dpToPx(2), dpToPx(20));
            colorBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorBarParams.leftMargin = dpToPx(30);
            colorBarParams.rightMargin = dpToPx(25);
            relativeRow.addView(colorBar, colorBarParams);
            // Ids are resolved at layout time, so setting the id after addView still lets the
            // LEFT_OF and RIGHT_OF rules find the divider.
            colorBar.setId(0x300);

            noticeParams.addRule(RelativeLayout.LEFT_OF, 0x300);

            RelativeLayout.LayoutParams colorImageLayoutParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            colorImageLayoutParams2.leftMargin = dpToPx(20);
            colorImageLayoutParams2.rightMargin = dpToPx(20);

            // Without a link, before the more-games callback or when the server sends none, this
            // only shows a toast. Otherwise it records the click and opens WebPage.
            noticeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(moreGameLink))
                        MidUtils.showToast(context, "敬请期待");
                    else {
                        HYHttp.getInstance().clickData("悬浮窗首页面", "更多游戏");
                        showPage(mainPageId, webPageId, null);
                    }
                }
            });
            LinearLayout closeRow = new LinearLayout(context);
            closeRow.setOrientation(LinearLayout.HORIZONTAL);
            closeRow.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            closeParams.addRule(RelativeLayout.RIGHT_OF, 0x300);

            LinearLayout.LayoutParams closeImageLayoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ImageView closeImageView = new ImageView(context);
            closeImageView.setImageDrawable(getDrawable("close_floatview.png"));
            TextView closeTextView = new TextView(context);
            closeTextView.setTextColor(Color.parseColor("#474747"));
            closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            closeTextView.setText("隐藏悬浮窗口");
            closeTextView.setPadding(dpToPx(5), 0, 0, 0);
            closeRow.addView(closeImageView, closeImageLayoutParams2);
            closeRow.addView(closeTextView, closeImageLayoutParams2);

            relativeRow.addView(closeRow, closeParams);

            // Goes to a confirmation page; closing the floating button happens there.
            closeRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(mainPageId, closeConfirmPageId, null);
                }
            });
            rootLayout.addView(relativeRow, layoutParams4);
        }


        private ImageView idCardIcon;

        private TextView noticeText;
        private ImageView gameIcon;

        /**
         * Four icons share one LayoutParams with weight 1, so they split the row equally. Each
         * opens its own flow: the security page, customer service, the notice fetch, or the
         * real-name page.
         */
        private void buildToolBar() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams1.setMargins(0, dpToPx(15), 0, 0);
            ImageView safeImage = new ImageView(context);
            LinearLayout.LayoutParams linearSafeParams = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(75));
            linearSafeParams.setMargins(dpToPx(5), 0, dpToPx(5), 0);
            linearSafeParams.weight = 1;
            safeImage.setImageDrawable(getDrawable("safe.png"));
            safeImage.setLayoutParams(linearSafeParams);
            safeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BindAccountPage is rebuilt from this empty map on every visit, so it shows
                    // the current cached phone and email.
                    showPage(mainPageId, bindAccountPageId, new HashMap());
                }
            });
            serviceIcon = new ImageView(context);
            serviceIcon.setImageDrawable(getDrawable("service_login.png"));
            serviceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // customService equal to "qq" shows the QQ page. Any other value, including
                    // null before the callback, opens the chat screen.
                    if ("qq".equals(customServiceType)) {
                        showPage(mainPageId, qqServicePageId, null);
                    } else {
                        openServiceChat();
                    }
                    HYHttp.getInstance().clickData("悬浮窗首页面", "联系客服");
                }
            });
            ImageView noticeImage = new ImageView(context);
            noticeImage.setImageDrawable(getDrawable("notice_login.png"));
            noticeImage.setLayoutParams(linearSafeParams);
            noticeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("悬浮窗首页面", "公告");
                    // Nothing changes on screen until the request answers; the page switch happens
                    // in the response handler.
                    fetchNotice();
                }
            });
            idCardIcon = new ImageView(context);

            // Sets the initial icon from the cached hasIdAuth flag. refresh later overrides it
            // from loginType and the IDCARD_ entry for the current account.
            if (MidCache.getInt("hasIdAuth") == 1) {
                idCardIcon.setImageDrawable(getDrawable("idcard_ approve_icon.png"));
                idCardIcon.setOnClickListener(null);
            } else {
                idCardIcon.setImageDrawable(getDrawable("idcard_notice_login.png"));
                idCardIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPage(mainPageId, realNamePageId, null);
                    }
                });
            }
            TextView colorBar = new TextView(context);
            colorBar.setBackgroundColor(Color.parseColor("#EAE8ED"));
            LinearLayout.LayoutParams colorBarParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2));
            colorBarParams.setMargins(dpToPx(15), dpToPx(20), dpToPx(15), 0);

            layout.addView(safeImage, linearSafeParams);
            layout.addView(serviceIcon, linearSafeParams);
            layout.addView(noticeImage, linearSafeParams);
            layout.addView(idCardIcon, linearSafeParams);

            rootLayout.addView(layout, linearParams1);

            // A 2 dp grey line under the tool bar separates it from the bottom row.
            rootLayout.addView(colorBar, colorBarParams);

        }

        /**
         * Builds the four sections top to bottom, then asks for more-games data. The callback
         * fills the dialog-wide fields and loads the game icon and logo with Glide, falling back
         * to bundled drawables on error.
         */
        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(310));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFF7F7F7, 15));

            buildTopBar();
            buildAccountSection();
            buildToolBar();
            buildBottomBar();

            addView(rootLayout);

            HYHttp.getInstance().getMoreGame(new MidListener() {
                @Override
                public void onCallback(MidResult value) {
                    // value.data is parsed as a JSON object into a HashMap. The keys read below
                    // are text, link, customService, customQQ, logo and icon, each used as a
                    // String.
                    gameInfo = new Gson().fromJson(value.data, HashMap.class);
                    String text = gameInfo.get("text");
                    // The values read by the other pages are written to the dialog's fields here,
                    // so every page sees the same link and service settings.
                    moreGameLink = gameInfo.get("link");
                    customServiceType = gameInfo.get("customService");
                    customQq = gameInfo.get("customQQ");
                    logoUrl = gameInfo.get("logo");


                    noticeText.setText(text);

                    Glide.with(context).load(gameInfo.get("icon")).error(getDrawable("hy_float.png")).into(gameIcon);
                    Glide.with(context).load(logoUrl).error(getDrawable("moqikaka.png")).into(logoView);
                }
            });
        }

        /**
         * Runs on every cached visit, including the one from show(). It sets the service icon from
         * unreadCount and updates the account text and the real-name icon. Guests see "guest" and
         * get a toast instead of the real-name page. Other users see their first saved name, with
         * the approved icon and no click action once IDCARD_<name> is cached.
         */
        @Override
        public void refresh() {


            if (unreadCount > 0) {
                serviceIcon.setImageDrawable(getDrawable("service_ news _login.png"));
            } else {
                serviceIcon.setImageDrawable(getDrawable("service_login.png"));
            }

            if (MidCache.getInt("loginType") == 0) {
                accountInput.setText("guest");
                // Guests always get the not-verified icon, whatever hasIdAuth said when the tool
                // bar was built.
                idCardIcon.setImageDrawable(getDrawable("idcard_notice_login.png"));
                idCardIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MidUtils.showToast(context, "游客不能进行实名认证");
                    }
                });
            } else {
                HYUser.UserItem userItem = HYUser.getInstance().getFirstUserItem();

                // For the account "abc" this reads IDCARD_abc; an empty value means the account is
                // not yet verified.
                String idCard = MidCache.getString("IDCARD_" + userItem.name);

                if (TextUtils.isEmpty(idCard)) {
                    idCardIcon.setImageDrawable(getDrawable("idcard_notice_login.png"));
                    idCardIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPage(mainPageId, realNamePageId, null);
                        }
                    });

                } else {
                    idCardIcon.setImageDrawable(getDrawable("idcard_ approve_icon.png"));
                    // Clearing the listener makes the approved icon do nothing when tapped.
                    idCardIcon.setOnClickListener(null);
                }

                accountInput.setText(userItem.name);
            }
        }

    }


    /**
     * First step of changing a password. It shows the first saved account read-only, the cached
     * phone or email as the verification target, and a code field with a send button. The next
     * button validates the three fields and passes the username and code to ModifyPasswordPage.
     * The page is rebuilt on every visit, so the target follows the current cache.
     */
    private class PasswordVerifyPage extends BasePage {

        private LinearLayout rootLayout;

        private ImageView dropdownIcon;

        private boolean unusedFlag = false;

        private EditText usernameInput;
        private EditText verifyCodeInput;
        private EditText verifyTargetInput;
        private BasePage verifyTargetPage;
        private ImageView verifyMethodIcon;
        /**
         * 1 for phone, 2 for email, 0 when neither is cached. It is set at build time and by the
         * popup, and it chooses the send call, the icon and the check applied to the target.
         */
        private int verifyMethod;
        private String verifyCodeValue;
        private String usernameValue;
        private final int dialogWidth = 330;
        private final int dialogHeight = 319;
        private final int rowHeight = 180;
        private final int buttonHeight = 75;
        /**
         * Tracks whether the popup is open. toggleVerifyMethodList flips it, and the popup's
         * dismiss calls that toggle, which keeps the arrow icon in step.
         */
        private boolean dropdownOpen = false; //true: 下拉列表展开 false: 收起

        /**
         * The 46 dp button sits in a 75 dp row. Checks run in order: username, then code, then the
         * target as a phone (method 1) or an email (any other method). The first failure shows a
         * toast and stops.
         */
        private void buildSubmitButton() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(buttonHeight));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            relativeLayoutParams.leftMargin = dpToPx(25);
            relativeLayoutParams.rightMargin = dpToPx(25);

            TextView confirmTextView = new TextView(context);
            confirmTextView.setText("下一步");
            confirmTextView.setTextColor(Color.WHITE);
            confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            confirmTextView.setGravity(Gravity.CENTER);
            confirmTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0xFFFF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            confirmTextView.setClickable(true);
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "下一步");
                    usernameValue = getTextValue(usernameInput);
                    verifyCodeValue = getTextValue(verifyCodeInput);
                    String verifyTarget = getTextValue(verifyTargetInput);
                    if (checkInput(usernameValue, usernameCheckCode) && checkInput(verifyCodeValue, verifyCodeCheckCode)) {
                        // 验证电话号码或邮箱输入
                        if (checkInput(verifyTarget, verifyMethod == 1 ? phoneCheckCode : emailCheckCode)) {
                            // 跳转第二页面
                            Map<String, Object> values = new HashMap<>();
                            values.put("code", verifyCodeValue);
                            values.put("username", usernameValue);
                            // ModifyPasswordPage reads "username" and "code" from its params, and
                            // this page's id is passed as its source.
                            showPage(changePasswordPageId, modifyPasswordPageId, values);
                        }
                    }
                }
            });
            relativeLayout.addView(confirmTextView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(46)));

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }


        /**
         * Three 273 x 42 dp fields stacked with BELOW rules on ids 0x3001, 0x3003 and 0x3002:
         * username, then target, then code. The send button takes slot 0 of sendCodeButtons, so
         * the shared countdown updates it.
         */
        private void buildInputFields() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(rowHeight));

            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> phoneParams = new HashMap<>();
            ImageView leftImageView = new ImageView(context);
            leftImageView.setImageDrawable(getDrawable("phone_icon.png"));

            phoneParams.put("leftView", leftImageView);
            phoneParams.put("hintText", "请输入手机号/用户名");

            InputFieldView usernameFieldPage = new InputFieldView(context, -1, phoneParams);
            usernameFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            usernameFieldPage.setClickable(false);
            usernameInput = usernameFieldPage.getInputField();
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT);
            usernameInput.setClickable(false);


            // The username is fixed to the first saved account and made non-focusable below.
            HYUser.UserItem userItem = HYUser.getInstance().getFirstUserItem();
            usernameInput.setText(userItem.name);
            if (usernameInput != null) {
                usernameInput.setFocusable(false);
            }

            RelativeLayout.LayoutParams usernameParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            usernameParams.topMargin = dpToPx(18);
            usernameFieldPage.setId(0x3001);
            relativeLayout.addView(usernameFieldPage, usernameParams);

            Map<String, Object> verifyTargetParams = new HashMap<>();
            verifyMethodIcon = new ImageView(context);
            ImageView verifyRightImageView = new ImageView(context);
            verifyRightImageView.setImageDrawable(getDrawable("down_icon.png"));
            verifyRightImageView.setClickable(true);

            // Kept so the popup's dismiss can turn this same arrow back down.
            dropdownIcon = verifyRightImageView;


            verifyTargetParams.put("leftView", verifyMethodIcon);
            verifyTargetParams.put("hintText", "请输入");
            verifyTargetParams.put("rightView", verifyRightImageView);
            final InputFieldView verifyTargetFieldPage = new InputFieldView(context, -1, verifyTargetParams);
            verifyTargetFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            verifyTargetFieldPage.setClickable(false);

            verifyTargetInput = verifyTargetFieldPage.getInputField();
            verifyTargetInput.setInputType(InputType.TYPE_CLASS_TEXT);
            verifyTargetInput.setClickable(false);
            verifyTargetPage = verifyTargetFieldPage;

            // Phone wins over email when both are cached. With neither cached, verifyMethod stays
            // 0 and the target field stays empty.
            String phone = MidCache.getString("phone");
            if (!TextUtils.isEmpty(phone)) {
                verifyTargetInput.setText(phone);
                verifyMethod = 1;
            } else {
                String email = MidCache.getString("email");
                if (!TextUtils.isEmpty(email)) {
                    verifyTargetInput.setText(email);
                    verifyMethod = 2;
                }
            }

            // Any method other than 1, including 0, shows the email icon.
            verifyMethodIcon.setImageDrawable(verifyMethod == 1 ? getDrawable("phone_icon.png") : getDrawable("youxiang.png"));

            if (verifyTargetInput != null) {
                // Non-focusable, so the target changes only through the popup list.
                verifyTargetInput.setFocusable(false);
            }

            verifyRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("选择验证方式", "历史纪录");
                    toggleVerifyMethodList(verifyRightImageView, verifyTargetInput);
                }
            });

            RelativeLayout.LayoutParams verifyTargetLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            verifyTargetLayoutParams.topMargin = dpToPx(18);
            verifyTargetFieldPage.setId(0x3003);
            verifyTargetLayoutParams.addRule(RelativeLayout.BELOW, 0x3001);
            relativeLayout.addView(verifyTargetFieldPage, verifyTargetLayoutParams);

            Map<String, Object> verifyCodeParams = new HashMap<>();
            ImageView verifyCodeImageView = new ImageView(context);
            verifyCodeImageView.setImageDrawable(getDrawable("key_icon.png"));
            TextView verifyCodeTextView = new TextView(context);
            verifyCodeTextView.setText(getString("quick_regist_dialog_verify_code_send"));
            verifyCodeTextView.setTextColor(Color.WHITE);
            verifyCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Slot 0 belongs to this page; rebuilding the page replaces it with the new label.
            synchronized (SdkDialog.class) {
                sendCodeButtons[0] = verifyCodeTextView;
            }

            verifyCodeTextView.setGravity(Gravity.CENTER);
            RelativeLayout verifyCodeSendRelativeLayout = wrapWithMargin(context, verifyCodeTextView, 5, 32);

            verifyCodeSendRelativeLayout.setClickable(true);
            verifyCodeSendRelativeLayout.setPadding(dpToPx(0), dpToPx(0), dpToPx(5), dpToPx(0));
            verifyCodeSendRelativeLayout.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x88FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            // Blocked while countdownSeconds > 0, with a toast naming the seconds left. Otherwise
            // method 2 asks for an email code for the username and target, and method 1 asks for
            // an SMS for the username alone. The countdown starts once the request is issued, and
            // a callback with opt -1 zeroes it so the next tick restores the label.
            verifyCodeSendRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "发送验证码");
                    if (countdownSeconds > 0)
                        MidUtils.showToast(context, "请" + countdownSeconds + "秒后重试");
                    else {
                        usernameValue = getTextValue(usernameInput);
                        String verifyTarget = getTextValue(verifyTargetInput);
                        if (TextUtils.isEmpty(usernameValue)) {
                            MidUtils.showToast(context, "请输入手机号/用户名");

                            return;
                        } else {

                            if (verifyMethod == 2) {
                                HYHttp.getInstance().sendEmailCodePwd(
                                        usernameValue,
                                        verifyTarget, "2",
                                        new MidListener() {
                                            @Override
                                            public void onCallback(MidResult value) {
                                                if (value.opt == -1) {
                                                    countdownSeconds = 0;
                                                }
                                            }
                                        });
                            } else if (verifyMethod == 1) {
                                HYHttp.getInstance().phoneRetrieveSmsCode(
                                        usernameValue,
                                        new MidListener() {
                                            @Override
                                            public void onCallback(MidResult value) {
                                                if (value.opt == -1) {
                                                    countdownSeconds = 0;
                                                }
                                            }
                                        });
                            }

                            // Starts after the request is issued and does not wait for the
                            // callback; a failure callback zeroes countdownSeconds so the next
                            // tick ends the countdown.
                            startCountdown();
                        }
                    }
                }
            });
            verifyCodeParams.put("leftView", verifyCodeImageView);
            verifyCodeParams.put("rightView", verifyCodeSendRelativeLayout);
            verifyCodeParams.put("hintText", getString("quick_regist_dialog_verify_code_hint"));
            InputFieldView verifyCodeFieldPage = new InputFieldView(context, -1, verifyCodeParams);
            verifyCodeFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            verifyCodeInput = verifyCodeFieldPage.getInputField();
            // Number-only keyboard, in line with the numeric rule checkInput applies to codes.
            verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams verifyCodeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            verifyCodeLayoutParams.topMargin = dpToPx(18);
            verifyCodeFieldPage.setId(0x3002);
            verifyCodeLayoutParams.addRule(RelativeLayout.BELOW, 0x3003);
            relativeLayout.addView(verifyCodeFieldPage, verifyCodeLayoutParams);

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        private VerifyMethodPopup verifyMethodPopup;

        /**
         * Creates the 273 x 170 dp focusable popup once. Each later call rebuilds its content, so
         * the list reflects the cached phone and email at that moment.
         */
        private PopupWindow getVerifyMethodPopup(EditText editText) {
            if (verifyMethodPopup == null)
                synchronized (PasswordVerifyPage.class) {
                    if (verifyMethodPopup == null) {
                        View view = buildVerifyMethodList(editText);
                        verifyMethodPopup = new VerifyMethodPopup(
                                view,
                                dpToPx(dialogWidth - 57),
                                dpToPx(170),
                                true);
                        verifyMethodPopup.setBackgroundDrawable(new BitmapDrawable());
                    }
                }
            else {
                View view = buildVerifyMethodList(editText);
                verifyMethodPopup.setContentView(view);
            }

            return verifyMethodPopup;
        }

        /**
         * dismiss is overridden so that every way the popup closes, an item tap or an outside
         * touch, runs toggleVerifyMethodList. That turns the arrow back down and clears
         * dropdownOpen.
         */
        public class VerifyMethodPopup extends PopupWindow {

            public VerifyMethodPopup(View content,
                                     int width, int height,
                                     boolean isFocusable) {
                super(content, width, height, isFocusable);
            }

            @Override
            public void dismiss() {
                super.dismiss();
                toggleVerifyMethodList(dropdownIcon, verifyTargetInput);
            }
        }

        /**
         * Lists up to two rows, phone then email, each present only when cached. Tapping a row
         * copies its text into the target field, sets verifyMethod and the icon, and closes the
         * popup. The delete icon is hidden because these entries cannot be removed here.
         */
        private View buildVerifyMethodList(EditText editText) {

            RelativeLayout outerLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            outerLayout.setLayoutParams(outerParams);
            outerLayout.setBackground(DrawableUtils.strokeRect(context, 0xFFFFFFFF, 0xFFDEDEDE, dpToPx(1), 10));

            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setOrientation(LinearLayout.VERTICAL);

            innerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            String phone = MidCache.getString("phone");
            String email = MidCache.getString("email");

            List<AccountItem> historyItem = new ArrayList<>();
            if (!TextUtils.isEmpty(phone)) {
                historyItem.add(new AccountItem(phone, 1));
            }

            if (!TextUtils.isEmpty(email)) {
                historyItem.add(new AccountItem(email, 2));
            }

            for (AccountItem item : historyItem) {
                VerifyMethodRowView verifyMethodRowView;
                verifyMethodRowView = new VerifyMethodRowView(context);
                ImageView deleteImageView = verifyMethodRowView.getDeleteView();
                deleteImageView.setVisibility(View.GONE);

                TextView textView = verifyMethodRowView.getTextView();
                textView.setText(item.accountName);
                textView.setClickable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HYHttp.getInstance().clickData("验证方式", "选中");
                        //获取item内容
                        editText.setText(item.accountName);
                        //获取验证类型
                        verifyMethod = item.accountType;
                        verifyMethodIcon.setImageDrawable(verifyMethod == 1 ? getDrawable("phone_icon.png") : getDrawable("youxiang.png"));
                        // Closing goes through the overridden dismiss, which also resets the arrow
                        // and the open flag.
                        getVerifyMethodPopup(editText).dismiss();
                    }
                });

                innerLayout.addView(verifyMethodRowView);
            }
            ScrollView scrollView = new ScrollView(context);
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.addView(innerLayout);
            outerLayout.addView(scrollView, scrollViewParams);


            return outerLayout;
        }

        /**
         * A row with a weighted text view whose colour drops to 0x88 alpha while pressed, and a 35
         * dp icon slot on the right.
         */
        public class VerifyMethodRowView extends LinearLayout {

            private Context context;
            private TextView textView; // 第一个控件
            private ImageView deleteIcon; // 第二个控件

            public VerifyMethodRowView(Context context) {
                super(context);
                this.context = context;
                initLayout();
            }

            private void initLayout() {
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL);
                setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // 创建并设置第一个控件（TextView）
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                textViewParams.weight = 1; // 让TextView占满剩余空间
                textViewParams.leftMargin = dpToPx(20);

                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed}, // 按下状态
                                new int[]{} // 默认状态
                        },
                        new int[]{
                                0x88000000, // 按下时的颜色（半透明黑色）
                                0xFF000000  // 默认时的颜色（黑色）
                        }
                );

                // 应用ColorStateList到TextView
                textView.setTextColor(colorStateList);
                deleteIcon = new ImageView(context);

                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(35), dpToPx(35));
                iconParams.rightMargin = dpToPx(15);

                addView(textView, textViewParams);
                addView(deleteIcon, iconParams);
            }

            // 获取TextView
            public TextView getTextView() {
                return textView;
            }

            // 获取ImageView
            public ImageView getDeleteView() {
                return deleteIcon;
            }
        }

        /**
         * Opening swaps the arrow and shows the popup under the target field. Closing only swaps
         * the arrow back, because the popup's own dismiss is what calls this. Trace: tapping the
         * arrow goes from false to showing, then true; tapping an item calls dismiss, which runs
         * this with true, so the arrow goes down and the flag turns false.
         */
        private void toggleVerifyMethodList(ImageView imageView, EditText editText) {
            if (!dropdownOpen) {
                imageView.setImageDrawable(getDrawable("add_back_icon.png"));
                PopupWindow accountListPopup = getVerifyMethodPopup(editText);
                accountListPopup.showAsDropDown(verifyTargetPage);
            } else {
                imageView.setImageDrawable(getDrawable("down_icon.png"));
            }


            dropdownOpen = !dropdownOpen;
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(dialogHeight));
            rootLayout.setLayoutParams(layoutParams);

            rootLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 15));

            // Back on the title bar goes to the security page and close goes home; both pass the
            // home id as source.
            addTitleBar("修改密码", rootLayout, bindAccountPageId, mainPageId, 18, "修改密码");
            buildInputFields();
            buildSubmitButton();

            addView(rootLayout);

        }

        @Override
        public void refresh() {

        }

        public PasswordVerifyPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }


    }

    /**
     * Sign-in with an account and password. The account dropdown lists every saved account and
     * lets one be filled in or deleted; the login button checks that both fields are non-empty and
     * starts loginWithFloatView. The page is cached, so refresh reloads the first saved account on
     * each visit.
     */
    private class LoginPage extends BasePage {

        private LinearLayout rootLayout;
        private EditText accountInput;
        private EditText passwordInput;
        private ImageView dropdownIcon;
        private BasePage accountPage;

        /**
         * Base sizes: the panel is (120 + 210) x (75 + 195) = 330 x 270 dp, the field block is 75
         * + 45 = 120 dp high, and the button is 75 - 35 = 40 dp high.
         */
        private final int dialogWidth = 120;
        private final int dialogHeight = 75;
        private String accountValue;
        private String passwordValue;
        private boolean passwordVisible = false; //true: 显示密码 false: 不显示
        private boolean dropdownOpen = false; //true: 下拉列表展开 false: 收起

        /**
         * Builds the account field (id 0xFF003001) with its dropdown arrow and the password field
         * BELOW it. It ends by calling refresh, which fills both fields from the first saved
         * account, so passwordInput must already exist at that point.
         */
        private void buildAccountRow() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(dialogHeight + 45));

            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> accountParams = new HashMap<>();
            ImageView accountLeftImageView = new ImageView(context);
            accountLeftImageView.setImageDrawable(getDrawable("user_icon.png"));
            ImageView accountRightImageView = new ImageView(context);
            accountRightImageView.setImageDrawable(getDrawable("down_icon.png"));
            accountRightImageView.setClickable(true);

            dropdownIcon = accountRightImageView;

            accountParams.put("leftView", accountLeftImageView);
            accountParams.put("hintText", getString("login_dialog_et_hint_name"));
            accountParams.put("rightView", accountRightImageView);
            InputFieldView accountFieldPage = new InputFieldView(context, -1, accountParams);
            accountFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            accountFieldPage.setId(0xFF003001);
            // Kept as the popup anchor for toggleAccountList when the popup's dismiss runs.
            accountPage = accountFieldPage;
            accountInput = accountFieldPage.getInputField();
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            accountRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "历史纪录");
                    toggleAccountList(accountRightImageView, accountFieldPage);
                }
            });

            RelativeLayout.LayoutParams accountLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            accountLayoutParams.topMargin = dpToPx(18);
            relativeLayout.addView(accountFieldPage, accountLayoutParams);

            Map<String, Object> passwordParams = new HashMap<>();
            ImageView passwordRightImageView = new ImageView(context);
            ImageView passwordLeftImageView = new ImageView(context);
            passwordRightImageView.setImageDrawable(getDrawable("hgod_discover_maintab_normal.png"));
            passwordRightImageView.setClickable(true);
            passwordRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "显示密码");
                    passwordVisible = !passwordVisible;
                    // The flag is flipped first, so the toggle receives the new state.
                    togglePasswordVisibility(passwordVisible, passwordRightImageView, passwordInput);
                }
            });
            passwordLeftImageView.setImageDrawable(getDrawable("password_icon.png"));

            passwordParams.put("leftView", passwordLeftImageView);
            passwordParams.put("hintText", getString("login_dialog_et_hint_passwd"));
            InputFieldView passwordFieldPage = new InputFieldView(context, -1, passwordParams);
            passwordFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            passwordFieldPage.setId(0xFF003002);
            passwordInput = passwordFieldPage.getInputField();
            if (passwordInput != null) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setMaxLines(16);
                passwordInput.setMinLines(4);
                passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput));
            }
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


            RelativeLayout.LayoutParams passwordLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            passwordLayoutParams.topMargin = dpToPx(18);
            passwordLayoutParams.addRule(RelativeLayout.BELOW, 0xFF003001);
            relativeLayout.addView(passwordFieldPage, passwordLayoutParams);

            refresh();

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        /**
         * Only emptiness is checked here, not the 4-16 length rule. A valid pair is recorded with
         * ActionRecorder code 5 before loginWithFloatView is called.
         */
        private void buildLoginButton() {
            LinearLayout.LayoutParams loginButtonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(dialogHeight - 35));
            loginButtonParams.leftMargin = dpToPx(25);
            loginButtonParams.rightMargin = dpToPx(25);
            loginButtonParams.topMargin = dpToPx(20);
            TextView loginTextView = new TextView(context);
            loginTextView.setText("登        录");
            loginTextView.setGravity(Gravity.CENTER);
            loginTextView.setTextColor(Color.WHITE);
            loginTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x55FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));

            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号登录", "立即登录");
                    accountValue = getTextValue(accountInput);
                    passwordValue = getTextValue(passwordInput);

                    if (checkInput(accountValue, usernameCheckCode) && checkInput(passwordValue, passwordCheckCode)) {
                        // 登录
                        ActionRecorder.getInstance().record(5);
                        HYHttp.getInstance().loginWithFloatView(accountValue, passwordValue);
                    }
                }

            });

            rootLayout.addView(loginTextView, loginButtonParams);
        }

        private AccountListPopup accountListPopup;

        /**
         * Creates one 273 x 170 dp popup on first use; each later call rebuilds the rows, so added
         * or deleted accounts show up.
         */
        private PopupWindow getAccountListPopup() {
            if (accountListPopup == null)
                synchronized (LoginPage.class) {
                    if (accountListPopup == null) {
                        View view = buildAccountList();
                        accountListPopup = new AccountListPopup(
                                view,
                                dpToPx(273),
                                dpToPx(170),
                                true);
                        accountListPopup.setBackgroundDrawable(new BitmapDrawable());
                    }

                }
            else {
                View view = buildAccountList();
                accountListPopup.setContentView(view);
            }

            return accountListPopup;
        }

        /**
         * Same open and close protocol as the verification popup: opening shows the list under the
         * account field, and closing only happens through AccountListPopup.dismiss, which calls
         * back here with the flag already true.
         */
        private void toggleAccountList(ImageView imageView, BasePage accountFieldPage) {

            if (!dropdownOpen) {
                imageView.setImageDrawable(getDrawable("add_back_icon.png"));
                PopupWindow accountListPopup = getAccountListPopup();
                accountListPopup.showAsDropDown(accountFieldPage);
            } else {
                imageView.setImageDrawable(getDrawable("down_icon.png"));
            }
            dropdownOpen = !dropdownOpen;
        }

        /**
         * Routes every close back through toggleAccountList so the arrow and dropdownOpen stay in
         * step.
         */
        public class AccountListPopup extends PopupWindow {

            public AccountListPopup(View content,
                                    int width, int height,
                                    boolean isFocusable) {
                super(content, width, height, isFocusable);
            }

            @Override
            public void dismiss() {
                super.dismiss();

                toggleAccountList(dropdownIcon, accountPage);
            }
        }

        /**
         * Builds one row per saved account from HYUser. Tapping a row fills the name with the
         * cursor at the end, fills its saved password, then closes the popup. Delete removes the
         * account from HYUser, clears both fields if they showed that account, and removes the row
         * while the popup stays open.
         */
        private View buildAccountList() {

            RelativeLayout outerLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            outerLayout.setLayoutParams(outerParams);
            outerLayout.setBackground(DrawableUtils.strokeRect(context, 0xFFFFFFFF, 0xFFDEDEDE, dpToPx(1), 10));

            LinearLayout innerLayout = new LinearLayout(context);
            innerLayout.setOrientation(LinearLayout.VERTICAL);

            innerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            HYUser hyUser = HYUser.getInstance();
            for (HYUser.UserItem item : hyUser.getAllUserItem()) {

                AccountListRowView accountListRowView = new AccountListRowView(context);
                ImageView deleteImageView = accountListRowView.getDeleteView();
                TextView textView = accountListRowView.getTextView();
                textView.setText(item.name);
                textView.setClickable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HYHttp.getInstance().clickData("历史记录", "选中");
                        accountInput.setText(item.name);
                        accountInput.setSelection(accountInput.getText().toString().length());
                        passwordInput.setText(item.password);


                        getAccountListPopup().dismiss();
                    }
                });

                deleteImageView.setImageDrawable(DrawableUtils.selector(getDrawable("account_delete_press.png"), getDrawable("account_delete_normal.png")));
                deleteImageView.setClickable(true);
                deleteImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HYHttp.getInstance().clickData("历史记录", "删除");
                        hyUser.removeUserItem(item.name);
                        // Fields are cleared only when they show the deleted account; another
                        // typed account is left alone.
                        if (getTextValue(accountInput).equals(item.name)) {
                            clearText(accountInput);
                            clearText(passwordInput);
                        }

                        innerLayout.removeView(accountListRowView);
                        innerLayout.requestLayout();
                    }
                });
                innerLayout.addView(accountListRowView);
            }
            ScrollView scrollView = new ScrollView(context);
            RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            scrollView.addView(innerLayout);
            outerLayout.addView(scrollView, scrollViewParams);


            return outerLayout;
        }

        /**
         * Same layout as VerifyMethodRowView; here the right icon is a delete button with pressed
         * and normal images.
         */
        public class AccountListRowView extends LinearLayout {

            private Context context;
            private TextView textView; // 第一个控件
            private ImageView deleteIcon; // 第二个控件

            public AccountListRowView(Context context) {
                super(context);
                this.context = context;
                initLayout();
            }

            private void initLayout() {
                setOrientation(HORIZONTAL);
                setGravity(Gravity.CENTER_VERTICAL);
                setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));

                // 创建并设置第一个控件（TextView）
                LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                textViewParams.weight = 1; // 让TextView占满剩余空间
                textViewParams.leftMargin = dpToPx(20);
                textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

                // 创建ColorStateList，定义按住和默认状态下的颜色
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{android.R.attr.state_pressed}, // 按下状态
                                new int[]{} // 默认状态
                        },
                        new int[]{
                                0x88000000, // 按下时的颜色（半透明黑色）
                                0xFF000000  // 默认时的颜色（黑色）
                        }
                );

                // 应用ColorStateList到TextView
                textView.setTextColor(colorStateList);


                deleteIcon = new ImageView(context);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dpToPx(35), dpToPx(35));
                iconParams.rightMargin = dpToPx(15);


                // 将控件添加到布局中
                addView(textView, textViewParams);
                addView(deleteIcon, iconParams);
            }

            // 获取TextView
            public TextView getTextView() {
                return textView;
            }

            // 获取ImageView
            public ImageView getDeleteView() {
                return deleteIcon;
            }
        }


        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth + 210), dpToPx(dialogHeight + 195));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 15));

            // Back and close both return home, since back is given mainPageId.
            addTitleBar("账号登录", rootLayout, mainPageId, mainPageId, 18, "账户登录");
            buildAccountRow();
            buildLoginButton();


            addView(rootLayout);

        }

        /**
         * Overwrites any typed text with the first saved account's name and password.
         */
        @Override
        public void refresh() {
            HYUser.UserItem userItem = HYUser.getInstance().getFirstUserItem();
            accountInput.setText(userItem.name);
            passwordInput.setText(userItem.password);
        }

        public LoginPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }

    }

    /**
     * Shows the current account with a back arrow and an entry to sign in with a different account
     * on LoginPage; close and back return home. The account text is set at build time and again on
     * each cached visit, and guests see "guest".
     */
    private class AccountSwitchPage extends BasePage {

        private LinearLayout rootLayout;
        private BasePage accountPanel;
        private EditText accountInput;

        private void buildTopBar() {


            LinearLayout relativeRow = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView closeImageView = new ImageView(context);
            closeImageView.setImageDrawable(getDrawable("close.png"));
            closeImageView.setPaddingRelative(dpToPx(25), dpToPx(5), dpToPx(5), dpToPx(5));

            ImageView moqikakaImageView = new ImageView(context);
            moqikakaImageView.setImageDrawable(getDrawable("moqikaka.png"));


            LinearLayout.LayoutParams closeImageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeImageLayoutParams.gravity = Gravity.RIGHT;
            closeImageLayoutParams.rightMargin = dpToPx(15);

            LinearLayout.LayoutParams moqikakaLayoutParams = new LinearLayout.LayoutParams(
                    dpToPx(150), dpToPx(40));
            moqikakaLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            moqikakaLayoutParams.topMargin = dpToPx(2);


            relativeRow.setOrientation(LinearLayout.VERTICAL);
            relativeRow.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams1.topMargin = dpToPx(10);
            relativeRow.addView(closeImageView, closeImageLayoutParams);
            relativeRow.addView(moqikakaImageView, moqikakaLayoutParams);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(accountSwitchPageId, mainPageId, null);
                }
            });

            rootLayout.addView(relativeRow, layoutParams1);

        }

        private void buildAccountList() {
            LinearLayout relativeRow = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeRow.setGravity(Gravity.CENTER_HORIZONTAL);
            relativeRow.setOrientation(LinearLayout.VERTICAL);

            LinearLayout accountRow = new LinearLayout(context);
            LinearLayout.LayoutParams accountRowParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountRow.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> accountFieldParams = new HashMap<>();
            ImageView backImageView = new ImageView(context);
            backImageView.setImageDrawable(getDrawable("add_back_icon.png"));
            backImageView.setPadding(dpToPx(10), dpToPx(10), 0, dpToPx(10));
            ImageView userIcon = new ImageView(context);
            userIcon.setImageDrawable(getDrawable("user_icon_sdk.png"));
            accountFieldParams.put("leftView", userIcon);
            accountFieldParams.put("hintText", "游客登录");
            accountFieldParams.put("rightView", backImageView);

            InputFieldView accountField = new InputFieldView(context, -1, accountFieldParams);
            accountField.setId(0xFF003001);
            accountPanel = accountField;
            accountInput = accountField.getInputField();
            accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            accountInput.setTextSize(dpToPx(6));
            accountInput.setGravity(Gravity.CENTER_VERTICAL);
            accountInput.setTextColor(Color.parseColor("#474747"));
            accountInput.setFocusable(false);
            accountInput.setEnabled(false);
            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(accountSwitchPageId, mainPageId, null);
                }
            });
            LinearLayout.LayoutParams accountParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));
            accountParams.setMargins(dpToPx(15), dpToPx(20), dpToPx(15), 0);
            accountRow.addView(accountField, accountParams);

            LinearLayout bottomRow = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bottomRow.setGravity(Gravity.CENTER);
            bottomRow.setBackgroundColor(0xFFFFFFFF);
            bottomRow.setOrientation(LinearLayout.HORIZONTAL);
            layoutParams4.setMargins(dpToPx(15), dpToPx(5), dpToPx(15), 0);
            LinearLayout newAccountRow = new LinearLayout(context);
            newAccountRow.setGravity(Gravity.CENTER);
            newAccountRow.setClickable(true);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView addImageView = new ImageView(context);
            addImageView.setClickable(false);
            addImageView.setImageDrawable(getDrawable("add_icon.png"));
            newAccountRow.addView(addImageView);

            TextView newAccountTextView = new TextView(context);
            newAccountTextView.setText("切换新账号");
            newAccountTextView.setClickable(false);
            newAccountTextView.setGravity(Gravity.CENTER);
            newAccountTextView.setTextColor(Color.parseColor("#F76416"));
            newAccountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            newAccountRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // LoginPage is cached, so this reopens the same form with the first saved
                    // account filled in by its refresh.
                    showPage(accountSwitchPageId, loginPageId, null);
                }
            });

            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));
            layoutParams6.leftMargin = dpToPx(5);
            newAccountRow.addView(newAccountTextView, layoutParams6);
            bottomRow.addView(newAccountRow, layoutParams5);

            relativeRow.addView(accountRow, accountRowParams);
            relativeRow.addView(bottomRow, layoutParams4);
            rootLayout.addView(relativeRow, layoutParams3);
        }


        @Override
        protected void initView() {

            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(310));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFF7F7F7, 15));

            buildTopBar();
            buildAccountList();


            addView(rootLayout);

            if (MidCache.getInt("loginType") == 0) {
                accountInput.setText("guest");
            } else {
                HYUser.UserItem userItem = HYUser.getInstance().getFirstUserItem();
                accountInput.setText(userItem.name);
            }
        }

        @Override
        public void refresh() {
            if (MidCache.getInt("loginType") == 0) {
                accountInput.setText("guest");
            } else {
                HYUser.UserItem userItem = HYUser.getInstance().getFirstUserItem();
                accountInput.setText(userItem.name);
            }
        }

        public AccountSwitchPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }

    }

    /**
     * Scrollable notice text in a 310 x 220 dp panel. FloatMainPage.fetchNotice writes the text
     * right after showing the page, so a cached instance keeps the last notice until then.
     */
    private class NoticePage extends BasePage {
        private LinearLayout contentLayout;
        /**
         * Protected so the dialog can write the notice through currentPage after showPage.
         */
        protected TextView noticeText;
        private final int dialogWidth = 310;
        private final int dialogHeight = 220;

        private void buildNoticeText() {

            noticeText = new TextView(context);
            noticeText.setTextColor(0xFF000000);
            noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            messageLayoutParams.setMargins(dpToPx(20), dpToPx(10), dpToPx(20), dpToPx(25));


            ScrollView scrollView = new ScrollView(context);

            scrollView.addView(noticeText, messageLayoutParams);

            contentLayout.addView(scrollView, messageLayoutParams);


        }

        @Override
        protected void initView() {
            contentLayout = new LinearLayout(context);
            contentLayout.setGravity(Gravity.TOP);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(dialogHeight));
            contentLayout.setLayoutParams(layoutParams);
            contentLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 5));

            addTitleBar("公 告", contentLayout, mainPageId, mainPageId, 15, null);

            buildNoticeText();


            addView(contentLayout);
        }

        @Override
        public void refresh() {

        }

        public NoticePage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * Confirm ends the dialog with dismiss, which clears the singleton, and calls close on a new
     * FloatView built for the same context. Cancel returns home.
     */
    private class CloseConfirmPage extends BasePage {

        private final int dialogWidth = 330;
        private final int dialogHeight = 214;
        private final int buttonHeight = 75;
        private LinearLayout rootLayout;

        private void buildButtons() {

            LinearLayout contentRow = new LinearLayout(context);
            contentRow.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = dpToPx(15);
            TextView titleTextView = new TextView(context);
            titleTextView.setText("即将关闭悬浮窗");
            titleTextView.setTextColor(0xFF000000);

            TextView decTextView = new TextView(context);
            decTextView.setText("本次游戏不再显示");
            decTextView.setTextColor(0xFF000000);


            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            childParams.setMargins(0, dpToPx(20), 0, 0);
            childParams.gravity = Gravity.CENTER;
            LinearLayout.LayoutParams childParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            childParams2.gravity = Gravity.CENTER;
            contentRow.addView(titleTextView, childParams);

            contentRow.addView(decTextView, childParams2);

            LinearLayout buttonRow = new LinearLayout(context);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams3.gravity = Gravity.CENTER_VERTICAL;
            layoutParams3.weight = 1;
            layoutParams3.setMargins(dpToPx(20), dpToPx(35), dpToPx(10), dpToPx(20));

            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams4.gravity = Gravity.CENTER_VERTICAL;
            layoutParams4.weight = 1;
            layoutParams4.setMargins(dpToPx(10), dpToPx(35), dpToPx(20), dpToPx(20));

            TextView confirmTextView = new TextView(context);
            confirmTextView.setPadding(0, dpToPx(10), 0, dpToPx(10));
            confirmTextView.setText("确 认");
            confirmTextView.setTextColor(0xFFFFFFFF);
            confirmTextView.setGravity(Gravity.CENTER);

            confirmTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x55FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));

            TextView closeTextView = new TextView(context);
            closeTextView.setPadding(0, dpToPx(10), 0, dpToPx(10));
            closeTextView.setText("取 消");
            closeTextView.setTextColor(0xFFFF761A);
            closeTextView.setGravity(Gravity.CENTER);
            closeTextView.setBackground(getDrawable("close_cancel.png"));
            closeTextView.setBackground(DrawableUtils.selector(DrawableUtils.strokeRect(context, 0, 0x55FF761A, 1, 10), DrawableUtils.strokeRect(context, 0, 0xFFFF761A, 1, 10)));


            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdkDialog.this.dismiss();
                    new FloatView(context).close();
                }
            });
            closeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPage(closeConfirmPageId, mainPageId, null);
                }
            });
            buttonRow.addView(confirmTextView, layoutParams3);
            buttonRow.addView(closeTextView, layoutParams4);

            rootLayout.addView(contentRow);
            rootLayout.addView(buttonRow);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(dialogHeight));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 15));


            // Empty title and stat name; back and close both lead home.
            addTitleBar("", rootLayout, mainPageId, mainPageId, 18, "");

            buildButtons();

            addView(rootLayout);
        }

        @Override
        public void refresh() {

        }

        public CloseConfirmPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * A single row showing customQq with a copy button. The page is cached, so its label holds the
     * value from when it was built, while the button reads customQq at click time.
     */
    private class QqServicePage extends BasePage {
        private LinearLayout rootLayout;

        private void buildQqRow() {
            LinearLayout relativeRow = new LinearLayout(context);
            relativeRow.setOrientation(LinearLayout.VERTICAL);
            relativeRow.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams5.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(25));
            LinearLayout.LayoutParams relativeSubLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(80));
            relativeSubLayoutParams.gravity = Gravity.CENTER;
            // The value passed here becomes the label text once; the copy handler does not use it.
            LinearLayout qqRow = (LinearLayout) buildContactRow("qq.png", "QQ号 :", customQq, "点击复制");

            qqRow.setPadding(dpToPx(10), dpToPx(10), dpToPx(0), dpToPx(10));


            relativeRow.addView(qqRow, relativeSubLayoutParams);
            rootLayout.addView(relativeRow, layoutParams5);
        }


        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(120));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFF7F7F7, 15));

            addTitleBar("", rootLayout, mainPageId, mainPageId, 17, null);


            buildQqRow();

            addView(rootLayout);
        }

        private final int labelWidth = 150;
        private final int buttonWidth = 75;

        /**
         * Builds a horizontal row: a 25 dp icon, a 45 dp single-line title, a 120 dp single-line
         * value and a 65 x 21 dp button. The button copies customQq whatever status was passed in.
         */
        private ViewGroup buildContactRow(String drawableName, String title, String status, String nextStep) {
            LinearLayout contactRow = new LinearLayout(context);
            contactRow.setOrientation(LinearLayout.HORIZONTAL);
            contactRow.setBackgroundColor(0xFFFFFFFF);
            contactRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40));

            ImageView contactImageView = new ImageView(context);
            contactImageView.setImageDrawable(getDrawable(drawableName));
            LinearLayout.LayoutParams contactImageLayoutParams = new LinearLayout.LayoutParams(dpToPx(25), dpToPx(25));
            contactImageLayoutParams.leftMargin = dpToPx(8);
            contactImageLayoutParams.gravity = Gravity.CENTER;
            contactRow.addView(contactImageView, contactImageLayoutParams);

            TextView contactLabel = new TextView(context);
            contactLabel.setTextColor(0xFF000000);
            contactLabel.setText(title);
            contactLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contactLabel.setSingleLine();
            LinearLayout.LayoutParams contactLabelLayoutParams = new LinearLayout.LayoutParams(dpToPx(45), ViewGroup.LayoutParams.WRAP_CONTENT);
            contactLabelLayoutParams.leftMargin = dpToPx(7);
            contactLabelLayoutParams.gravity = Gravity.CENTER;
            contactRow.addView(contactLabel, contactLabelLayoutParams);

            TextView contactBox = new TextView(context);
            contactBox.setTextColor(0xFF000000);
            contactBox.setText(status);
            contactBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            contactBox.setSingleLine();
            LinearLayout.LayoutParams editBoxLayoutParams = new LinearLayout.LayoutParams(dpToPx(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            editBoxLayoutParams.leftMargin = dpToPx(3);
            editBoxLayoutParams.gravity = Gravity.CENTER;
            contactRow.addView(contactBox, editBoxLayoutParams);

            // 按钮
            TextView nextStepButton = new TextView(context);
            nextStepButton.setText(nextStep);
            nextStepButton.setTextColor(0xFFFFFFFF);
            nextStepButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            nextStepButton.setGravity(Gravity.CENTER);
            nextStepButton.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0xFFF2931C, 5),
                    DrawableUtils.roundRect(0xFFE37F1E, 5)));


            nextStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Puts the number on the system clipboard as plain text with the label
                    // "Label"; no confirmation is shown.
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", customQq));
                }
            });


            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(dpToPx(65), dpToPx(21));
            buttonLayoutParams.leftMargin = dpToPx(10);
            buttonLayoutParams.gravity = Gravity.CENTER;
            contactRow.addView(nextStepButton, buttonLayoutParams);

            return contactRow;


        }

        @Override
        public void refresh() {

        }

        public QqServicePage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * Name and ID-card form. Submit validates with InputValidator, the name first and then the ID,
     * and sends bindIdCard. It closes the whole dialog with dismiss when the result opt is 0;
     * other results leave the form open.
     */
    private class RealNameAuthPage extends BasePage {

        private LinearLayout rootLayout;
        private final int dialogWidth = 120;
        private final int dialogHeight = 75;

        private EditText nameInput;
        private EditText idCardInput;
        private boolean unusedFlag = false;
        private boolean unusedFlagAlt = false;
        private String idCardValue;

        private void buildInputFields() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(dialogHeight + 45));

            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            Map<String, Object> nameParams = new HashMap<>();
            ImageView nameImageView = new ImageView(context);
            nameImageView.setImageDrawable(getDrawable("idcard_name.png"));

            nameParams.put("leftView", nameImageView);
            nameParams.put("hintText", "请输入真实姓名");
            InputFieldView nameFieldView = new InputFieldView(context, -1, nameParams);
            nameFieldView.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            nameFieldView.setId(0xFF003001);
            nameInputPage = nameFieldView;

            nameInput = nameFieldView.getInputField();
            nameInput.setInputType(InputType.TYPE_CLASS_TEXT);

            RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            nameLayoutParams.topMargin = dpToPx(18);

            relativeLayout.addView(nameFieldView, nameLayoutParams);

            Map<String, Object> idCardParams = new HashMap<>();
            ImageView clickIdCardImageView = new ImageView(context);
            clickIdCardImageView.setImageDrawable(getDrawable("idcard_number.png"));
            clickIdCardImageView.setClickable(true);
            clickIdCardImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            ImageView idCardImageView = new ImageView(context);
            idCardImageView.setImageDrawable(getDrawable("idcard_number.png"));


            idCardParams.put("leftView", idCardImageView);
            idCardParams.put("hintText", "请输入身份证号码");
            final InputFieldView idCardFieldView = new InputFieldView(context, -1, idCardParams);
            idCardFieldView.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));

            idCardFieldView.setId(0xFF003002);
            idCardInput = idCardFieldView.getInputField();
            // Visible-password text input: the ID is shown in clear text and keyboard suggestions
            // stay off.
            idCardInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            RelativeLayout.LayoutParams idCardLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            idCardLayoutParams.topMargin = dpToPx(18);
            idCardLayoutParams.addRule(RelativeLayout.BELOW, 0xFF003001);
            relativeLayout.addView(idCardFieldView, idCardLayoutParams);


            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        private BasePage nameInputPage;

        private void buildSubmitButton() {
            LinearLayout.LayoutParams submitButtonParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(dialogHeight - 35));
            submitButtonParams.gravity = Gravity.CENTER;
            submitButtonParams.leftMargin = dpToPx(25);
            submitButtonParams.rightMargin = dpToPx(25);
            submitButtonParams.topMargin = dpToPx(20);
            TextView loginTextView = new TextView(context);
            loginTextView.setText("认     证");
            loginTextView.setTextColor(0xFFFFFFFF);
            loginTextView.setGravity(Gravity.CENTER);
            loginTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x55FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));

            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("实名认证", "认证");
                    submitRealName();
                }
            });

            rootLayout.addView(loginTextView, submitButtonParams);
        }

        /**
         * The first failing check shows its toast and no request is sent. Example: a valid name
         * with a 17-character ID stops at the ID toast if InputValidator rejects it.
         */
        private void submitRealName() {

            InputValidator inputValidator = new InputValidator();
            String idCardName = getTextValue(nameInput);
            idCardValue = getTextValue(idCardInput);
            if (!inputValidator.isValidName(idCardName)) {
                MidUtils.showToast(context, "请重新输入姓名！");
            } else if (!inputValidator.isValidIdCard(idCardValue)) {
                MidUtils.showToast(context, "身份证信息有误，请重新输入");
            } else {
                HYHttp.getInstance().bindIdCard(idCardName, idCardValue, new MidListener() {
                    @Override
                    public void onCallback(MidResult value) {
                        // dismiss also clears the singleton, so the next getInstance rebuilds the
                        // home page, which then reads the new verification state.
                        if (value.opt == 0)
                            SdkDialog.this.dismiss();
                    }
                });
            }


        }


        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth + 210), dpToPx(dialogHeight + 195));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 15));


            addTitleBar("实名认证", rootLayout, mainPageId, mainPageId, 18, "实名认证");

            buildInputFields();
            buildSubmitButton();

            addView(rootLayout);
        }

        @Override
        public void refresh() {

        }

        public RealNameAuthPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * Reusable input row built as a BasePage: an optional left view, a weighted EditText and an
     * optional right view on one horizontal line. It is set up through its params map: leftView
     * and rightView must be Views, hintText a String, and right_width and right_height pixel
     * Integers (callers pass dpToPx values). A missing size key or -1 means wrap content. Callers
     * read getInputField right after construction.
     */
    private class InputFieldView extends BasePage {
        private RelativeLayout rootLayout;

        private EditText inputField;

        private final int focusColor = 0xFF004001;
        private final int accentColor = 0xFF004002;
        private final byte cornerRadius = 0xa;
        private final byte cornerRadiusAlt = 0xa;
        private final byte borderWidth = 0x6;

        private int unusedIndex = 0;
        private int unusedIndexAlt = 0;

        /**
         * Redirected to the inner rootLayout, so a caller's stroked background replaces the
         * default white rounded one set in initView.
         */
        @Override
        public void setBackgroundDrawable(Drawable drawable) {
            rootLayout.setBackground(drawable);
        }

        /**
         * rightView 右侧自定义控件 {@link View}
         * leftView 左侧自定义空间 {@link View}
         * hintText 编辑框hint {@link String}
         */
        private View rightView = null;
        private View leftView = null;
        private String hintText = null;
        private int rightHeight = -1;
        private int rightWidth = -1;


        @Override
        protected void initView() {

            // Values of the wrong type are ignored for the view and hint keys, while the two size
            // keys are cast directly and must hold Integers.
            if (pageParams != null) {
                if (pageParams.get("rightView") != null && pageParams.get("rightView") instanceof View)
                    rightView = (View) pageParams.get("rightView");

                if (pageParams.get("leftView") != null && pageParams.get("leftView") instanceof View)
                    leftView = (View) pageParams.get("leftView");

                if (pageParams.get("hintText") != null && pageParams.get("hintText") instanceof String)
                    hintText = (String) pageParams.get("hintText");

                if (pageParams.containsKey("right_height")) {
                    rightHeight = (int) pageParams.get("right_height");
                } else rightHeight = -1;

                if (pageParams.containsKey("right_width")) {
                    rightWidth = (int) pageParams.get("right_width");
                } else rightWidth = -1;


            }

            rootLayout = new RelativeLayout(context);
            // The focusable row can take focus when touched, so tapping the frame does not leave
            // focus on another field.
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);
            rootLayout.setBackgroundColor(Color.TRANSPARENT);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 10));


            LinearLayout relativeRow = new LinearLayout(context);
            relativeRow.setOrientation(LinearLayout.HORIZONTAL);
            relativeRow.setGravity(Gravity.CENTER_VERTICAL);


            // Order sets the left-to-right layout: left view, then the input, then the right view.
            addLeftView(relativeRow);
            addInputField(relativeRow);
            addRightView(relativeRow);


            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            rootLayout.addView(relativeRow, rootLayoutParams);

            addView(rootLayout);


        }

        /**
         * Adds the left view with a 10 dp left margin; without a leftView the EditText starts at
         * the row's edge.
         */
        private void addLeftView(LinearLayout rootLayout) {
            if (leftView != null) {
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                iconParams.leftMargin = dpToPx(10);
                rootLayout.addView(leftView, iconParams);
            }
        }

        /**
         * The EditText has no background of its own, so the row's background shows through. Weight
         * 1 makes it fill the space between the side views, and a null hint becomes "".
         */
        private void addInputField(LinearLayout rootLayout) {
            inputField = new EditText(context);
            inputField.setBackgroundColor(0);
            inputField.setHintTextColor(0xFFC9C9C9);
            inputField.setTextColor(0xFF333333);
            inputField.setHint(hintText == null ? "" : hintText);
            inputField.setPadding(0, dpToPx(1), 0, 0);

            inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            LinearLayout.LayoutParams accountLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            accountLayoutParams.weight = 1;
            accountLayoutParams.leftMargin = dpToPx(6);
            rootLayout.addView(inputField, accountLayoutParams);
        }

        /**
         * The bind rows pass right_width dpToPx(60) and right_height dpToPx(25), which gives a 60
         * x 25 dp button; without those keys the view wraps its content. TextViews are centred
         * inside that box.
         */
        private void addRightView(LinearLayout rootLayout) {
            if (rightView != null) {
                LinearLayout.LayoutParams iconParams2 = new LinearLayout.LayoutParams(
                        rightWidth == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : rightWidth,
                        rightHeight == -1 ? ViewGroup.LayoutParams.WRAP_CONTENT : rightHeight);
                iconParams2.rightMargin = dpToPx(10);
                if (rightView instanceof TextView)
                    ((TextView) rightView).setGravity(Gravity.CENTER);
                rootLayout.addView(rightView, iconParams2);
            }
        }

        @Override
        public void refresh() {

        }

        /**
         * Returns the row's EditText; callers set its input type, text and focus after
         * construction.
         */
        public EditText getInputField() {
            return inputField;
        }

        public InputFieldView(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * Opens the chat screen of the Unicorn SDK with a ConsultSource carrying MidUtils.getMidId().
     * It then builds extra user data from the cache: PlayerName under key real_name, and
     * ServerName at index 0. These go to Unicorn.setUserInfo as a JSON array string in
     * userInfo.data.
     */
    private void openServiceChat() {

        ConsultSource source = new ConsultSource(null, MidUtils.getMidId(), "custom information string");
        Unicorn.openServiceActivity(context, "联系客服", source);

        MidUtils.getMidId();
        String name = MidCache.getString("PlayerName");
        String roleName = MidCache.getString("ServerName");
        JSONObject realName = buildJsonItem("real_name", name, false, -1, "角色名", null);
        JSONObject serverName = buildJsonItem("ServerName", roleName, false, 0, "区服", null);

        JSONArray jsonArray = new JSONArray();
        try {
            // Fills positions 0 and 1 in order; a JSONException is only printed, and whatever was
            // added is still sent.
            jsonArray.put(0, realName);
            jsonArray.put(1, serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String customInfo = jsonArray.toString();
        YSFUserInfo userInfo = new YSFUserInfo();
        userInfo.userId = "uid";
        userInfo.authToken = "auth-token-from-user-server";

        userInfo.data = customInfo;
        Unicorn.setUserInfo(userInfo);
    }

    /**
     * Builds one item with key and value, adding the optional fields only when set: hidden only
     * when true, index only when at least 0, label and href only when non-empty. Example:
     * ("ServerName", "s1", false, 0, "区服", null) gives key, value "s1", index 0 and the label,
     * with no hidden or href. A null value leaves out "value", since JSONObject.put with null
     * removes the key.
     */
    private JSONObject buildJsonItem(String key, Object value, boolean hidden, int index, String label, String urlTarget) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            if (hidden) {
                jsonObject.put("hidden", true);
            }
            if (index >= 0) {
                jsonObject.put("index", index);
            }
            if (!TextUtils.isEmpty(label)) {
                jsonObject.put("label", label);
            }
            if (!TextUtils.isEmpty(urlTarget)) {
                jsonObject.put("href", urlTarget);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Public entry to the account-switch page, with that page given as its own source id.
     */
    public void showAccountSwitchPage() {
        showPage(accountSwitchPageId, accountSwitchPageId, null);
    }

    /**
     * Returns to the security page, rebuilt so it shows the updated phone and email; the bind
     * forms call this from their server callbacks.
     */
    public void showBindAccountPage() {
        showPage(bindContactPageId, bindAccountPageId, new HashMap());
    }

    /**
     * Opens BindContactPage with the given type, 3 for a new phone or 4 for a new email;
     * ChangeContactPage calls this from its unbind callbacks.
     */
    public void showBindContactPage(int type) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", type);
        showPage(changeContactPageId, bindContactPageId, map);
    }

    /**
     * 未读消息广播接收器
     */
    private class UnreadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            unreadCount = intent.getIntExtra("unread", 0);
            if (unreadCount > 0) {
                serviceIcon.setImageDrawable(getDrawable("service_ news _login.png"));
            } else {
                serviceIcon.setImageDrawable(getDrawable("service_login.png"));
            }
        }
    }

    /**
     * 返回键跳转到 backPageId，关闭键回到首页；两者都以 currentPageId 作为来源页
     */
    public void addTitleBar(String title, ViewGroup viewGroup, int backPageId, int currentPageId, int textSize, String statName) {
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView backImageView = new ImageView(context);
        backImageView.setImageDrawable(getDrawable("back.png"));
        backImageView.setPadding(dpToPx(5), dpToPx(10), dpToPx(15), dpToPx(10));
        ImageView closeImageView = new ImageView(context);
        closeImageView.setImageDrawable(getDrawable("close.png"));
        closeImageView.setPadding(dpToPx(25), dpToPx(10), dpToPx(10), dpToPx(10));


        LinearLayout.LayoutParams backImageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backImageLayoutParams.gravity = Gravity.LEFT;
        backImageLayoutParams.leftMargin = dpToPx(19);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.CENTER;
        titleLayoutParams.weight = 1;
        LinearLayout.LayoutParams closeImageLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeImageLayoutParams.gravity = Gravity.RIGHT;
        closeImageLayoutParams.rightMargin = dpToPx(18);

        TextView titleTextView = new TextView(context);
        titleTextView.setTextColor(0xFF000000);
        if (textSize != 0)
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        titleTextView.setText(title);
        titleTextView.setGravity(Gravity.CENTER);
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams1.topMargin = dpToPx(15);
        titleLayout.addView(backImageView, backImageLayoutParams);
        titleLayout.addView(titleTextView, titleLayoutParams);
        titleLayout.addView(closeImageView, closeImageLayoutParams);

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYHttp.getInstance().clickData(statName, "返回");
                showPage(currentPageId, backPageId, null);
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HYHttp.getInstance().clickData(statName, "关闭");
                showPage(currentPageId, mainPageId, null);
            }
        });
        viewGroup.addView(titleLayout, layoutParams1);
    }

    /**
     * Last step of changing a password: a new password and its confirmation. Submit needs a
     * non-empty new password of 4-16 characters that matches the confirmation exactly, then calls
     * modifyPassword with the username and code carried over from PasswordVerifyPage. A mismatch
     * or a failed check sends nothing.
     */
    private class ModifyPasswordPage extends BasePage {

        private LinearLayout rootLayout;

        private EditText newPasswordInput;
        private EditText confirmPasswordInput;
        private String verifyCode;
        private String username;
        private String statTitle;
        private final int dialogWidth = 330;
        private final int dialogHeight = 250;
        private final int rowHeight = 120;
        private final int buttonHeight = 75;
        private boolean passwordVisible = false; //true: 显示密码 false: 不显示

        private void buildSubmitButton() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(buttonHeight));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            relativeLayoutParams.leftMargin = dpToPx(25);
            relativeLayoutParams.rightMargin = dpToPx(25);

            TextView confirmTextView = new TextView(context);
            confirmTextView.setText("确认");
            confirmTextView.setTextColor(Color.WHITE);
            confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            confirmTextView.setGravity(Gravity.CENTER);
            confirmTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0xFFFF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            confirmTextView.setClickable(true);
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData(statTitle, "提交");
                    String newPassword = getTextValue(newPasswordInput);
                    String confirmPassword = getTextValue(confirmPasswordInput);
                    // checkInput handles the empty case and checkPassword the length, so "abc"
                    // fails here even when both fields match.
                    if (checkInput(newPassword, passwordCheckCode) && checkPassword(newPassword)) {
                        // Exact String comparison: "abcd" and "abcd " do not match.
                        if (newPassword.equals(confirmPassword)) {
                            HYHttp.getInstance().modifyPassword(
                                    username,
                                    newPassword,
                                    verifyCode, false);
                        }
                    }
                }
            });
            relativeLayout.addView(confirmTextView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(46)));

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        private void buildInputFields() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(rowHeight));

            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            String phone = MidCache.getString("phone");
            String email = MidCache.getString("email");

            Map<String, Object> newPasswordParams = new HashMap<>();
            ImageView newPasswordImageView = new ImageView(context);
            newPasswordImageView.setImageDrawable(getDrawable("phone_icon.png"));

            newPasswordParams.put("leftView", newPasswordImageView);
            newPasswordParams.put("hintText", "请输入4-16位密码");

            InputFieldView newPasswordFieldPage = new InputFieldView(context, -1, newPasswordParams);
            newPasswordInput = newPasswordFieldPage.getInputField();
            newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            RelativeLayout.LayoutParams newPasswordLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            newPasswordLayoutParams.topMargin = dpToPx(18);
            newPasswordFieldPage.setId(0x3001);
            relativeLayout.addView(newPasswordFieldPage, newPasswordLayoutParams);


            Map<String, Object> confirmPasswordParams = new HashMap<>();
            ImageView confirmPasswordImageView = new ImageView(context);
            confirmPasswordImageView.setImageDrawable(getDrawable("phone_icon.png"));

            confirmPasswordParams.put("leftView", confirmPasswordImageView);
            confirmPasswordParams.put("hintText", "请确认输入4-16位密码");
            InputFieldView confirmPasswordFieldPage = new InputFieldView(context, -1, confirmPasswordParams);
            confirmPasswordInput = confirmPasswordFieldPage.getInputField();
            confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            RelativeLayout.LayoutParams confirmPasswordLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            confirmPasswordLayoutParams.topMargin = dpToPx(18);
            confirmPasswordFieldPage.setId(0x3002);
            confirmPasswordLayoutParams.addRule(RelativeLayout.BELOW, 0x3001);

            relativeLayout.addView(confirmPasswordFieldPage, confirmPasswordLayoutParams);

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(dialogHeight));
            rootLayout.setLayoutParams(layoutParams);

            rootLayout.setBackground(DrawableUtils.roundRect(0xFFF7F7F7, 15));

            // These come from PasswordVerifyPage's showPage map. The page is not cached, so they
            // are read fresh on every visit.
            username = (String) pageParams.get("username");
            verifyCode = (String) pageParams.get("code");


            addTitleBar("修改密码", rootLayout, bindAccountPageId, mainPageId, 18, "修改密码");
            buildInputFields();
            buildSubmitButton();

            addView(rootLayout);

        }

        @Override
        public void refresh() {

        }

        public ModifyPasswordPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }

    }

    /**
     * Security hub. It has a phone row and an email row showing the cached values, each with a
     * button that binds when empty or changes when set, plus a change-password button. Rebuilt on
     * every visit, so labels and row text follow the cache.
     */
    private class BindAccountPage extends BasePage {
        private LinearLayout contentLayout;

        private final int itemWidth = 120;
        private final int buttonHeight = 75;

        private boolean phoneBoundFlag = false;
        private boolean emailBoundFlag = false;

        private void buildPasswordRow() {
            LinearLayout.LayoutParams modifyPasswordParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(40));
            modifyPasswordParams.leftMargin = dpToPx(25);
            modifyPasswordParams.rightMargin = dpToPx(25);
            modifyPasswordParams.topMargin = dpToPx(20);

            // 修改密码按钮
            TextView modifyPasswordButton = new TextView(context);
            modifyPasswordButton.setText("修改密码");
            modifyPasswordButton.setGravity(Gravity.CENTER);
            modifyPasswordButton.setTextColor(0xFFFFFFFF);
            modifyPasswordButton.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x55FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            // Guests are refused, as are accounts with neither phone nor email cached, because the
            // verification step needs one of them; otherwise PasswordVerifyPage opens.
            modifyPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("账号安全", "修改密码");
                    String phone = MidCache.getString("phone");
                    String email = MidCache.getString("email");
                    if (MidCache.getInt("loginType") == 0) {
                        MidUtils.showToast(context, "游客账号不能修改密码");
                    } else if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
                        MidUtils.showToast(context, "没有绑定手机号和邮箱，不能修改密码");
                    } else {
                        showPage(loginPageId, changePasswordPageId, null);
                    }
                }
            });
            contentLayout.addView(modifyPasswordButton, modifyPasswordParams);
        }

        private void buildBindRows() {
            // 获取缓存绑定状态
            String phone = MidCache.getString("phone");
            String email = MidCache.getString("email");

            // 绑定手机号

            RelativeLayout relativeLayout1 = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));
            relativeLayout1.setGravity(Gravity.CENTER_HORIZONTAL);
            Map<String, Object> phoneParams = new HashMap<>();
            TextView phoneGoBindView = new TextView(context);
            phoneGoBindView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x55FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            phoneGoBindView.setClickable(true);
            // The button label follows the cache: "去绑定" when no phone is stored, "更改" when one is.
            phoneGoBindView.setText(TextUtils.isEmpty(phone) ? "去绑定" : "更改");
            phoneGoBindView.setTextColor(Color.parseColor("#ffffff"));
            ImageView phoneImageView = new ImageView(context);
            phoneImageView.setImageDrawable(getDrawable("phone_icon.png"));

            phoneParams.put("leftView", phoneImageView);
            phoneParams.put("hintText", "暂未绑定手机");
            phoneParams.put("rightView", phoneGoBindView);
            phoneParams.put("right_height", dpToPx(25));
            phoneParams.put("right_width", dpToPx(60));
            InputFieldView phoneFieldPage = new InputFieldView(context, -1, phoneParams);
            phoneFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            phoneFieldPage.setId(0xFF003001);

            // A bound value is shown and made non-focusable; an empty row shows only its hint.
            if (!TextUtils.isEmpty(phone)) {
                EditText phoneInput = phoneFieldPage.getInputField();
                phoneInput.setText(phone);
                phoneInput.setFocusable(false);
            }
            RelativeLayout.LayoutParams phoneLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(50));
            phoneLayoutParams.topMargin = dpToPx(10);

            relativeLayout1.addView(phoneFieldPage, phoneLayoutParams);

            contentLayout.addView(relativeLayout1, relativeLayoutParams1);
            try {


                // phone is captured at build time. Type 1 picks the phone flow on the next page:
                // BindContactPage when nothing is bound, ChangeContactPage when a number exists.
                phoneGoBindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("type", 1);
                        if (TextUtils.isEmpty(phone)) {
                            showPage(bindAccountPageId, bindContactPageId, map);
                        } else {
                            showPage(bindAccountPageId, changeContactPageId, map);
                        }


                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


            RelativeLayout relativeLayout2 = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(50));

            relativeLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            relativeLayoutParams2.topMargin = dpToPx(10);
            Map<String, Object> mailParams = new HashMap<>();

            TextView emailGoBindView = new TextView(context);
            emailGoBindView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x55FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            emailGoBindView.setClickable(true);
            emailGoBindView.setText(TextUtils.isEmpty(email) ? "去绑定" : "更改");
            emailGoBindView.setTextColor(Color.parseColor("#ffffff"));
            ImageView emailImageView = new ImageView(context);
            emailImageView.setImageDrawable(getDrawable("youxiang.png"));

            mailParams.put("leftView", emailImageView);
            mailParams.put("hintText", "暂未绑定邮箱");
            mailParams.put("rightView", emailGoBindView);
            mailParams.put("right_height", dpToPx(25));
            mailParams.put("right_width", dpToPx(60));
            InputFieldView mailFieldView = new InputFieldView(context, -1, mailParams);
            mailFieldView.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            mailFieldView.setId(0xFF003001);
            if (!TextUtils.isEmpty(email)) {
                EditText emailInput = mailFieldView.getInputField();
                emailInput.setText(email);
                emailInput.setFocusable(false);
            }
            RelativeLayout.LayoutParams mailLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(50));
            mailLayoutParams.topMargin = dpToPx(10);

            relativeLayout2.addView(mailFieldView, mailLayoutParams);

            contentLayout.addView(relativeLayout2, relativeLayoutParams2);

            // Same as the phone row with type 2: email binding when no email is cached, the change
            // flow otherwise.
            emailGoBindView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 2);
                            if (TextUtils.isEmpty(email)) {
                                showPage(bindAccountPageId, bindContactPageId, map);
                            } else {
                                showPage(bindAccountPageId, changeContactPageId, map);
                            }
                        }
                    });

        }

        @Override
        protected void initView() {
            contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(270));
            contentLayout.setLayoutParams(layoutParams);
            contentLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 15));

            addTitleBar("账号绑定", contentLayout, mainPageId, mainPageId, 18, "账号绑定");
            // Bind rows first, then the change-password button below them in the vertical layout.
            buildBindRows();          // 绑定项
            buildPasswordRow();       // 修改密码行
            addView(contentLayout);


        }

        @Override
        public void refresh() {

        }

        public BindAccountPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * Binds a phone or an email using a code and a password. Type 1 binds a phone, 2 an email, 3 a
     * new phone and 4 a new email after ChangeContactPage's unbind. Types 1 and 3, and 2 and 4,
     * make the same calls and differ only in title and label.
     */
    private class BindContactPage extends BasePage {
        private LinearLayout rootLayout;

        private EditText contactInput;
        private EditText verifyCodeInput;
        private EditText passwordInput;
        private int bindType;
        private String verifyCodeValue;
        private String passwordValue;
        private String contactValue;
        private String contactLabel;
        private String pageTitle;

        private final int dialogWidth = 330;
        private final int dialogHeight = 319;
        private final int rowHeight = 180;
        private final int buttonHeight = 75;
        private boolean passwordVisible = false;

        private void buildSubmitButton() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(buttonHeight));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            relativeLayoutParams.leftMargin = dpToPx(25);
            relativeLayoutParams.rightMargin = dpToPx(25);

            TextView confirmTextView = new TextView(context);
            confirmTextView.setText("绑定");
            confirmTextView.setTextColor(Color.WHITE);
            confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            confirmTextView.setGravity(Gravity.CENTER);
            confirmTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0xFFFF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            confirmTextView.setClickable(true);
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData(pageTitle, "绑定");

                    contactValue = getTextValue(contactInput);
                    verifyCodeValue = getTextValue(verifyCodeInput);
                    passwordValue = getTextValue(passwordInput);


                    // Each branch returns to the security page from the server callback, whatever
                    // the result.
                    switch (bindType) {
                        case 1:
                        case 3:
                            if (checkInput(contactValue, phoneCheckCode) && checkInput(verifyCodeValue, verifyCodeCheckCode) && checkInput(passwordValue, passwordCheckCode)) {
                                // A 3-character password stops here with the length toast even
                                // after the empty checks passed.
                                if (checkPassword(passwordValue)) {
                                    // Binds to the first saved account's name, with the values
                                    // read from the form at click time.
                                    HYHttp.getInstance().bindPhone2(
                                            HYUser.getInstance().getFirstUserItem().name,
                                            contactValue,
                                            passwordValue,
                                            verifyCodeValue, new MidListener() {
                                                @Override
                                                public void onCallback(MidResult value) {

                                                    showBindAccountPage();
                                                }
                                            });
                                }
                            }

                            break;
                        case 2:
                        case 4:
                            if (checkInput(contactValue, emailCheckCode) && checkInput(verifyCodeValue, verifyCodeCheckCode) &&
                                    checkInput(passwordValue, passwordCheckCode) && checkPassword(passwordValue)) {

                                HYHttp.getInstance().bindEmail(
                                        HYUser.getInstance().getFirstUserItem().name,
                                        contactValue,
                                        passwordValue,
                                        verifyCodeValue, new MidListener() {
                                            @Override
                                            public void onCallback(MidResult value) {

                                                showBindAccountPage();
                                            }
                                        });
                            }

                            break;
                    }
                }
            });
            relativeLayout.addView(confirmTextView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(46)));

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        private void buildInputFields() {

            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(rowHeight));

            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);


            // contactLabel is set in initView before this method runs, so for type 1 the hint
            // reads 请输入手机号.
            Map<String, Object> contactParams = new HashMap<>();
            ImageView contactImageView = new ImageView(context);
            Drawable phoneDrawable = getDrawable("phone_icon.png");
            Drawable emailDrawable = getDrawable("youxiang.png");

            if (bindType == 1 || bindType == 3) {
                contactImageView.setImageDrawable(phoneDrawable);
            } else {
                contactImageView.setImageDrawable(emailDrawable);
            }

            contactParams.put("leftView", contactImageView);
            contactParams.put("hintText", "请输入" + contactLabel);

            InputFieldView contactFieldPage = new InputFieldView(context, -1, contactParams);
            contactFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            contactFieldPage.setClickable(false);
            contactInput = contactFieldPage.getInputField();
            contactInput.setInputType(InputType.TYPE_CLASS_TEXT);
            contactInput.setClickable(false);

            RelativeLayout.LayoutParams contactLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            contactLayoutParams.topMargin = dpToPx(18);
            contactFieldPage.setId(0x3001);
            relativeLayout.addView(contactFieldPage, contactLayoutParams);

            Map<String, Object> codeParams = new HashMap<>();
            ImageView codeImageView = new ImageView(context);
            codeImageView.setImageDrawable(getDrawable("key_icon.png"));
            TextView sendCodeTextView = new TextView(context);
            sendCodeTextView.setText(getString("quick_regist_dialog_verify_code_send"));
            sendCodeTextView.setTextColor(Color.WHITE);
            sendCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Slot 2 of the shared countdown labels.
            synchronized (SdkDialog.class) {
                sendCodeButtons[2] = sendCodeTextView;
            }
            sendCodeTextView.setGravity(Gravity.CENTER);
            RelativeLayout sendCodeRelativeLayout = wrapWithMargin(context, sendCodeTextView, 5, 32);

            sendCodeRelativeLayout.setClickable(true);
            sendCodeRelativeLayout.setPadding(dpToPx(0), dpToPx(0), dpToPx(5), dpToPx(0));
            sendCodeRelativeLayout.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x88FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            // Same guard as the other send buttons. Phone types call bindPhoneSmsCode, and email
            // types call sendEmailCode with "3". The countdown starts after either request is
            // issued.
            sendCodeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData(pageTitle, "发送验证码");
                    if (countdownSeconds > 0)
                        MidUtils.showToast(context, "请" + countdownSeconds + "秒后重试");
                    else {
                        contactValue = getTextValue(contactInput);

                        if (TextUtils.isEmpty(contactValue)) {
                            MidUtils.showToast(context, "请输入" + contactLabel);

                            return;
                        } else {
                            switch (bindType) {
                                case 1:
                                case 3:
                                    HYHttp.getInstance().bindPhoneSmsCode(
                                            contactValue, new MidListener() {
                                                @Override
                                                public void onCallback(MidResult value) {
                                                    if (value.opt == -1) {
                                                        countdownSeconds = 0;
                                                    }

                                                }
                                            });
                                    break;
                                case 2:
                                case 4:
                                    HYHttp.getInstance().sendEmailCode(contactValue, "3", new MidListener() {
                                        @Override
                                        public void onCallback(MidResult value) {
                                            if (value.opt == -1) {
                                                countdownSeconds = 0;
                                            }
                                        }
                                    });
                                    break;
                            }
                            startCountdown();
                        }
                    }
                }
            });
            codeParams.put("leftView", codeImageView);
            codeParams.put("rightView", sendCodeRelativeLayout);
            codeParams.put("hintText", getString("quick_regist_dialog_verify_code_hint"));
            InputFieldView codeFieldPage = new InputFieldView(context, -1, codeParams);
            codeFieldPage.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            verifyCodeInput = codeFieldPage.getInputField();
            verifyCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams codeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            codeLayoutParams.topMargin = dpToPx(18);
            codeFieldPage.setId(0x3002);
            codeLayoutParams.addRule(RelativeLayout.BELOW, 0x3001);
            relativeLayout.addView(codeFieldPage, codeLayoutParams);

            Map<String, Object> passwordParams = new HashMap<>();
            ImageView passwordImageView = new ImageView(context);
            passwordImageView.setImageDrawable(getDrawable("password_icon.png"));
            final ImageView eyeImageView = new ImageView(context);
            eyeImageView.setImageDrawable(getDrawable("eye_icon.png"));
            eyeImageView.setClickable(true);
            passwordParams.put("rightView", eyeImageView);
            passwordParams.put("leftView", passwordImageView);
            passwordParams.put("hintText", getString("quick_regist_dialog_pwd_hint"));
            InputFieldView passwordFieldView = new InputFieldView(context, -1, passwordParams);
            passwordFieldView.setBackgroundDrawable(DrawableUtils.strokeRect(context, 0, 0xFFDEDEDE, 1, 10));
            passwordInput = passwordFieldView.getInputField();
            if (passwordInput != null) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setMaxLines(16);
                passwordInput.setMinLines(4);
                passwordInput.addTextChangedListener(new PasswordTextWatcher(passwordInput));
            }
            if (passwordInput != null) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            eyeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the page's own flag and passes the new state to the shared toggle.
                    HYHttp.getInstance().clickData("修改密码", "显示密码");
                    passwordVisible = !passwordVisible;
                    togglePasswordVisibility(passwordVisible, eyeImageView, passwordInput);
                }
            });
            RelativeLayout.LayoutParams passwordLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            passwordLayoutParams.topMargin = dpToPx(18);
            passwordLayoutParams.addRule(RelativeLayout.BELOW, 0x3002);

            relativeLayout.addView(passwordFieldView, passwordLayoutParams);

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        /**
         * type must be present as an Integer. Title and label are chosen before the fields are
         * built because the contact hint uses contactLabel. An unknown type keeps the generic
         * title and leaves the label null.
         */
        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(dialogHeight));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFFFFFFF, 15));



            bindType = (int) pageParams.get("type");

            pageTitle = "账号安全管理";

            if (bindType == 1) {
                pageTitle = "绑定手机号";
                contactLabel = "手机号";
            } else if (bindType == 2) {
                pageTitle = "绑定邮箱";
                contactLabel = "邮箱";
            } else if (bindType == 3) {
                pageTitle = "更改手机号";
                contactLabel = "新手机号";
            } else if (bindType == 4) {
                pageTitle = "更改邮箱";
                contactLabel = "新邮箱";
            }

            addTitleBar(pageTitle, rootLayout, bindAccountPageId, mainPageId, 18, pageTitle);
            buildInputFields();
            buildSubmitButton();

            addView(rootLayout);

        }

        /**
         * Recomputes title and label from the current params and appends a title bar built from
         * them.
         */
        @Override
        public void refresh() {
            bindType = (int) pageParams.get("type");

            pageTitle = "账号安全管理";

            if (bindType == 1) {
                pageTitle = "绑定手机号";
                contactLabel = "手机号";
            } else if (bindType == 2) {
                pageTitle = "绑定邮箱";
                contactLabel = "邮箱";
            } else if (bindType == 3) {
                pageTitle = "更改手机号";
                contactLabel = "新手机号";
            } else if (bindType == 4) {
                pageTitle = "更改邮箱";
                contactLabel = "新邮箱";
            }

            addTitleBar(pageTitle, rootLayout, bindAccountPageId, mainPageId, 18, pageTitle);
        }

        public BindContactPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * First step of changing a bound contact. It shows the cached phone (type 1) or email (type 2)
     * read-only, sends a code to it, and submits unBindPhone or unBindEmail. Each callback opens
     * BindContactPage with type 3 or 4 so the new contact can be entered.
     */
    private class ChangeContactPage extends BasePage {

        private LinearLayout rootLayout;

        private EditText oldContactInput;
        private EditText codeInput;
        private int changeType;
        private String codeValue;
        private String contactValue;
        private String pageTitle;
        private String contactLabel;

        private final int dialogWidth = 330;
        private final int dialogHeight = 250;
        private final int rowHeight = 120;
        private final int buttonHeight = 75;
        private boolean passwordVisible = false;

        private void buildSubmitButton() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(buttonHeight));
            relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
            relativeLayoutParams.leftMargin = dpToPx(25);
            relativeLayoutParams.rightMargin = dpToPx(25);

            TextView confirmTextView = new TextView(context);
            confirmTextView.setText("下一步");
            confirmTextView.setTextColor(Color.WHITE);
            confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            confirmTextView.setGravity(Gravity.CENTER);
            confirmTextView.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0xFFFF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            confirmTextView.setClickable(true);
            confirmTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData(contactLabel, "提交");
                    contactValue = getTextValue(oldContactInput);
                    codeValue = getTextValue(codeInput);
                    // Type 1 is checked as a phone, anything else as an email.
                    byte valueType = (changeType == 1) ? phoneCheckCode : emailCheckCode;
                    if (checkInput(contactValue, valueType) && checkInput(codeValue, verifyCodeCheckCode)) {
                        if (changeType == 1) {
                            HYHttp.getInstance().unBindPhone(
                                    contactValue,
                                    codeValue, new MidListener() {
                                        @Override
                                        public void onCallback(MidResult value) {
                                            // Moves on to entering the new number whatever the
                                            // unbind result.
                                            showBindContactPage(3);
                                        }
                                    });
                        } else if (changeType == 2) {
                            HYHttp.getInstance().unBindEmail(
                                    contactValue,
                                    codeValue, new MidListener() {
                                        @Override
                                        public void onCallback(MidResult value) {
                                            showBindContactPage(4);
                                        }
                                    });
                        }

                    }
                }
            });
            relativeLayout.addView(confirmTextView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(46)));

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }


        private void buildInputFields() {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(rowHeight));

            relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            String phone = MidCache.getString("phone");
            String email = MidCache.getString("email");

            Map<String, Object> contactParams = new HashMap<>();
            ImageView contactImageView = new ImageView(context);

            contactImageView.setImageDrawable(changeType == 1 ? getDrawable("phone_icon.png") : getDrawable("youxiang.png"));

            contactParams.put("leftView", contactImageView);
            contactParams.put("hintText", "请输入" + contactLabel);

            InputFieldView contactFieldPage = new InputFieldView(context, -1, contactParams);
            oldContactInput = contactFieldPage.getInputField();
            oldContactInput.setInputType(InputType.TYPE_CLASS_TEXT);

            // Pre-filled from the cache and made non-focusable, so the code always goes to the
            // contact that is currently bound.
            oldContactInput.setText(changeType == 1 ? phone : email);
            oldContactInput.setFocusable(false);


            RelativeLayout.LayoutParams contactLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            contactLayoutParams.topMargin = dpToPx(18);
            contactFieldPage.setId(0x3001);
            relativeLayout.addView(contactFieldPage, contactLayoutParams);

            Map<String, Object> codeParams = new HashMap<>();
            ImageView codeImageView = new ImageView(context);
            codeImageView.setImageDrawable(getDrawable("key_icon.png"));
            TextView sendCodeTextView = new TextView(context);
            sendCodeTextView.setText(getString("quick_regist_dialog_verify_code_send"));
            sendCodeTextView.setTextColor(Color.WHITE);
            sendCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            synchronized (SdkDialog.class) {
                // Slot 1 of the shared countdown labels.
                sendCodeButtons[1] = sendCodeTextView;
            }
            sendCodeTextView.setGravity(Gravity.CENTER);
            RelativeLayout sendCodeRelativeLayout = wrapWithMargin(context, sendCodeTextView, 5, 32);

            sendCodeRelativeLayout.setClickable(true);
            sendCodeRelativeLayout.setPadding(dpToPx(0), dpToPx(0), dpToPx(5), dpToPx(0));
            sendCodeRelativeLayout.setBackground(DrawableUtils.selector(DrawableUtils.roundRect(0x88FF761A, 10), DrawableUtils.roundRect(0xFFFF761A, 10)));
            // Calls phoneUnBindSmsCode for a phone or sendEmailCode with "5" for an email, and
            // runs the same countdown and failure reset as the other pages.
            sendCodeRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HYHttp.getInstance().clickData("修改密码", "发送验证码");
                    if (countdownSeconds > 0)
                        MidUtils.showToast(context, "请" + countdownSeconds + "秒后重试");
                    else {
                        contactValue = getTextValue(oldContactInput);

                        if (TextUtils.isEmpty(contactValue)) {
                            MidUtils.showToast(context, "请输入" + contactLabel);
                            return;
                        } else {
                            if (changeType == 1) {
                                HYHttp.getInstance().phoneUnBindSmsCode(
                                        contactValue, new MidListener() {
                                            @Override
                                            public void onCallback(MidResult value) {
                                                if (value.opt == -1) {
                                                    countdownSeconds = 0;
                                                }

                                            }
                                        });
                            } else if (changeType == 2) {
                                HYHttp.getInstance().sendEmailCode(contactValue, "5", new MidListener() {
                                    @Override
                                    public void onCallback(MidResult value) {
                                        if (value.opt == -1) {
                                            countdownSeconds = 0;
                                        }
                                    }
                                });
                            }
                            startCountdown();
                        }
                    }
                }
            });
            codeParams.put("leftView", codeImageView);
            codeParams.put("hintText", getString("quick_regist_dialog_verify_code_hint"));
            codeParams.put("rightView", sendCodeRelativeLayout);
            InputFieldView codeFieldPage = new InputFieldView(context, -1, codeParams);

            codeInput = codeFieldPage.getInputField();
            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            RelativeLayout.LayoutParams codeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(273), dpToPx(42));
            codeLayoutParams.topMargin = dpToPx(18);
            codeFieldPage.setId(0x3002);
            codeLayoutParams.addRule(RelativeLayout.BELOW, 0x3001);
            relativeLayout.addView(codeFieldPage, codeLayoutParams);

            rootLayout.addView(relativeLayout, relativeLayoutParams);
        }

        @Override
        protected void initView() {
            rootLayout = new LinearLayout(context);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    dpToPx(dialogWidth), dpToPx(dialogHeight));
            rootLayout.setLayoutParams(layoutParams);
            rootLayout.setBackground(DrawableUtils.roundRect(0xFFF7F7F7, 15));


            // Types other than 1 or 2 keep the generic title and leave the label null.
            changeType = (int) pageParams.get("type");
            pageTitle = "账号安全管理";
            if (changeType == 1) {
                pageTitle = "更改手机号";
                contactLabel = "手机号";
            } else if (changeType == 2) {
                pageTitle = "更改邮箱";
                contactLabel = "邮箱";
            }

            // Back goes to the security page and close goes home.
            addTitleBar(pageTitle, rootLayout, bindAccountPageId, mainPageId, 18, "修改密码");
            buildInputFields();
            buildSubmitButton();

            addView(rootLayout);

        }

        @Override
        public void refresh() {

        }

        public ChangeContactPage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }

    }

    /**
     * Opens the chat screen while the page builds. The page is cached, so later visits run only
     * the empty refresh and do not open the chat again.
     */
    private class ServicePage extends BasePage {
        private LinearLayout serviceLayout;

        @Override
        protected void initView() {

            serviceLayout = new LinearLayout(context);

            openServiceChat();
        }

        @Override
        public void refresh() {

        }

        public ServicePage(Context context, int previous, Map<String, Object> map) {
            super(context, previous, map);
        }
    }

    /**
     * No view ids are routed here; every view in the pages sets its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
