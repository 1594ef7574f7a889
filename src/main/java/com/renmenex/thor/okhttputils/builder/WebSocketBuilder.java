package com.renmenex.thor.okhttputils.builder;

import com.renmenex.thor.okhttputils.request.WebSocketRequest;

/**
 * Builds a WebSocket connection request (ws://, wss:// or http(s):// url).
 */
public class WebSocketBuilder {
    private String url;

    public WebSocketBuilder url(String url) {
        this.url = url;
        return this;
    }

    public WebSocketRequest newBuild() {
        // A null url is passed through unchanged; the WebSocketRequest constructor checks it.
        return new WebSocketRequest(url);
    }
}
