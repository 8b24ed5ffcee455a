package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stands in for the fixed https hosts that the app names (the PDF engines, the static CDN, S3,
 * Google Fonts, Facebook's Graph): an HTTP CONNECT proxy on loopback that answers each tunnel itself over TLS with
 * the certificate of standin.p12 (the host names are in its SAN; the test JVM trusts it through
 * javax.net.ssl.trustStore) and passes the requests on to the backend stand-in. A test sends https
 * through it with https.proxyHost/https.proxyPort, which keeps the URLs; the hosts file maps the
 * names to loopback.
 */
final class TlsFront {
    private final ServerSocket server;
    private final SSLContext tls;
    private final int backendPort;

    TlsFront(int backendPort) throws IOException {
        this.backendPort = backendPort;
        try (InputStream in = TlsFront.class.getResourceAsStream("/standin.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop);
    }

    int port() {
        return server.getLocalPort();
    }

    void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-tls-front");
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** "CONNECT host:443": answered 200, then TLS as that host, then the plain requests to the backend. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            String head = readHead(c.getInputStream());
            if (!head.startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            try (SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(c, "localhost", c.getPort(), true);
                 Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort)) {
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                daemon(() -> pipe(ssl, backend));
                pipe(backend, ssl);
            }
        } catch (IOException ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b, matched = 0;
        while (matched < 4 && (b = in.read()) >= 0) {
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            if (!(to instanceof SSLSocket)) to.shutdownOutput();
            else to.close();
        } catch (IOException ignored) {
            try {
                to.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
