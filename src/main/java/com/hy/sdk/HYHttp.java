/*
 * Wraps one shared AsyncHttpClient to talk to the SDK backend. Each public method builds a form
 * map, usually adds a MidUtils.signature over a fixed concatenation of some fields with HY_APPKEY,
 * posts or gets it to a MidConfig URL, and reads the JSON reply: an integer Code where 0 means
 * success, a Data object and a Message. Login and register builders first store the submitted
 * credentials in fields that the reply handlers later read to choose between guest and account
 * flows. Results reach a per-call MidListener or the one given to init, with side effects in
 * LoginDialog, MidCache, toasts and ActionRecorder.
 */
package com.hy.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hy.mid.ContextUtil;
import com.hy.mid.MidCache;
import com.hy.mid.MidConfig;
import com.hy.mid.MidListener;
import com.hy.mid.MidLog;
import com.hy.mid.MidResult;
import com.hy.mid.MidStatistics;
import com.hy.mid.MidUtils;
import com.hy.mid.ResourceManager;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import com.hy.sdk.action.ActionRecorder;
import com.hy.sdk.util.DrawableUtils;
import com.hy.sdk.ui.LoginDialog;
import com.hy.sdk.ui.SdkDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached through the static instance set by init, but the constructor is public too. Each
 * instance keeps its own client, listener and stored credentials, so only the instance that sent a
 * login sees that login's state in its handlers.
 */
public class HYHttp {
    /**
     * Shared by every request in this class; the anonymous JsonHttpResponseHandler given to each
     * call receives that call's reply and decides what the caller or UI sees.
     */
    private AsyncHttpClient httpClient;
    /**
     * Set only by init; stays null until init runs, and each later init replaces it with a fresh
     * object.
     */
    private static HYHttp instance;
    /**
     * Fetched once in the constructor and used by every login, register and bind handler.
     * loginWithFloatView and modifyPassword call SdkDialog.peekInstance() again at reply time
     * instead of using the sdkDialog field.
     */
    private LoginDialog loginDialog;
    private SdkDialog sdkDialog;
    /**
     * Used as the request context for every post and get, for toasts, for resource loading and for
     * the WindowManager that hosts the ban window.
     */
    private Context context;
    private MidUtils midUtils;
    /**
     * Hold the raw credentials from the latest buildLoginParams, buildRegisterParams or
     * modifyPassword call. Handlers read them only when the reply arrives, so a second call sent
     * before the first reply overwrites what the first handler sees. The password stays unhashed
     * here; only the request map gets the MidUtils.md5 value.
     */
    private String userName, password;
    /**
     * Listener passed to init. Login, register and order-check outcomes go here, while notice,
     * order, binding and code requests report to the listener passed into each call.
     */
    private MidListener listener;

    /**
     * Everything a request needs is set up here, so no call may run before construction finishes.
     * The timeout is given in milliseconds: 20 * 1000 = 20000 ms, that is 20 seconds.
     */
    public HYHttp(Context context, MidListener listener) {
        this.context = context;
        loginDialog = LoginDialog.getInstance();
        sdkDialog = SdkDialog.peekInstance();
        this.listener = listener;
        midUtils = MidUtils.getInstance();
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(20 * 1000);

    }

    /**
     * Returns null until init has run at least once, so callers must call init first.
     */
    public static HYHttp getInstance() {
        return instance;
    }
    /**
     * Creates a new instance on every call and discards the previous reference. Requests the old
     * instance already sent still complete and use the old instance's fields and listener. The
     * lock is on LoginDialog.class, so it only excludes other code that locks that same class
     * object.
     */
    public static void init(Context context, MidListener listener) {
        synchronized (LoginDialog.class) {
            instance = new HYHttp(context, listener);

        }
    }
    /**
     * Fetches the notice settings for this app version and app id. The listener hears about
     * success only; a nonzero Code, a malformed reply or a transport failure, which has no handler
     * here, produce no callback.
     */
    public void getNotice(final MidListener listener){
        MidLog.dumpD("getNotice:");
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        RequestParams params = new RequestParams(param);

        httpClient.post(this.context, MidConfig.URL_SDK_NOTICE, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getNotice: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            // Data is read before Code is checked, so a reply without Data throws
                            // and is only printed, whatever its Code.
                            JSONObject data = arg2.getJSONObject("Data");
                            if(code == 0) {
                                // With a null listener the request still goes out, but the reply
                                // is parsed and then dropped.
                                if (listener != null) {
                                    Map<String, String> map = new HashMap<>();
                                    // show_notice arrives as an integer but the result map holds
                                    // only strings, so 1 is passed on as "1". All five keys are
                                    // required; a single missing one makes getString throw, and no
                                    // callback is made.
                                    map.put("Show", String.valueOf(data.getInt("show_notice")));
                                    map.put("Url", data.getString("notice_url"));
                                    map.put("QQGroup",data.getString("qqgroup"));
                                    map.put("QQNum",data.getString("qqnum"));
                                    map.put("notice_str",data.getString("notice_str"));

                                    listener.onCallback(new MidResult(0, map));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess
                });
    }
    /**
     * Account login whose reply handling is inline rather than delegated to handleLoginResponse.
     * It has no guest branch and always saves the stored credentials, and it also keeps the
     * IDCARD_ cache consistent with the server's hasIdAuth flag.
     */
    public void autoLogin(final String userName, final String password) {
        // loadingBeg is paired with loadingEnd in onFinish, which the library runs after both
        // success and failure, so the indicator closes either way.
        midUtils.loadingBeg("登录中...");
        // buildLoginParams also copies userName and password into the instance fields that the
        // handler below reads.
        RequestParams params = buildLoginParams(userName, password);
        MidLog.dumpD("login: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("responseLogin: "+arg2.toString());
                            MidResult result = new MidResult();
                            int code = arg2.getInt("Code");
                            // Only Code 0 maps to opt 3; every other code maps to 4, and the
                            // listener gets that value whichever branch runs.
                            result.opt = (code == 0) ? 3 : 4;

                            if (result.opt == 3) {

                                JSONObject data = arg2.getJSONObject("Data");
                                result.data = data.toString();

                                // optString yields "" for a missing key, so the cache is
                                // overwritten with empty strings rather than left holding a
                                // previous account's uid, phone or email.
                                String uid = data.optString("uid");
                                String phone = data.optString("phone");
                                String email = data.optString("email");
                                MidCache.putString("uid", uid);
                                MidCache.putString("phone", phone);
                                MidCache.putString("email", email);
                                // isnew must be present, because getString throws otherwise. The
                                // account counts as new only when isnew equals the string "1";
                                // "0", "true" or any other value mean an existing account.
                                boolean isNew = "1".equals(data.getString("isnew"));
                                MidStatistics.register(HYHttp.this.context,data.getString("uid"), isNew);
                                // Saves the credentials from the instance fields, which
                                // buildLoginParams set to this call's arguments unless another
                                // login started in the meantime.
                                HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                // loginType -1 is written for every account success; the guest
                                // branches in the other handlers write 0 instead.
                                MidCache.putInt("loginType", -1);
                                loginDialog.dismiss();
                                // A missing hasIdAuth is stored as 0. When it is 1 and nothing is
                                // cached for the first account HYUser holds, the user name
                                // followed by '|' is cached under IDCARD_<name>. This uses the
                                // same key and separator as bindIdCard's "name|idcard", with the
                                // id part left empty.
                                if(data.has("hasIdAuth")){
                                    int hasIdAuth = data.getInt("hasIdAuth");
                                    MidCache.putInt("hasIdAuth",hasIdAuth);
                                    if(hasIdAuth == 1){
                                        String cacheKey = "IDCARD_"+HYUser.getInstance().getFirstUserItem().name;
                                        String idCard = MidCache.getString(cacheKey);
                                        if (TextUtils.isEmpty(idCard)) {
                                            // userName here is the method parameter captured by
                                            // this handler, not the field, so a later login does
                                            // not change what is written.
                                            MidCache.putString(cacheKey, userName+"|");
                                        }
                                    }
                                }else {
                                    MidCache.putInt("hasIdAuth",0);
                                }

                            } else {
                                // -1802 carries the remaining ban time in Data.Minutes. optInt
                                // gives 0 when it is absent, and the window then shows 0 days, 0
                                // hours and 0 minutes. The login dialog is closed while the
                                // separate ban window stays up.
                                if (code == -1802) {
                                    JSONObject obj = arg2.getJSONObject("Data");
                                    int minutes = obj.optInt("Minutes");
                                    showBanDialog(minutes);
                                    loginDialog.dismiss();
                                } else {
                                    // Any other failure marks the login as failed in the dialog
                                    // and toasts the server's Message; a reply without Message
                                    // throws into the catch below instead.
                                    loginDialog.showLoginFailed();
                                    MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                                }
                            }
                            // Runs for success and for every server-side failure after the UI
                            // updates. It is skipped only when a JSONException aborts the block,
                            // and then the caller gets no result at all.
                            HYHttp.this.listener.onCallback(result);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is shown as a failed login plus the generic retry
                            // toast.
                            loginDialog.showLoginFailed();
                            MidUtils.showToast(HYHttp.this.context, "异常发生，请重试！");
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {

                        MidLog.dumpD(throwable.getMessage());
                        // A transport failure becomes a synthetic {Code:"-1", Message} reply
                        // handled by handleLoginResponse. The listener still gets opt 4 and the
                        // message is toasted, but showLoginFailed is not called on this path.
                        handleLoginResponse(createErrorResponse(throwable.getMessage()));
                    }
                });

    }
    /**
     * Sends a GET to the same endpoint as getLogo, adding the first stored account's user name
     * URL-encoded as UTF-8 and the MidUtils.md5 value of its password. Success hands the listener
     * a map of seven strings.
     */
    public void getMoreGame(final MidListener listener){
        MidLog.dumpD("getNotice:");
        Map<String, String> param = new HashMap<String, String>();
        param.put("AppId", MidUtils.getMidId());
        try {
            // If encoding throws, Password is skipped as well, because it is added later in the
            // same try block; the request then goes out with AppId only.
            param.put("UserName", URLEncoder.encode(HYUser.getInstance().getFirstUserItem().name, "UTF-8"));
            param.put("Password", MidUtils.md5(HYUser.getInstance().getFirstUserItem().password));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams(param);

        httpClient.get(this.context, MidConfig.URL_MID_MORE, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getNotice: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            // As in getNotice, Data is required before Code is even checked, and
                            // every failure ends silently apart from the printed stack trace.
                            JSONObject data = arg2.getJSONObject("Data");
                            if(code == 0) {
                                if (listener != null) {
                                    Map<String, String> map = new HashMap<>();
                                    // Reply keys are renamed from capitalised names to lower camel
                                    // case. All seven are required, and one missing key suppresses
                                    // the whole callback.
                                    map.put("icon", data.getString("Icon"));
                                    map.put("link",data.getString("Link"));
                                    map.put("text", data.getString("Text"));
                                    map.put("appId", data.getString("AppId"));
                                    map.put("logo", data.getString("Logo"));
                                    map.put("customService", data.getString("CustomService"));
                                    map.put("customQQ", data.getString("CustomQQ"));

                                    listener.onCallback(new MidResult(0, map));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess
                });
    }
    /**
     * Asks the same URL as getMoreGame but sends only AppId and forwards only Data.Logo, under the
     * key "logo".
     */
    public void getLogo(final MidListener listener){
        MidLog.dumpD("getNotice:");
        Map<String, String> param = new HashMap<String, String>();
        param.put("AppId", MidUtils.getMidId());
        RequestParams params = new RequestParams(param);

        httpClient.get(this.context, MidConfig.URL_MID_MORE, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getNotice: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            JSONObject data = arg2.getJSONObject("Data");
                            if(code == 0) {
                                if (listener != null) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("logo", data.getString("Logo"));
                                    listener.onCallback(new MidResult(0, map));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess
                });
    }
    /**
     * Submits a real name and id number for the logged-in token and caches the pair locally once
     * the server accepts it. The listener is called only on success, with empty data.
     */
    public void bindIdCard(final String name, final String idcard, final MidListener listener) {

        MidLog.dumpD("bindIdCard: "+name+", "+idcard);

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("access_token", MidUtils.getAccessToken());
        // The name is sent Base64-encoded without line breaks, from its bytes in the platform
        // default charset, while the id number goes as plain text. The signature below therefore
        // covers the encoded name, not the raw one.
        param.put("name", Base64.encodeToString(name.getBytes(), Base64.NO_WRAP));
        param.put("idno", idcard);
        // The signed string is appid, access_token, encoded name and idno concatenated in that
        // order. Changing the order or adding a field changes the value MidUtils.signature
        // receives.
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("access_token"));
        signString.append(param.get("name"));
        signString.append(param.get("idno"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("bindIdCard: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_IDCARD, params,
                new JsonHttpResponseHandler() {


                    // This method starts no loading indicator, so there is nothing to close here.
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindIdCard: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if(code == 0) {
                                // Caches "<name>|<idcard>" under IDCARD_ plus the first stored
                                // account's name. The login handlers write "<user>|" under this
                                // key only when it is empty, so a value saved here is not
                                // overwritten by them.
                                String cacheKey = "IDCARD_"+HYUser.getInstance().getFirstUserItem().name;
                                String cacheValue = name +"|"+ idcard;
                                MidCache.putString(cacheKey, cacheValue);
                                if(listener!= null ){
                                    listener.onCallback(new MidResult(0,""));
                                }
                            }
                            else{
                                // A nonzero Code only shows the server message; the listener is
                                // not called, and transport failures have no handler here.
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess
                });
    }
    /**
     * Fetches the tn value for order oid. The signed string is appid followed by oid, and version
     * is sent but not signed. Success passes tn as the result data; a nonzero Code or a network
     * failure only shows a toast, and the listener is not called.
     */
    public void getOrderUnionPay(final String oid,  final MidListener listener) {
        MidLog.dumpD("getOrderUnionPay: "+oid);
        midUtils.loadingBeg("获取银联订单...");

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("oid",oid);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("oid"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        httpClient.post(this.context, MidConfig.URL_SDK_UNIONPAY, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getOrderUnionPay: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            // Data and tn are read only when a listener exists, so with a null
                            // listener a successful reply is not parsed further.
                            if(code == 0) {
                                if (listener != null) {
                                    JSONObject data = arg2.getJSONObject("Data");
                                    String tn = data.getString("tn");
                                    listener.onCallback(new MidResult(0, tn));
                                }
                            } else {
                                MidUtils.showToast(HYHttp.this.context, "获取银联订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(HYHttp.this.context, "网络异常，获取银联订单失败!");
                    }
                });

    }
    /**
     * Same request shape and signature as getOrderUnionPay, sent to URL_SDK_WXWEBPAY; success
     * hands over Data.mweburl as a string.
     */
    public void getOrderWXWebPay(final String oid,  final MidListener listener) {
        MidLog.dumpD("getOrderWXWebPay: "+oid);
        midUtils.loadingBeg("获取微信订单...");

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("oid",oid);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("oid"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("getOrderWXWebPay: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_WXWEBPAY, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getOrderWXWebPay: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if(code == 0) {
                                if (listener != null) {
                                    JSONObject data = arg2.getJSONObject("Data");
                                    String mweburl = data.getString("mweburl");
                                    listener.onCallback(new MidResult(0, mweburl));
                                }
                            } else {
                                MidUtils.showToast(HYHttp.this.context, "获取微信订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(HYHttp.this.context, "网络异常，获取微信订单失败!");
                    }
                });

    }
    /**
     * Same request as the other order fetchers, sent to URL_SDK_WXPAY. The listener receives the
     * whole Data object serialised back to JSON rather than one field, so the caller parses it.
     */
    public void getOrderWXSdkPay(final String oid,  final MidListener listener) {
        MidLog.dumpD("getOrderWXSdkPay: "+oid);
        midUtils.loadingBeg("获取微信订单...");

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("oid",oid);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("oid"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        httpClient.post(this.context, MidConfig.URL_SDK_WXPAY, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getOrderWXSdkPay: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if(code == 0) {
                                if (listener != null) {
                                    JSONObject data = arg2.getJSONObject("Data");
                                    listener.onCallback(new MidResult(0, data.toString()));
                                }
                            } else {
                                MidUtils.showToast(HYHttp.this.context, "获取微信订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(HYHttp.this.context, "网络异常，获取微信订单失败!");
                    }
                });

    }
    /**
     * Sends surl=true in addition to the usual fields, but surl is not part of the signed string,
     * which stays appid + oid. Success hands over Data.str.
     */
    public void getOrderAliWebPay(final String oid,  final MidListener listener) {
        MidLog.dumpD("getOrderAliWebPay: "+oid);
        midUtils.loadingBeg("获取支付宝订单...");

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("surl","true");
        param.put("oid",oid);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("oid"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("getOrderAliWebPay: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_ALIPAYWEB, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getOrderAliWebPay: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if(code == 0) {
                                if (listener != null) {
                                    JSONObject data = arg2.getJSONObject("Data");
                                    String str = data.getString("str");
                                    listener.onCallback(new MidResult(0,str));
                                }
                            } else {
                                MidUtils.showToast(HYHttp.this.context, "获取支付宝订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(HYHttp.this.context, "网络异常，获取支付宝订单失败!");
                    }
                });

    }
    /**
     * Same as getOrderAliWebPay without the surl flag, sent to URL_SDK_ALIPAY; success also hands
     * over Data.str.
     */
    public void getOrderAliPay(final String oid,  final MidListener listener) {
        MidLog.dumpD("getOrderAliPay: "+oid);
        midUtils.loadingBeg("获取支付宝订单...");

        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("oid",oid);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("oid"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        httpClient.post(this.context, MidConfig.URL_SDK_ALIPAY, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getOrderAliPay: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if(code == 0) {
                                if (listener != null) {
                                    JSONObject data = arg2.getJSONObject("Data");
                                    String str = data.getString("str");
                                    listener.onCallback(new MidResult(0,str));
                                }
                            } else {
                                MidUtils.showToast(HYHttp.this.context, "获取支付宝订单失败，请重试!");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(HYHttp.this.context, "网络异常，获取支付宝订单失败!");
                    }
                });

    }
    /**
     * Posts caller-built params to a caller-chosen url, so building and signing the params is the
     * caller's job. The listener gets the Data JSON on success, and every failure ends in a toast.
     */
    public void getOrder(String url, RequestParams params, final MidListener listener) {
        MidLog.dumpD("getOrder: "+params.toString());
        midUtils.loadingBeg("获取订单2...");
        httpClient.post(this.context, url, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("getOrder: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if(code == 0) {
                                if (listener != null) {
                                    JSONObject data = arg2.getJSONObject("Data");
                                    // Data.type must read as a decimal integer string for
                                    // Integer.valueOf. The parsed value goes into the static
                                    // MidCache.HY_RECHARGETYPE before the callback runs, and only
                                    // when a listener was given.
                                    MidCache.HY_RECHARGETYPE = Integer.valueOf(data.getString("type"));
                                    // fails with JSONException when the order id is missing
                                    data.getString("oid");
                                    // All of Data is passed through as JSON, so any extra fields
                                    // the server adds reach the caller unchanged.
                                    listener.onCallback(new MidResult(0, data.toString()));
                                }
                            } else {
                                // The server Message is appended to the failure toast; a reply
                                // without Message throws and falls through to the generic toast
                                // below.
                                MidUtils.showToast(HYHttp.this.context, "获取订单失败: "+arg2.getString("Message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MidUtils.showToast(HYHttp.this.context, "获取订单失败，请重试!");
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        MidUtils.showToast(HYHttp.this.context, "网络异常，获取订单失败!");
                    }
                });
    }

    public void clickData(String page, String button) {

    }


    /**
     * Gson target for the Data object of a login reply. Field names must match the JSON keys
     * exactly; absent keys leave the String fields null and hasIdAuth 0. The handlers in this
     * class read only phone from it.
     */
    public static class LoginData {
        public String uid;
        public String phone;
        public String isnew;
        public String id_auth;
        public String id_auth_time;
        public String auth_code;
        public int hasIdAuth;
    }

    /**
     * Registers the device itself. Its identity comes from getDeviceGuid, the channel from
     * getChannel and idfa from getImei, and everything is signed over appid + udid. onFinish
     * closes the loading indicator, and onFailure logs the error message.
     */
    public void autoRegister() {
        midUtils.loadingBeg("注册中...");
        StringBuffer signStr = new StringBuffer();
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        // This udid comes from midUtils.getDeviceGuid() unencoded, while the login and register
        // builders send MidCache.HY_DEVGUID URL-encoded.
        param.put("udid", midUtils.getDeviceGuid());
        param.put("adsrc", MidUtils.getChannel(context));
        param.put("idfa", MidUtils.getImei(context));
        param.put("platform", "android");
        signStr.append(param.get("appid"));
        signStr.append(param.get("udid"));
        String signature = MidUtils.signature(signStr.toString(), MidCache.HY_APPKEY);
        param.put("signature", signature);
        RequestParams params = new RequestParams(param);
        MidLog.dumpD("autoRegister: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_AUTOREGISTER, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {
                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());

                    }
                });
    }
    /**
     * Registers an account, optionally with an SMS code. The code also decides which handler reads
     * the reply, and transport failures go through handleLoginResponse like the login methods.
     */
    public void register(String username, String password, boolean isbind,  String
            smscode,
                         String mobile, String cardno) {
        midUtils.loadingBeg("注册中...");
        // buildRegisterParams stores username and password in the instance fields before the
        // request leaves, and handleDeviceLoginResponse later branches on them.
        RequestParams params = buildRegisterParams(username,  password,  isbind, smscode);
        MidLog.dumpD("register: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_REGISTER, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        // A non-empty smscode routes the reply to handleRegisterResponse. An empty
                        // or null one uses handleDeviceLoginResponse, which also treats both
                        // credentials being empty as a guest. smscode is read inside this handler,
                        // so it must stay effectively final.
                        if(!TextUtils.isEmpty(smscode)) {
                            handleRegisterResponse(arg2);
                        }else{

                            handleDeviceLoginResponse(arg2);
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        handleLoginResponse(createErrorResponse(throwable.getMessage()));
                    }
                });
    }

    /**
     * Shares its layout with buildLoginParams' account branch but adds isbind and smscode. The
     * signed string is appid, encoded udid, raw username and the md5 password, in that order, so
     * the username is signed raw while the password is signed hashed.
     */
    RequestParams buildRegisterParams(String username, String password, boolean isbind,  String
            smscode) {
        StringBuffer signString = new StringBuffer();
        Map<String, String> param = new HashMap<>();
        this.userName = username;
        this.password = password;

        try {
            param.put("version", MidCache.HY_VERSION);
            param.put("appid", MidCache.HY_APPID);
            // HY_DEVGUID is URL-encoded before being sent and before being appended to the signed
            // string, so the signature covers the encoded form; a space, for example, becomes '+'.
            param.put("udid", URLEncoder.encode(MidCache.HY_DEVGUID,"UTF-8"));
            param.put("username", username);
            param.put("password", MidUtils.md5(password));
            param.put("isbind", isbind?"true":"false");
            // A null or empty code is sent as an empty string, so the smscode key is always
            // present in the request.
            if(TextUtils.isEmpty(smscode)){
                param.put("smscode","");
            }else {
                param.put("smscode",smscode);
            }

            param.put("adsrc", MidUtils.getChannel(context));
            param.put("idfa", MidUtils.getImei(context));
            param.put("platform", "android");

            signString.append(param.get("appid"));
            signString.append(param.get("udid"));
            signString.append(username);
            signString.append(param.get("password"));

            String signature = MidUtils.signature(signString.toString(),
                    MidCache.HY_APPKEY, false);
            param.put("signature", signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new RequestParams(param);
    }
    /**
     * Handles a register reply that carried an SMS code. On Code 0 it saves the cache fields,
     * statistics and stored credentials, then moves the dialog to the ID-auth page when id_auth is
     * "1" or to the login page otherwise. It has no guest branch and no -1802 handling.
     */
    private void handleRegisterResponse(JSONObject arg2) {
        try {
            MidLog.dumpD("responseLogin: "+arg2.toString());
            MidResult result = new MidResult();
            // Code 0 gives opt 3 and anything else gives 4, the same mapping as every login
            // handler, so the caller can treat register and login results alike.
            result.opt = (arg2.getInt("Code") == 0) ? 3 : 4;

            if (result.opt == 3) {

                JSONObject data = arg2.getJSONObject("Data");
                result.data = data.toString();

                String uid = data.optString("uid");
                String phone = data.optString("phone");
                String email = data.optString("email");
                MidCache.putString("uid", uid);
                MidCache.putString("phone", phone);
                MidCache.putString("email", email);

                if(data.has("hasIdAuth")){
                    int hasIdAuth = data.getInt("hasIdAuth");
                    MidCache.putInt("hasIdAuth",hasIdAuth);
                }else {
                    MidCache.putInt("hasIdAuth",0);
                }



                boolean isNew = "1".equals(data.getString("isnew"));
                MidStatistics.register(this.context,data.getString("uid"), isNew);
                // Action 6 is recorded only for accounts the server reports as not new.
                if(!isNew) {
                    ActionRecorder.getInstance().record(6);
                }
                HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                MidCache.putInt("loginType", -1);

                // id_auth is read after the cache, statistics and HYUser updates. A reply missing
                // it therefore keeps those updates, skips the page change and the listener call,
                // and shows the generic toast.
                if(data.getString("id_auth").equals("1")){
                    loginDialog.showIdAuthPage();
                }else {
                    loginDialog.showLoginPage();
                }
            }
            else {
                MidUtils.showToast(this.context, arg2.getString("Message"));
            }
            // The listener is called on failure too, with opt 4 and no data.
            this.listener.onCallback(result);

        } catch (JSONException e) {
            e.printStackTrace();
            MidUtils.showToast(HYHttp.this.context, "异常发生，请重试！");
        }
    }
    /**
     * Handles a register reply that had no SMS code. It runs the same cache and statistics steps,
     * shows the ID-auth or login page, then switches again based on the stored credentials. Both
     * empty means guest: action 1, register page, loginType 0. Otherwise the account is saved and
     * the dialog either moves to phone binding or closes.
     */
    private void handleDeviceLoginResponse(JSONObject arg2) {
        try {
            MidLog.dumpD("responseLogin: "+arg2.toString());
            MidResult result = new MidResult();
            result.opt = (arg2.getInt("Code") == 0) ? 3 : 4;

            if (result.opt == 3) {

                JSONObject data = arg2.getJSONObject("Data");
                result.data = data.toString();

                String uid = data.optString("uid");
                String phone = data.optString("phone");
                String email = data.optString("email");
                MidCache.putString("uid", uid);
                MidCache.putString("phone", phone);
                MidCache.putString("email", email);

                if(data.has("hasIdAuth")){
                    int hasIdAuth = data.getInt("hasIdAuth");
                    MidCache.putInt("hasIdAuth",hasIdAuth);
                }else {
                    MidCache.putInt("hasIdAuth",0);
                }
                boolean isNew = "1".equals(data.getString("isnew"));
                MidStatistics.register(this.context,data.getString("uid"), isNew);

                // This page change always runs first; the branch below then shows another page or
                // closes the dialog, so the last call made decides the final screen.
                if(data.getString("id_auth").equals("1")){
                    loginDialog.showIdAuthPage();
                }else {
                    loginDialog.showLoginPage();
                }
                // The check uses the instance fields set by buildRegisterParams, not the reply, so
                // it depends on what the last register call sent.
                if(TextUtils.isEmpty(userName)&&TextUtils.isEmpty(password)){
                    ActionRecorder.getInstance().record(1);
                    //游客登录
                    this.loginDialog.showRegisterPage();
                    MidCache.putInt("loginType", 0);
                }else {
                    if(!isNew) {
                        ActionRecorder.getInstance().record(6);
                    }
                    HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                    MidCache.putInt("loginType", -1);

                    // Data is parsed a second time through Gson from result.data, only to read
                    // phone.
                    LoginData userInfo = new Gson().fromJson(result.data, LoginData.class);
                    if(TextUtils.isEmpty(userInfo.phone)){
                        // New accounts without a phone record 13 and new accounts with a phone
                        // record 10; existing accounts were already counted by record(6) above.
                        if(isNew){
                            ActionRecorder.getInstance().record(13);
                        }
                        // The argument is always true here, since this branch runs only when phone
                        // is empty.
                        loginDialog.showBindPhonePage(TextUtils.isEmpty(userInfo.phone));
                    }else {
                        if(isNew){
                            ActionRecorder.getInstance().record(10);
                        }
                        loginDialog.dismiss();
                    }
                }
            }
            else {
                MidUtils.showToast(this.context, arg2.getString("Message"));
            }
            this.listener.onCallback(result);

        } catch (JSONException e) {
            e.printStackTrace();
            MidUtils.showToast(HYHttp.this.context, "异常发生，请重试！");
        }
    }
    /**
     * Central reply handler for login and for the synthetic error replies that createErrorResponse
     * builds for transport failures. After caching, it splits on the stored credentials into the
     * guest or account flow, handles the -1802 ban, and reports to the init listener in every case
     * except a JSONException.
     */
    private void handleLoginResponse(JSONObject arg2) {
        try {
            MidLog.dumpD("responseLogin: "+arg2.toString());
            MidResult result = new MidResult();
            int code = arg2.getInt("Code");
            result.opt = (code == 0) ? 3 : 4;

            if (result.opt == 3) {

                JSONObject data = arg2.getJSONObject("Data");
                result.data = data.toString();

                String uid = data.optString("uid");
                String phone = data.optString("phone");
                String email = data.optString("email");
                MidCache.putString("uid", uid);
                MidCache.putString("phone", phone);
                MidCache.putString("email", email);

                if(data.has("hasIdAuth")){
                    int hasIdAuth = data.getInt("hasIdAuth");
                    MidCache.putInt("hasIdAuth",hasIdAuth);
                }else {
                    MidCache.putInt("hasIdAuth",0);
                }

                boolean isNew = "1".equals(data.getString("isnew"));
                MidStatistics.register(this.context,data.getString("uid"), isNew);

                // loginThirdSilent also leaves both credential fields empty, so a successful
                // third-party silent login takes this guest branch too.
                if(TextUtils.isEmpty(userName)&&TextUtils.isEmpty(password)){
                    ActionRecorder.getInstance().record(1);
                    //游客登录
                    this.loginDialog.showRegisterPage();
                    MidCache.putInt("loginType", 0);
                }
                else {
                    if(!isNew) {
                        ActionRecorder.getInstance().record(6);
                    }
                    HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                    MidCache.putInt("loginType", -1);

                    LoginData userInfo = new Gson().fromJson(result.data, LoginData.class);
                    // Accounts with no phone are sent to the bind-phone page, and accounts with
                    // one close the dialog; the isNew checks only decide which action code is
                    // recorded.
                    if(TextUtils.isEmpty(userInfo.phone)){
                        if(isNew){
                            ActionRecorder.getInstance().record(13);
                        }
                        loginDialog.showBindPhonePage(TextUtils.isEmpty(userInfo.phone));
                    }else {
                        if(isNew){
                            ActionRecorder.getInstance().record(10);
                        }
                        loginDialog.dismiss();
                    }

                }
            } else {
                // Reached only from a real server reply, since a synthetic error reply always
                // carries Code -1.
                if (code == -1802) {
                    JSONObject obj = arg2.getJSONObject("Data");
                    int minutes = obj.optInt("Minutes");
                    showBanDialog(minutes);
                    loginDialog.dismiss();
                } else {
                    // This branch also handles the synthetic reply, so a network error's message
                    // is shown as a toast.
                    MidUtils.showToast(this.context, arg2.getString("Message"));
                }
            }
            this.listener.onCallback(result);

        } catch (JSONException e) {
            e.printStackTrace();
            MidUtils.showToast(HYHttp.this.context, "异常发生，请重试！");
        }
    }
    /**
     * Code is stored as the string "-1", and org.json's getInt still parses it to -1, so handlers
     * take their failure branch and toast Message. If errorMessage is null, put removes the key,
     * getString("Message") throws, and only the generic toast appears, with no listener callback.
     */
    private JSONObject createErrorResponse(String errorMessage){
        JSONObject errorResponse = new JSONObject();
        try {
            errorResponse.put("Code", "-1");
            errorResponse.put("Message", errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorResponse;
    }

    /**
     * Third-party login without credentials. The request carries the cached ChannelUserId and the
     * channel app id instead of a user name.
     */
    public void loginThirdSilent() {
        login("", "", true);
    }

    public void login(String userName, String password) {
        login(userName, password, false);
    }
    /**
     * The only login variant whose success and failure both go through handleLoginResponse.
     */
    public void login(String userName, String password, boolean isThird) {
        midUtils.loadingBeg("登录中...");
        RequestParams params = buildLoginParams(userName, password, isThird);
        MidLog.dumpD("login: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {
                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
                        handleLoginResponse(arg2);
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        handleLoginResponse(createErrorResponse(throwable.getMessage()));
                    }
                });

    }
    /**
     * Plain account or device login; isThird is always false on this path.
     */
    RequestParams buildLoginParams(String userName, String password) {
        return buildLoginParams(userName, password, false);
    }
    /**
     * Builds one of three request shapes. Third sends the channel ids and is signed over appid +
     * udid. Device, used when both credentials are empty, uses the same signature input. Account
     * adds the username and md5 password and signs appid, udid, username and hashed password.
     * isThird wins even when credentials are given.
     */
    RequestParams buildLoginParams(String userName, String password, boolean isThird) {
        StringBuffer signString = new StringBuffer();
        Map<String, String> param = new HashMap<>();
        // Stored before anything can throw, so the handlers see this call's credentials even if
        // building the map fails part way.
        this.userName = userName;
        this.password = password;
        try {
            param.put("version", MidCache.HY_VERSION);
            param.put("appid", MidCache.HY_APPID);
            param.put("udid", URLEncoder.encode(MidCache.HY_DEVGUID,"UTF-8"));
            param.put("adsrc", MidUtils.getChannel(context));
            param.put("idfa", MidUtils.getImei(context));
            param.put("platform", "android");

            if (isThird) {
                // An empty ChannelUserId only raises a message box. The request still goes out
                // with the empty or null value, and the method does not return early.
                String channelUserId = MidCache.getString("ChannelUserId");
                if (TextUtils.isEmpty(channelUserId)) {
                    MidUtils.showMessageBox(context, "错误", "ChannelUserId is null");
                }
                param.put("channelAppId", MidUtils.getMidId());
                param.put("channelUserId", channelUserId);
                param.put("type", "third");
                signString.append(param.get("appid"));
                signString.append(param.get("udid"));
            } else if(TextUtils.isEmpty(userName)&&TextUtils.isEmpty(password)){
                param.put("type", "device");
                signString.append(param.get("appid"));
                signString.append(param.get("udid"));
            }else {
                // The username is sent and signed as given; unlike the udid it is not URL-encoded
                // here.
                param.put("username", userName);
                param.put("password", MidUtils.md5(password));
                signString.append(param.get("appid"));
                signString.append(param.get("udid"));
                signString.append(param.get("username"));
                signString.append(param.get("password"));
            }

            String signature = MidUtils.signature(signString.toString(),
                    MidCache.HY_APPKEY, false);
            param.put("signature", signature);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return new RequestParams(param);
    }
    /**
     * Login with inline reply handling. A third-party success saves the credentials and closes the
     * dialog, while a normal success follows the same guest and account flow as
     * handleLoginResponse. Both then run autoLogin's hasIdAuth and IDCARD_ placeholder logic, and
     * transport failures still go through handleLoginResponse.
     */
    public void loginWithOutAuth(final String userName, final String password, final boolean isThird) {
        midUtils.loadingBeg("登录中...");
        RequestParams params = buildLoginParams(userName, password, isThird);
        MidLog.dumpD("login: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("responseLogin: "+arg2.toString());
                            MidResult result = new MidResult();
                            int code = arg2.getInt("Code");
                            result.opt = (code == 0) ? 3 : 4;

                            if (result.opt == 3) {

                                JSONObject data = arg2.getJSONObject("Data");
                                result.data = data.toString();

                                String uid = data.optString("uid");
                                String phone = data.optString("phone");
                                String email = data.optString("email");
                                MidCache.putString("uid", uid);
                                MidCache.putString("phone", phone);
                                MidCache.putString("email", email);
                                boolean isNew = "1".equals(data.getString("isnew"));
                                MidStatistics.register(HYHttp.this.context,data.getString("uid"), isNew);

                                // isThird is the captured argument, so this branch matches the
                                // request that was actually sent even if the fields have changed
                                // since.
                                if (isThird) {
                                    HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                    MidCache.putInt("loginType", -1);
                                    loginDialog.dismiss();
                                }
                                else{
                                    //普通登录
                                    if(TextUtils.isEmpty(HYHttp.this.userName)&&TextUtils.isEmpty(HYHttp.this.password)){
                                        //游客登录
                                        ActionRecorder.getInstance().record(1);
                                        HYHttp.this.loginDialog.showRegisterPage();
                                        MidCache.putInt("loginType", 0);
                                    }
                                    else {
                                        if(!isNew) {
                                            ActionRecorder.getInstance().record(6);
                                        }
                                        HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                        MidCache.putInt("loginType", -1);

                                        LoginData userInfo = new Gson().fromJson(result.data, LoginData.class);
                                        if(TextUtils.isEmpty(userInfo.phone)){
                                            if(isNew){
                                                ActionRecorder.getInstance().record(13);
                                            }
                                            loginDialog.showBindPhonePage(TextUtils.isEmpty(userInfo.phone));
                                        }else {
                                            if(isNew){
                                                ActionRecorder.getInstance().record(10);
                                            }
                                            loginDialog.dismiss();
                                        }

                                    }
                                }

                                // Runs after the guest and account branches, so for a guest the
                                // IDCARD_ key is built from whatever account HYUser already lists
                                // first.
                                if(data.has("hasIdAuth")){
                                    int hasIdAuth = data.getInt("hasIdAuth");
                                    MidCache.putInt("hasIdAuth",hasIdAuth);
                                    if(hasIdAuth == 1){
                                        String cacheKey = "IDCARD_"+HYUser.getInstance().getFirstUserItem().name;
                                        String idCard = MidCache.getString(cacheKey);
                                        if (TextUtils.isEmpty(idCard)) {
                                            // userName is the captured parameter, which is empty
                                            // for a guest, so the cached value is then just "|".
                                            MidCache.putString(cacheKey, userName+"|");
                                        }
                                    }
                                }else {
                                    MidCache.putInt("hasIdAuth",0);
                                }

                            } else {
                                // Same ban handling as handleLoginResponse: the remaining minutes
                                // go to showBanDialog and the login dialog is closed.
                                if (code == -1802) {
                                    JSONObject obj = arg2.getJSONObject("Data");
                                    int minutes = obj.optInt("Minutes");
                                    showBanDialog(minutes);
                                    loginDialog.dismiss();
                                } else {
                                    MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                                }
                            }
                            HYHttp.this.listener.onCallback(result);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MidUtils.showToast(HYHttp.this.context, "异常发生，请重试！");
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        handleLoginResponse(createErrorResponse(throwable.getMessage()));
                    }
                });

    }

    /**
     * Account login started from the floating view. It matches loginWithOutAuth's non-third path,
     * except that an account success also asks the current SdkDialog to show its account switch
     * page before the phone check.
     */
    public void loginWithFloatView(String userName, String password) {
        midUtils.loadingBeg("登录中...");
        // Uses the two-argument builder, so the request is either device or account and never
        // third-party.
        RequestParams params = buildLoginParams(userName, password);
        MidLog.dumpD("login: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_LOGIN, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("responseLogin: "+arg2.toString());
                            MidResult result = new MidResult();
                            int code = arg2.getInt("Code");
                            result.opt = (code == 0) ? 3 : 4;

                            if (result.opt == 3) {

                                JSONObject data = arg2.getJSONObject("Data");
                                result.data = data.toString();

                                String uid = data.optString("uid");
                                String phone = data.optString("phone");
                                String email = data.optString("email");
                                MidCache.putString("uid", uid);
                                MidCache.putString("phone", phone);
                                MidCache.putString("email", email);

                                boolean isNew = "1".equals(data.getString("isnew"));
                                MidStatistics.register(HYHttp.this.context,data.getString("uid"), isNew);

                                //普通登录
                                if(TextUtils.isEmpty(HYHttp.this.userName)&&TextUtils.isEmpty(HYHttp.this.password)){
                                    //游客登录
                                    ActionRecorder.getInstance().record(1);
                                    HYHttp.this.loginDialog.showRegisterPage();
                                    MidCache.putInt("loginType", 0);
                                }
                                else {
                                    if(!isNew) {
                                        ActionRecorder.getInstance().record(6);
                                    }
                                    HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                    MidCache.putInt("loginType", -1);
                                    // Looked up at reply time rather than taken from the sdkDialog
                                    // field captured in the constructor.
                                    SdkDialog.peekInstance().showAccountSwitchPage();
                                    LoginData userInfo = new Gson().fromJson(result.data, LoginData.class);
                                    if(TextUtils.isEmpty(userInfo.phone)){
                                        if(isNew){
                                            ActionRecorder.getInstance().record(13);
                                        }
                                        loginDialog.showBindPhonePage(TextUtils.isEmpty(userInfo.phone));
                                    }else {
                                        if(isNew){
                                            ActionRecorder.getInstance().record(10);
                                        }
                                        loginDialog.dismiss();
                                    }

                                }

                                if(data.has("hasIdAuth")){
                                    int hasIdAuth = data.getInt("hasIdAuth");
                                    MidCache.putInt("hasIdAuth",hasIdAuth);
                                    if(hasIdAuth == 1){
                                        String cacheKey = "IDCARD_"+HYUser.getInstance().getFirstUserItem().name;
                                        String idCard = MidCache.getString(cacheKey);
                                        if (TextUtils.isEmpty(idCard)) {
                                            // The captured parameter is used here, matching the
                                            // credentials this request sent.
                                            MidCache.putString(cacheKey, userName+"|");
                                        }
                                    }
                                }else {
                                    MidCache.putInt("hasIdAuth",0);
                                }

                            } else {
                                if (code == -1802) {
                                    JSONObject obj = arg2.getJSONObject("Data");
                                    int minutes = obj.optInt("Minutes");
                                    showBanDialog(minutes);
                                    loginDialog.dismiss();
                                } else {
                                    MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                                }
                            }
                            HYHttp.this.listener.onCallback(result);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            MidUtils.showToast(HYHttp.this.context, "异常发生，请重试！");
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {

                        MidLog.dumpD(throwable.getMessage());
                        handleLoginResponse(createErrorResponse(throwable.getMessage()));
                    }
                });

    }


    /**
     * Requests an SMS code of type "1" for phone, signed over appid + phone. The listener hears
     * only about failure: MidResult(-1), followed by a toast of the server message. A successful
     * send gives no callback, and a transport failure is only logged.
     */
    public void phoneRegisterSmsCode(final String phone, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("type", "1");
        param.put("phone", phone);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("phone"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);
        // The loading indicator starts after the signature is computed; onFinish below closes it
        // whatever the outcome.
        this.midUtils.loadingBeg("请稍后...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("phoneRegisterSmsCode: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_SMSCODE, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("phoneRegisterSmsCode: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code != 0) {
                                if(listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());

                    }
                });
    }

    /**
     * Type "2" code request, identified by username instead of phone and sent without an access
     * token. It is signed over appid + username, with the same callback rules as
     * phoneRegisterSmsCode.
     */
    public void phoneRetrieveSmsCode(String userName, final MidListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("type", "2");
        param.put("username", userName);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("username"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);
        this.midUtils.loadingBeg("请稍后...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("phoneRetrieveSmsCode: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_SMSCODE, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("phoneRetrieveSmsCode: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code != 0) {
                                if(listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());

                    }
                });

    }
    /**
     * Type "4" code request that sends the access token but no version. The signed string is still
     * only appid + phone, so the token is not part of it.
     */
    public void phoneUnBindSmsCode(String phone, final MidListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", MidUtils.getAccessToken());
        param.put("appid", MidCache.HY_APPID);
        param.put("type", "4");
        param.put("phone",phone);

        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("phone"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        this.midUtils.loadingBeg("请稍后...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("phoneUnBindSmsCode: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_SMSCODE, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("phoneUnBindSmsCode: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code != 0) {
                                if(listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());

                    }
                });
    }
    /**
     * Type "3" code request that sends both version and access token. It is signed over appid +
     * phone, and only failures reach the listener, as in the other code requests.
     */
    public void bindPhoneSmsCode(String phone, final MidListener listener) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("type", "3");
        param.put("phone",phone);
        param.put("access_token",MidUtils.getAccessToken());

        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("phone"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        this.midUtils.loadingBeg("请稍后...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("bindPhoneSmsCode: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_SMSCODE, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindPhoneSmsCode: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code != 0) {
                                if(listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());

                    }
                });
    }
    /**
     * Confirms a phone binding for the token's account with the SMS code, signed over appid,
     * access_token, phone and smscode in that order. No listener is involved: tip picks
     * showBindSuccess over closing the dialog on success, a nonzero Code is toasted, and a
     * transport failure is only logged.
     */
    public void bindPhone(String phone, String smsCode, final boolean tip) {
        Map<String, String> param = new HashMap<>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("access_token", MidUtils.getAccessToken());
        param.put("phone", phone);
        param.put("smscode", smsCode);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("access_token"));
        signString.append(param.get("phone"));
        signString.append(param.get("smscode"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);
        midUtils.loadingBeg("绑定中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("bindPhone: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_BIND, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindPhone: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                if (tip) {
                                    HYHttp.this.loginDialog.showBindSuccess();
                                } else {
                                    HYHttp.this.loginDialog.dismiss();
                                }
                            } else {
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                    }
                });
    }
    /**
     * Binds a phone to an account identified by username and password rather than an access token.
     * The password is sent and signed as its md5 value, and the signed order is appid, username,
     * password, phone, smscode.
     */
    public void bindPhone2(final String username, final String phone, final String password,String smsCode, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("username",username);
        param.put("password",MidUtils.md5(password));
        param.put("appid", MidCache.HY_APPID);
        param.put("phone", phone);
        param.put("smscode", smsCode);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("username"));
        signString.append(param.get("password"));
        signString.append(param.get("phone"));
        signString.append(param.get("smscode"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);

        param.put("signature", signature);
        midUtils.loadingBeg("绑定中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("bindPhone: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_BIND_PHONE, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindEmail: " + arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                JSONObject data = arg2.getJSONObject("Data");
                                if (data!= null) {
                                    String name = data.getString("name");
                                    // Overwrites the name of the first account HYUser holds with
                                    // Data.name, which also changes the IDCARD_ key that later
                                    // lookups build from that name.
                                    HYUser.getInstance().getFirstUserItem().name = name;
                                }
                                // keep the first three and last two digits, mask the rest
                                int length = phone.length();
                                // phone needs at least 5 characters or substring throws. For
                                // example, an 11-character number keeps indices 0 to 2 and 9 to 10
                                // and puts 6 asterisks for indices 3 to 8 between them: 3 + 6 + 2
                                // = 11 characters, cached as the account's phone.
                                StringBuffer s = new StringBuffer();
                                s.append(phone.substring(0,3));
                                for(int i =3;i<length-2;i++){
                                    s.append("*");
                                }
                                s.append(phone.substring(length-2,length));
                                MidCache.putString("phone",s.toString());
                                // Called without a null check, so a caller must pass a listener
                                // for the success path.
                                listener.onCallback(new MidResult(0));
                            } else {
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    // This onFailure overload is the one the library calls when the error body is
                    // plain text rather than JSON.
                    @Override
                    public void onFailure(int statusCode, Header[] header, String message, Throwable throwable) {
                        super.onFailure(statusCode, header, message, throwable);
                        MidLog.dumpD(message);
                    }
                });
    }
    /**
     * Verifies an SMS code before unbinding a phone and sends verify=true, which is not signed.
     * The signed order is appid, phone, access_token, smscode, so phone comes before the token
     * here, unlike bindPhone. Success needs a non-null listener, and failure shows a toast.
     */
    public void unBindPhone(String phone,String smsCode, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("access_token", MidUtils.getAccessToken());
        param.put("appid", MidCache.HY_APPID);
        param.put("phone", phone);
        param.put("smscode", smsCode);
        param.put("verify", "true");

        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("phone"));
        signString.append(param.get("access_token"));
        signString.append(param.get("smscode"));

        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);

        param.put("signature", signature);
        midUtils.loadingBeg("验证中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("unBindPhone: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_UN_BIND_PHONE, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("unBindPhone: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                listener.onCallback(new MidResult(0));
                            } else {
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, String message, Throwable throwable) {
                        super.onFailure(statusCode, header, message, throwable);
                        MidLog.dumpD(throwable.getMessage());
                    }
                });
    }
    /**
     * Email counterpart of unBindPhone, signed over appid, access_token, email, smscode in that
     * order. verify=true is sent unsigned, and the success callback assumes a non-null listener.
     */
    public void unBindEmail(String email,String smsCode, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("access_token", MidUtils.getAccessToken());
        param.put("appid", MidCache.HY_APPID);
        param.put("email", email);
        param.put("smscode", smsCode);
        param.put("verify", "true");

        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("access_token"));
        signString.append(param.get("email"));
        signString.append(param.get("smscode"));

        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);

        param.put("signature", signature);
        midUtils.loadingBeg("验证中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("unBindEmail: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_UN_BIND_EMAIL, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("unBindEmail: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                listener.onCallback(new MidResult(0));
                            } else {
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, String message, Throwable throwable) {
                        super.onFailure(statusCode, header, message, throwable);
                        MidLog.dumpD(throwable.getMessage());
                    }
                });
    }
    /**
     * Binds an email to an account identified by username and password, signed over appid,
     * username, md5 password, email and smscode. On success the masked address replaces the cached
     * email, and the listener, which must be non-null, gets MidResult(0).
     */
    public void bindEmail(final String username,final String email, final String password,String smsCode, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("username",username);
        param.put("password",MidUtils.md5(password));
        param.put("appid", MidCache.HY_APPID);
        param.put("email", email);
        param.put("smscode", smsCode);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("username"));
        signString.append(param.get("password"));
        signString.append(param.get("email"));
        signString.append(param.get("smscode"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);

        param.put("signature", signature);
        midUtils.loadingBeg("绑定中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("bindPhone: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_BIND_EMAIL, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindEmail: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                // keep the first two characters and the domain, mask the rest
                                int emailLen = email.length();
                                // The address needs at least 2 characters and an '@', since
                                // indexOf returns -1 without one and substring(-1, …) throws. For
                                // example, a 10-character address with '@' at index 5 keeps 2
                                // characters, adds 3 asterisks for indices 2 to 4, and appends the
                                // 5 characters from '@' onward.
                                int atIndex = email.indexOf("@");
                                StringBuffer buffer = new StringBuffer();
                                buffer.append(email.substring(0,2));
                                for(int i =2;i<atIndex;i++){
                                    buffer.append("*");
                                }
                                buffer.append(email.substring(atIndex,emailLen));
                                MidCache.putString("email",buffer.toString());
                                listener.onCallback(new MidResult(0));
                            } else {
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                    }
                });
    }

    /**
     * Requests an email code of the caller's type, signed over appid + email, with the access
     * token sent unsigned. Both outcomes reach the listener: MidResult(0) on success, which needs
     * a non-null listener, or MidResult(-1) followed by a toast on failure.
     */
    public void sendEmailCode(String email, String type, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("access_token", MidUtils.getAccessToken());
        param.put("appid", MidCache.HY_APPID);
        param.put("email", email);
        param.put("type", type);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("email"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);
        param.put("signature", signature);
        midUtils.loadingBeg("发送中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("sendEmailCode: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_EMAIL_CODE_PWD, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindEmailCode: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                listener.onCallback(new MidResult(0));
                            } else {
                                if(listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                    }
                });
    }

    /**
     * Variant identified by username instead of an access token, posted to the same
     * URL_SDK_EMAIL_CODE_PWD endpoint as sendEmailCode. It is signed over appid + username, so the
     * email is unsigned; callback rules match sendEmailCode.
     */
    public void sendEmailCodePwd(String username, String email, String type, final MidListener listener) {
        Map<String, String> param = new HashMap<>();
        param.put("username", username);
        param.put("appid", MidCache.HY_APPID);
        param.put("email", email);
        param.put("type", type);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("username"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY, false);
        param.put("signature", signature);
        midUtils.loadingBeg("发送中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("sendEmailCode: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_EMAIL_CODE_PWD, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("bindEmailCode: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                listener.onCallback(new MidResult(0));
                            } else {
                                if(listener != null) {
                                    listener.onCallback(new MidResult(-1));
                                }
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                    }
                });
    }

    /**
     * Reflects only the user name from the latest build or modifyPassword call, not the server's
     * state. It is true before any such call, because the field is still null, and after any
     * device, third-party or guest login.
     */
    public boolean isGuestUser() {
        return TextUtils.isEmpty(userName);
    }
    /**
     * Resets the password with an SMS code. The new credentials are stored in the instance fields
     * at once, and they are saved to HYUser only if the server accepts them. The signed string is
     * appid, username and smscode; the md5 password is sent but not signed. auto is not read in
     * this method.
     */
    public void modifyPassword(String userName, String password,
                               String smsCode, final boolean auto) {
        Map<String, String> param = new HashMap<>();
        this.userName = userName;
        this.password = password;

        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("username", userName);
        param.put("smscode", smsCode);
        param.put("password", MidUtils.md5(password));
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("username"));
        signString.append(param.get("smscode"));
        String signature = MidUtils.signature(signString.toString(), MidCache.HY_APPKEY);
        param.put("signature", signature);
        midUtils.loadingBeg("修改中...");

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("modifyPassword: "+params.toString());
        httpClient.post(this.context, MidConfig.URL_SDK_PASSWORD, params,
                new JsonHttpResponseHandler() {


                    @Override
                    public void onFinish() {

                        midUtils.loadingEnd();
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("modifyPassword: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                // Saves the account under its new password, then hides the
                                // SdkDialog only if one exists and is showing, and returns the
                                // login dialog to its login page.
                                HYUser.getInstance().addUserItem(new HYUser.UserItem(HYHttp.this.userName, HYHttp.this.password));
                                MidUtils.showToast(HYHttp.this.context, "修改成功");
                                if(SdkDialog.peekInstance() != null && SdkDialog.peekInstance().isShowing()) {
                                    SdkDialog.peekInstance().hide();
                                }
                                HYHttp.this.loginDialog.showLoginDialogPage();
                            } else {
                                MidUtils.showToast(HYHttp.this.context, arg2.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }//onSuccess

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                    }//onFailure
                });
    }
    /**
     * Starts the polling sequence at attempt 1 against the WX check URL; the result reaches the
     * init listener, not a per-call one.
     */
    public void wxOrderCheck(String oid) {
        orderCheck(MidConfig.URL_SDK_WXORDERCHECK, oid, 1);
    }

    public void aliOrderCheck(String oid) {
        orderCheck(MidConfig.URL_SDK_ALIORDERCHECK, oid, 1);
    }

    /**
     * Polls the order's payment status. Code 0 reports MidResult(9) to the init listener. A
     * nonzero Code schedules another attempt, and the last unsuccessful attempt, a malformed reply
     * or a transport failure reports MidResult(10).
     */
    public void orderCheck(final String url, final String oid, final int retryTime) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("version", MidCache.HY_VERSION);
        param.put("appid", MidCache.HY_APPID);
        param.put("oid", oid);
        StringBuffer signString = new StringBuffer();
        signString.append(param.get("appid"));
        signString.append(param.get("oid"));
        String signature = MidUtils.signature(signString.toString(),
                MidCache.HY_APPKEY);
        param.put("signature", signature);

        RequestParams params = new RequestParams(param);
        MidLog.dumpD("orderCheck: "+params.toString());
        httpClient.post(this.context, url, params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {

                        try {
                            MidLog.dumpD("orderCheck: "+arg2.toString());
                            int code = arg2.getInt("Code");
                            if (code == 0) {
                                HYHttp.this.listener.onCallback(new MidResult(9));
                            } else {
                                // retry every 5 seconds until the fourth attempt
                                if (retryTime < 4) {
                                    // Each retry rebuilds and re-signs the params and passes
                                    // retryTime + 1. Starting at 1, requests go out as attempts 1,
                                    // 2, 3 and 4 with 5000 ms pauses between them, so
                                    // MidResult(10) for a still-unpaid order comes after at least
                                    // 15 seconds of waiting.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            orderCheck(url, oid, retryTime + 1);
                                        }
                                    }, 5000);
                                } else {
                                    HYHttp.this.listener.onCallback(new MidResult(10));
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            // A malformed reply ends polling at once, with no retry.
                            HYHttp.this.listener.onCallback(new MidResult(10));
                        }
                    }

                    // This method starts no loading indicator, so nothing is closed here.
                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] header, Throwable throwable, JSONObject object) {
                        MidLog.dumpD(throwable.getMessage());
                        // A transport failure also ends polling without a retry, even when
                        // attempts remain.
                        HYHttp.this.listener.onCallback(new MidResult(10));
                    }
                });


    }

    /**
     * Adds a centred 330 x 120 dp window straight to the WindowManager, apart from LoginDialog.
     * Callers can therefore close the login dialog right afterwards while this window stays up,
     * and only the close icon removes it.
     */
    private void showBanDialog(int minutes) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER;
        params.width = ContextUtil.dip2px(context, 330);
        params.height = ContextUtil.dip2px(context, 120);

        final RelativeLayout root = new RelativeLayout(context);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                ContextUtil.dip2px(context, 330), ContextUtil.dip2px(context, 275));
        root.setLayoutParams(rootParams);
        root.setBackground(DrawableUtils.roundRect(Color.WHITE, 10));

        TextView textView = new TextView(context);
        // Splits minutes into whole days, leftover hours and leftover minutes. For example, 1530
        // gives 1530 / 1440 = 1 day, 1530 / 60 - 1 * 24 = 25 - 24 = 1 hour, and 1530 % 60 = 30
        // minutes.
        int day = minutes / 1440;
        textView.setText("您的账号已被禁用，如有问题请联系游戏客服。\n解禁时间：" + day +"天"+ (minutes/60 - day*24)+"小时"+ (minutes % 60) +"分钟");
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(textView, textLp);


        ImageView close = new ImageView(context);
        RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The icon file is read through loadDrawable, and the 10 dp padding on each side widens
        // the area that can be tapped around it.
        Drawable drawable = loadDrawable("close.png");
        int offset = ContextUtil.dip2px(context, 10);
        close.setPadding(offset, offset, offset, offset);
        close.setImageDrawable(drawable);
        root.addView(close, closeLp);

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes the same root view that was added below, which is why root and
                // windowManager are final and captured.
                windowManager.removeView(root);
            }
        });


        windowManager.addView(root, params);
    }

    /**
     * Builds a new ResourceManager on every call. It registers the huyu/user drawable path and the
     * string path with values.xml, commits, then looks up the file named by path.
     */
    private Drawable loadDrawable(String path) {
        ResourceManager loader = new ResourceManager(context);
        loader.addDrawablePath("huyu/user", "drawable");
        loader.addStringPath("huyu/user", "string", "values.xml");
        loader.commit();
        return loader.getDrawable(path);
    }
}
