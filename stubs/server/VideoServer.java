// Stand-in for the app's video API server, which is not available here. It serves the catalogue in
// catalogue.tsv beside it on this machine, in the JSON that VideoResponse and VideoModel read, and
// the placeholder video and thumbnails that the items point at.
//
// Start from the project's root: java stubs/server/VideoServer.java [port] [folder]
// (port 8085 and folder stubs/server by default; 8085 is ApiClient's default).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class VideoServer {

    static final int PAGE_SIZE = 10;

    /** One line of the catalogue: collection, category, language, id, title. */
    static List<String[]> catalogue = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        for (String line : Files.readAllLines(folder.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                catalogue.add(line.split("\t"));
            }
        }
        byte[] video = Files.readAllBytes(folder.resolve("placeholder.mp4"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", VideoServer::videos);
        server.createContext("/media/", exchange -> send(exchange, 200, "video/mp4", video));
        server.createContext("/thumb/", VideoServer::thumbnail);
        server.start();
        System.out.println("Video server listening on http://localhost:" + port + "/ with "
                + catalogue.size() + " videos");
    }

    /** GET /api/{collection}?category=..&language=a,b&page=N */
    static void videos(HttpExchange exchange) throws IOException {
        String collection = exchange.getRequestURI().getPath().substring("/api/".length());
        if (catalogue.stream().noneMatch(video -> video[0].equals(collection))) {
            send(exchange, 404, "text/plain", "No such collection".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int page;
        try {
            page = Integer.parseInt(query.getOrDefault("page", ""));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            send(exchange, 200, "application/json", "{\"success\":\"false\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> languages = Arrays.asList(query.getOrDefault("language", "").split(","));
        List<String[]> matching = new ArrayList<>();
        for (String[] video : catalogue) {
            if (video[0].equals(collection) && video[1].equals(query.get("category"))
                    && languages.contains(video[2])) {
                matching.add(video);
            }
        }

        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("{\"success\":\"true\"");
        int from = (page - 1) * PAGE_SIZE;
        int to = Math.min(from + PAGE_SIZE, matching.size());
        if (to < matching.size()) {
            json.append(",\"nextPageToken\":\"").append(page + 1).append('"');
        }
        json.append(",\"items\":[");
        for (int i = from; i < to; i++) {
            String[] video = matching.get(i);
            json.append(i > from ? "," : "")
                    .append("{\"id\":").append(quote(video[3]))
                    .append(",\"title\":").append(quote(video[4]))
                    .append(",\"video_url\":").append(quote(host + "/media/" + video[3] + ".mp4"))
                    .append(",\"video_thumb\":").append(quote(host + "/thumb/" + video[3] + ".png"))
                    .append(",\"language\":").append(quote(video[2]))
                    .append('}');
        }
        json.append("]}");
        send(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** GET /thumb/{id}.png: a plain image in a colour of its own for each id. */
    static void thumbnail(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/thumb/".length());
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
