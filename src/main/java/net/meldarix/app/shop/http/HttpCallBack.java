/*
 * Extends CallBack with updateUI, which receives the final status code and message.
 */
package net.meldarix.app.shop.http;

public interface HttpCallBack extends CallBack {
    void updateUI(int code, String message);
}
