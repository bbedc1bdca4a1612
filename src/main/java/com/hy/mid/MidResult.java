package com.hy.mid;

import org.json.JSONObject;

import java.util.Map;

public class MidResult {
    public int opt;
    public String data;

    public MidResult() {
    }

    public MidResult(int opt) {
        this.opt = opt;
    }

    public MidResult(int opt, String data) {
        this.opt = opt;
        this.data = data;
    }

    // 以JSON对象字符串保存
    public MidResult(int opt, Map<String, String> map) {
        this(opt, new JSONObject(map).toString());
    }
}
