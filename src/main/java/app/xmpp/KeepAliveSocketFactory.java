/*
 * Creates sockets by delegating to the platform default SocketFactory, then passes each one
 * through configureSocket before returning it. Every createSocket overload stores its result in
 * the socket field, so that field holds the most recently created socket.
 */
package app.xmpp;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class KeepAliveSocketFactory extends SocketFactory {
    private static final SocketFactory defaultFactory =
            SocketFactory.getDefault();
    private Socket socket = null;

    /**
     * Turns keep-alive and TCP_NODELAY off and sets reads to time out after 720000 ms (12
     * minutes). A socket that is already connected then gets a fixed literal string written as
     * UTF-8 and flushed; an unconnected socket gets only the options.
     */
    private static void configureSocket(Socket socket) throws IOException {
        socket.setKeepAlive(false);
        socket.setSoTimeout(720000);
        socket.setTcpNoDelay(false);

        if (socket.isConnected()) {
            BufferedWriter writer =
                    new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
            writer.write("..*s&.^...(.k.");
            writer.flush();
        }
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        socket = defaultFactory.createSocket(s, i);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        socket = defaultFactory.createSocket(inetAddress, i);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i2) throws IOException {
        socket = defaultFactory.createSocket(s, i, inetAddress, i2);
        configureSocket(socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress2, int i2) throws IOException {
        socket = defaultFactory.createSocket(inetAddress, i, inetAddress2, i2);
        configureSocket(socket);
        return socket;
    }
}
