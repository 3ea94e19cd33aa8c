/*
 * Builds a TLS socket factory whose trust decisions come only from a BKS keystore packaged as a
 * raw resource, not from the system trust store.
 */
package com.fendabex.android.invest.util;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.app.MiApplication;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslContextFactory {
    /**
     * Each call reloads the keystore and builds a new SSLContext. No key managers are passed, so
     * no client certificate is offered. Any failure is logged and rethrown as
     * IllegalStateException, so the return line never sees a null context.
     */
    public static SSLSocketFactory createSslSocketFactory(){
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance("BKS");

            InputStream in = MiApplication.getInstance().getResources().openRawResource(R.raw.fendabex);//证书存放在res\raw目录
            // The finally block closes the resource stream even when load throws, for example on a
            // wrong password or a corrupt file.
            try {
                keyStore.load(in, "<keystore-password>".toCharArray());
            } finally {
                //一定要关闭这个流
                in.close();
            }

            tmf.init(keyStore);
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("SslContextFactory", e.getMessage());
            throw new IllegalStateException("TLS context setup failed", e);
        }
        return sslContext.getSocketFactory();
    }
}
