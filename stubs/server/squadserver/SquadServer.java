/*
 * Stand-in for the squad server that the app asks for tournaments, teams, players and flags, which
 * can't be had here. It serves the app's one API from the data file beside it, on the port it is
 * given. The app's URLs name their own hosts, so the app reaches this server as its HTTP proxy
 * (http.proxyHost and http.proxyPort): a proxy is sent the whole URL, and this server answers by
 * path, whatever host the URL names.
 *
 * Start: java stubs/server/squadserver/SquadServer.java [port] [data file]
 */
package squadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

public class SquadServer {
    public static final String DEFAULT_DATA = "stubs/server/squadserver/squad.tsv";
    private static final String[] PLAYER_FIELDS = {"name", "squadNo", "position", "pob", "dob", "nationality", "photo", "height"};

    private final List<String[]> rows = new ArrayList<>();
    private final HttpServer server;

    public SquadServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = queryId(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/tournaments")) {
            sendJson(exchange, list("tournament", null, 1, "id", "name"));
        } else if (path.equals("/api/teams")) {
            sendJson(exchange, list("team", id, 2, "id", "name"));
        } else if (path.equals("/api/players")) {
            sendJson(exchange, list("player", id, 2, PLAYER_FIELDS));
        } else if (path.startsWith("/api/flag/") && path.length() > "/api/flag/".length()) {
            send(exchange, "image/png", flag(path.substring("/api/flag/".length())));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /**
     * A JSON array of the rows of one kind, those under the given parent id when it is not null,
     * each row's fields from index first on named by names.
     */
    private String list(String kind, String parent, int first, String... names) {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : rows) {
            if (!row[0].equals(kind) || (parent != null && !row[1].equals(parent))) {
                continue;
            }
            json.append(json.length() > 1 ? ",{" : "{");
            for (int i = 0; i < names.length; i++) {
                json.append(i > 0 ? "," : "").append(quote(names[i])).append(':').append(quote(row[first + i]));
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String queryId(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("id=")) {
                    return URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    /**
     * A 16x16 PNG of one solid colour, which the country's name decides.
     */
    private static byte[] flag(String country) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((country.hashCode() & 0xffff) / 65536f, 0.8f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        SquadServer server = new SquadServer(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("Squad server stand-in on 127.0.0.1:" + server.getPort());
    }
}
