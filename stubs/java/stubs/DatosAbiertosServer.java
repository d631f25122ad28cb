/*
 * Stand-in for the city's open-data server, which can't be reached here. It is not the real
 * server: a small HTTP server on this machine that the app reaches through the JVM's
 * http.proxyHost/http.proxyPort, so the app's URLs stay as they are. It serves the records it is
 * given for each feed (the feed is the file name in the URL's path, without ".json"), and does the
 * feed's work: with a "query" filter it keeps the records whose ayto:paradaId and, when asked,
 * ayto:etiqLinea match, stamps ayto:fechActual with the current UTC time unless a record carries
 * its own, and counts what it serves in summary.items. An unknown feed answers 404.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatosAbiertosServer implements HttpHandler {

    private final Map<String, JSONArray> feeds = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Starts on a free loopback port and points the JVM's HTTP proxy setting at it. */
    public DatosAbiertosServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        System.setProperty("http.proxyHost", server.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** The records of one feed, replacing those it had. */
    public void put(String feed, JSONArray records) {
        feeds.put(feed, records);
    }

    /** Every FEED.json in the folder, each a JSON array of records. */
    public void load(File folder) throws IOException, JSONException {
        for (File file : folder.listFiles()) {
            String feed = file.getName().replaceAll("\\.json$", "");
            put(feed, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        }
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONArray records = feeds.get(path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.json$", ""));
        byte[] body = new byte[0];
        int status = 404;
        if (records != null) {
            try {
                body = respond(records, parameter(exchange.getRequestURI().getRawQuery(), "query")).getBytes(StandardCharsets.UTF_8);
                status = 200;
            } catch (JSONException e) {
                status = 500;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String respond(JSONArray records, String query) throws JSONException {
        JSONArray resources = new JSONArray();
        String parada = query == null ? null : find(query, "paradaId");
        String linea = query == null ? null : find(query, "etiqLinea");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = new JSONObject(records.getJSONObject(i).toString());
            if (query != null) {
                if (!record.optString("ayto:paradaId").equals(parada)
                        || (linea != null && !record.optString("ayto:etiqLinea").equals(linea))) {
                    continue;
                }
                if (!record.has("ayto:fechActual")) {
                    record.put("ayto:fechActual", formatter.format(new Date()));
                }
            }
            resources.put(record);
        }
        JSONObject summary = new JSONObject().put("items", resources.length()).put("pages", 1);
        return new JSONObject().put("summary", summary).put("resources", resources).toString();
    }

    /** The value of "ayto\:FIELD:value" in a query such as "(ayto\:paradaId:5 AND ayto\:etiqLinea:1)". */
    private static String find(String query, String field) {
        Matcher m = Pattern.compile("ayto\\\\?:" + field + ":([^\\s)]+)").matcher(query);
        return m.find() ? m.group(1) : null;
    }

    private static String parameter(String rawQuery, String name) throws IOException {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }
}
