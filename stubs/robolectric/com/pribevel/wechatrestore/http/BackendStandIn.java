package com.pribevel.wechatrestore.http;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 serving every HttpManager path
 * under the base address. It answers unpaid: pay creates an unpaid order, and only a test's own
 * call to markPaid makes order_status and vipinfo report a purchase, and recoverhistory list it,
 * newest first. start() sets the system property recover.server.url that HttpManager reads.
 */
public class BackendStandIn {
    public static final String BASE_PATH = "/recover/weixin";
    private static final int UNPAID = 0;
    private static final int PAID = 2;

    private static HttpServer server;
    private static int port;
    private static final Map<String, Integer> orderTypes = new HashMap<>();
    private static final Map<String, Integer> orderStates = new HashMap<>();
    private static final Map<String, String> orderContacts = new HashMap<>();
    private static final List<Map<String, Object>> history = new ArrayList<>();
    private static final List<Integer> bought = new ArrayList<>();
    private static int orderCount;

    /**
     * Starts the server (again on the same port after stop()) with no orders and no purchase.
     */
    public static synchronized String start() throws IOException {
        orderTypes.clear();
        orderStates.clear();
        orderContacts.clear();
        history.clear();
        bought.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            port = server.getAddress().getPort();
            server.createContext(BASE_PATH + "/api/", BackendStandIn::handle);
            server.start();
        }
        String url = "http://127.0.0.1:" + port + BASE_PATH;
        System.setProperty("recover.server.url", url);
        return url;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /**
     * The test's own payment of an order; an order number never issued changes nothing.
     */
    public static synchronized void markPaid(String payorderno) {
        Integer type = orderTypes.get(payorderno);
        if (type == null) return;
        orderStates.put(payorderno, PAID);
        bought.add(type);
        history.add(0, map("time", System.currentTimeMillis(), "contactPhone", orderContacts.get(payorderno),
                "recoverDesc", ProductTypeEnum.valueOfNo(type).getTypeDesc()));
    }

    public static synchronized String lastOrderNo() {
        return orderCount == 0 ? null : "XO" + orderCount;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String body = read(exchange.getRequestBody());
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        Object data;
        synchronized (BackendStandIn.class) {
            data = answer(path, form);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("code", data == null ? "404" : "0");
        response.put("message", data == null ? "no such path" : "ok");
        if (data != null && !(data instanceof Boolean)) response.put("data", data);
        byte[] bytes = new Gson().toJson(response).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/api/login":
                return map("token", "tk" + form.get("username"), "kefuqq", "800012345");
            case "/api/register":
            case "/api/feedback":
                return Boolean.TRUE;
            case "/api/viplist/v2":
                return products(ProductTypeEnum.TYPE_VIP.getTypeno());
            case "/api/zixuninfo":
                return products(ProductTypeEnum.TYPE_ZIXUN.getTypeno()).get(0);
            case "/api/productlist/v2":
                return products(Integer.parseInt(form.get("producttypeno")));
            case "/api/pay": {
                String orderno = "XO" + (++orderCount);
                orderTypes.put(orderno, Integer.parseInt(form.get("productsku").split("-")[0]));
                orderStates.put(orderno, UNPAID);
                orderContacts.put(orderno, form.get("contactphone"));
                return map("payorderno", orderno, "payorder", "app_id=0&biz_content=" + orderno);
            }
            case "/api/order_status":
                return map("paystate", orderStates.getOrDefault(form.get("payorderno"), UNPAID));
            case "/api/vipinfo":
                return map("producttypenos", new ArrayList<>(bought));
            case "/api/recoverhistory":
                return new ArrayList<>(history);
            default:
                return null;
        }
    }

    private static List<Map<String, Object>> products(int producttypeno) {
        String desc = ProductTypeEnum.valueOfNo(producttypeno).getTypeDesc();
        return Arrays.asList(
                map("name", desc + "（一个月）", "productSku", producttypeno + "-1", "currentprice", 19.9f),
                map("name", desc + "（永久）", "productSku", producttypeno + "-2", "currentprice", 49.9f));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
