package vkc.messenger.mail;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factory that accepts any server certificate. JavaMail uses it
 * (property mail.smtps.socketFactory.class) when the MAIL parameter
 * MailUntrustedCertificate allows self-signed certificates of the
 * mail server.
 */
public class VKCSSLSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory factory;


    public VKCSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { new TrustAllManager() }, null);
            factory = context.getSocketFactory();
        } catch (Exception ex) {
            throw new IllegalStateException("SSL context could not be created: " + ex);
        }
    }


    /**
     * Called by JavaMail to get the factory.
     * @return a new factory
     */
    public static SocketFactory getDefault() {
        return new VKCSSLSocketFactory();
    }


    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }


    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }


    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }


    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return factory.createSocket(socket, host, port, autoClose);
    }


    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }


    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }


    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }


    public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }


    /**
     * Trust manager without any checks.
     */
    private static class TrustAllManager implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

}
