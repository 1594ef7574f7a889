package net.meldarix.app.shop.entity;

/**
 * Gson form of the pos/otherconfig/getWebsocketPath answer: the envelope's time and method, and
 * data.client, the WebSocket URL.
 */
public class WebSocketBean {

    private String time;
    private String method;
    /**
     * Gson fills fields by name, so these must match the answer's keys. data is null when the
     * answer has none.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private String client;

        public String getClient() {
            return client;
        }
    }
}
