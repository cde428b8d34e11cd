// Stand-in for the author's askauthor.php, which cannot be had here: an HTTP server on a loopback
// port that delivers each question by appending it to an outbox file.
// Start: java stubs/AskAuthorServer.java PORT OUTBOX
// The MIDlet keeps its own URL; point the emulator's JVM at this server as its HTTP proxy with
// -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so requests arrive in absolute form.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AskAuthorServer {

    public static void main(String[] args) throws IOException {
        String outbox = args[1];
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        // The context matches the path of an absolute target as well as of a plain one.
        server.createContext("/blackberry/ebook/askauthor.php", exchange -> {
            Map<String, String> params = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            String from = params.getOrDefault("from", "");
            String to = params.getOrDefault("to", "");
            String subject = params.getOrDefault("subject", "");
            String message = params.getOrDefault("message", "");
            if (from.isEmpty() || to.isEmpty() || message.isEmpty()) {
                reply(exchange, 400, "from, to and message are required");
                return;
            }
            synchronized (AskAuthorServer.class) {
                try (OutputStream out = new FileOutputStream(outbox, true)) {
                    out.write(("From: " + from + "\nTo: " + to + "\nSubject: " + subject + "\n\n"
                            + message + "\n\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            reply(exchange, 200, "Your question \"" + subject + "\" was sent to " + to + ".");
        });
        server.start();
        System.out.println("AskAuthorServer on 127.0.0.1:" + args[0] + ", outbox " + outbox);
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
