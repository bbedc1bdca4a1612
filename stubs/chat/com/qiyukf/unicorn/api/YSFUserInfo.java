// Stand-in for the customer-service chat SDK, which is not served: the user info handed to the chat.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String authToken;
    public String data;
}
