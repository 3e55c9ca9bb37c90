/*
 * Stand-in for the app's server, which can't be reached here: serves get.php (the services it was
 * given, plus the "time" entry, in the encoding that Personnalise.read undoes) and aiderdv.php.
 * Run: java stubs/RdvApiServer.java <port> stubs/services.json
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.Base64;

public class RdvApiServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
    }

    /** Starts on 127.0.0.1 (port 0: a free one); services is a JSON array of {"id", "n"}. */
    public static HttpServer start(int port, String services) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rdvapi/get.php", exchange -> {
            String list = services.trim();
            String time = "{\"id\":\"time\",\"n\":\"" + LocalDateTime.now().withNano(0) + "\"}";
            list = list.substring(0, list.length() - 1) + (list.matches("\\[\\s*]") ? "" : ",") + time + "]";
            send(exchange, Base64.getEncoder().encodeToString(list.getBytes(StandardCharsets.UTF_8))
                    .replace('I', '/').replace('Q', '.').replace('M', ':').replace('Z', '#').replace('T', '!'));
        });
        server.createContext("/rdvapi/aiderdv.php", exchange -> send(exchange,
                "<html><body><h1>Aide</h1><p>Cochez les services dont vous voulez les alertes.</p></body></html>"));
        server.start();
        return server;
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
