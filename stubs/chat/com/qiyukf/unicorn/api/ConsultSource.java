// Stand-in for the customer-service chat SDK, which is not served: it keeps what the SDK hands it. No chat is rebuilt.
package com.qiyukf.unicorn.api;

public class ConsultSource {
    public final String uri;
    public final String title;
    public final String custom;

    public ConsultSource(String uri, String title, String custom) {
        this.uri = uri;
        this.title = title;
        this.custom = custom;
    }
}
