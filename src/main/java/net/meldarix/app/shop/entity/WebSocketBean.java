package net.meldarix.app.shop.entity;

/**
 * Gson form of the pos/otherconfig/getWebsocketPath answer: the envelope's time and method, and
 * data.client, the WebSocket URL.
 */
public class WebSocketBean {

    private String time;
    private String method;
    private Data data;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMethod() {
        return method;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private String client;

        public String getClient() {
            return client;
        }
    }
}
