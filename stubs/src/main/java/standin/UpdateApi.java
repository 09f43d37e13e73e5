package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's update API, on a loopback port of this machine. Under any path prefix
 * it answers
 * GET .../plugin-version/NAME with {"current_version","download_url","changes"} for a plug-in it
 * serves, 404 otherwise, and
 * POST .../webhook/register by recording "plugin_name" and "webhook_url": {"success":true}, or
 * {"success":false} when one is missing.
 * Start: java -cp bukkit-standin-1.0.jar standin.UpdateApi PORT [NAME VERSION DOWNLOAD_URL CHANGES]...
 */
public class UpdateApi {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Map<String, Map<String, String>> versions = new ConcurrentHashMap<>();
    private final List<String> registrations = new CopyOnWriteArrayList<>();

    public UpdateApi(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 0 || (args.length - 1) % 4 != 0) {
            System.err.println("usage: standin.UpdateApi PORT [NAME VERSION DOWNLOAD_URL CHANGES]...");
            System.exit(2);
        }
        UpdateApi api = new UpdateApi(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i += 4) {
            api.serve(args[i], args[i + 1], args[i + 2], args[i + 3]);
        }
        System.out.println("Update API stand-in on http://127.0.0.1:" + api.getPort() + "/api");
    }

    public void serve(String name, String version, String downloadUrl, String changes) {
        Map<String, String> info = new LinkedHashMap<>();
        info.put("current_version", version);
        info.put("download_url", downloadUrl);
        info.put("changes", changes);
        versions.put(name, info);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "NAME WEBHOOK_URL" for each registration received. */
    public List<String> getRegistrations() {
        return registrations;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 404;
        Object reply = Map.of("error", "not found");
        if (method.equals("GET") && path.contains("/plugin-version/")) {
            Map<String, String> info = versions.get(path.substring(path.lastIndexOf('/') + 1));
            if (info != null) {
                status = 200;
                reply = info;
            }
        } else if (method.equals("POST") && path.endsWith("/webhook/register")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject request = new JsonObject();
            try {
                JsonElement parsed = JsonParser.parseString(body);
                if (parsed.isJsonObject()) {
                    request = parsed.getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // Not JSON: answered as a request with no fields.
            }
            boolean complete = request.has("plugin_name") && request.has("webhook_url");
            if (complete) {
                String registration = request.get("plugin_name").getAsString() + " " + request.get("webhook_url").getAsString();
                registrations.add(registration);
                System.out.println("Webhook registered: " + registration);
            }
            status = 200;
            reply = Map.of("success", complete);
        }
        byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(bytes);
        }
    }
}
