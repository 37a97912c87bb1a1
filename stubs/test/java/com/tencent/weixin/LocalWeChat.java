/* Stand-in for the WeChat device API server (api.weixin.qq.com) that UploadMacToWXReceiver calls: access tokens,
 * device ids (getqrcode) and device authorization, served over HTTP on 127.0.0.1 at the address the app's setting
 * wx_api_url names. */
package com.tencent.weixin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LocalWeChat {
    private static ServerSocket server;
    private static final Set<String> tokens = new HashSet<String>();
    /** device id -> product id */
    private static final Map<String, String> deviceIds = new HashMap<String, String>();
    /** authorized mac -> device id */
    private static final Map<String, String> authorized = new HashMap<String, String>();

    /** Starts the server (once) at url, e.g. "http://127.0.0.1:18731". */
    public static synchronized void start(String url) throws IOException {
        if (server == null) {
            int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            serve(server.accept());
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "LocalWeChat");
            t.setDaemon(true);
            t.start();
        }
    }

    /** The device id the mac was authorized under, null when it was not. */
    public static synchronized String authorizedDevice(String mac) {
        return authorized.get(mac);
    }

    private static void serve(Socket socket) throws IOException {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            String[] request = in.readLine().split(" ");
            int length = 0;
            String line;
            while ((line = in.readLine()) != null && line.length() > 0) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            char[] body = new char[length];
            for (int n = 0; n < length; ) {
                int r = in.read(body, n, length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            String reply = answer(request[0], request[1], new String(body));
            byte[] out = reply.getBytes("UTF-8");
            OutputStream os = socket.getOutputStream();
            os.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            os.write(out);
            os.flush();
        } finally {
            socket.close();
        }
    }

    private static synchronized String answer(String method, String target, String body) throws IOException {
        String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
        Map<String, String> query = new HashMap<String, String>();
        if (target.contains("?")) {
            for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        if ("/cgi-bin/token".equals(path)) {
            // Only grant_type and appid are checked; the secret parameter is ignored in this stub,
            // while WeChat's token endpoint also requires a secret that matches the appid.
            if (!"client_credential".equals(query.get("grant_type")) || query.get("appid") == null) {
                return error(40002, "invalid grant_type");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            // Every token issued here stays valid for as long as the process runs, despite the
            // 7200-second expires_in it reports; on WeChat a token expires after that time, and
            // fetching a new one makes older ones stale.
            tokens.add(token);
            return "{\"access_token\":\"" + token + "\",\"expires_in\":7200}";
        }
        if (!tokens.contains(query.get("access_token"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if ("/device/getqrcode".equals(path) && "GET".equals(method)) {
            String product = query.get("product_id");
            if (product == null) {
                return error(44002, "empty post data");
            }
            String id = "gh_" + product + "_" + (deviceIds.size() + 1);
            deviceIds.put(id, product);
            return "{\"base_resp\":{\"errcode\":0,\"errmsg\":\"ok\"},\"deviceid\":\"" + id + "\",\"qrticket\":\"http://we.qq.com/d/" + id + "\"}";
        }
        if ("/device/authorize_device".equals(path) && "POST".equals(method)) {
            try {
                JSONObject data = new JSONObject(body);
                JSONArray devices = data.getJSONArray("device_list");
                StringBuilder resp = new StringBuilder("{\"resp\":[");
                for (int i = 0; i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    String id = d.getString("id");
                    String mac = d.getString("mac");
                    if (i > 0) {
                        resp.append(',');
                    }
                    resp.append("{\"base_info\":{\"device_type\":\"").append(deviceIds.get(id)).append("\",\"device_id\":\"").append(id).append("\"},");
                    if (!deviceIds.containsKey(id)) {
                        resp.append("\"errcode\":100002,\"errmsg\":\"device id not exist\"}");
                    } else if (!mac.matches("[0-9A-Fa-f]{12}")) {
                        resp.append("\"errcode\":100004,\"errmsg\":\"invalid mac\"}");
                    } else {
                        authorized.put(mac, id);
                        resp.append("\"errcode\":0,\"errmsg\":\"ok\"}");
                    }
                }
                return resp.append("]}").toString();
            } catch (JSONException e) {
                return error(47001, "data format error");
            }
        }
        return error(48001, "api unauthorized");
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }
}
