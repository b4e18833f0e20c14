// Stand-in for the outside servers the app talks to (run with `java StandInServer.java KEYSTORE PASSWORD DATA_DIR`):
// the video search web API, the ads endpoint, the report endpoint and image hosting, as one HTTPS server on
// 127.0.0.1:18443. It searches the catalogue in DATA_DIR/catalogue.tsv, serves the ad entries of
// DATA_DIR/ads.json, prints each report it receives on standard output and serves a placeholder image.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Reads the catalogue, the ads file and the placeholder image once in main and serves them from
 * memory, so edits under DATA_DIR take effect only after a restart.
 */
public class StandInServer {
    static final int PORT = 18443;

    public static void main(String[] args) throws Exception {
        // Arguments are keystore path, password and data directory; with fewer than three, main
        // stops with ArrayIndexOutOfBoundsException before serving. The one password unlocks both
        // the PKCS12 store and its key.
        char[] password = args[1].toCharArray();
        Path dataDir = Path.of(args[2]);
        List<String[]> catalogue = new ArrayList<>();
        for (String line : Files.readAllLines(dataDir.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
            // Blank lines and lines starting with # are skipped; each other line is split on tabs
            // into id, title and thumbnail URL, which search reads as entry[0], entry[1] and
            // entry[2].
            if (!line.isBlank() && !line.startsWith("#")) {
                catalogue.add(line.split("\t"));
            }
        }
        byte[] ads = Files.readAllBytes(dataDir.resolve("ads.json"));
        byte[] image = placeholder();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make SSLContext use the platform defaults;
        // the key managers present the keystore's certificate.
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                // Each connection gets the context's default parameters narrowed to TLS 1.3 and
                // 1.2.
                SSLParameters parameters = ssl.getDefaultSSLParameters();
                parameters.setProtocols(new String[]{"TLSv1.3", "TLSv1.2"});
                params.setSSLParameters(parameters);
            }
        });
        // HttpServer routes a request to the context with the longest matching path prefix, so
        // every path under /img/ gets the same image.
        server.createContext("/youtube/v3/search", exchange -> search(exchange, catalogue));
        server.createContext("/ads", exchange -> send(exchange, 200, "application/json", ads));
        server.createContext("/report", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body is read as a URL-encoded form; for example, token=ivSearch prints report
            // {token=ivSearch}, with fields in the order they were sent.
            System.out.println("report " + parse(form));
            send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/img/", exchange -> send(exchange, 200, "image/png", image));
        // With no executor set, handlers run on the server's own thread, which keeps the process
        // alive after main returns.
        server.start();
        System.out.println("stand-in server listening on https://127.0.0.1:" + PORT);
    }

    /** Every catalogue entry whose title holds each word of q, case-insensitively, in the search API's shape. */
    static void search(HttpExchange exchange, List<String[]> catalogue) throws IOException {
        // A request without a query has a null raw query, which parse turns into an empty map, so
        // it gets the 400 reply.
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String key = query.get("key");
        if (key == null || key.isEmpty()) {
            send(exchange, 400, "application/json", ("{\n  \"error\": {\n    \"code\": 400,\n"
                    + "    \"message\": \"The request is missing a valid API key.\"\n  }\n}\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        // An entry matches only if its lowercased title contains every word; for q = 小幸運 live the
        // words are 小幸運 and live, and the title 小幸運 Live 現場版 lowercases to one holding both.
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        boolean snippet = query.getOrDefault("part", "").contains("snippet");
        List<String> items = new ArrayList<>();
        for (String[] entry : catalogue) {
            String title = entry[1].toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= title.contains(word);
            }
            // Once max items are collected, later matches are dropped, and totalResults counts the
            // items returned, not all matches: with 7 matches and max 5 it reports 5.
            if (all && items.size() < max) {
                String item = "    {\n      \"id\": {\n        \"videoId\": \"" + entry[0] + "\"\n      }";
                if (snippet) {
                    // Title and URL go into the JSON unescaped, so catalogue fields must not
                    // contain double quotes or backslashes.
                    item += ",\n      \"snippet\": {\n        \"title\": \"" + entry[1] + "\",\n"
                            + "        \"thumbnails\": {\n          \"default\": {\n            \"url\": \"" + entry[2]
                            + "\"\n          }\n        }\n      }";
                }
                items.add(item + "\n    }");
            }
        }
        String body = "{\n  \"items\": [\n" + String.join(",\n", items) + "\n  ],\n  \"pageInfo\": {\n"
                + "    \"totalResults\": " + items.size() + ",\n    \"resultsPerPage\": " + max + "\n  }\n}\n";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Splits on &, decodes names and values with URLDecoder (so + becomes a space); a pair without
     * = gets an empty value, and a repeated name keeps its last value: a=1&b&a=2 gives {a=2, b=}.
     * Null or empty input gives an empty map.
     */
    static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static byte[] placeholder() throws IOException {
        // A 120 by 90 image filled with one colour, encoded once as PNG and reused for every /img/
        // request.
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xFF, 0xA0, 0x00));
        graphics.fillRect(0, 0, 120, 90);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The byte count fixes Content-Length; an empty body gives 0, which HttpExchange treats as
        // chunked, and closing the stream ends the response either way.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
