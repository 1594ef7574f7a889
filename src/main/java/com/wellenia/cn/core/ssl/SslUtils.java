/*
 * Builds TLS socket factories: one using the platform's default keys and trust, and one that
 * presents the client key from a PKCS#12 stream while still trusting the platform's CA store. Both
 * methods turn any failure into an IOException with the original as its cause.
 */
package com.wellenia.cn.core.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factories for HTTPS: the platform's default one, or one presenting a client certificate
 * (PKCS#12 with its password) while trusting the platform's CAs.
 */
public class SslUtils {

    public static SSLSocketFactory getDefaultSslSocketFactory() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context fall back to
            // the installed providers' defaults.
            context.init(null, null, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IOException("TLS is not available", e);
        }
    }

    public static SSLSocketFactory getSslSocketFactory(InputStream certificate, String password) throws IOException {
        try {
            // One password unlocks both the PKCS#12 file and the private key inside it. A null
            // password throws here and leaves as the IOException below.
            char[] pass = password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(certificate, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore loads the platform's default trust store; the cast selects the
            // KeyStore overload of init.
            tmf.init((KeyStore) null);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new IOException("bad client certificate", e);
        } finally {
            // The stream is closed on success and on failure alike, so the caller must not reuse
            // it; errors from close are dropped.
            try {
                certificate.close();
            } catch (Exception ignored) {
            }
        }
    }
}
