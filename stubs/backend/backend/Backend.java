// Stand-in for the game's backend, not the real one: a small HTTP server on 127.0.0.1:80 (the
// app's backend_url setting) that answers the init request with stubs/backend/init.json, takes
// the reports and prints them, and serves the files under stubs/backend/www.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Backend {
    public static final String BASE = "http://127.0.0.1/";
    private static final Path HOME = Path.of(System.getProperty("backend.home", "stubs/backend")).toAbsolutePath();
    /** Each request as "path body", body decoded. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** The status the init request is answered with. */
    public static volatile int initStatus = 200;
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("backend on " + BASE);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return; // already serving, from another class loader of this run
        }
        server.createContext("/", Backend::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
        requests.add(path + " " + body);
        int status = 200;
        byte[] out;
        if (path.equals("/init")) {
            status = initStatus;
            out = status != 200 ? "init refused".getBytes() : Files.readString(HOME.resolve("init.json")).replace("{base}", BASE).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/report")) {
            System.out.println("report: " + body);
            out = "{}".getBytes();
        } else {
            File file = HOME.resolve("www" + path).normalize().toFile();
            if (file.toPath().startsWith(HOME.resolve("www")) && file.isFile()) {
                out = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                out = "not found".getBytes();
            }
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
