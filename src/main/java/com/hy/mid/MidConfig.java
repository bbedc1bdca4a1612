package com.hy.mid;

public class MidConfig {
    // 服务器地址：系统属性 hy.server，默认本机
    public static final String SERVER = System.getProperty("hy.server", "http://127.0.0.1:8080");

    public static final String URL_SDK_NOTICE = SERVER + "/sdk/notice";
    public static final String URL_SDK_LOGIN = SERVER + "/sdk/login";
    public static final String URL_MID_MORE = SERVER + "/mid/more";
    public static final String URL_SDK_IDCARD = SERVER + "/sdk/idcard";
    public static final String URL_SDK_UNIONPAY = SERVER + "/sdk/unionpay";
    public static final String URL_SDK_WXWEBPAY = SERVER + "/sdk/wxwebpay";
    public static final String URL_SDK_WXPAY = SERVER + "/sdk/wxpay";
    public static final String URL_SDK_ALIPAYWEB = SERVER + "/sdk/alipayweb";
    public static final String URL_SDK_ALIPAY = SERVER + "/sdk/alipay";
    public static final String URL_SDK_AUTOREGISTER = SERVER + "/sdk/autoregister";
    public static final String URL_SDK_REGISTER = SERVER + "/sdk/register";
    public static final String URL_SDK_SMSCODE = SERVER + "/sdk/smscode";
    public static final String URL_SDK_BIND = SERVER + "/sdk/bind";
    public static final String URL_SDK_BIND_PHONE = SERVER + "/sdk/bindphone";
    public static final String URL_SDK_UN_BIND_PHONE = SERVER + "/sdk/unbindphone";
    public static final String URL_SDK_UN_BIND_EMAIL = SERVER + "/sdk/unbindemail";
    public static final String URL_SDK_BIND_EMAIL = SERVER + "/sdk/bindemail";
    public static final String URL_SDK_EMAIL_CODE_PWD = SERVER + "/sdk/emailcode";
    public static final String URL_SDK_PASSWORD = SERVER + "/sdk/password";
    public static final String URL_SDK_WXORDERCHECK = SERVER + "/sdk/wxordercheck";
    public static final String URL_SDK_ALIORDERCHECK = SERVER + "/sdk/aliordercheck";
}
