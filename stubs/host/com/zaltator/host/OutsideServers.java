package com.zaltator.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the three outside HTTP services the app calls (protocol.md §5): the current-weather API, the
 * firmware upgrade table with its files, and the app update table with its APK. A local HTTP server on a free
 * loopback port that, while it runs, is the JVM's HTTP proxy (http.proxyHost, http.proxyPort), so the app's own
 * URLs reach it unchanged as proxy-form requests; close() stops it and restores the proxy settings.
 * Every answer is built from the folder it is given:
 * <pre>
 *   app/NAME       + app/NAME.properties        a row of the app update table  (path ending in android_upgrade.json)
 *   firmware/NAME  + firmware/NAME.properties   a row of the firmware table    (path ending in firmware_upgrade.json)
 *       NAME.properties (UTF-8): DeviceType, Build, Version, UpdateContent. FileName is NAME, UpdateDate the file's
 *       date, FileURL http://(asked host)/app|firmware/NAME, served with its Content-Length. Rows newest Build first.
 *   weather.properties   LAT,LON=ID ICON TEMP   weather[0].id, weather[0].icon, main.temp (Celsius) at that point;
 *       /data/2.5/weather?lat=..&amp;lon=.. answers with the point nearest to the asked one.
 * </pre>
 * Anything else gets 404.
 */
public final class OutsideServers implements HttpHandler, AutoCloseable {

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort"};

    private final File mDir;
    private final HttpServer mServer;
    private final String[] mSavedProxy = new String[PROXY_KEYS.length];
    private final Gson mGson = new Gson();

    private OutsideServers(File dir) throws IOException {
        mDir = dir;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
    }

    /** Serves the given folder and makes this server the JVM's HTTP proxy. */
    public static OutsideServers start(File dir) throws IOException {
        OutsideServers servers = new OutsideServers(dir);
        servers.mServer.start();
        String[] values = {InetAddress.getLoopbackAddress().getHostAddress(),
                String.valueOf(servers.mServer.getAddress().getPort())};
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            servers.mSavedProxy[i] = System.setProperty(PROXY_KEYS[i], values[i]);
        }
        return servers;
    }

    @Override
    public void close() {
        for (int i = 0; i < PROXY_KEYS.length; i++) {
            if (mSavedProxy[i] == null) {
                System.clearProperty(PROXY_KEYS[i]);
            } else {
                System.setProperty(PROXY_KEYS[i], mSavedProxy[i]);
            }
        }
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String[] parts = path.split("/");
            if (path.endsWith("android_upgrade.json")) {
                sendJson(exchange, table(host, "app"));
            } else if (path.endsWith("firmware_upgrade.json")) {
                sendJson(exchange, table(host, "firmware"));
            } else if (path.equals("/data/2.5/weather")) {
                weather(exchange, exchange.getRequestURI().getQuery());
            } else if (parts.length == 3 && (parts[1].equals("app") || parts[1].equals("firmware"))
                    && !parts[2].endsWith(".properties") && new File(mDir, path).isFile()) {
                File file = new File(mDir, path);
                exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private Map<String, Object> table(String host, String folder) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        File[] files = new File(mDir, folder).listFiles(
                (d, name) -> new File(d, name + ".properties").isFile());
        for (File file : files == null ? new File[0] : files) {
            Properties p = load(new File(file.getPath() + ".properties"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("DeviceType", p.getProperty("DeviceType", ""));
            row.put("Build", p.getProperty("Build", "0"));
            row.put("Version", p.getProperty("Version", ""));
            row.put("FileName", file.getName());
            row.put("FileURL", "http://" + host + "/" + folder + "/" + file.getName());
            row.put("UpdateDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(file.lastModified())));
            row.put("UpdateContent", p.getProperty("UpdateContent", ""));
            rows.add(row);
        }
        rows.sort(Comparator.comparing((Map<String, String> row) -> Integer.valueOf(row.get("Build"))).reversed());
        return Collections.singletonMap("UpgradeTable", rows);
    }

    private void weather(HttpExchange exchange, String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        double lat = Double.parseDouble(params.get("lat"));
        double lon = Double.parseDouble(params.get("lon"));
        Properties points = load(new File(mDir, "weather.properties"));
        String nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String point : points.stringPropertyNames()) {
            String[] c = point.split(",");
            double distance = Math.hypot(Double.parseDouble(c[0]) - lat, Double.parseDouble(c[1]) - lon);
            if (distance < nearestDistance) {
                nearest = point;
                nearestDistance = distance;
            }
        }
        if (nearest == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        String[] value = points.getProperty(nearest).trim().split("\\s+");
        Map<String, Object> weather = new LinkedHashMap<>();
        weather.put("id", Integer.valueOf(value[0]));
        weather.put("icon", value[1]);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("weather", Collections.singletonList(weather));
        json.put("main", Collections.singletonMap("temp", Double.valueOf(value[2])));
        sendJson(exchange, json);
    }

    private void sendJson(HttpExchange exchange, Object json) throws IOException {
        byte[] body = mGson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static Properties load(File file) throws IOException {
        Properties properties = new Properties();
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
        }
        return properties;
    }
}
