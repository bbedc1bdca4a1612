/*
 * Checks a real name written in Chinese characters, and an 18-character ID number by its weighted
 * check character.
 */
package com.hy.sdk.util;

public class InputValidator {
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    // 两个以上汉字，汉字之间可有间隔号
    public boolean isValidName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5](·?[\\u4e00-\\u9fa5])+");
    }

    // 18位身份证号：17位数字加 ISO 7064 MOD 11-2 校验码
    public boolean isValidIdCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Example: for 11010519491231002X the weighted sum is 167. Since 167 % 11 = 2, and index 2
        // of ID_CHECK_CODES is X, the number passes. A lowercase x never passes the regex.
        return ID_CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
    }
}
