package stubserver;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The https side of the stub server. The code's https host names reach it through the JVM's
 * https proxy setting (https.proxyHost=127.0.0.1, https.proxyPort = the server's port + 1): a
 * CONNECT proxy there tunnels each connection to an HttpsServer that serves the same handler with
 * the certificate in the key store the build makes (target/stub-tls.jks, or the system property
 * stubserver.keystore; password "changeit"). Without the key store there is no https side.
 */
final class Tls {

    private Tls() {
    }

    static void start(int proxyPort, HttpHandler handler, Executor executor) throws IOException {
        File keyStore = new File(System.getProperty("stubserver.keystore", "target/stub-tls.jks"));
        if (!keyStore.isFile()) {
            return;
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(context(keyStore)));
        https.createContext("/", handler);
        https.setExecutor(executor);
        https.start();
        int target = https.getAddress().getPort();

        ServerSocket proxy = new ServerSocket(proxyPort, 64, loopback);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    executor.execute(() -> tunnel(client, target));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stubserver-connect");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static SSLContext context(File keyStore) throws IOException {
        try (InputStream in = new FileInputStream(keyStore)) {
            KeyStore store = KeyStore.getInstance("JKS");
            store.load(in, "changeit".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException("cannot read the key store " + keyStore, e);
        }
    }

    /** Answers one CONNECT request and then copies bytes both ways until either side closes. */
    private static void tunnel(Socket client, int target) {
        try (Socket c = client; Socket server = new Socket("127.0.0.1", target)) {
            String head = readHead(c.getInputStream());
            OutputStream out = c.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> copy(server, c), "stubserver-tunnel");
            back.setDaemon(true);
            back.start();
            copy(c, server);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client or the https side went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                break;
            }
        }
        return new String(head.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static void copy(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }
}
