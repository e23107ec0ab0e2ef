// Stand-in for the vendor's push server (DeviceFWUpdate.pushServerUrl) on a loopback address: it takes the app's
// form POSTs to push/api/appUserRegister (a new user gets the next id) and push/api/appUserUpdate (an id it knows),
// and keeps what each user sent last.
package com.garretro.roadgid.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushServer {
    /** Registered users by id, each with the form fields last sent for it. */
    public final Map<String, Map<String, String>> users = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    private final HttpServer server;

    public PushServer(String host, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/push/api/appUserRegister", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = form(exchange);
                JSONObject data = new JSONObject();
                synchronized (users) {
                    int id = users.size() + 1;
                    users.put(String.valueOf(id), fields);
                    data.put("id", id);
                }
                data.put("pushToken", fields.get("pushToken"));
                JSONObject reply = new JSONObject();
                reply.put("retCode", 0);
                reply.put("data", data);
                reply(exchange, reply);
            }
        });
        server.createContext("/push/api/appUserUpdate", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> fields = form(exchange);
                JSONObject reply = new JSONObject();
                synchronized (users) {
                    boolean known = users.containsKey(fields.get("id"));
                    if (known) {
                        users.put(fields.get("id"), fields);
                    }
                    reply.put("retCode", known ? 0 : 1);
                }
                reply(exchange, reply);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, JSONObject reply) throws IOException {
        byte[] bytes = reply.toJSONString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
