/*
 * Stand-in for the festival's server, which can't be had here: its events API (.../api/getevents.php) and its
 * uploads folder (.../uploads/NAME), under any base path, on 127.0.0.1.
 * The API answers {"events":[...]} with the events of the data file that it is given (a JSON array of event
 * objects, each with its "markers"); uploads answers the named file from the folder that it is given.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class FestivalServer {

    private final HttpServer server;

    public FestivalServer(Path events, Path uploads) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int at = path.indexOf("/uploads/");
            Path file = at < 0 ? null : uploads.resolve(path.substring(at + "/uploads/".length()));
            if (path.endsWith("/api/getevents.php")) {
                String body = "{\"events\":" + Files.readString(events) + "}";
                answer(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            } else if (file != null && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The base address of one of the server's folders, such as "admin", ending in "/". */
    public String base(String folder) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + folder + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
