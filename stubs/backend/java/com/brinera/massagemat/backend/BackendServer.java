// Stand-in for the app's backend, which can't be had (test code, not part of the app): see the class comment.
package com.brinera.massagemat.backend;

import com.brinera.massagemat.utils.CommUtils;
import com.brinera.massagemat.utils.Sign;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend (test code, not part of the app): one small HTTP server on
 * 127.0.0.1 that answers every request the app makes from the seed data (/seed.json on the class
 * path) and the request. Paths matter; the FinalHttp stand-in sends every URL here when the system
 * property massagemat.backend holds this server's address. SMS codes are made, logged and kept here,
 * never sent. Paths under /api/withdraw/ go to WithdrawApi.
 */
public class BackendServer {

    static class Acct { String id, phone, pwd, type, level, name, s_number, parent; int is_withdraw, pwd_update_time; }
    static class Dev { String mac, merchant, driver, area, group, seat, model, host; int flag; List<String> reports; }
    static class Order { String mac, t, money; int d, sec, st; }
    static class Area { String id, area, merchant; }
    static class Group { String id, area, name; int rows, cols; }
    static class Model { String id, name; }
    static class Alarm { String mac, state; int d; }
    static class News { String m, t, title, body; int d; }
    static class Banner { String co, title, color, body; }
    static class Seed {
        List<Acct> accounts; List<Model> models; List<Area> areas; List<Group> groups; List<Dev> devices;
        List<Order> orders; List<Alarm> alarms; List<News> news; List<Banner> banners;
    }

    private static BackendServer instance;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();   // phone -> last SMS code
    private final Map<String, String> tokens = new HashMap<>();  // token -> user id
    private final Set<String> verified = new HashSet<>();        // phones whose code was checked (checklogin)
    private final Set<String> resetAllowed = new HashSet<>();    // ids that logged in with a password to reset
    private final Set<String> joining = new HashSet<>();         // hosts that asked to join slaves
    private Seed db;
    private HttpServer http;
    private WithdrawApi withdraw;

    /** Starts the server once per JVM on 127.0.0.1 (free port) and sets massagemat.backend. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            final BackendServer s = new BackendServer();
            s.reset();
            // Started from a daemon thread, so its dispatcher thread is a daemon and never keeps the JVM alive.
            Thread t = new Thread(() -> {
                try {
                    s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                    s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread w = new Thread(r, "backend");
                        w.setDaemon(true);
                        return w;
                    }));
                    s.http.createContext("/", s::serve);
                    s.http.start();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (s.http == null) throw new IllegalStateException("backend did not start");
            instance = s;
        }
        System.setProperty("massagemat.backend", instance.base());
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("backend stand-in at " + start().base());
        Thread.currentThread().join();
    }

    public int port() { return http.getAddress().getPort(); }

    private String base() { return "http://127.0.0.1:" + port(); }

    /** Reloads the seed data and forgets codes, checked phones and join requests (login tokens stay valid). */
    public synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            db = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        codes.clear(); verified.clear(); resetAllowed.clear(); joining.clear();
        if (withdraw == null) withdraw = new WithdrawApi(this); else withdraw.reset();
    }

    // ---- what tests and WithdrawApi use ----

    public synchronized String smsCode(String phone) { return codes.get(phone); }

    /** Makes a 6-digit code for the phone, logs it and keeps it (it is never sent). */
    public synchronized String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend] SMS code for " + phone + ": " + code);
        return code;
    }

    /** True when the code is the last one made for the phone; a matching code is used up. */
    public synchronized boolean checkSms(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    /** All income of the user's devices (the home screen's total). */
    public synchronized double totalIncome(String userId) {
        Acct a = acct(userId);
        return a == null ? 0 : income(scope(a.id, a.type, a.level))[2];
    }

    public synchronized String phoneOf(String userId) {
        Acct a = acct(userId);
        return a == null ? null : a.phone;
    }

    /** The id of the user a login token was handed to, or null. */
    public synchronized String userOfToken(String token) { return token == null ? null : tokens.get(token); }

    // ---- HTTP ----

    private void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
            Object answer;
            synchronized (this) {
                answer = route(path, p);
            }
            byte[] out = answer == null ? "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8)
                    : answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=UTF-8"
                    : "application/json; charset=UTF-8";
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(answer == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void parse(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private Object route(String path, Map<String, String> p) {
        if (path.startsWith("/api/withdraw/")) return withdraw.handle(path, p);
        switch (path) {
            case "/api/index/login/loginByphone": return md5Ok(p) ? login(p) : badSign();
            case "/api/index/login/sendSms": return md5Ok(p) ? smsSend(p) : badSign();
            case "/api/index/login/checklogin": return md5Ok(p) ? checkLogin(p) : badSign();
            case "/api/index/login/changepwd": return md5Ok(p) ? changePwd(p) : badSign();
            case "/api/index/equipment/getIncome": return md5Ok(p) ? getIncome(p) : badSign();
            case "/api/index/equipment/getEquipmentIncomeList": return md5Ok(p) ? deviceList(p, true) : badSign();
            case "/api/index/equipment/getEquipmentList": return md5Ok(p) ? deviceList(p, false) : badSign();
            case "/api/index/Merchant/getMerchant": return merchants(p);
            case "/api/index/Order/GetOrderListAPP": return orderList(p);
            case "/api/alarm.php": return alarms(p);
            case "/api/adminpwd.php": return adminPwd(p);
            case "/CommonWebProject/news_asy_newsList.action": return newsList(p);
            case "/CommonWebProject/news_detail.html": return newsPage(p);
            case "/lc_stats/getImagesUrlNew/geturlsNew.action": return banners(p);
            case "/CommonWebProject/bus_asy_stackChairArea.action": return hmacOk(p, "sign", "appKey") ? stack(p) : badSign();
            case "/CommonWebProject/bus_asy_ChairInformation.action": return hmacOk(p, "sign", "appKey") ? chairInfo(p) : badSign();
            case "/api/joinnet/askPermission.php": return hmacOk(p, "signature", "appkey") ? joinNet(p, false) : badSign();
            case "/api/joinnet/reportedDevice.php": return hmacOk(p, "signature", "appkey") ? joinNet(p, true) : badSign();
            case "/AppHistory/history.html": return historyPage(p.get("shanghuid"), false);
            case "/AppHistory/refund.html": return historyPage(p.get("shanghuid"), true);
            default:
        }
        if (path.matches("/lc_stats/(images/\\d+\\.png|pages/\\d+\\.html)")) return bannerFile(path);
        return null;
    }

    // ---- signs: every caller signs exactly the parameters it sends, so all of them but the sign count ----

    private static String signText(Map<String, String> p, String skip) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals(skip)) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    private static boolean md5Ok(Map<String, String> p) {
        String text = signText(p, "sign");
        return p.containsKey("sign") && p.get("sign").equals(md5((text.isEmpty() ? "" : text + "&") + "key=" + Sign.SIGN_KEY));
    }

    private static boolean hmacOk(Map<String, String> p, String signKey, String appKey) {
        if (!CommUtils.APP_PY_KEY.equals(p.get(appKey)) || !p.containsKey(signKey)) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CommUtils.AREA_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return p.get(signKey).equals(hex(mac.doFinal(signText(p, signKey).getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            return false;
        }
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- JSON ----

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    private String json(Object o) { return gson.toJson(o); }

    /** An error in every shape the callers read: code plus msg / message / error. */
    private String err(Object code, String msg) { return json(m("code", code, "msg", msg, "message", msg, "error", msg)); }

    private String badSign() { return err(4001, "签名错误"); }

    private String ok(Object code, String msg, Object data) { return json(m("code", code, "msg", msg, "message", msg, "data", data)); }

    // ---- data ----

    private Acct acct(String id) {
        for (Acct a : db.accounts) if (a.id.equals(id)) return a;
        return null;
    }

    private Acct byPhone(String phone) {
        for (Acct a : db.accounts) if (!a.phone.isEmpty() && a.phone.equals(phone)) return a;
        return null;
    }

    private Dev dev(String mac) {
        for (Dev d : db.devices) if (d.mac.equalsIgnoreCase(mac == null ? "" : mac)) return d;
        return null;
    }

    private String name(String id) {
        Acct a = acct(id);
        return a == null ? "" : a.name;
    }

    /** The merchant and, recursively, its sub-merchants (breadth first). */
    private List<Acct> tree(String id) {
        List<Acct> r = new ArrayList<>();
        if (acct(id) != null) r.add(acct(id));
        for (int i = 0; i < r.size(); i++)
            for (Acct a : db.accounts) if (r.get(i).id.equals(a.parent)) r.add(a);
        return r;
    }

    /** A driver's devices (type 2); a merchant's own devices (level 4) or its own and its sub-merchants'. */
    private List<Dev> scope(String id, String type, String level) {
        Set<String> owners = new HashSet<>();
        if (!"2".equals(type)) {
            if ("4".equals(level)) owners.add(id);
            else for (Acct a : tree(id)) owners.add(a.id);
        }
        List<Dev> r = new ArrayList<>();
        for (Dev d : db.devices)
            if ("2".equals(type) ? id.equals(d.driver) : d.merchant != null && owners.contains(d.merchant)) r.add(d);
        return r;
    }

    private List<Order> orders(List<Dev> devs, boolean all) {
        Set<String> macs = new HashSet<>();
        for (Dev d : devs) macs.add(d.mac);
        List<Order> r = new ArrayList<>();
        for (Order o : db.orders) if (macs.contains(o.mac) && (all || o.st == 0)) r.add(o);
        r.sort((a, b) -> when(b).compareTo(when(a)));
        return r;
    }

    /** Today, yesterday and all income (paid orders, detailstatus 0) of the devices. */
    private double[] income(List<Dev> devs) {
        double[] r = new double[3];
        for (Order o : orders(devs, false)) {
            double v = Double.parseDouble(o.money);
            if (o.d == 0) r[0] += v;
            if (o.d == 1) r[1] += v;
            r[2] += v;
        }
        return r;
    }

    private static String fmt(double v) { return String.format(Locale.US, "%.2f", v); }

    /** An order's time: its day offset from today and time of day (today's never later than now). */
    private static LocalDateTime when(Order o) {
        LocalDateTime t = LocalDate.now().minusDays(o.d).atTime(Integer.parseInt(o.t.substring(0, 2)), Integer.parseInt(o.t.substring(3, 5)));
        LocalDateTime now = LocalDateTime.now().withNano(0);
        return t.isAfter(now) ? now : t;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return dflt;
        }
    }

    private static <T> List<T> page(List<T> l, int offset, int limit) {
        int from = Math.min(Math.max(offset, 0), l.size());
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + Math.max(limit, 0))));
    }

    private Map<String, Object> incomeMap(List<Dev> devs) {
        double[] in = income(devs);
        return m("today_income", fmt(in[0]), "yesterday_income", fmt(in[1]), "total_income", fmt(in[2]));
    }

    // ---- login ----

    private String login(Map<String, String> p) {
        Acct a = byPhone(p.get("phone"));
        if (a == null || !a.pwd.equalsIgnoreCase(p.get("pwd"))) return err(1, "账号或密码错误");
        String token = md5(a.id + ":" + System.nanoTime() + ":" + random.nextLong());
        tokens.put(token, a.id);
        Map<String, Object> data = m("id", a.id, "type", a.type, "name", a.name, "s_number", a.s_number, "level", a.level,
                "is_withdraw", a.is_withdraw, "pwd_update_time", a.pwd_update_time, "tel", a.phone, "mobile", a.phone, "token", token);
        if (a.pwd_update_time == 2) {
            resetAllowed.add(a.id);
            return ok(2, "密码需要重置，请设置新密码", data);
        }
        return ok(0, "登录成功", data);
    }

    private String smsSend(Map<String, String> p) {
        if (byPhone(p.get("phone")) == null) return err(1, "该手机号未注册");
        sendSms(p.get("phone"));
        return ok(0, "验证码已发送", null);
    }

    private String checkLogin(Map<String, String> p) {
        Acct a = byPhone(p.get("phone"));
        if (a == null) return err(1, "该手机号未注册");
        if (!checkSms(a.phone, p.get("vercode"))) return err(1, "验证码错误");
        verified.add(a.phone);
        return ok(0, "验证成功", m("id", a.id, "name", a.name, "s_number", a.s_number));
    }

    /** Sets a new password (md5) after a checked code, or after a login that asked for a reset. */
    private String changePwd(Map<String, String> p) {
        Acct a = p.containsKey("id") ? acct(p.get("id")) : byPhone(p.get("phone"));
        if (a == null || !a.phone.equals(p.get("phone")) || (p.containsKey("user_name") && !a.s_number.equals(p.get("user_name"))))
            return err(1, "用户信息不符");
        String pwd = p.get("pwd");
        if (pwd == null || !pwd.matches("[0-9a-fA-F]{32}")) return err(1, "密码格式错误");
        if (!verified.remove(a.phone) && !resetAllowed.remove(a.id)) return err(1, "请先验证手机号");
        a.pwd = pwd.toLowerCase(Locale.US);
        a.pwd_update_time = 1;
        return json(m("code", 0, "msg", "密码修改成功"));
    }

    // ---- income, devices, merchants, orders ----

    private Acct caller(Map<String, String> p) {
        Acct a = acct(p.get("id"));
        return a != null && a.type.equals(p.get("type")) ? a : null;
    }

    private String getIncome(Map<String, String> p) {
        Acct a = caller(p);
        if (a == null) return err(1, "用户不存在");
        return ok(0, "成功", incomeMap(scope(a.id, a.type, p.get("level"))));
    }

    private String deviceList(Map<String, String> p, boolean withIncome) {
        Acct a = caller(p);
        if (a == null) return err(1, "用户不存在");
        List<Object> rows = new ArrayList<>();
        for (Dev d : page(scope(a.id, a.type, p.get("level")), num(p.get("offset"), 0), num(p.get("limit"), 10))) {
            Map<String, Object> r = m("macaddr", d.mac);
            if (withIncome) {
                r.put("name", name(d.driver));
                r.putAll(incomeMap(Arrays.asList(d)));
            } else {
                r.putAll(m("driver_name", name(d.driver), "merchant_name", name(d.merchant), "flag", d.flag));
            }
            rows.add(r);
        }
        return ok(0, "成功", rows);
    }

    /** The merchant's sub-merchants (all levels below), paged; each with its own devices' income. */
    private String merchants(Map<String, String> p) {
        Acct me = null;
        for (Acct a : db.accounts) if ("1".equals(a.type) && a.s_number.equals(p.get("s_number"))) me = a;
        if (me == null) return err(1, "商户不存在");
        List<Acct> subs = tree(me.id);
        subs.remove(0);
        int limit = num(p.get("limit"), 10);
        List<Object> rows = new ArrayList<>();
        for (Acct s : page(subs, (num(p.get("page_number"), 1) - 1) * limit, limit)) {
            List<Dev> own = scope(s.id, "1", "4");
            Map<String, Object> r = m("id", s.id, "name", s.name, "s_number", s.s_number, "level", s.level, "equipment_num", "" + own.size());
            r.putAll(incomeMap(own));
            rows.add(r);
        }
        return ok(0, "成功", rows);
    }

    private String orderList(Map<String, String> p) {
        Dev d = dev(p.get("macaddr"));
        if (d == null || d.merchant == null) return err(400, "设备不存在");
        List<Order> all = orders(Arrays.asList(d), true);
        List<Object> rows = new ArrayList<>();
        for (Order o : page(all, num(p.get("offset"), 0), num(p.get("limit"), 10))) {
            rows.add(m("order_sn", orderSn(o), "level", o.sec / 60 + "分钟档", "time", o.sec, "money", o.money,
                    "name", name(d.driver != null ? d.driver : d.merchant), "create_time", when(o).format(TIME),
                    "detailstatus", o.st, "detail", o.st == 0 ? "微信支付成功" : "支付失败，已退款"));
        }
        return json(m("code", 200, "error", "", "data", m("total", all.size(), "list", rows)));
    }

    private String orderSn(Order o) {
        return "NO" + when(o).toLocalDate().toString().replace("-", "") + String.format("%04d", db.orders.indexOf(o) + 1);
    }

    // ---- token endpoints ----

    private String alarms(Map<String, String> p) {
        Acct a = acct(userOfToken(p.get("token")));
        if (a == null) return json(m("code", "10001", "msg", "登录已过期，请重新登录"));
        Set<String> macs = new HashSet<>();
        for (Dev d : scope(a.id, a.type, a.level)) macs.add(d.mac);
        List<Alarm> list = new ArrayList<>();
        for (Alarm al : db.alarms) if (macs.contains(al.mac)) list.add(al);
        list.sort((x, y) -> x.d - y.d);
        List<Object> rows = new ArrayList<>();
        for (Alarm al : page(list, num(p.get("page"), 0) * 10, 10)) {
            Dev d = dev(al.mac);
            rows.add(m("macaddr", al.mac, "state", al.state, "name", name(d.merchant)));
        }
        return json(m("code", "10000", "msg", "成功", "data", rows));
    }

    /** Checks the caller's login password (plain or md5). */
    private String adminPwd(Map<String, String> p) {
        Acct a = acct(userOfToken(p.get("token")));
        if (a == null) return json(m("code", "10001", "msg", "登录已过期，请重新登录"));
        String pw = p.get("password");
        if (pw == null || !(a.pwd.equalsIgnoreCase(pw) || a.pwd.equals(md5(pw)))) return json(m("code", "10003", "msg", "密码错误"));
        return json(m("code", "10000", "msg", "验证成功"));
    }

    // ---- news and banners ----

    private String newsList(Map<String, String> p) {
        List<News> list = new ArrayList<>();
        for (News n : db.news) if (n.m.equals(p.get("merchant.name"))) list.add(n);
        list.sort((x, y) -> newsTime(y).compareTo(newsTime(x)));
        int size = num(p.get("news.pageCount"), 10);
        List<Object> rows = new ArrayList<>();
        for (News n : page(list, num(p.get("news.pageIndex"), 0) * size, size)) {
            rows.add(m("id", db.news.indexOf(n) + 1, "title", n.title, "create_time", newsTime(n),
                    "content_link", base() + "/CommonWebProject/news_detail.html?id=" + (db.news.indexOf(n) + 1)));
        }
        return json(m("newsCount", "" + list.size(), "list", rows));
    }

    private static String newsTime(News n) { return LocalDate.now().minusDays(n.d) + " " + n.t; }

    private String newsPage(Map<String, String> p) {
        int i = num(p.get("id"), 0);
        if (i < 1 || i > db.news.size()) return null;
        News n = db.news.get(i - 1);
        return html(n.title, "<p>" + newsTime(n) + "</p><p>" + n.body + "</p>");
    }

    private List<Banner> bannersOf(String co) {
        List<Banner> r = new ArrayList<>();
        for (Banner b : db.banners) if (b.co.equals(co)) r.add(b);
        return r;
    }

    private String banners(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (Banner b : bannersOf(p.get("coName"))) {
            int i = db.banners.indexOf(b) + 1;
            rows.add(m("title", b.title, "url", base() + "/lc_stats/images/" + i + ".png", "h5Url", base() + "/lc_stats/pages/" + i + ".html"));
        }
        return json(rows);
    }

    private Object bannerFile(String path) {
        int i = Integer.parseInt(path.replaceAll("\\D", ""));
        if (i < 1 || i > db.banners.size()) return null;
        Banner b = db.banners.get(i - 1);
        return path.endsWith(".png") ? png(480, 200, Integer.parseInt(b.color, 16)) : html(b.title, "<p>" + b.body + "</p>");
    }

    /** A PNG of the colour with a lighter band across it. */
    private static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            boolean band = y > h / 3 && y < 2 * h / 3;
            for (int x = 0; x < w; x++)
                for (int sh = 16; sh >= 0; sh -= 8) {
                    int c = (rgb >> sh) & 0xff;
                    raw.write(band ? (c + 255) / 2 : c);
                }
        }
        Deflater def = new Deflater();
        def.setInput(raw.toByteArray());
        def.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!def.finished()) z.write(buf, 0, def.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    /** The merchant's orders (its devices and its sub-merchants'), or only the refunded ones. */
    private String historyPage(String id, boolean refunds) {
        Acct a = acct(id);
        if (a == null || !"1".equals(a.type)) return html("商户不存在", "");
        StringBuilder sb = new StringBuilder("<table border=\"1\"><tr><th>订单号</th><th>设备</th><th>金额</th><th>时长(分钟)</th><th>时间</th><th>状态</th></tr>");
        double sum = 0;
        int n = 0;
        for (Order o : orders(scope(a.id, a.type, a.level), true)) {
            if (refunds && o.st == 0) continue;
            sb.append("<tr><td>").append(orderSn(o)).append("</td><td>").append(o.mac).append("</td><td>").append(o.money)
                    .append("</td><td>").append(o.sec / 60).append("</td><td>").append(when(o).format(TIME)).append("</td><td>")
                    .append(o.st == 0 ? "已支付" : "已退款").append("</td></tr>");
            if (refunds || o.st == 0) sum += Double.parseDouble(o.money);
            n++;
        }
        return html(a.name + (refunds ? " 退款记录" : " 交易记录"), "<p>共 " + n + " 笔，" + (refunds ? "退款 " : "收入 ") + fmt(sum) + " 元</p>" + sb + "</table>");
    }

    // ---- areas, groups, chairs, join network ----

    private String stack(Map<String, String> p) {
        if (p.containsKey("stack.flag")) return "3".equals(p.get("stack.flag")) ? addSlaves(p) : addHost(p);
        List<Object> rows = new ArrayList<>();
        if (p.containsKey("area.id")) {
            for (Group g : db.groups) {
                if (!g.area.equals(p.get("area.id"))) continue;
                List<String> seats = new ArrayList<>();
                for (Dev d : db.devices) if (d.merchant != null && g.id.equals(d.group) && d.seat != null && !d.seat.isEmpty()) seats.add(d.seat);
                rows.add(m("id", g.id, "areaid", g.area, "group_name", g.name, "sum_row", "" + g.rows, "sum_column", "" + g.cols,
                        "chairCount", "" + seats.size(), "seat_array", String.join(",", seats)));
            }
        } else if (p.containsKey("user.id")) {
            if (acct(p.get("user.id")) == null) return err("1", "商户不存在");
            for (Area a : db.areas) {
                if (!a.merchant.equals(p.get("user.id"))) continue;
                int n = 0;
                for (Dev d : db.devices) if (d.merchant != null && a.id.equals(d.area)) n++;
                rows.add(m("id", a.id, "area", a.area, "chairCount", "" + n, "merchantid", a.merchant));
            }
        } else {
            return err("1", "参数错误");
        }
        return ok("0", "成功", rows);
    }

    private Model model(String id) {
        for (Model x : db.models) if (x.id.equals(id)) return x;
        return null;
    }

    private Area area(String id) {
        for (Area a : db.areas) if (a.id.equals(id)) return a;
        return null;
    }

    private Group group(String id) {
        for (Group g : db.groups) if (g.id.equals(id)) return g;
        return null;
    }

    /** Adds a host chair to the merchant. */
    private String addHost(Map<String, String> p) {
        Acct a = acct(p.get("chair.shanghuid"));
        Dev d = dev(p.get("chair.macaddr"));
        if (a == null || !"1".equals(a.type)) return err("1", "商户不存在");
        if (d == null) return err("1", "设备不存在");
        if (d.flag != 1) return err("1", "此设备不是排椅主机");
        if (d.merchant != null) return err("1", "该设备已被添加");
        if (model(p.get("chair.xinghaoid")) == null) return err("1", "型号不存在");
        d.merchant = a.id;
        d.model = p.get("chair.xinghaoid");
        d.seat = p.get("stack.seat");
        return json(m("code", "0", "msg", "添加成功"));
    }

    /** Adds the slaves named in stack.fid to the merchant, under the host of chair.macaddr. */
    private String addSlaves(Map<String, String> p) {
        Dev host = dev(p.get("chair.macaddr"));
        String owner = p.get("chair.shanghuid");
        if (host == null || host.flag != 1 || owner == null || !owner.equals(host.merchant)) return err("1", "主机未添加到该商户");
        if (model(p.get("chair.xinghaoid")) == null) return err("1", "型号不存在");
        List<Dev> slaves = new ArrayList<>();
        for (String mac : (p.get("stack.fid") == null ? "" : p.get("stack.fid")).split(",")) {
            Dev s = dev(mac.trim());
            if (s == null) return err("1", "设备不存在：" + mac);
            if (s.flag == 1 || s.merchant != null) return err("1", "设备不能作为从机添加：" + mac);
            slaves.add(s);
        }
        for (Dev s : slaves) {
            s.merchant = owner;
            s.host = host.mac;
            s.model = p.get("chair.xinghaoid");
            s.area = host.area;
            s.group = host.group;
            s.seat = p.get("stack.seat");
        }
        joining.remove(host.mac);
        return json(m("code", "0", "msg", "添加成功", "count", slaves.size()));
    }

    private String chairInfo(Map<String, String> p) {
        if (p.containsKey("chair.macaddr")) {
            Dev d = dev(p.get("chair.macaddr"));
            if (d == null) return err("1", "设备不存在");
            Area a = area(d.area);
            Group g = group(d.group);
            return json(m("code", "0", "msg", "成功", "flag", "" + d.flag, "fid", d.flag == 1 ? d.mac : d.host,
                    "xinghaoid", d.model, "macaddr", d.mac, "areaid", d.area, "groupid", d.group, "seat", d.seat,
                    "area", a == null ? "" : a.area, "group_name", g == null ? "" : g.name));
        }
        if (acct(p.get("user.id")) == null) return err("1", "商户不存在");
        List<Object> rows = new ArrayList<>();
        for (Model x : db.models) rows.add(m("id", x.id, "string", x.name));
        return json(m("code", "0", "msg", "成功", "modelList", rows));
    }

    /** askPermission: the caller's host starts joining; reportedDevice: the slaves it reports meanwhile. */
    private String joinNet(Map<String, String> p, boolean report) {
        Acct a = acct(userOfToken(p.get("token")));
        if (a == null) return json(m("code", "10001", "msg", "登录已过期，请重新登录"));
        Dev host = dev(p.get("macaddr"));
        if (host == null || host.flag != 1) return json(m("code", "10006", "msg", "此设备不是排椅主机"));
        if (!scope(a.id, a.type, a.level).contains(host)) return json(m("code", "10006", "msg", "主机不属于当前账户"));
        if (!report) {
            joining.add(host.mac);
            return json(m("code", "10000", "msg", "主机已进入组网状态"));
        }
        if (!joining.contains(host.mac)) return json(m("code", "10007", "msg", "主机未在组网状态"));
        List<String> macs = new ArrayList<>();
        if (host.reports != null) for (String mac : host.reports) if (dev(mac) != null && dev(mac).merchant == null) macs.add(mac);
        return json(m("code", "10000", "msg", "成功", "data", macs));
    }
}
