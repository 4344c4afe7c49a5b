/*
 * Stand-in for the station's servers, which can't be had here: the station info, promotions and
 * on-air APIs, the registration form, the promotion pages and the site. It serves the station in
 * stubs/station.json, keeps the registrations in memory and listens on 127.0.0.1:443 with the
 * certificate the build makes; the JVM's hosts file (stubs/hosts) sends the station's hosts here.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer {

    private static StationServer running;

    /** The station that GET station info answers; a caller may change it. */
    public JSONObject station;
    private final Set<String> registrations = new HashSet<>();
    private final HttpsServer server;

    /** Starts the server once per JVM and gives it the data file's station again. */
    public static synchronized StationServer start() throws Exception {
        if (running == null) {
            running = new StationServer();
        }
        running.station = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/station.json")), StandardCharsets.UTF_8));
        running.registrations.clear();
        return running;
    }

    /** Takes the servers down, as when they can't be reached; the next start() brings them up. */
    public static synchronized void stop() {
        running.server.stop(0);
        running = null;
    }

    private StationServer() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] segments = path.split("/");
        String host = exchange.getRequestHeaders().getFirst("Host");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/img/")) {
                type = "image/png";
                body = Files.readAllBytes(Paths.get("stubs/placeholder.png"));
            } else if (path.equals("/streaming/estacion/info/stereo100/un")) {
                body = bytes(station);
            } else if (path.equals("/streaming/promociones/lista/stereo100/un")) {
                body = bytes(new JSONObject().put("promociones", station.opt("promociones")));
            } else if (path.equals("/streaming/locutores/al_aire/stereo100")) {
                body = bytes(new JSONObject().put("alaire", station.get("alaire")));
            } else if (path.startsWith("/streaming/promociones/promocion/stereo100/")) {
                JSONObject promo = findPromo(segments[5]);
                status = promo == null ? 404 : 200;
                body = bytes(new JSONObject().put("promociones", new JSONArray().put(promo)));
            } else if (path.startsWith("/streaming/promociones/detalle/stereo100/")) {
                JSONObject promo = findPromo(segments[5]);
                status = promo == null ? 404 : 200;
                type = "text/html; charset=utf-8";
                body = page(promo == null ? "Promoción no encontrada" : promo.getString("sectionInfo_dc"),
                        "<a href=\"ui://contact\">Participar</a> <a href=\"mailto:?subject=promo\">Enviar por correo</a>");
            } else if (path.equals("/contact") && exchange.getRequestMethod().equals("POST")) {
                body = bytes(register(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else if ("www.fm-station.example".equals(host)) {
                type = "text/html; charset=utf-8";
                body = page("Stereo 100", "Página " + path);
            } else {
                status = 404;
                body = bytes(new JSONObject().put("error", "No encontrado"));
            }
        } catch (Exception e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject findPromo(String id) throws Exception {
        JSONArray promos = station.optJSONArray("promociones");
        for (int i = 0; promos != null && i < promos.length(); i++) {
            if (promos.getJSONObject(i).getString("sectionInfo_id").equals(id)) {
                return promos.getJSONObject(i);
            }
        }
        return null;
    }

    /** The form Contact posts: name, email, phone and comments are required; one registration per email and promotion. */
    private synchronized JSONObject register(Map<String, String> form) throws Exception {
        for (String field : new String[]{"name", "email", "phone", "comments"}) {
            if (form.getOrDefault(field, "").isEmpty()) {
                return new JSONObject().put("result", "400").put("error", "Falta el campo " + field);
            }
        }
        String registro = form.getOrDefault("registro", "0");
        if (!registro.equals("0") && !registrations.add(registro + " " + form.get("email"))) {
            return new JSONObject().put("result", "409").put("error", "Ya estás registrado en esta promoción");
        }
        String msg = registro.equals("0") ? "Gracias " + form.get("name") + ", recibimos tu mensaje"
                : "Gracias " + form.get("name") + ", quedaste registrado en " + form.get("titulo_promo");
        return new JSONObject().put("result", "200").put("msg", msg)
                .put("params", new JSONObject().put("registro", registro));
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] page(String title, String content) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + content + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
