package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend servers, which are not available: the kckphnapprest services,
 * the version check service (appgetversion/lbcp_getAppVersion), the LEAP RPC path, the iComet
 * push server and the downloads of the files they hand out. A small working replacement on the
 * JDK alone, holding everything in memory, on 127.0.0.1. Requests are routed by path whatever
 * the prefix, repeated slashes collapsed, so absolute-form targets sent through the JVM's proxy
 * setting (the code's fixed host names) arrive here too. The README section "The backend
 * (stubs/server)" tells how to start it and lists the admin routes.
 */
public final class StubServer implements HttpHandler {

    public static final int PORT = 18090;

    private static HttpServer running;
    private static boolean verbose;

    private final Store store;
    private final Map<String, Api.Service> services = new LinkedHashMap<String, Api.Service>();
    private final Accounts accounts;
    private final Home home;
    private final Admin admin;
    private final Comet comet = new Comet();

    private StubServer(Store store) {
        this.store = store;
        accounts = new Accounts(store);
        home = new Home(store);
        Cases cases = new Cases(store, comet);
        admin = new Admin(store, cases);
        accounts.register(services);
        home.register(services);
        cases.register(services);
    }

    /** Starts the server on the port given (default 18090) and keeps it running. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        verbose = true;
        start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + port);
    }

    /** For tests: starts the server in-process on 18090 unless something already listens there. */
    public static synchronized void ensureStarted() {
        if (running != null || listening(PORT)) {
            return;
        }
        // Started from a daemon thread, the server's own threads are daemons too: a test JVM can end.
        final IOException[] failure = new IOException[1];
        Thread starter = new Thread(() -> {
            try {
                running = start(PORT);
            } catch (IOException e) {
                failure[0] = e;
            }
        }, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("cannot start the stub server on " + PORT, failure[0]);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        StubServer handler = new StubServer(new Store(port));
        server.createContext("/", handler);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        Tls.start(port + 1, handler, executor);
        return server;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req(ex);
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + r.path + " " + r.fields.keySet());
            }
            String p = r.path;
            if (p.startsWith("/files/")) {
                Store.StoredFile f;
                synchronized (store) {
                    f = store.files.get(p.substring("/files/".length()));
                }
                if (f == null) {
                    Req.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    Req.send(ex, 200, f.type, f.data);
                }
            } else if (p.endsWith("/stream")) {
                comet.stream(ex, r);
            } else if (p.startsWith("/admin/")) {
                admin(ex, r);
            } else {
                service(ex, r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Req.sendJson(ex, 500, Api.failed("服务器内部错误"));
        }
    }

    private void admin(HttpExchange ex, Req r) throws Exception {
        Object answer;
        try {
            synchronized (store) {
                answer = admin.handle(r);
            }
        } catch (Api.Fail f) {
            Req.sendJson(ex, 400, Api.map("error", f.getMessage()));
            return;
        }
        Req.sendJson(ex, 200, answer);
    }

    private void service(HttpExchange ex, Req r) throws Exception {
        String p = r.path;
        if (p.endsWith("/LEAP/Service/RPC/RPC.DO")) {
            String json;
            synchronized (store) {
                json = accounts.rpc(r);
            }
            Req.send(ex, 200, "application/json;charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Api.Service service = null;
        if (p.endsWith("/appgetversion/lbcp_getAppVersion/query")) {
            service = home::version;
        } else if (p.contains("/kckphnapprest/") && p.endsWith("/query")) {
            String name = p.substring(p.indexOf("/kckphnapprest/") + "/kckphnapprest/".length(), p.length() - "/query".length());
            service = services.get(name);
        }
        if (service == null) {
            Req.sendJson(ex, 404, Api.failed("没有此服务：" + p));
            return;
        }
        Map<String, Object> answer;
        try {
            synchronized (store) {
                answer = service.call(r);
            }
        } catch (Api.Fail f) {
            answer = Api.failed(f.getMessage());
            answer.put("restate", f.restate);
        }
        Req.sendJson(ex, 200, answer);
    }
}
