// Stand-in for the two shop servers the app calls by name, which cannot be had here:
//   https://www.shop.example/       POST process/member/ajax.fcm.php (push token registration, form fields)
//   https://api.shop.example/api/   POST calling_data/user_info      (caller lookup, JSON body)
// One HTTPS server on 127.0.0.1:443; the runs map both names to this machine with a hosts file and trust
// its certificate through a trust store (build/shop-cert.sh makes both). Callers are looked up in
// callers.json beside this file.
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
    private final HttpsServer server;
    private final JsonObject callers;
    /** Push tokens by cr_code, as ajax.fcm.php stored them. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public ShopServer(String keyStore, String callersFile, int port) throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get(callersFile), StandardCharsets.UTF_8)) {
            callers = new JsonParser().parse(reader).getAsJsonObject();
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
        server.createContext("/process/member/ajax.fcm.php", this::saveFcmToken);
        server.createContext("/api/calling_data/user_info", this::userInfo);
    }

    /** TLS with the key pair in a PKCS12 key store (password changeit). */
    public static SSLContext sslContext(String keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** The stand-in with the files the build makes (target/) and the data beside this file, on port 443. */
    public static ShopServer standard() throws Exception {
        return new ShopServer("target/shop.p12", "stubs/shopserver/callers.json", 443);
    }

    public ShopServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void saveFcmToken(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        String token = form.get("token");
        if (!"POST".equals(exchange.getRequestMethod()) || token == null || token.isEmpty()) {
            reply(exchange, 400, result("fail", "token missing"));
        } else if (!"fcm_app".equals(form.get("act"))) {
            reply(exchange, 200, result("fail", "unknown act"));
        } else {
            tokens.put(form.getOrDefault("cr_code", ""), token);
            System.out.println("ShopServer: token " + token + " stored for cr_code '" + form.get("cr_code") + "'");
            reply(exchange, 200, result("success", "saved"));
        }
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        JsonElement phone = null;
        try {
            phone = new JsonParser().parse(body(exchange)).getAsJsonObject().get("callee_phone");
        } catch (RuntimeException e) {
            // not a JSON object: answered as an unknown number
        }
        JsonElement entry = phone == null || phone.isJsonNull() ? null : callers.get(phone.getAsString());
        if (entry == null) {
            reply(exchange, 200, result("404", "no caller for this number"));
            return;
        }
        JsonObject answer = entry.getAsJsonObject().deepCopy();
        answer.addProperty("response", "200");
        answer.addProperty("msg", "ok");
        reply(exchange, 200, answer);
    }

    private static JsonObject result(String response, String msg) {
        JsonObject object = new JsonObject();
        object.addProperty("response", response);
        object.addProperty("msg", msg);
        return object;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
