// Stands in for the app's own servers (config, pay, Oppo sign-in and log upload). It answers on the
// address the JVM's hosts file gives their names (pom: jdk.net.hosts.file), plain HTTP on 80 and
// HTTPS on 443 with the certificate the build makes (pom: appserver.keystore, trust store).
// Pay is a billing service: every order it makes stays unpaid until a test calls markPaid(bid).
// Xiaomi and Honor orders for a goods_setid that is not a positive id are refused (rc 1, msg).
package com.dorronex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer implements HttpHandler {
    /** Host names the app calls (with and without the debug "test" prefix). */
    static final String[] HOSTS = {"config.app.example", "testconfig.app.example", "pay.app.example",
            "testpay.app.example", "user.app.example", "testuser.app.example", "uploadlog.example"};
    static final String PASSWORD = "changeit";
    // The merchant's WeChat settings (placeholders, as the manifest's WEIXIN_APPID).
    static final String WX_APPID = "wx0000000000000000", WX_PARTNER = "1900000000", WX_KEY = "MERCHANT_KEY";

    /** The config's screen orientation: 1 landscape, 0 portrait. */
    public static volatile int landscape = 1;

    /** Every request: host, path, body. */
    static final List<String[]> requests = new CopyOnWriteArrayList<>();
    /** Orders by bid: the fields they were made with. */
    static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    static final Set<String> paid = ConcurrentHashMap.newKeySet();
    static final AtomicInteger seq = new AtomicInteger();
    static volatile String lastBid;
    private static final List<HttpServer> servers = new ArrayList<>();

    /** Starts the server once; later calls return at once. */
    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        try {
            Set<InetAddress> addrs = new LinkedHashSet<>();
            for (String h : HOSTS) addrs.add(InetAddress.getByName(h));
            SSLContext ssl = SSLContext.getInstance("TLS");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("appserver.keystore"))) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);
            AppServer handler = new AppServer();
            for (InetAddress a : addrs) {
                HttpServer http = HttpServer.create(new InetSocketAddress(a, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(a, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                for (HttpServer s : new HttpServer[]{http, https}) {
                    s.createContext("/", handler);
                    s.setExecutor(Executors.newCachedThreadPool());
                    s.start();
                    servers.add(s);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("AppServer cannot start", e);
        }
    }

    /** Stops answering, as when the network is down; start() brings it back with what it kept. */
    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
    }

    /** Bodies received on path, oldest first. */
    public static List<String> received(String path) {
        List<String> out = new ArrayList<>();
        for (String[] r : requests) if (r[1].equals(path)) out.add(r[2]);
        return out;
    }

    /** The id of the last order made. */
    public static String lastBid() {
        return lastBid;
    }

    /** The payer has paid order bid (a test's call: nothing else marks an order paid). */
    public static void markPaid(String bid) {
        paid.add(bid);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        requests.add(new String[]{ex.getRequestHeaders().getFirst("Host"), path, body});
        String reply;
        try {
            reply = answer(path, form(body));
        } catch (Exception e) {
            reply = null;
        }
        byte[] out = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String answer(String path, Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject().put("rc", 0).put("tm", System.currentTimeMillis() / 1000);
        switch (path) {
            case "/config/getverconfig":
                return r.put("info", new JSONObject().put("landscape", landscape)).toString();
            case "/session/login/oppo": {
                String code = p.get("code");
                if (code == null || code.isEmpty()) return r.put("rc", 1).put("msg", "no code").toString();
                return r.put("oppoId", digest("SHA-256", "oppo:" + code).substring(0, 16)).toString();
            }
            case "/pay/weixin/prepare": {
                String bid = order("wx", p);
                TreeMap<String, String> d = new TreeMap<>();
                d.put("appid", WX_APPID);
                d.put("partnerid", WX_PARTNER);
                d.put("prepayid", "wx" + digest("MD5", bid).substring(0, 28));
                d.put("package", "Sign=WXPay");
                d.put("noncestr", digest("MD5", bid + System.nanoTime()).substring(0, 16));
                d.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                StringBuilder s = new StringBuilder();
                for (Map.Entry<String, String> e : d.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
                d.put("sign", digest("MD5", s + "key=" + WX_KEY).toUpperCase());
                return r.put("bid", bid).put("data", new JSONObject(d)).toString();
            }
            case "/pay/weixin/qrprepare": {
                String bid = order("wq", p);
                return r.put("bid", bid).put("code_url", "weixin://wxpay/bizpayurl?pr=" + digest("MD5", bid).substring(0, 7)).toString();
            }
            case "/pay/xiaomi/prepare":
            case "/v2/pinyin/honor/prepare": {
                if (!p.getOrDefault("goods_setid", "").matches("[1-9][0-9]*")) return r.put("rc", 1).put("msg", "no such goods").toString();
                String bid = order(path.contains("xiaomi") ? "xm" : "hr", p);
                return r.put("data", new JSONObject().put("requestId", bid).put("productName", p.get("goods_name"))
                        .put("productDesc", p.get("goods_name")).put("productCode", p.get("goods_setid"))
                        .put("amount", Integer.parseInt(p.getOrDefault("buy_price", "0")))).toString();
            }
            case "/v2/pinyin/oppo/v2/prepare": {
                String bid = order("op", p);
                return r.put("data", new JSONObject().put("bid", bid).put("prePayToken", digest("MD5", "token:" + bid))).toString();
            }
            case "/pay/weixin/status":
            case "/pay/xiaomi/status":
            case "/pay/oppo/status":
            case "/v2/pinyin/oppo/v2/status":
            case "/v2/pinyin/honor/status": {
                String bid = p.get("bid");
                if (bid == null || !orders.containsKey(bid)) return r.put("rc", 1).put("msg", "no such order").toString();
                boolean done = paid.contains(bid);
                return r.put("status", done ? 1 : 0).put("msg", done ? "paid" : "unpaid").toString();
            }
            case "/xblpinyin.php":
                return r.toString();
            default:
                return null;
        }
    }

    /** Makes an order with a new id and keeps what it was made with. */
    static String order(String kind, Map<String, String> p) {
        String bid = kind + (System.currentTimeMillis() / 1000) + String.format("%04d", seq.incrementAndGet());
        orders.put(bid, p);
        lastBid = bid;
        return bid;
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        if (body.isEmpty() || body.startsWith("{")) return m;
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    static String digest(String alg, String s) {
        try {
            byte[] d = MessageDigest.getInstance(alg).digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + d.length * 2 + "x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
