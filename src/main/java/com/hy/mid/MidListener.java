package com.hy.mid;

public interface MidListener {
    void onCallback(MidResult value);
}
