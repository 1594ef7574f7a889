/*
 * Callback that reports progress as a completed count out of a total.
 */
package net.meldarix.app.shop.http;

public interface CompleteBack {
    void complete(int complete, int total);
}
