// Stand-ins for the servers the app calls, on 127.0.0.1 (the code's host names reach them through
// stubs/hosts): the hall server on port 11000 over HTTPS (the /hallserver/GameApi/v1 calls and the
// STS token; stubs/stand-in-tls.p12 holds its certificate, which the test JVM trusts),
// object storage and the netplay room list (api.example) on port 80, and the OCR service on port
// 8866 (the system property arcade.ocr.url points the app at it). Each prints what it receives (the
// hall server also the app's default headers packageName, system and Authorization). A
// reply queued for a path answers the next request to it; status 0 drops the connection unanswered.
package com.jj.arcade.stubs.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request on any of the three servers is logged and printed; its answer is the next reply
 * queued under a matching path prefix, or else a built-in answer chosen by server and path.
 * Storage keeps PUT bodies by path and room ports by room id. The hall server hands out a one-use
 * token from /cryptographicVerification, which a later /goldProductionModule/ path must end with;
 * that request's identify field is then RSA-decrypted and answered with payNumber / 10. All of
 * this state is static and shared across tests until reset clears it.
 */
public final class StandInServers {
    /** One request a stand-in received. */
    public static final class Request {
        public final String server, method, host, path;
        /** The first value of each header, by name in any case. */
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final byte[] body;
        public String decrypted;

        Request(String server, HttpExchange exchange, byte[] body) {
            this.server = server;
            this.method = exchange.getRequestMethod();
            this.host = exchange.getRequestHeaders().getFirst("Host");
            this.path = exchange.getRequestURI().toString();
            exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            String text = body.length > 300 ? body.length + " bytes" : bodyText();
            StringJoiner defaultHeaders = new StringJoiner(", ", " {", "}");
            for (String name : new String[]{"packageName", "system", "Authorization"}) {
                defaultHeaders.add(name + "=" + headers.get(name));
            }
            return "[" + server + "] " + method + " " + host + path + ("hall".equals(server) ? defaultHeaders : "") + " " + text
                    + (decrypted == null ? "" : " decrypted: " + decrypted);
        }
    }

    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final Map<String, Queue<String[]>> replies = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private static final Map<String, String> roomPorts = new ConcurrentHashMap<>();
    private static final List<String> verifications = new CopyOnWriteArrayList<>();
    private static boolean started;

    private StandInServers() {
    }

    /** Starts the servers once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        System.setProperty("arcade.ocr.url", "http://127.0.0.1:8866/predict/ocr_system");
        serve(11000, "hall", tls());
        serve(80, "storage", null);
        serve(8866, "ocr", null);
        started = true;
    }

    /** Queues the next reply to a request whose path starts with pathPrefix. */
    public static void reply(String pathPrefix, int status, String body) {
        replies.computeIfAbsent(pathPrefix, p -> new ArrayDeque<>()).add(new String[]{String.valueOf(status), body});
    }

    public static List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The object stored at a storage path such as /2/7/1700000000000.zip, or null. */
    public static byte[] object(String path) {
        return objects.get(path);
    }

    public static void reset() {
        requests.clear();
        replies.clear();
        objects.clear();
        roomPorts.clear();
        verifications.clear();
    }

    /**
     * The hall server's key and self-signed certificate for its host names, made once with the
     * JDK's keytool (stubs/stand-in-tls.p12, password stand-in). The test JVM trusts that keystore
     * (javax.net.ssl.trustStore in the pom), so the app's HTTPS clients accept the stand-in.
     */
    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("stubs/stand-in-tls.p12"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, "stand-in".toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, "stand-in".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void serve(int port, String name, SSLContext tls) throws IOException {
        HttpServer server;
        if (tls == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        } else {
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            server = https;
        }
        server.createContext("/", exchange -> {
            try {
                Request request = new Request(name, exchange, exchange.getRequestBody().readAllBytes());
                requests.add(request);
                String[] reply = queuedReply(request.path);
                if (reply == null) {
                    reply = answer(request);
                }
                System.out.println(request);
                if (!"0".equals(reply[0])) {
                    byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().add("Content-Type", "application/json");
                    if ("PUT".equals(request.method)) {
                        exchange.getResponseHeaders().add("ETag", "\"" + md5(request.body) + "\"");
                        exchange.getResponseHeaders().add("x-oss-request-id", UUID.randomUUID().toString());
                    }
                    exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length == 0 ? -1 : bytes.length);
                    exchange.getResponseBody().write(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static String[] queuedReply(String path) {
        for (Map.Entry<String, Queue<String[]>> entry : replies.entrySet()) {
            if (path.startsWith(entry.getKey()) && !entry.getValue().isEmpty()) {
                return entry.getValue().poll();
            }
        }
        return null;
    }

    private static String[] answer(Request request) throws Exception {
        String path = URI.create(request.path).getPath();
        if ("storage".equals(request.server)) {
            if (path.equals("/api/userhostroom")) {
                Map<String, String> query = query(request.path);
                roomPorts.put(query.get("roomid"), query.get("ipport"));
                return ok(new JSONObject().put("code", true));
            }
            if (path.equals("/api/userhostroomlist")) {
                String port = roomPorts.get(query(request.path).get("roomid"));
                return port == null ? new String[]{"404", "{}"}
                        : ok(new JSONObject().put("data", new JSONObject().put("ipport", port)));
            }
            if ("PUT".equals(request.method)) {
                objects.put(path, request.body);
                return new String[]{"200", ""};
            }
            byte[] object = objects.get(path);
            return object == null ? new String[]{"404", ""} : new String[]{"200", new String(object, StandardCharsets.ISO_8859_1)};
        }
        if ("ocr".equals(request.server)) {
            // It cannot read images: it answers with no text unless a reply was queued.
            return ok(new JSONObject().put("results", new JSONArray().put(new JSONArray())));
        }
        if (path.endsWith("/getStsToken")) {
            return new String[]{"200", new JSONObject().put("accessKeyId", "STS.standin")
                    .put("accessKeySecret", "standin-secret").put("securityToken", UUID.randomUUID().toString())
                    .put("expiration", java.time.Instant.now().plusSeconds(3600).toString().replaceAll("\\.\\d+", "")).toString()};
        }
        if (path.endsWith("/cryptographicVerification")) {
            String verification = UUID.randomUUID().toString().replace("-", "");
            verifications.add(verification);
            return entity(verification);
        }
        if (path.contains("/goldProductionModule/")) {
            String verification = path.substring(path.lastIndexOf('/') + 1);
            if (!verifications.remove(verification)) {
                return new String[]{"200", new JSONObject().put("code", false).put("msg", "验证失败").put("action", 401).toString()};
            }
            request.decrypted = decrypt(new JSONObject(request.bodyText()).getString("identify"));
            return entity(new JSONObject(request.decrypted).getInt("payNumber") / 10);
        }
        if (path.endsWith("/goldFinger")) {
            return entity(new JSONObject().put("goldFinger", new JSONArray()));
        }
        if (path.endsWith("/selectMallList")) {
            JSONArray items = new JSONArray();
            String[] names = {"月卡", "季卡", "年卡"};
            for (int i = 0; i < names.length; i++) {
                items.put(new JSONObject().put("mallId", i + 1).put("name", names[i]).put("images", "")
                        .put("prices", 30 * (i + 1)).put("isCheck", false));
            }
            return entity(items);
        }
        return new String[]{"404", "{}"};
    }

    private static String[] entity(Object data) throws Exception {
        return ok(new JSONObject().put("code", true).put("msg", "成功").put("action", 200).put("data", data));
    }

    private static String[] ok(JSONObject body) {
        return new String[]{"200", body.toString()};
    }

    private static Map<String, String> query(String uri) {
        Map<String, String> query = new ConcurrentHashMap<>();
        String raw = URI.create(uri).getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        return query;
    }

    /** Decrypts block by block with the private half of the test key pair (stubs/). */
    public static String decrypt(String base64) throws Exception {
        byte[] key = Base64.getMimeDecoder().decode(Files.readAllBytes(Paths.get("stubs/rsa-test-private-key.txt")));
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = Base64.getDecoder().decode(base64);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int start = 0; start < data.length; start += 256) {
            out.write(cipher.doFinal(data, start, 256));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] body) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
