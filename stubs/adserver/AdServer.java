// Stand-in for the ad server of the exit screen and the house ads, which can't be had: serves the
// files of a folder over HTTP on this machine. In a .json file, ${base} becomes the server's own
// address, so the image links point back at it. Start: see README ("The stand-ins").
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdServer {

    /** Serves folder on 127.0.0.1:port until stopped. */
    public static HttpServer start(int port, final File folder) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String base = "http://127.0.0.1:" + port + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
                if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String name = file.getName();
                if (name.endsWith(".json")) {
                    body = new String(body, StandardCharsets.UTF_8).replace("${base}", base).getBytes(StandardCharsets.UTF_8);
                }
                exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                        : name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    /** Arguments: port (8089) and folder (stubs/adserver/data). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File folder = new File(args.length > 1 ? args[1] : "stubs/adserver/data");
        start(port, folder);
        System.out.println("Ad server on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }
}
