package com.tencent.tpns.baseapi.core.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the Tencent push (TPNS) SDK's socket factory, which cannot be had here: wraps a
 * factory so that each TLS socket names the given host (SNI) although it connects by IP.
 */
public class SniSSLSocketFactory extends SSLSocketFactory {
    private final SSLSocketFactory base;
    private final String host;

    public SniSSLSocketFactory(SSLSocketFactory base, String host) {
        this.base = base;
        this.host = host;
    }

    private Socket sni(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLParameters params = ((SSLSocket) socket).getSSLParameters();
            params.setServerNames(Collections.singletonList(new SNIHostName(host)));
            ((SSLSocket) socket).setSSLParameters(params);
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String ignoredHost, int port, boolean autoClose) throws IOException {
        return sni(base.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String address, int port) throws IOException {
        return sni(base.createSocket(address, port));
    }

    @Override
    public Socket createSocket(String address, int port, InetAddress localHost, int localPort) throws IOException {
        return sni(base.createSocket(address, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        return sni(base.createSocket(address, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return sni(base.createSocket(address, port, localAddress, localPort));
    }
}
