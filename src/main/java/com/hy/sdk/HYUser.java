package com.hy.sdk;

import android.content.Context;

import com.hy.mid.ContextUtil;
import com.hy.mid.MidCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号，最近登录的在前，保存在 MidCache 中
 */
public class HYUser {
    private static final String CACHE_KEY = "HY_USERS";
    private static HYUser instance;
    private final Context context;
    private final List<UserItem> items = new ArrayList<>();

    public static class UserItem {
        public String name;
        public String password;

        public UserItem(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    private HYUser(Context context) {
        this.context = context;
        try {
            JSONArray array = new JSONArray(MidCache.getString(CACHE_KEY));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                items.add(new UserItem(item.getString("name"), item.getString("password")));
            }
        } catch (JSONException e) {
            items.clear();
        }
    }

    // 游戏重新 init 时，按新的上下文重新读取
    public static HYUser getInstance() {
        if (instance == null || instance.context != ContextUtil.getContext()) {
            instance = new HYUser(ContextUtil.getContext());
        }
        return instance;
    }

    public void addUserItem(UserItem userItem) {
        remove(userItem.name);
        items.add(0, userItem);
        save();
    }

    public UserItem getFirstUserItem() {
        return items.isEmpty() ? new UserItem("", "") : items.get(0);
    }

    public List<UserItem> getAllUserItem() {
        return new ArrayList<>(items);
    }

    public void removeUserItem(String name) {
        remove(name);
        save();
    }

    private void remove(String name) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).name.equals(name)) {
                items.remove(i);
            }
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (UserItem item : items) {
                array.put(new JSONObject().put("name", item.name).put("password", item.password));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MidCache.putString(CACHE_KEY, array.toString());
    }
}
