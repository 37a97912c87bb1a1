/* Stand-in for the cloud behind the SDK: an in-process server (static, in memory) holding accounts, verification codes,
 * profiles, the app's "mywatch" data service, rankings, push routing and the zc-blobstore, whose files it serves over
 * HTTP on 127.0.0.1. */
package com.bradalin.cloudservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACRankingValue;
import com.bradalin.service.ACUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalCloud {
    private static final String TAG = "LocalCloud";

    // error codes of the account service (the app maps them in ShowErrorToast)
    public static final int TIMEOUT = 3012;
    public static final int ACCOUNT_NOT_EXIST = 3501;
    public static final int ACCOUNT_EXIST = 3502;
    public static final int PASSWORD_ERROR = 3504;
    public static final int VERIFY_CODE_ERROR = 3505;
    public static final int VERIFY_CODE_EXPIRED = 3506;
    public static final int EMAIL_ILLEGAL = 3507;
    public static final int PHONE_ILLEGAL = 3508;
    public static final int ACCOUNT_ABNORMAL = 3509;

    /** Push messages reach the app as this broadcast, sent explicitly to its PushReceiver. */
    public static final String PUSH_ACTION = "com.bradalin.push.action.MESSAGE";
    private static final String PUSH_RECEIVER = "com.belmetro.PushReceiver";

    private static final long CODE_LIFETIME = 10 * 60 * 1000L;

    private static class User {
        long id;
        String account;
        String password;
        String name = "";
        boolean openId;
        ACObject profile = new ACObject();
    }

    private static class Code {
        String code;
        long expires;
    }

    private static final SecureRandom random = new SecureRandom();
    /**
     * All state is static and in memory. It lasts as long as the process and only reset() clears
     * it, whereas the cloud keeps accounts and records on its servers across app runs and phones.
     */
    private static final Map<String, User> users = new HashMap<String, User>();
    private static final Map<String, Code> codes = new HashMap<String, Code>();
    private static User current;
    private static long nextUserId = 1;
    /** account -> the app (context) where it is logged in; pushes go there */
    private static final Map<String, Context> devices = new HashMap<String, Context>();

    /** account -> table (sport, sleep, rate, clock) -> row id -> row */
    private static final Map<String, Map<String, LinkedHashMap<String, ACObject>>> tables = new HashMap<String, Map<String, LinkedHashMap<String, ACObject>>>();
    /** account -> watch settings (sync_sma_data) */
    private static final Map<String, ACObject> settings = new HashMap<String, ACObject>();
    /** account -> device mac -> {device_mac, watch_type, user_account} */
    private static final Map<String, LinkedHashMap<String, ACObject>> macs = new HashMap<String, LinkedHashMap<String, ACObject>>();
    /** account -> {friend_account, friendName} */
    private static final Map<String, ACObject> friends = new HashMap<String, ACObject>();
    /** addresses registered with WeChat -> watch type */
    private static final Map<String, String> wxAddresses = new HashMap<String, String>();
    /** ranking name -> account -> day start (ms) -> score */
    private static final Map<String, Map<String, Map<Long, Long>>> rankings = new HashMap<String, Map<String, Map<Long, Long>>>();

    /** blob path -> content (null until uploaded) */
    private static final Map<String, byte[]> blobs = new HashMap<String, byte[]>();
    private static ServerSocket blobServer;

    /** Forgets every account and every stored record. */
    public static synchronized void reset() {
        users.clear();
        codes.clear();
        current = null;
        devices.clear();
        tables.clear();
        settings.clear();
        macs.clear();
        friends.clear();
        wxAddresses.clear();
        rankings.clear();
        blobs.clear();
    }

    // ------------------------------------------------------------------ accounts

    /**
     * Issues a code for account (template 0/1 phone, 3/4 e-mail), valid for 10 minutes; the code is written to the log.
     */
    public static synchronized String sendVerifyCode(String account, int template) throws ACException {
        checkFormat(account, template >= 3);
        Code c = new Code();
        // Six random digits with leading zeros, so nextInt giving 4217 yields 004217. The code is
        // returned and logged, not sent to the phone or mailbox as the cloud does.
        c.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        c.expires = System.currentTimeMillis() + CODE_LIFETIME;
        codes.put(account, c);
        Log.i(TAG, "verification code for " + account + ": " + c.code);
        return c.code;
    }

    public static synchronized boolean checkExist(String account) {
        return users.containsKey(account);
    }

    public static synchronized ACUserInfo register(String email, String phone, String password, String name, String verifyCode) throws ACException {
        boolean isEmail = !TextUtils.isEmpty(email);
        String account = isEmail ? email : phone;
        checkFormat(account, isEmail);
        if (users.containsKey(account)) {
            throw new ACException(ACCOUNT_EXIST, "account exists");
        }
        useCode(account, verifyCode);
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.password = password;
        u.name = name == null ? "" : name;
        users.put(account, u);
        return new ACUserInfo(u.id, u.name);
    }

    public static synchronized ACUserInfo login(String account, String password) throws ACException {
        User u = users.get(account);
        if (u == null || u.openId) {
            throw new ACException(ACCOUNT_NOT_EXIST, "account does not exist");
        }
        if (!u.password.equals(password)) {
            throw new ACException(PASSWORD_ERROR, "wrong password");
        }
        setCurrent(u);
        return new ACUserInfo(u.id, u.name);
    }

    /**
     * Logs in with a third-party open id; the first login creates the account (named by the open id).
     */
    public static synchronized ACUserInfo loginWithOpenId(String openId, String accessToken) throws ACException {
        // Both values are only checked to be non-empty. accessToken is never verified with the
        // third-party platform as a cloud sign-in would be, so any open id signs in, and the first
        // use creates the account.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            throw new ACException(ACException.INVALID_PARAMETERS, "open id and access token are required");
        }
        User u = users.get(openId);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.account = openId;
            u.openId = true;
            users.put(openId, u);
        } else if (!u.openId) {
            throw new ACException(ACCOUNT_ABNORMAL, "account is not a third-party account");
        }
        setCurrent(u);
        return new ACUserInfo(u.id, u.name);
    }

    public static synchronized ACUserInfo resetPassword(String account, String password, String verifyCode) throws ACException {
        User u = users.get(account);
        if (u == null || u.openId) {
            throw new ACException(ACCOUNT_NOT_EXIST, "account does not exist");
        }
        useCode(account, verifyCode);
        u.password = password;
        return new ACUserInfo(u.id, u.name);
    }

    public static synchronized void logout() {
        if (current != null) {
            devices.remove(current.account);
            current = null;
        }
    }

    public static synchronized boolean isLogin() {
        return current != null;
    }

    /** id of the signed-in user, 0 when nobody is signed in */
    public static synchronized long currentUserId() {
        return current == null ? 0 : current.id;
    }

    public static synchronized ACObject getUserProfile() throws ACException {
        return copy(requireLogin().profile);
    }

    /** Merges the given fields into the stored profile. */
    public static synchronized void setUserProfile(ACObject fields) throws ACException {
        User u = requireLogin();
        for (String key : fields.getKeys()) {
            u.profile.put(key, fields.get(key));
        }
    }

    public static synchronized void changeNickName(String name) throws ACException {
        requireLogin().name = name;
    }

    public static synchronized void changePassword(String oldPassword, String newPassword) throws ACException {
        User u = requireLogin();
        if (!u.password.equals(oldPassword)) {
            throw new ACException(PASSWORD_ERROR, "wrong password");
        }
        u.password = newPassword;
    }

    /** Routes pushes for the user to this app. */
    public static synchronized void addAlias(long userId) throws ACException {
        route(userById(userId).account);
    }

    /** Stops pushes for the user to this app. */
    public static synchronized void removeAlias(long userId) throws ACException {
        devices.remove(userById(userId).account);
    }

    private static User requireLogin() throws ACException {
        if (current == null) {
            throw new ACException(ACException.NO_LOGIN, "no login");
        }
        return current;
    }

    private static User userById(long id) throws ACException {
        for (User u : users.values()) {
            if (u.id == id) {
                return u;
            }
        }
        throw new ACException(ACException.INVALID_PARAMETERS, "no user " + id);
    }

    private static void setCurrent(User u) {
        current = u;
        route(u.account);
    }

    /** One app shows one account: the account is routed to AC.context, which leaves any other account. */
    private static void route(String account) {
        // Routing only ever names AC.context, so an account's pushes reach this one app, unlike a
        // push service, which reaches every phone registered under the alias. Before AC.init has
        // run, sign-in still works but routes nothing.
        if (AC.context == null) {
            return;
        }
        Iterator<Map.Entry<String, Context>> it = devices.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == AC.context) {
                it.remove();
            }
        }
        devices.put(account, AC.context);
    }

    private static void checkFormat(String account, boolean isEmail) throws ACException {
        if (isEmail) {
            if (account == null || !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new ACException(EMAIL_ILLEGAL, "illegal e-mail " + account);
            }
        } else if (account == null || !account.matches("\\d{5,20}")) {
            throw new ACException(PHONE_ILLEGAL, "illegal phone number " + account);
        }
    }

    private static void useCode(String account, String verifyCode) throws ACException {
        Code c = codes.get(account);
        if (c == null || !c.code.equals(verifyCode)) {
            throw new ACException(VERIFY_CODE_ERROR, "wrong verification code");
        }
        codes.remove(account);
        if (System.currentTimeMillis() > c.expires) {
            throw new ACException(VERIFY_CODE_EXPIRED, "verification code expired");
        }
    }

    // ------------------------------------------------------------------ services

    /**
     * Answers one service message ("mywatch" data service or "zc-blobstore"); failures come back as an error reply.
     */
    public static synchronized ACMsg handle(String service, ACMsg req) {
        // Answered at once on the calling thread under the class lock, with no network, whereas
        // the SDK's service calls travel to the cloud. An unknown service or message gives an
        // error reply, never an exception.
        ACMsg resp = new ACMsg();
        resp.setName(req.getName());
        if ("mywatch".equals(service)) {
            watchService(req, resp);
        } else if ("zc-blobstore".equals(service)) {
            blobService(req, resp);
        } else {
            resp.setErr(ACException.INVALID_PARAMETERS, "no service " + service);
        }
        return resp;
    }

    private static void watchService(ACMsg req, ACMsg resp) {
        String name = req.getName() == null ? "" : req.getName();
        String account = req.getString("user_account");
        String me = req.getString("uAccount");
        String other = req.getString("fAccount");
        switch (name) {
            case "sync_all":
                store(account, "sport", "sport_id", req.getList("sport_list"));
                store(account, "sleep", "sleep_id", req.getList("sleep_list"));
                store(account, "rate", "rate_id", req.getList("rate_list"));
                store(account, "clock", "clock_id", req.getList("clock_list"));
                break;
            case "sync_sport":
                resp.put("sport_sync_rt", rows(account, "sport"));
                break;
            case "sync_sleep":
                resp.put("sleep_sync_rt", rows(account, "sleep"));
                break;
            case "sync_rate":
                resp.put("ratelist", rows(account, "rate"));
                break;
            case "sync_clock":
                resp.put("clock_sync_rt", rows(account, "clock"));
                break;
            case "sync_sma_data":
                ACObject set = new ACObject();
                for (String key : req.getKeys()) {
                    set.put(key, req.get(key));
                }
                settings.put(account, set);
                break;
            case "sync_sma":
                if (settings.containsKey(account)) {
                    resp.put("sma_data", copy(settings.get(account)));
                }
                break;
            case "setMacAddress": {
                LinkedHashMap<String, ACObject> list = macs.get(account);
                if (list == null) {
                    list = new LinkedHashMap<String, ACObject>();
                    macs.put(account, list);
                }
                String mac = req.getString("device_mac");
                list.remove(mac);
                list.put(mac, new ACObject().put("device_mac", mac).put("watch_type", req.getString("watch_type")).put("user_account", account));
                break;
            }
            case "getMacAddress": {
                // the caller's own watches
                ArrayList<ACObject> list = new ArrayList<ACObject>();
                if (current != null && macs.containsKey(current.account)) {
                    for (ACObject row : macs.get(current.account).values()) {
                        list.add(copy(row));
                    }
                }
                resp.put("mac_list", list);
                break;
            }
            case "scanFriendInfo":
                if (friends.containsKey(me)) {
                    resp.put("friend", copy(friends.get(me)));
                }
                break;
            case "askFriend":
                if (!users.containsKey(other)) {
                    resp.put("rt", -1L);
                } else if (friends.containsKey(me) && other.equals(friends.get(me).getString("friend_account"))) {
                    resp.put("rt", 0L);
                } else {
                    push(other, "method", "askFriend", "uAccount", me, "fAccount", other, "nickName", req.getString("nickName"));
                    resp.put("rt", 1L);
                }
                break;
            case "responseAsk": {
                // me answers the request of other
                int agree = req.getInt("agree");
                if (agree == 1) {
                    link(me, other, req.getString("fnickName"));
                    link(other, me, req.getString("nickName"));
                }
                push(other, "method", "responseAsk", "agree", agree, "nickName", req.getString("nickName"), "uAccount", me, "fAccount", other);
                break;
            }
            case "unBondFriends":
                unlink(me);
                unlink(other);
                push(other, "method", "unBondFriends", "nickName", req.getString("nickName"), "uAccount", me, "fAccount", other);
                break;
            case "dispatcherMsg":
                push(req.getString("dis_account"), "method", "dispatcherMsg", "content_key", req.getInt("content_key"));
                break;
            case "isAddressInWx": {
                String address = trim(req.getString("address"));
                resp.put("address", new ACObject().put("address", wxAddresses.containsKey(address) ? address : ""));
                break;
            }
            case "addAddresToWx":
                wxAddresses.put(trim(req.getString("address")), req.getString("type"));
                break;
            default:
                resp.setErr(ACException.INVALID_PARAMETERS, "unknown message " + name);
                break;
        }
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static void store(String account, String table, String idKey, List<ACObject> list) {
        if (list == null) {
            return;
        }
        LinkedHashMap<String, ACObject> t = table(account, table);
        for (ACObject row : list) {
            String id = String.valueOf(row.<Object>get(idKey));
            t.remove(id);
            t.put(id, copy(row));
        }
    }

    private static ArrayList<ACObject> rows(String account, String table) {
        ArrayList<ACObject> list = new ArrayList<ACObject>();
        for (ACObject row : table(account, table).values()) {
            list.add(copy(row));
        }
        return list;
    }

    private static LinkedHashMap<String, ACObject> table(String account, String table) {
        Map<String, LinkedHashMap<String, ACObject>> all = tables.get(account);
        if (all == null) {
            all = new HashMap<String, LinkedHashMap<String, ACObject>>();
            tables.put(account, all);
        }
        LinkedHashMap<String, ACObject> t = all.get(table);
        if (t == null) {
            t = new LinkedHashMap<String, ACObject>();
            all.put(table, t);
        }
        return t;
    }

    /** a's friend becomes b (named bName); a's earlier friend loses a. */
    private static void link(String a, String b, String bName) {
        unlink(a);
        friends.put(a, new ACObject().put("friend_account", b).put("friendName", bName));
    }

    private static void unlink(String a) {
        ACObject old = friends.remove(a);
        if (old != null) {
            String b = old.getString("friend_account");
            if (friends.containsKey(b) && TextUtils.equals(a, friends.get(b).getString("friend_account"))) {
                friends.remove(b);
            }
        }
    }

    private static ACObject copy(ACObject obj) {
        ACObject c = new ACObject();
        for (String key : obj.getKeys()) {
            c.put(key, obj.get(key));
        }
        return c;
    }

    // ------------------------------------------------------------------ push

    /** Hands {key: value, ...} as JSON to the app where account is logged in; dropped when it is nowhere. */
    private static void push(String account, Object... pairs) {
        // Pushes bypass any push service: the payload goes as an explicit broadcast to the app's
        // PushReceiver. It is posted to the main looper, so it arrives only after the current
        // main-thread work. An account with no routed app loses the message.
        final Context context = devices.get(account);
        if (context == null) {
            Log.i(TAG, "push for " + account + " dropped: not logged in anywhere");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "push for " + account + " dropped", e);
            return;
        }
        final Intent intent = new Intent(PUSH_ACTION);
        intent.setComponent(new ComponentName(context.getPackageName(), PUSH_RECEIVER));
        try {
            intent.putExtra("payload", json.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
    }

    // ------------------------------------------------------------------ rankings

    public static synchronized void rankingSet(String name, long timestamp, long score) throws ACException {
        User u = requireLogin();
        Map<String, Map<Long, Long>> ranking = rankings.get(name);
        if (ranking == null) {
            ranking = new HashMap<String, Map<Long, Long>>();
            rankings.put(name, ranking);
        }
        Map<Long, Long> days = ranking.get(u.account);
        if (days == null) {
            days = new HashMap<Long, Long>();
            ranking.put(u.account, days);
        }
        days.put(dayStart(timestamp).getTimeInMillis(), score);
    }

    /** Sums each user's day scores within the period that holds timestamp, ranks them and returns places from..to. */
    public static synchronized List<ACRankingValue> rankingScan(String name, String period, long timestamp, int from, int to, final String order) throws ACException {
        int field;
        if ("day".equals(period)) {
            field = Calendar.DAY_OF_YEAR;
        } else if ("week".equals(period)) {
            field = Calendar.WEEK_OF_YEAR;
        } else if ("month".equals(period)) {
            field = Calendar.MONTH;
        } else {
            throw new ACException(ACException.INVALID_PARAMETERS, "unknown period " + period);
        }
        Calendar ref = dayStart(timestamp);
        final Map<String, Long> totals = new HashMap<String, Long>();
        Map<String, Map<Long, Long>> ranking = rankings.get(name);
        if (ranking != null) {
            for (Map.Entry<String, Map<Long, Long>> user : ranking.entrySet()) {
                for (Map.Entry<Long, Long> day : user.getValue().entrySet()) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(day.getKey());
                    if (c.get(Calendar.YEAR) == ref.get(Calendar.YEAR) && c.get(field) == ref.get(field)) {
                        Long sum = totals.get(user.getKey());
                        totals.put(user.getKey(), (sum == null ? 0 : sum) + day.getValue());
                    }
                }
            }
        }
        List<String> accounts = new ArrayList<String>(totals.keySet());
        Collections.sort(accounts, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = totals.get(a).compareTo(totals.get(b));
                return "asc".equals(order) ? c : -c;
            }
        });
        List<ACRankingValue> result = new ArrayList<ACRankingValue>();
        for (int place = Math.max(from, 1); place <= to && place <= accounts.size(); place++) {
            User u = users.get(accounts.get(place - 1));
            ACObject profile = copy(u.profile);
            profile.put("nick_name", u.name);
            result.add(new ACRankingValue(place, totals.get(u.account), profile));
        }
        return result;
    }

    private static Calendar dayStart(long timestamp) {
        Calendar c = Calendar.getInstance();
        if (timestamp > 0) {
            c.setTimeInMillis(timestamp);
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    // ------------------------------------------------------------------ blobstore

    private static void blobService(ACMsg req, ACMsg resp) {
        String path;
        String base;
        try {
            path = "/blob/" + URLEncoder.encode(req.getString("bucket"), "UTF-8") + "/" + URLEncoder.encode(req.getString("name"), "UTF-8");
            base = blobServer();
        } catch (IOException e) {
            resp.setErr(ACException.INTERNAL_ERROR, e.toString());
            return;
        }
        if ("uploadFileInfo".equals(req.getName())) {
            // the file is then PUT to the url given as the token
            if (!blobs.containsKey(path)) {
                blobs.put(path, null);
            }
            // storeType says aws, yet the file never leaves the process. The token is a URL of the
            // loopback server started by blobServer(), which accepts a PUT or POST only for paths
            // announced here.
            resp.put("storeType", "aws");
            resp.put("uptoken", base + path);
        } else if ("getDownloadUrl".equals(req.getName())) {
            if (blobs.get(path) == null) {
                resp.setErr(ACException.INVALID_PARAMETERS, "file not found");
            } else {
                resp.put("downloadUrl", base + path);
            }
        } else {
            resp.setErr(ACException.INVALID_PARAMETERS, "unknown message " + req.getName());
        }
    }

    private static synchronized byte[] blobGet(String path) {
        return blobs.get(path);
    }

    /** Only files announced by uploadFileInfo can be written. */
    private static synchronized boolean blobPut(String path, byte[] data) {
        if (!blobs.containsKey(path)) {
            return false;
        }
        blobs.put(path, data);
        return true;
    }

    private static String blobServer() throws IOException {
        if (blobServer == null) {
            final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        final Socket socket;
                        try {
                            socket = server.accept();
                        } catch (IOException e) {
                            return;
                        }
                        Thread worker = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serveBlob(socket);
                            }
                        });
                        worker.setDaemon(true);
                        worker.start();
                    }
                }
            }, "LocalCloud-blobstore");
            t.setDaemon(true);
            t.start();
            blobServer = server;
        }
        return "http://127.0.0.1:" + blobServer.getLocalPort();
    }

    /** One HTTP/1.1 exchange: GET reads a file, PUT/POST writes it (raw body or the first multipart part). */
    private static void serveBlob(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String request = readLine(in);
            if (request == null) {
                return;
            }
            Map<String, String> headers = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            String[] parts = request.split(" ");
            String method = parts[0];
            String path = parts.length > 1 ? parts[1] : "/";
            if (path.indexOf('?') >= 0) {
                path = path.substring(0, path.indexOf('?'));
            }
            int status;
            byte[] body = new byte[0];
            if ("GET".equals(method)) {
                byte[] data = blobGet(path);
                status = data == null ? 404 : 200;
                if (data != null) {
                    body = data;
                }
            } else if ("PUT".equals(method) || "POST".equals(method)) {
                byte[] data = fileContent(readBody(in, headers), headers.get("content-type"));
                status = blobPut(path, data) ? 200 : 403;
            } else {
                status = 405;
            }
            String reason = status == 200 ? "OK" : status == 403 ? "Forbidden" : status == 404 ? "Not Found" : "Method Not Allowed";
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                    + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            Log.w(TAG, "blobstore request failed", e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                if (size == null) {
                    break;
                }
                if (size.indexOf(';') >= 0) {
                    size = size.substring(0, size.indexOf(';'));
                }
                int n = Integer.parseInt(size.trim(), 16);
                if (n == 0) {
                    String trailer;
                    while ((trailer = readLine(in)) != null && trailer.length() > 0) {
                        // skip trailers
                    }
                    break;
                }
                copy(in, body, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Long.parseLong(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, (int) Math.min(buf.length, n));
            if (r == -1) {
                throw new IOException("body ended early");
            }
            out.write(buf, 0, r);
            n -= r;
        }
    }

    /** The file inside a multipart/form-data body (its first part); other bodies as they are. */
    private static byte[] fileContent(byte[] body, String contentType) throws IOException {
        if (contentType == null || !contentType.startsWith("multipart/") || !contentType.contains("boundary=")) {
            return body;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        if (boundary.indexOf(';') >= 0) {
            boundary = boundary.substring(0, boundary.indexOf(';'));
        }
        boundary = "--" + boundary.replace("\"", "").trim();
        int start = indexOf(body, boundary.getBytes("ISO-8859-1"), 0);
        int headerEnd = start < 0 ? -1 : indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
        if (headerEnd < 0) {
            return body;
        }
        int from = headerEnd + 4;
        int end = indexOf(body, ("\r\n" + boundary).getBytes("ISO-8859-1"), from);
        return Arrays.copyOfRange(body, from, end < 0 ? body.length : end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ callbacks on the main thread

    static <T> void reply(final PayloadCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(result);
            }
        });
    }

    static void fail(final PayloadCallback<?> callback, final ACException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.error(e);
            }
        });
    }

    static void reply(final VoidCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success();
            }
        });
    }

    static void fail(final VoidCallback callback, final ACException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.error(e);
            }
        });
    }
}
