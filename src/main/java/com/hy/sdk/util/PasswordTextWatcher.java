/*
 * Attached to a password EditText, it removes every character outside 0x21-0x7E after each edit
 * and rewrites the field only when something was removed.
 */
package com.hy.sdk.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 密码只保留可打印的 ASCII 字符，去掉空格
 */
public class PasswordTextWatcher implements TextWatcher {
    private final EditText editText;

    public PasswordTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        String kept = text.replaceAll("[^\\x21-\\x7E]", "");
        // setText fires afterTextChanged again. On that second pass nothing is left to strip, so
        // this check ends the recursion.
        if (!kept.equals(text)) {
            editText.setText(kept);
            // The caret is put back at the end of the kept text after setText.
            editText.setSelection(kept.length());
        }
    }
}
