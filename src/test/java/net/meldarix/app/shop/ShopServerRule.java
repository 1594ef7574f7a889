package net.meldarix.app.shop;

import net.meldarix.app.shop.service.WebSocketManager;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.UncheckedIOException;

import stub.server.ShopServer;

/** Starts the stand-in server around each test and points the app at it (the shop.server setting). */
public class ShopServerRule extends ExternalResource {

    private ShopServer server;

    public ShopServer server() {
        return server;
    }

    /** A new server with a fresh store: the sessions the app holds become stale. */
    public void restart() throws IOException {
        // stop() clears shop.server and before() sets it to the new server's address. The new
        // store holds none of the sessions from before.
        stop();
        before();
    }

    @Override
    protected void before() throws IOException {
        server = new ShopServer();
        // start() returns the address the app reads as shop.server. stop() clears it again.
        System.setProperty("shop.server", server.start());
    }

    /** Closes the WebSocket the app may have opened (nothing to close is fine), then stops the server. */
    @Override
    protected void after() {
        WebSocketManager.getInstance().closeWebSocket();
        stop();
    }

    private void stop() {
        System.clearProperty("shop.server");
        try {
            // after() cannot throw a checked exception, so a failure to stop is rethrown
            // unchecked.
            server.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
