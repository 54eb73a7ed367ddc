/*
 * Wraps an SSLSocketFactory so every socket it creates has TLS 1.2 added to its enabled protocols.
 * enableTls12 is the entry point. Only below API 22 does it build a TLS 1.2 SSLContext with the
 * platform's default X509 trust manager and install the wrapper on the OkHttp builder. Otherwise,
 * or when setup throws, the builder is returned unchanged. The trust manager is resolved once,
 * when the class loads, and is shared by every call.
 */
package app.security;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Enables TLS 1.2 on devices below API level 22
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    private final static String logTag = Tls12SocketFactory.class.getSimpleName();
    /**
     * Null when the trust manager factory cannot be set up or offers no X509 manager.
     */
    private static X509TrustManager trustManager = defaultTrustManager();

    private final  SSLSocketFactory delegate;

    /**
     * Private, so instances come only from enableTls12.
     */
    private Tls12SocketFactory(SSLSocketFactory base) {
        this.delegate = base;
    }

    /**
     * Sockets that are not SSL sockets pass through unchanged.
     */
    private Socket upgradeSocket(Socket socket) {
        if (socket instanceof SSLSocket) {
            socket = enableTls12Protocols((SSLSocket) socket);
        }
        return socket;
    }

    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory;

            factory = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm());

            // Using null here initialises the TMF with the default trust store.
            factory.init((KeyStore)null);
            // Returns the first X509 manager the factory lists.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            Log.e(logTag, "An error occurred while initializing trust manager.", e);
        }
        return null;
    }

    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sc = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
                // Passing null key managers and a null random source lets the context use its
                // defaults. The trust array holds only the shared trustManager.
                sc.init(null, new TrustManager[]{trustManager} , null);
                // OkHttp receives the same trust manager that the context was initialised with.
                return client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);
            } catch (NoSuchAlgorithmException|KeyManagementException e) {
                Log.d(logTag, "Error while setting TLS 1.2 compatibility", e);
            }
        }
        return client;
    }

    /**
     * Copies the enabled protocols into an array one slot longer and puts TLS 1.2 in that last
     * slot, so {TLSv1} becomes {TLSv1, TLSv1.2}.
     */
    private Socket enableTls12Protocols(SSLSocket socket) {
        {
            String[] protocols = socket.getEnabledProtocols();

            String[] protocols2Enable = new String[protocols.length + 1];
            System.arraycopy(protocols, 0, protocols2Enable, 0, protocols.length);
            protocols2Enable[protocols2Enable.length -1] = TlsVersion.TLS_1_2.javaName();
            socket.setEnabledProtocols(protocols2Enable);
        }
        return socket;
    }

    /**
     * Every createSocket overload delegates with its arguments unchanged and then upgrades the
     * socket it gets back.
     */
    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return upgradeSocket(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        return upgradeSocket(delegate.createSocket(s, i, inetAddress, i1));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return upgradeSocket(delegate.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return upgradeSocket(delegate.createSocket(inetAddress, i, inetAddress1, i1));
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        return upgradeSocket(delegate.createSocket(socket, s, i, b));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

}
